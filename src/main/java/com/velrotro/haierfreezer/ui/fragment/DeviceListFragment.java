/*
 * Shows the current user's devices in a paged RefreshList. Depending on the DEVICE_DOWNLOAD
 * permission, it fills the list either from the local database after a background download or page
 * by page from the web API. onCreateView wires up the list, the adapter, the map button and the
 * status-bar animations, registers the adapter's items with MyApplication and picks one of the two
 * load paths. On the download path, a broadcast receiver turns download actions into status-bar
 * text and reloads from the database on success. Other code can add or remove rows through
 * updateAdapter, or through sendMessage, which goes via the Handler.
 */
package com.velrotro.haierfreezer.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.ui.adapter.DeviceListAdapter;
import com.velrotro.haierfreezer.ui.view.RefreshList;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.List;

public class DeviceListFragment extends Fragment {
	
	private RefreshList lv_device_list;
	private ImageView iv_device_map;
	private TextView tv_status_bar;
	private DeviceListAdapter mDeviceListAdapter;
	private Animation upAnimation;
	private Animation downAnimation;
	/**
	 * Assigned on every onCreateView, so it refers to the fragment whose view was created most
	 * recently.
	 */
	public static DeviceListFragment instance;
	
	public List<Device> getDeviceList(){
		// Returns null until onCreateView has created the adapter.
		return mDeviceListAdapter == null ? null : mDeviceListAdapter.getItems();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		Log.v("-------------","-------onCreateView-----");
		View view = inflater.inflate(R.layout.device_list_fragment, null);
		lv_device_list = (RefreshList) view.findViewById(R.id.lv_device_list);
		iv_device_map = (ImageView) view.findViewById(R.id.iv_device_map);
		tv_status_bar = (TextView) view.findViewById(R.id.tv_status_bar);
		
		// Arguments are fromX, toX, fromY, toY and an absolute pivot of (1px, 0px), so only the
		// height changes, anchored at the top edge. This one collapses the bar from full height to
		// zero over 500 ms.
		upAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f);
		upAnimation.setDuration(500); 

		// The reverse of upAnimation: the bar grows from zero height down to full height.
		downAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f);
		downAnimation.setDuration(500); 
		
		// Starts hidden, so the first showStatusBar sees GONE and plays the drop-down animation.
		tv_status_bar.setVisibility(View.GONE);
		
		mDeviceListAdapter = new DeviceListAdapter(getActivity());
		MyApplication.getInstance().setDevices(mDeviceListAdapter.getItems());
		lv_device_list.initList(mDeviceListAdapter);
		
		// Without DEVICE_MAP permission the map button is removed from the layout.
		if(!MyApplication.getInstance().hasPermission(Permission.DEVICE_MAP)){
			iv_device_map.setVisibility(View.GONE);
		}
		
		upAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// upAnimation only shrinks the drawing. Setting GONE at the end is what lets
				// showStatusBar's GONE check show the bar again later.
				tv_status_bar.setVisibility(View.GONE);
			}
		});
		
		iv_device_map.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent deviceMapIntent = new Intent(getActivity(), DeviceMapActivity.class);
				startActivity(deviceMapIntent);
			}
		});
		
		/*分页内容是从服务中接收，在数据库中找分页内容 否则 是从网络上接收的内容*/
		if(MyApplication.getInstance().hasPermission(Permission.DEVICE_DOWNLOAD)){
			// With download permission, every load request ignores pageIndex and reads the whole
			// stored list from the database at once.
			lv_device_list.setOnLoadListener(new RefreshList.OnLoadListener() {
				
				@Override
				public void onLoad(int pageIndex) {
					loadDatabase();
				}
			});
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Constants.ACTION_DEVICE_DOWNLOAD_START);
			filter.addAction(Constants.ACTION_DEVICE_DOWNLOAD_PROGRESS);
			filter.addAction(Constants.ACTION_DEVICE_DOWNLOAD_SAVE);
			filter.addAction(Constants.ACTION_DEVICE_DOWNLOAD_FAIL);
			filter.addAction(Constants.ACTION_DEVICE_DOWNLOAD_SUCCESS);
			filter.addAction(Constants.ACTION_DEVICE_DOWNLOAD_STOP);
			// The receiver is registered only in this branch. The try block in onDestroy absorbs
			// the IllegalArgumentException that unregisterReceiver throws when the other branch
			// was taken.
			getActivity().registerReceiver(bcReceiver, filter);
		} else {//非分页内容是从网络上接收的内容
			/*正常加载列表 --- 请求网络*/
			lv_device_list.setOnLoadListener(new RefreshList.OnLoadListener() {

				@Override
				public void onLoad(int pageIndex) {
					loadList(pageIndex);
				}
			});
		}
		
		return view;
	}
	/**
	 * 
	 * 方法功能：设备从出库返回到列表需要更新列表内容
	 * @param device
	 */
	public void updateAdapter(Device device, int isRemove){
		if(mDeviceListAdapter != null){
			Long userId = MyApplication.getInstance().getCurrentUser().getId();
			// A nonzero isRemove marks the device's use description as "出库", saves it for the
			// current user and adds it to the list. Zero deletes it from the database and from the
			// adapter.
			if(isRemove != 0){
				device.getStatus().setUse_desc("出库");
				List<Device> devices = mDeviceListAdapter.getItems();
				for (Device mDevice : devices) {
					// Compares by longValue because == on two Long objects compares references. A
					// match returns early, so the device is neither written again nor listed
					// twice.
					if(mDevice.getId().longValue() == device.getId().longValue()){
						return;
					}
				}
				MyApplication.getInstance().getDbHelper().putDevice(device, userId);
				mDeviceListAdapter.addItem(device);
			}else{
				MyApplication.getInstance().getDbHelper().removeDeviceById(device.getId());
				mDeviceListAdapter.remove(device);
			}
			mDeviceListAdapter.notifyDataSetChanged();
		}
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on return, picking up list changes made while the fragment was paused.
		if(mDeviceListAdapter != null)
			mDeviceListAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			getActivity().unregisterReceiver(bcReceiver);
		} catch (Exception e) {}
	}
	
	private BroadcastReceiver bcReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Constants.ACTION_DEVICE_DOWNLOAD_START.equals(intent.getAction())){
				showStatusBar();
				float process = intent.getFloatExtra(Constants.KEY_PROCESS, 0);
				// The cast binds before the division, so the float byte count is truncated and
				// then integer-divided: 5000.7f becomes 5000, then 4, giving "4kb". START and
				// PROGRESS produce the same text.
				String tips = getString(R.string.tips_device_downloading, new StringBuilder().append((int)process / 1024).append("kb").toString());
				tv_status_bar.setText(tips);
			}else if(Constants.ACTION_DEVICE_DOWNLOAD_PROGRESS.equals(intent.getAction())){
				showStatusBar();
				float process = intent.getFloatExtra(Constants.KEY_PROCESS, 0);
				String tips = getString(R.string.tips_device_downloading, new StringBuilder().append((int)process / 1024).append("kb").toString());
				tv_status_bar.setText(tips);
			}else if(Constants.ACTION_DEVICE_DOWNLOAD_SAVE.equals(intent.getAction())){
				showStatusBar();
				float process = intent.getFloatExtra(Constants.KEY_PROCESS, 0);
				// For SAVE the extra is a fraction rather than bytes: 0.456f becomes 45, giving
				// "45%".
				String tips = getString(R.string.tips_device_download_save, new StringBuilder().append((int)(process * 100)).append("%").toString());
				tv_status_bar.setText(tips);
			}else if(Constants.ACTION_DEVICE_DOWNLOAD_FAIL.equals(intent.getAction())){
				// A failure leaves the bar showing its message. Only SUCCESS (after a delay) and
				// STOP hide it.
				tv_status_bar.setText(R.string.tips_device_download_fail);
			}else if(Constants.ACTION_DEVICE_DOWNLOAD_SUCCESS.equals(intent.getAction())){
				tv_status_bar.setText(R.string.tips_device_download_success);
				// The one-second delay leaves the success text readable before the bar collapses.
				tv_status_bar.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideStatusBar();
					}
				}, 1000);
				// Empties the list before reloading it from the database, so earlier rows are not
				// shown twice.
				mDeviceListAdapter.clean();
				loadDatabase();
			}else if(Constants.ACTION_DEVICE_DOWNLOAD_STOP.equals(intent.getAction())){
				hideStatusBar();
			}
		}
	};
	
	private void showStatusBar(){
		// Does nothing while the bar is already visible, so repeated progress broadcasts do not
		// restart the drop-down animation.
		if(tv_status_bar.getVisibility() == View.GONE){
			tv_status_bar.setVisibility(View.VISIBLE);
			tv_status_bar.startAnimation(downAnimation);
		}
	}
	
	private void hideStatusBar(){
		// The bar stays VISIBLE until upAnimation ends, so a second call during the collapse
		// starts the animation again.
		if(tv_status_bar.getVisibility() == View.VISIBLE){
			tv_status_bar.startAnimation(upAnimation);
		}
	}
	
	
	private void loadDatabase(){
		Long userId = MyApplication.getInstance().getCurrentUser().getId();
		List<Device> devices = MyApplication.getInstance().getDbHelper().getDevices2(userId);
		// Every database load is treated as the final page, and the footer tells an empty store
		// apart from a filled one.
		lv_device_list.setStatus(RefreshList.STATUS_LAST_PAGE);
		if(devices == null || devices.size() == 0){
			lv_device_list.setFooterText(R.string.last_page_null_device_list);
		}else{
			lv_device_list.setFooterText(R.string.last_page);
			mDeviceListAdapter.addItems(devices);
		}
	}
	/** 从网络分页加载设备 */
	private void loadList(final int pageIndex){
		// Requests page pageIndex of VALUE_PAGE_SIZE devices and appends the returned rows to the
		// adapter.
		WebAPIManager.getInstance().getDevices(Constants.VALUE_PAGE_SIZE, pageIndex, new WebResponseHandler<List<Device>>(getActivity()){
			@Override
			public void onSuccess(WebResponse<List<Device>> response) {
				super.onSuccess(response);
				List<Device> devices = response.getResultObj();
				
				if(devices == null || devices.size() == 0){
					lv_device_list.setStatus(RefreshList.STATUS_LAST_PAGE);
					// An empty first page means the user has no devices at all. An empty later
					// page means every page has already been shown.
					if(pageIndex == 0){
						lv_device_list.setFooterText(R.string.last_page_null_device_list);
					} else {
						lv_device_list.setFooterText(R.string.last_page);
					}
				}else{
					mDeviceListAdapter.addItems(devices);
					lv_device_list.setStatus(RefreshList.STATUS_LOAD_SUCCESS);
				}
			}

			@Override
			public void onFailure(WebResponse<List<Device>> response) {
				super.onFailure(response);
				ToastUtil.show(getActivity(), response.getMessage());
				lv_device_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				ToastUtil.show(getActivity(), R.string.tips_device_list_load_error);
				lv_device_list.setStatus(RefreshList.STATUS_LOAD_FAIL);
			}
			
		});
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread constructing the fragment, so
	 * adapter changes queued through sendMessage run on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message codes other than the two below are ignored.
			switch (msg.what) {
				case R.id.msg_remove_device	:
					mDeviceListAdapter.remove((Device) msg.obj);
					break;
				case R.id.msg_add_device	:
					mDeviceListAdapter.addItem((Device) msg.obj);
					break;
			}
		}
	};
	/**
	 * Queues the change instead of applying it at once. The id selects removal or addition, and
	 * obj must be a Device.
	 */
	public void sendMessage(int id, Object obj){
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		mHandler.sendMessage(msg);
	}
}
