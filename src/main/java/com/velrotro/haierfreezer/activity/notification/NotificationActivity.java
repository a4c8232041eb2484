/*
 * Shows two paged lists of notifications, device and message, as the two pages of a ViewPager
 * switched by two radio tabs. initUI inflates one pager layout per list and pairs tabs with pages
 * by list position, and initEvent wires tab clicks, page swipes, page loading and item clicks.
 * Each list asks the web API for one page at a time through loadDeviceList or loadMessageList and
 * appends the result to its own adapter. onResume and onNewIntent replace both adapters, and a
 * reply that arrives for an adapter already replaced is dropped. Tapping an item opens its detail
 * screen and records it as read in the user's file.
 */
package com.velrotro.haierfreezer.activity.notification;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Notification;
import com.velrotro.haierfreezer.ui.adapter.NotificationAdapter;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.view.RefreshList;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseActivity{

	//viewPager
	private ViewPager view_pager;
	private RadioButton rb_device_notification_tab;
	private RadioButton rb_message_notification_tab;
	private View v_device_notification_pager;
	private View v_message_notification_pager;
	
	//设备通知
	private RefreshList lv_device_notification;
	private NotificationAdapter mDeviceNotificationAdapter;
	
	//消息通知
	private RefreshList lv_message_notification;
	private NotificationAdapter mMessageNotificationAdapter;
	
	/**
	 * Index i in mPagers and index i in mTabs describe the same page (device at 0, message at 1),
	 * and selectTab relies on that pairing.
	 */
	private List<View> mPagers = new ArrayList<View>();
	private List<RadioButton> mTabs = new ArrayList<RadioButton>();
	
	private MainHeader mMainHeader;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.menu_notification);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.notification_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		rb_device_notification_tab = (RadioButton) findViewById(R.id.rb_device_notification_tab);
		rb_message_notification_tab = (RadioButton) findViewById(R.id.rb_message_notification_tab);
		// Both pages come from the same layout; each findViewById below searches only its own
		// inflated root, so the two lists sharing an id are still distinct views.
		v_device_notification_pager = getLayoutInflater().inflate(R.layout.notification_pager, null);
		v_message_notification_pager = getLayoutInflater().inflate(R.layout.notification_pager, null);
		lv_device_notification = (RefreshList) v_device_notification_pager.findViewById(R.id.lv_notification);
		lv_message_notification = (RefreshList) v_message_notification_pager.findViewById(R.id.lv_notification);
		mTabs.add(rb_device_notification_tab);
		mTabs.add(rb_message_notification_tab);
		mPagers.add(v_device_notification_pager);
		mPagers.add(v_message_notification_pager);
		// The pager adapter is handed mPagers itself, so it works on the same two views filled in
		// just above.
		view_pager.setAdapter(new NotificationPagerAdapter(mPagers));
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// Tab clicks and page swipes both go through selectTab, so the checked tab and the shown
		// page stay in step whichever one the user moves.
		View.OnClickListener ocl = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectTab((RadioButton)v);
			}
		};
		for (RadioButton tab : mTabs) {
			tab.setOnClickListener(ocl);
		}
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
		// RefreshList supplies the page index it wants, and the loaders pass it straight to the
		// API with the fixed page size.
		lv_device_notification.setOnLoadListener(new RefreshList.OnLoadListener() {
			
			@Override
			public void onLoad(int pageIndex) {
				loadDeviceList(pageIndex);
			}
		});
		lv_message_notification.setOnLoadListener(new RefreshList.OnLoadListener() {
			
			@Override
			public void onLoad(int pageIndex) {
				loadMessageList(pageIndex);
			}
		});
		lv_device_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Positions at or past the adapter's item count do not map to a notification and
				// are ignored.
				if(position < mDeviceNotificationAdapter.getCount()){
					Notification notification = (Notification) mDeviceNotificationAdapter.getItem(position);
					Intent intent = new Intent(NotificationActivity.this, DeviceMapActivity.class);
					intent.putExtra(Constants.KEY_DEVICE_SINGLE, notification.getDevice());
					startActivity(intent);
					// Stores the notification's creation time in milliseconds under
					// USER_READ_DEVICE followed by the device id, so a later tap on another
					// notification of the same device overwrites the earlier value.
					FileUtil.put(mApp.getUserFileName(), Constants.USER_READ_DEVICE + notification.getDevice().getId(), notification.getCreated_at().getTime());
				}
			}
		});
		lv_message_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if(position < mMessageNotificationAdapter.getCount()){
					Notification notification = (Notification) mMessageNotificationAdapter.getItem(position);
					Intent intent = new Intent(NotificationActivity.this, ReadMessageActivity.class);
					// The whole Notification travels as a serializable extra under "message", the
					// key ReadMessageActivity reads it back with.
					intent.putExtra("message", notification);
					startActivity(intent);
					// The notification id is added as a string to the USER_READ_MESSAGE entry in
					// the user's file.
					FileUtil.addStringToSet(mApp.getUserFileName(), Constants.USER_READ_MESSAGE , notification.getId() + "");
				}
			}
		});
	}
	
	/**
	 * Each resume swaps both adapters for empty ones and hands them to the lists, dropping loaded
	 * pages; replies to requests made for the old adapters are then ignored in onSuccess.
	 */
	protected void onResume() {
		super.onResume();
		mDeviceNotificationAdapter = new NotificationAdapter(this);
		mMessageNotificationAdapter = new NotificationAdapter(this);
		lv_device_notification.initList(mDeviceNotificationAdapter);
		lv_message_notification.initList(mMessageNotificationAdapter);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Same reset as onResume, for when this running activity receives a new intent.
		mDeviceNotificationAdapter = new NotificationAdapter(this);
		mMessageNotificationAdapter = new NotificationAdapter(this);
		lv_device_notification.initList(mDeviceNotificationAdapter);
		lv_message_notification.initList(mMessageNotificationAdapter);
	}
	
	private void loadDeviceList(final int pageIndex){
		// The adapter current when the request starts is captured so onSuccess can tell whether
		// the lists were reset while it was in flight.
		final NotificationAdapter adapter = mDeviceNotificationAdapter;
		// The device and message requests differ only in the third argument, 1 here and 0 in
		// loadMessageList.
		WebAPIManager.getInstance().getNotifications(Constants.VALUE_PAGE_SIZE, pageIndex, 1,new WebResponseHandler<List<Notification>>(NotificationActivity.this){
			@Override
			public void onError(Throwable error) {
				super.onError(error);
				ToastUtil.show(NotificationActivity.this, R.string.loading_fail);
				// Transport errors and server-reported failures both put the list into the
				// load-fail state; only the toast text differs.
				lv_device_notification.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
			
			@Override
			public void onFailure(WebResponse<List<Notification>> response) {
				super.onFailure(response);
				ToastUtil.show(NotificationActivity.this, response.getMessage());
				lv_device_notification.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
			
			@Override
			public void onSuccess(WebResponse<List<Notification>> response) {
				super.onSuccess(response);
				// A page asked for before the lists were reset belongs to no list now.
				if (adapter != mDeviceNotificationAdapter) {
					return;
				}
				List<Notification> notifications = response.getResultObj();
				// An empty or null page ends paging. On page 0 the footer says there are no
				// notifications at all; on a later page, for example pageIndex 3 coming back empty
				// after three full pages, it says the last page was reached.
				if (notifications == null || notifications.size() == 0) {
					lv_device_notification.setStatus(RefreshList.STATUS_LAST_PAGE);
					if(pageIndex == 0){
						lv_device_notification.setFooterText(R.string.last_page_null_notification);
					}
					else{
						lv_device_notification.setFooterText(R.string.last_page);
					}
					return;
				}
				// Items are appended, so pages pile up in the adapter in the order their replies
				// arrive.
				mDeviceNotificationAdapter.addItems(notifications);
				lv_device_notification.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
			}
		});
	}
	
	private void loadMessageList(final int pageIndex){
		final NotificationAdapter adapter = mMessageNotificationAdapter;
		WebAPIManager.getInstance().getNotifications(Constants.VALUE_PAGE_SIZE, pageIndex, 0,new WebResponseHandler<List<Notification>>(NotificationActivity.this){
			@Override
			public void onError(Throwable error) {
				super.onError(error);
				ToastUtil.show(NotificationActivity.this, R.string.loading_fail);
				lv_message_notification.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
			
			@Override
			public void onFailure(WebResponse<List<Notification>> response) {
				super.onFailure(response);
				ToastUtil.show(NotificationActivity.this, response.getMessage());
				lv_message_notification.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
			
			@Override
			public void onSuccess(WebResponse<List<Notification>> response) {
				super.onSuccess(response);
				// Same stale-reply check as for device notifications, against the message adapter.
				if (adapter != mMessageNotificationAdapter) {
					return;
				}
				List<Notification> notifications = response.getResultObj();
				// Same empty-page handling as the device list, with the same footer choice by
				// pageIndex.
				if (notifications == null || notifications.size() == 0) {
					lv_message_notification.setStatus(RefreshList.STATUS_LAST_PAGE);
					if(pageIndex == 0){
						lv_message_notification.setFooterText(R.string.last_page_null_notification);
					}
					else{
						lv_message_notification.setFooterText(R.string.last_page);
					}
					return;
				}
				mMessageNotificationAdapter.addItems(notifications);
				lv_message_notification.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
			}
		});
	}
	/**
	 * Keeps both pages alive in the shared list and only attaches and detaches them, so a page's
	 * list and its loaded items survive being moved off-screen.
	 */
	private class NotificationPagerAdapter extends PagerAdapter{
		
		private List<View> views = new ArrayList<View>();

		public NotificationPagerAdapter(List<View> views) {
			this.views = views;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the stored view for the position, which is the same object instantiateItem
			// returned for it.
			container.removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
	
	private void selectTab(RadioButton rbtn){
		// Maps a clicked button to its index in mTabs, which is also its page index.
		selectTab(mTabs.indexOf(rbtn));
	}
	
	private void selectTab(int index){
		// Called from tab clicks and from onPageSelected, so a tab click re-enters here once more
		// with the same index after the pager reports the new page.
		view_pager.setCurrentItem(index, true);
		mTabs.get(index).setChecked(true);
	}
}
