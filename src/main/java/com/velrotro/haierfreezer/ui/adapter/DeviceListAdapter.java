/*
 * Renders monitored devices as rows with a current temperature, four status icons and asset,
 * model, shop and check details, and opens DeviceMapActivity for the tapped device. Items, getItem
 * and mActivity come from the ItemAdapter base, and getView recycles rows through a ViewHandler
 * kept in the view's tag. Each bind stores the row position in the handler, and the click listener
 * attached once in setEvent reads it back to pick the device. remove deletes by id under a
 * per-adapter lock before redrawing.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.device.DeviceMapActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;

public class DeviceListAdapter extends ItemAdapter<Device> {
	
	/**
	 * Guards only the search and removal inside remove.
	 */
	private Object mLock=new Object();
	
	public DeviceListAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler handler;
		
		if(convertView==null){
			convertView = mActivity.getLayoutInflater().inflate(R.layout.device_list_adapter, null);	
			handler = new ViewHandler(convertView);
			convertView.setTag(handler);
		}else{
			handler = (ViewHandler) convertView.getTag();
		}
		
		handler.set(position);
		
		return convertView;
	}

	public class ViewHandler implements android.view.View.OnClickListener{
		private View rl_status;
		private View rl_info;
		private TextView tv_temperature_unit;
		private TextView tv_temperature;
		
		private ImageView iv_power;
		private ImageView iv_online;
		private ImageView iv_location;
		private ImageView iv_temperature;
		
		private TextView tv_assets_num;
		private TextView tv_model;
		private TextView tv_shop;
		private TextView tv_check_times_tag;
		private TextView tv_check_times;
		
		/**
		 * Updated on every bind, so a recycled row opens the device it currently shows, not the
		 * one it was built for.
		 */
		private int position;
		
		public ViewHandler(View contentView){
			rl_status = contentView.findViewById(R.id.rl_status);
			rl_info = contentView.findViewById(R.id.rl_info);
			tv_temperature_unit = (TextView) contentView.findViewById(R.id.tv_temperature_unit); 
			tv_temperature = (TextView) contentView.findViewById(R.id.tv_temperature);
			
			iv_power = (ImageView) contentView.findViewById(R.id.iv_power);
			iv_online = (ImageView) contentView.findViewById(R.id.iv_online);
			iv_location = (ImageView) contentView.findViewById(R.id.iv_location);
			iv_temperature = (ImageView) contentView.findViewById(R.id.iv_temperature);
			
			tv_assets_num = (TextView) contentView.findViewById(R.id.tv_assets_num);
			tv_model = (TextView) contentView.findViewById(R.id.tv_model);
			tv_shop = (TextView) contentView.findViewById(R.id.tv_shop);
			tv_check_times_tag = (TextView) contentView.findViewById(R.id.tv_check_times_tag);
			tv_check_times = (TextView) contentView.findViewById(R.id.tv_check_times);

			setEvent();
		}
		
		public void set(int position){
			this.position = position;
			Device device = (Device) getItem(position);
			// The temperature shows the is_null placeholder when the trimmed online description is
			// 离线 or the trimmed use description is 停用. Otherwise it shows the current temperature,
			// or the placeholder if none is recorded.
			if(device.getStatus().getOnline_desc().trim().equals("离线")){
				tv_temperature.setText(R.string.is_null);
			}else{
				if(device.getStatus().getUse_desc().trim().equals("停用")){
					tv_temperature.setText(R.string.is_null);
				}else{
					if(device.getCurrent_temperature() != null){
						tv_temperature.setText(device.getCurrent_temperature()+"");	
					}else{
						tv_temperature.setText(R.string.is_null);
					}				
				}			
			}
			
			//电源、在线状态、在位状态、温度状态 正常或异常
			boolean isPowerOK = device.getStatus().powerOK();
			boolean isOnlineOk = device.getStatus().onlineOK();
			boolean isLocationOK = device.getStatus().locationOK();
			boolean isTemperatureOK = device.getStatus().temperatureOK();
			
			// Each flag picks between the normal icon and its _hl variant.
			iv_power.setImageResource(isPowerOK?R.drawable.icon_status_power:R.drawable.icon_status_power_hl);
			iv_online.setImageResource(isOnlineOk?R.drawable.icon_status_online:R.drawable.icon_status_online_hl);
			iv_location.setImageResource(isLocationOK?R.drawable.icon_status_location:R.drawable.icon_status_location_hl);
			iv_temperature.setImageResource(isTemperatureOK?R.drawable.icon_status_temperature:R.drawable.icon_status_temperature_hl);
			
			tv_assets_num.setText(device.getAssets_num());
			tv_model.setText(device.getModel_num());
			tv_shop.setText(device.getShop());
			tv_check_times_tag.setText(device.getCheckFrequencyString());
			tv_check_times.setText(device.getCheck_proportion());
			
			// Devices whose IMEI field holds 无GPRS override the temperature text and reset all
			// four icons to the normal set, whatever the status flags chose above.
			if("无GPRS".equals(device.getImei())){
				// 无GPRS
				tv_temperature_unit.setVisibility(View.GONE);
				tv_temperature.setTextColor(Color.GRAY);
				tv_temperature.setTextSize(20);
				tv_temperature.setText("无GPRS");
				
				iv_power.setImageResource(R.drawable.icon_status_power);
				iv_online.setImageResource(R.drawable.icon_status_online);
				iv_location.setImageResource(R.drawable.icon_status_location);
				iv_temperature.setImageResource(R.drawable.icon_status_temperature);
			}else{
				// These lines restore unit, colour and size explicitly, because a recycled row may
				// still carry the gray 20 sp style left by a 无GPRS device.
				tv_temperature_unit.setVisibility(View.VISIBLE);
				tv_temperature.setTextColor(Color.BLACK);
				tv_temperature.setTextSize(40);
			}
		}
		
		private void setEvent(){
			rl_status.setOnClickListener(this);
			rl_info.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			Intent deviceMapIntent=new Intent(mActivity,DeviceMapActivity.class);
			Device device=(Device) getItem(position);
			
			// The device is read at click time from the stored position, so it reflects the list
			// as it stands then.
			deviceMapIntent.putExtra(Constants.KEY_DEVICE_SINGLE, (Device)getItem(position));
			mActivity.startActivity(deviceMapIntent);
		}
		
	}

	@Override
	public void remove(Device device) {
		if(mItems != null){
			synchronized (mLock) {
				int i;
				// Compares ids by longValue, because comparing two Long objects with == would test
				// identity. Example: with ids [5, 7, 9], a device with id 7 stops the loop at i =
				// 1, leaving [5, 9].
				for(i=0;i<mItems.size();i++){
					Device device2=mItems.get(i);
					if(device2.getId().longValue()==device.getId().longValue()){
						break;
					}
				}
				// When nothing matches, i ends equal to the size and nothing is removed; only the
				// first match is removed.
				if(i<mItems.size()){
					mItems.remove(i);
				}
			}
		}
		// Runs even when nothing was removed or mItems is null.
		notifyDataSetChanged();
	}
	
}
