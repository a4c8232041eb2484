/*
 * Lists devices waiting in a depot upload, each row showing asset number, model and one of three
 * upload badges. Devices live in mDevices and badge codes live in mUploadStatus, a second list
 * that lines up with it by position. Callers push status changes through setUploadStatus, which
 * redraws the list. getView recycles row views through a ViewHandler kept in the view's tag, and
 * ViewHandler.set reads both lists through the outer adapter.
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

public class DeviceDepotAdapter extends BaseAdapter {
	
	/**上传中*/
	public static final int STATUS_UPLOADING = 0;
	/**上传失败*/
	public static final int STATUS_FAIL = 1;
	/**上传完成*/
	public static final int STATUS_UPLOAD_DONE = 2;
	
	private Activity mActivity;
	
	/**
	 * Both lists start empty, so getCount is 0 until devices are added, and mUploadStatus may be
	 * shorter than mDevices.
	 */
	private List<Device> mDevices = new ArrayList<Device>();
	private List<Integer> mUploadStatus = new ArrayList<Integer>();
	
	public DeviceDepotAdapter(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to that list show on the next redraw;
	 * statuses stay keyed by position and are not reset.
	 */
	public void setItem(List<Device> items) {
		mDevices = items;
		notifyDataSetChanged();
	}
	
	public void addItem(Device item) {
		mDevices.add(item);
		notifyDataSetChanged();
	}
	
	public void addItem(List<Device> items) {
		mDevices.addAll(items);
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps in fresh lists instead of clearing them, so a list earlier passed to setItem is left
	 * untouched.
	 */
	public void clean(){
		mDevices = new ArrayList<Device>();
		mUploadStatus =new ArrayList<Integer>();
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
		return mDevices!=null && position>=0 && position<mDevices.size()?mDevices.get(position).getId().longValue():0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler handler;
		
		if(convertView==null){
			convertView = mActivity.getLayoutInflater().inflate(R.layout.device_depot_adapter, null);	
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
		private TextView tv_uploading;
		private TextView tv_fail;
		private TextView tv_upload_done;
		private Device device;
		
		public ViewHandler(View contentView){
			tv_assets_num = (TextView) contentView.findViewById(R.id.tv_assets_num);
			tv_model = (TextView) contentView.findViewById(R.id.tv_model);
			tv_uploading = (TextView) contentView.findViewById(R.id.tv_uploading);
			tv_fail = (TextView) contentView.findViewById(R.id.tv_fail);
			tv_upload_done = (TextView) contentView.findViewById(R.id.tv_upload_done);
			
			setEvent();
		}
		
		private void setEvent(){
			
		}
		
		public void set(int position){
			device = (Device) getItem(position);
			
			if(device != null){
				tv_assets_num.setText(device.getAssets_num());
				tv_model.setText(device.getModel_num());
				
				int status;
				// A row with no recorded status yet counts as uploading; for example, position 3
				// with only two statuses stored shows the uploading badge.
				if(mUploadStatus.size()> position){
					status = mUploadStatus.get(position);	
				}else{
					status = STATUS_UPLOADING;
				}
				
				if(status == STATUS_UPLOADING){
					// Each branch hides all three badges first, because a recycled row may still
					// show the previous device's badge.
					hideAllStatus();
					tv_uploading.setVisibility(View.VISIBLE);
				}
				
				if(status == STATUS_FAIL){
					hideAllStatus();
					tv_fail.setVisibility(View.VISIBLE);
				}
				
				if(status == STATUS_UPLOAD_DONE){
					hideAllStatus();
					tv_upload_done.setVisibility(View.VISIBLE);
				}
				
			}
			
		}
		
		private void hideAllStatus(){
			tv_uploading.setVisibility(View.GONE);
			tv_fail.setVisibility(View.GONE);
			tv_upload_done.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Overwrites the status at position when one exists. Otherwise List.add inserts it, which
	 * needs position no greater than the list size or it throws IndexOutOfBoundsException: with
	 * two statuses stored, position 2 is accepted but 3 is not.
	 */
	public void setUploadStatus(int position, int status){
		if(mUploadStatus.size()> position){
			mUploadStatus.set(position, status);	
		}else{
			mUploadStatus.add(position,status);
		}
		notifyDataSetChanged();
	}

	public List<Device> getDevices() {
		return mDevices;
	}

	/**
	 * Unlike setItem, this does not call notifyDataSetChanged, so the caller must trigger the
	 * redraw.
	 */
	public void setDevices(List<Device> devices) {
		this.mDevices = devices;
	}

}
