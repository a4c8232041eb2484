/*
 * Shows the signed-in user's menu grid and opens the screen for each item, passing the menu id to
 * MainActivity for the device and check items. initData reads the launch flags and saves the
 * device's longitude and latitude to the user's file. onCreate acts on a notification click or an
 * NFC code, checking the matching permission first. onResume rebuilds the grid from mApp's menus
 * each time and sends a user with no menu items to device binding.
 */
package com.velrotro.haierfreezer.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baidu.location.BDLocation;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.activity.notification.NotificationActivity;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.ui.adapter.MenuAdapter;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.ToastUtil;

import java.util.List;

public class MenuActivity extends BaseActivity {

	private GridView gv_menu;
	private MenuAdapter mMenuAdapter;
	private MainHeader mMainHeader;
	/**
	 * Read from the launch intent; when true, onCreate opens notifications if the user is
	 * permitted.
	 */
	private boolean mIsNotificationClicked;
	private String mNfcCode;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH_UNBACK);
		mMainHeader.setMoreType(MoreMenuPop.TYPE_MENU_SETTING);
		
		mIsNotificationClicked = getIntent().getBooleanExtra(Constants.KEY_NOTIFICATION_CLICKED, false);
		
		mNfcCode = getIntent().getStringExtra(Constants.KEY_NFC_CODE);
		
		LocationManager.getInstance().getLocation(new LocationManager.OnReceiveLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				double longitude = location.getLongitude();
				double latitude = location.getLatitude();
				// Saved as longitude then latitude, joined by a comma under the current user's
				// file name; for example 120.38 and 36.07 become "120.38,36.07".
				FileUtil.put(mApp.getUserFileName(), Constants.LOCATION_KEY, longitude+","+latitude);
			}
		});
	}

	
	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.menu_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		
		gv_menu = (GridView) findViewById(R.id.gv_menu);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		gv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Menu menu = (Menu) mMenuAdapter.getItem(position);
				// Device and check items all open MainActivity with the id in KEY_MENU_ID, where
				// onCreate maps the id to a tab and page action; ids not listed here do nothing on
				// click.
				switch(menu.getId()) {
				case R.string.menu_notification:
					Intent notificationIntent = new Intent(MenuActivity.this, NotificationActivity.class);
					startActivity(notificationIntent);
					break;
				case R.string.menu_device_list:
				case R.string.menu_device_search:
				case R.string.menu_device_update:
				case R.string.menu_device_identify:
				case R.string.menu_check_sign:
				case R.string.menu_depot_out:
				case R.string.menu_depot_in:
					Intent mainIntent = new Intent(MenuActivity.this, MainActivity.class);
					mainIntent.putExtra(Constants.KEY_MENU_ID, menu.getId());
					startActivity(mainIntent);
					break;
				case R.string.menu_device_map:
					Intent deviceMapIntent = new Intent(MenuActivity.this, DeviceMapActivity.class);
					startActivity(deviceMapIntent);
					break;
				}
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setExitable(true);
		
		// Without the permission, a toast is shown instead of the notification screen.
		if(mIsNotificationClicked) {
			if(mApp.hasPermission(Permission.NOTIFICATION)) {
				Intent notificationIntent = new Intent(this, NotificationActivity.class);
				startActivity(notificationIntent);
			} else {
				ToastUtil.show(self, R.string.nopermission_notification);
			}
		}
		
		// The NFC code is forwarded only with CHECK_SIGN; MainActivity then opens the check tab
		// and runs the check on that code.
		if(!TextUtils.isEmpty(mNfcCode)) {
			if(mApp.hasPermission(Permission.CHECK_SIGN)) {
				Intent mainIntent = new Intent(this, MainActivity.class);
				mainIntent.putExtra(Constants.KEY_NFC_CODE, mNfcCode);
				startActivity(mainIntent);
			}else {
				ToastUtil.show(self, R.string.nopermission_check_sign);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The adapter is rebuilt on every resume, so the grid shows whatever mApp.getMenus()
		// returns at that moment; items must not be null, since size() is read next.
		List<Menu> items = mApp.getMenus();
		mMenuAdapter = new MenuAdapter(this, items);
		gv_menu.setAdapter(mMenuAdapter);
		
		// An empty list leaves nothing to pick, so MainActivity opens on device binding and this
		// screen finishes.
		if(items.size() == 0) { // 跳转到设备绑定页面
			Intent mainIntent = new Intent(this, MainActivity.class);
			mainIntent.putExtra(Constants.KEY_MENU_ID, R.string.menu_device_bind);
			startActivity(mainIntent);
			finish();
		}

	}
}
