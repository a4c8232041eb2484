/*
 * Shows the results of device uploads, one row per asset number with a fail or success badge.
 * addItem(Device, Integer) is the path that records a status: it finds any device with the same
 * asset number through indexOf, removes it and its status, then appends both, so re-uploading a
 * device moves it to the end. getView recycles rows through a ViewHandler kept in the view's tag,
 * and ViewHandler.set reads the device and status lists by position.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.db.pojo.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDepotAdapter2 extends BaseAdapter {
	
	/**上传失败*/
	public static final int STATUS_FAIL = 1;
	/**上传完成*/
	public static final int STATUS_SUCCESS = 2;
	
	private Activity mActivity;
	
	private List<Device> mDevices = new ArrayList<Device>();
	private List<Integer> mUploadStatus = new ArrayList<Integer>();
	
	public DeviceDepotAdapter2(Activity activity){
		mActivity = activity;
	}
	
	public boolean contains(Device device){
		return indexOf(device)==-1?false:true;
	}
	
	/**
	 * Linear scan that compares asset numbers with equals, not object identity; it returns the
	 * first match or -1.
	 */
	public int indexOf(Device item){
		for(int i = 0;i < mDevices.size();i++){
			Device di = mDevices.get(i);
			if(di.getAssets_num().equals(item.getAssets_num())){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Stores the caller's list itself, so a later clear empties that list too.
	 */
	public void setItem(List<Device> items) {
		mDevices = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Example: devices [A, B] with statuses [s1, s2], plus a new item whose asset number equals
	 * A's with status FAIL. Index 0 is removed from both lists, giving [B, A'] and [s2, FAIL].
	 */
	public void addItem(Device item, Integer status) {
		int index = indexOf(item);
		if(index!=-1){
			// Removing from both lists at the same index keeps each status beside its device.
			mDevices.remove(index);
			mUploadStatus.remove(index);
		}
		
		mDevices.add(item);
		mUploadStatus.add(status);
		
		notifyDataSetChanged();
	}
	
	public void addItem(List<Device> items) {
		mDevices.addAll(items);
		notifyDataSetChanged();
	}
	
	public void clear(){
		mDevices.clear();
		mUploadStatus.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDevices==null?0:mDevices.size();
	}

	@Override
	public Object getItem(int position) {
		return mDevices!=null && position>=0 && position<mDevices.size()?mDevices.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// A device without an id gets id 0, as does an out-of-range position.
		return mDevices!=null && position>=0 && position < mDevices.size()?(mDevices.get(position).getId()!=null?mDevices.get(position).getId().longValue():0L):0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler handler;
		
		if(convertView==null){
			convertView = mActivity.getLayoutInflater().inflate(R.layout.device_depot_adapter2, null);	
			handler = new ViewHandler(convertView);
			convertView.setTag(handler);
		}else{
			handler = (ViewHandler) convertView.getTag();
		}
		
		handler.set(position);
		
		return convertView;
	}

	public class ViewHandler{
		private TextView tv_assets_num;
		private TextView tv_model;
		private TextView tv_fail;
		private TextView tv_success;
		private Device device;
		
		public ViewHandler(View contentView){
			tv_assets_num = (TextView) contentView.findViewById(R.id.tv_assets_num);
			tv_model = (TextView) contentView.findViewById(R.id.tv_model);
			tv_fail = (TextView) contentView.findViewById(R.id.tv_fail);
			tv_success = (TextView) contentView.findViewById(R.id.tv_success);
			
			setEvent();
		}
		
		private void setEvent(){
			
		}
		
		public void set(int position){
			device = (Device) getItem(position);
			
			if(device != null){
				tv_assets_num.setText(device.getAssets_num());
				tv_model.setText(device.getModel_num());
				
				// Devices given by setItem or addItem(List) have no status: they show none.
				int status = mUploadStatus.size() > position ? mUploadStatus.get(position) : 0;
				// Resets both badges before choosing one, so a recycled row does not keep the
				// previous device's badge.
				hideAllStatus();
				
				if(status == STATUS_FAIL){
					hideAllStatus();
					tv_fail.setVisibility(View.VISIBLE);
				}
				
				if(status == STATUS_SUCCESS){
					hideAllStatus();
					tv_success.setVisibility(View.VISIBLE);
				}
				
			}
			
		}
		
		private void hideAllStatus(){
			tv_fail.setVisibility(View.GONE);
			tv_success.setVisibility(View.GONE);
		}
		
	}

	public List<Device> getDevices() {
		return mDevices;
	}

	public void setDevices(List<Device> devices) {
		this.mDevices = devices;
	}

}
