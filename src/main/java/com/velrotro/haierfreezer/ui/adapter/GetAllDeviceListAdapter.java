/*
 * Lists all devices with a checkbox each, so the user can pick devices, and writes each choice
 * into the device's check flag. The checkbox tag holds the row position, and the listener attached
 * once in setEvent uses it to find the device. When AddCheckPlanActivity.instance is present, the
 * listener then sends it code 2 once every device is checked, or code 1 with true when one is
 * unchecked. Every bound checkbox is also appended to checkBoxs, which getCheckBoxView exposes.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.check.AddCheckPlanActivity;
import com.velrotro.haierfreezer.db.pojo.Device;

import java.util.ArrayList;
import java.util.List;

public class GetAllDeviceListAdapter extends ItemAdapter<Device> {
	
	private ArrayList<CheckBox> checkBoxs = new ArrayList<CheckBox>();//界面上复选框的checkbox
	
	public GetAllDeviceListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler handler;
		
		if(convertView==null){
			convertView = mActivity.getLayoutInflater().inflate(R.layout.get_all_device_list_adapter, null);	
			handler = new ViewHandler(convertView);
			convertView.setTag(handler);
		}else{
			handler = (ViewHandler) convertView.getTag();
		}
		
		handler.set(position);
		
		return convertView;
	}
	
	public ArrayList<CheckBox> getCheckBoxView(){
		return this.checkBoxs;
	}

	public class ViewHandler{
		private TextView tv_assets_num;
		private TextView tv_model;
		private TextView tv_shop;
		private TextView tv_check_times;
		private TextView tv_gd_check_times_tag;
		private CheckBox cb_device;
		
		private Device device;
		
		public ViewHandler(View contentView){
			tv_assets_num = (TextView) contentView.findViewById(R.id.tv_gd_assets_num);
			tv_model = (TextView) contentView.findViewById(R.id.tv_gd_model);
			tv_shop = (TextView) contentView.findViewById(R.id.tv_gd_shop);
			tv_check_times = (TextView) contentView.findViewById(R.id.tv_gd_check_times);
			tv_gd_check_times_tag = (TextView) contentView.findViewById(R.id.tv_gd_check_times_tag);
			cb_device = (CheckBox) contentView.findViewById(R.id.cb_device);
			
			setEvent();
		}
		
		public void set(int position){
			device = (Device) getItem(position);
			
			tv_assets_num.setText(device.getAssets_num());
			tv_model.setText(device.getModel_num());
			tv_shop.setText(device.getShop());
			tv_gd_check_times_tag.setText(device.getCheckFrequencyString());
			tv_check_times.setText(device.getCheck_proportion());
			
			// The tag must be set before setChecked. setChecked fires the listener when the state
			// changes, and the listener reads the tag to find the device, so this order writes the
			// row's own value back to its own device.
			cb_device.setTag(position);
			cb_device.setChecked(device.isCheck());
			// Added on every bind, so a recycled checkbox appears in the list once for each time
			// it was bound.
			checkBoxs.add(cb_device);
		}
		
		private void setEvent(){
			cb_device.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton check, boolean isChecked) {
					int position = (Integer) check.getTag();
					device = (Device) getItem(position);
					device.setCheck(isChecked);
					
					List<Device> devices = getItems();
					
					if(isChecked){
						// true when at least one device is still unchecked
						boolean isAllChecked = false;
						// Example: with three devices and the first two checked, checking the
						// third finds no unchecked device, so code 2 is sent.
						for (Device deviceTemp : devices) {
							if(!deviceTemp.isCheck()){
								isAllChecked = true;
								break;
							}
						}
						if(!isAllChecked){
							if(AddCheckPlanActivity.instance != null){
								AddCheckPlanActivity.instance.sendMessage(2, null);
							}
						}
					}else{
						if(AddCheckPlanActivity.instance != null){
							AddCheckPlanActivity.instance.sendMessage(1, true);
						}
					}

				}});
		}
		
		
	}
	
}
