/*
 * Runs a swipeable tab screen with up to three pages: a device list, a check page and a device
 * info page, the first two only for users holding the matching permission. initData builds the
 * fragment list and initUI builds the tab list under the same permission tests and in the same
 * order, so a tab's index in mTabs equals its pager position. onCreate sends the app to login when
 * no user is signed in, and otherwise routes the launching menu id or NFC code to a tab and
 * fragment action. selectTab keeps pager, radio buttons and header search popup in step, and
 * currentFragment reads the checked radio button to find the visible page.
 */
package com.velrotro.haierfreezer.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.baidu.location.BDLocation;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.manager.LocalInfoManager;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.ui.fragment.CheckFragment;
import com.velrotro.haierfreezer.ui.fragment.DeviceInfoFragment2;
import com.velrotro.haierfreezer.ui.fragment.DeviceListFragment;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.SearchCheckPop;
import com.velrotro.haierfreezer.ui.popup.SearchDevicePop;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity { 
	public final static int DELAY_SHOW_MENU = 200; 
	
	private MainHeader mMainHeader;

	private View v_hide; 
	private ViewPager view_pager; 
	private RadioButton rb_devicelist_tab, rb_check_tab, rb_device_info_tab; 
	/**
	 * Only tabs whose pages exist are added, so indexOf on a hidden tab gives -1.
	 */
	private List<RadioButton> mTabs = new ArrayList<RadioButton>(); 

	private FragmentPagerAdapter mFragmentAdapter; 
	private DeviceInfoFragment2 mDeviceInfoFragment; 
	private DeviceListFragment  mDeviceListFragment; 
	private CheckFragment mCheckFragment;

	private SearchDevicePop mSearchDevicePop;
	private SearchCheckPop mSearchCheckPop;

	/**
	 * Set in onCreate only after a signed-in user is found, and never cleared in this class.
	 */
	public static MainActivity instance;
	
	/**
	 * Read from the intent only when the user has CHECK_SIGN, and reset to null once the check has
	 * run so the code is used once.
	 */
	private String mNfcCode; // 保存nfc的打桩码
	
	
	/**
	 * Built with the no-argument constructor, so messages are handled on the thread that creates
	 * the activity; it lets other code hand device updates to the list fragment.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.msg_update_device_list_adapter: // 更新设备列表数据
				if(mDeviceListFragment != null) {
					// arg1 is passed on unchanged with the Device in obj; the message is dropped
					// if the list fragment does not exist yet.
					mDeviceListFragment.updateAdapter((Device)msg.obj, msg.arg1);
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Queues the message on mHandler instead of acting directly, so it can be called from any
	 * thread; for msg_update_device_list_adapter, obj must be a Device or the cast in
	 * handleMessage fails.
	 */
	public void sendMessage(int what, int arg1, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
	@Override
	protected void initData() { 
		super.initData(); 

		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NORMAL);
		
		mSearchDevicePop = new SearchDevicePop(this);
		mSearchCheckPop = new SearchCheckPop(this);
		mMainHeader.setSearchPop(mSearchDevicePop);

		// When a location arrives, each district of the matching city is added as a location
		// choice in the device search popup; if the province and city match no known city, nothing
		// is added.
		LocationManager.getInstance().getLocation(new LocationManager.OnReceiveLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) {
				String provinceStr = location.getProvince();
				String cityStr = location.getCity();
				LocalInfoManager.City city = LocalInfoManager.getInstance().getCity(provinceStr, cityStr);
				if(city != null) {
					for(int i = 0; i < city.getDistricts().size(); i++) {
						// Districts are fetched by key position, so every stored district is
						// visited whatever its key values are.
						LocalInfoManager.District district = city.getDistricts().get(city.getDistricts().keyAt(i));
						if(district != null) {
							mSearchDevicePop.addLocation(district.name, district.code);
						}
					}
				}
			}
		});
		
		mDeviceListFragment = new DeviceListFragment();
		mCheckFragment = new CheckFragment();
		mDeviceInfoFragment = new DeviceInfoFragment2();
		
		// Page order is device list, check, device info; a user with neither permission gets only
		// the device info page, at position 0.
		final List<Fragment> fragments = new ArrayList<Fragment>(); 
		
		if(mApp.hasPermission(Permission.DEVICE_LIST)) {
			fragments.add(mDeviceListFragment);
		} 
		
		if(mApp.hasPermission(Permission.CHECK_SIGN)) {
			mNfcCode = getIntent().getStringExtra(Constants.KEY_NFC_CODE);
			fragments.add(mCheckFragment);
		} 
		
		fragments.add(mDeviceInfoFragment);
		
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {  

			@Override 
			public int getCount() { 
				return fragments.size(); 
			} 

			@Override 
			public Fragment getItem(int position) { 
				// Positions outside the list yield null instead of throwing.
				return position >= 0 && position < fragments.size() ? fragments.get(position) :null; 
			} 

			// Left empty so that pages scrolled out of range are not detached; the fragment
			// instances stay attached and are reused.
			@Override 
			public void destroyItem(ViewGroup container, int position, Object object) {} 
		};  
		mDeviceInfoFragment.setMainHeader(mMainHeader);
	} 

	@SuppressWarnings("deprecation")
	@Override 
	protected void initUI() { 
		super.initUI(); 
		setContentView(R.layout.main_activity); 

		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();

		v_hide = findViewById(R.id.v_hide); 

		view_pager = (ViewPager)findViewById(R.id.view_pager); 
		rb_devicelist_tab = (RadioButton)findViewById(R.id.rb_devicelist_tab); 
		rb_check_tab = (RadioButton)findViewById(R.id.rb_check_tab); 
		rb_device_info_tab = (RadioButton)findViewById(R.id.rb_devicemessage_tab); 

		view_pager.setAdapter(mFragmentAdapter);
		
		// These tests must match the ones in initData; otherwise tab indices and pager positions
		// drift apart and selectTab and currentFragment pick the wrong page.
		if(mApp.hasPermission(Permission.DEVICE_LIST)) {
			mTabs.add(rb_devicelist_tab);
		} else {
			rb_devicelist_tab.setVisibility(View.GONE);
		}
		
		if(mApp.hasPermission(Permission.CHECK_SIGN)) {
			mTabs.add(rb_check_tab);
		} else {
			rb_check_tab.setVisibility(View.GONE);
		} 
		
		mTabs.add(rb_device_info_tab);
		

	}  

	@Override 
	protected void initEvent() { 
		super.initEvent();  
		mMainHeader.setHideSearchTouchView(v_hide);

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab((RadioButton)v);
			}
		};

		for(RadioButton tab : mTabs) {
			tab.setOnClickListener(ocl);
		}

		// Swiping passes the new position to selectTab, so the radio button and search popup
		// follow the pager.
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override 
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override 
			public void onPageScrolled(int position, float positionOffset, 
					int positionOffsetPixels) { 
			} 

			@Override 
			public void onPageScrollStateChanged(int state) { 
			} 
		});
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a signed-in user, the login screen replaces this one and no routing runs.
		if(mApp.getCurrentUser() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			instance = this;
			
			// A value of -1 matches no case, so with no menu id the pager stays on its first page.
			// A pending NFC code overrides any menu id with the check-sign route.
			int menuId = getIntent().getIntExtra(Constants.KEY_MENU_ID, -1);
			if(!TextUtils.isEmpty(mNfcCode)) { 
				menuId =R.string.menu_check_sign; 
			}
			switch(menuId) {
			// This case runs at once rather than being posted, and it marks the activity as
			// exitable.
			case R.string.menu_device_bind: 
				selectTab(rb_device_info_tab); 
				setExitable(true); 
				break;
			case R.string.menu_device_search:
				// This case and the later ones are deferred with view_pager.post, so they run
				// after onCreate returns rather than during creation.
				view_pager.post(new Runnable() {

					@Override
					public void run() {
						mMainHeader.openSearch();
					}

				});
				break;
			case R.string.menu_device_update:
				view_pager.post(new Runnable() {

					@Override
					public void run() {
						selectTab(rb_device_info_tab);
						mDeviceInfoFragment.setCurrentMenu(R.id.rl_device_update);
						mDeviceInfoFragment.showNfc(false); 
					}
				});
				break;
			case R.string.menu_device_identify:
				view_pager.post(new Runnable() {

					@Override
					public void run() {
						selectTab(rb_device_info_tab);
						mDeviceInfoFragment.setCurrentMenu(R.id.rl_device_identify);
						mDeviceInfoFragment.showNfc(false); 
					}
				});
				break;
			case R.string.menu_check_sign:
				view_pager.post(new Runnable() { 
					@Override 
					public void run() { 
						selectTab(rb_check_tab); 
						mCheckFragment.showNfc(false); 

						// The code is cleared after one check so that a later pass does not repeat
						// it.
						if(!TextUtils.isEmpty(mNfcCode)) { 
							mCheckFragment.checkByDeviceCode(mNfcCode, Constants.KEY_NFC_CODE); 
							mNfcCode = null; 
						}
					}
				});
				break;
			case R.string.menu_depot_out:
				view_pager.post(new Runnable() {

					@Override
					public void run() {
						selectTab(rb_device_info_tab);
						mDeviceInfoFragment.setCurrentMenu(R.id.rl_depot_out);
						mDeviceInfoFragment.showNfc(false);
					}
				});
				break;
			case R.string.menu_depot_in:
				view_pager.post(new Runnable() {

					@Override
					public void run() {
						selectTab(rb_device_info_tab);
						mDeviceInfoFragment.setCurrentMenu(R.id.rl_depot_in);
						mDeviceInfoFragment.showNfc(false);
					}
				});
				break;
			}
		}
	}

	/**
	 * A tab hidden for lack of permission is not in mTabs, so indexOf gives -1 and the call does
	 * nothing.
	 */
	private void selectTab(RadioButton rbtn) {
		selectTab(mTabs.indexOf(rbtn));
	}

	/**
	 * Moves the pager and the radio button together, then uses the now-checked radio button to
	 * find the page. The list and device info pages get the device search popup, and the check
	 * page gets the check popup. Leaving the check or device info page calls its back() until it
	 * returns false, unwinding its inner steps; when the list page is shown, both loops run.
	 */
	private void selectTab(int index) {
		if(index < 0 || index >= mTabs.size()) return;

		view_pager.setCurrentItem(index, true);
		mTabs.get(index).setChecked(true);

		if(currentFragment() == mDeviceListFragment) { 
			mMainHeader.setSearchPop(mSearchDevicePop); 
		}

		if(currentFragment() == mCheckFragment) { 
			mMainHeader.setSearchPop(mSearchCheckPop); 
		} else {
			while(mCheckFragment.back()) { 
				//back
			}
		}

		if(currentFragment() == mDeviceInfoFragment) {
			mMainHeader.setSearchPop(mSearchDevicePop);
		} else { 
			while(mDeviceInfoFragment.back()) {
				//back
			}
		}
	} 

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// With an NFC code, the check tab opens and the code is checked once and then cleared.
		// Without one, the intent goes to the check or device info page if it is showing, and the
		// list page ignores it.
		mNfcCode = getIntent().getStringExtra(Constants.KEY_NFC_CODE);
		
		if(!TextUtils.isEmpty(mNfcCode)) {
			selectTab(rb_check_tab);
			mCheckFragment.showNfc(false);
			mCheckFragment.checkByDeviceCode(mNfcCode, Constants.KEY_NFC_CODE);
			mNfcCode = null;
		} else if(currentFragment() == mCheckFragment) { 
			mCheckFragment.onNewIntent(intent); 
		} else if(currentFragment() == mDeviceInfoFragment) { 
			mDeviceInfoFragment.onNewIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes first to the header, then to the check page, then to the device info page,
		// stopping at the first that handles it; only when none does is the default back action
		// taken.
		if(!mMainHeader.back() && !mCheckFragment.back() && !mDeviceInfoFragment.back()) {
			super.onBackPressed();
		}
	}

	/**
	 * Maps the first checked tab's index to the adapter page, which relies on mTabs and the
	 * fragment list sharing order; returns null when no tab is checked.
	 */
	private Fragment currentFragment() {
		for(int i = 0; i < mTabs.size(); i++) {
			if(mTabs.get(i).isChecked()) {
				return mFragmentAdapter.getItem(i);
			}
		}
		return null;
	}
}
