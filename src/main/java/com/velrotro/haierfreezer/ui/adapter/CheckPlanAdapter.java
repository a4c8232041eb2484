/*
 * Lists the devices of a check plan, showing for each row the asset number, model, shop, check
 * frequency and proportion, and a date label built from the device's day id and plan day. Each
 * time a row is drawn, getView also writes the device IMEI into the current user's file under a
 * key made of that label and the row position. notifyDataSetChanged renumbers every device before
 * the list refreshes, so positions match list order.
 */
package com.velrotro.haierfreezer.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.util.FileUtil;

public class CheckPlanAdapter extends ItemAdapter<Device> {

	private Activity mActivity;
	/**
	 * Read once at construction, so a user change afterwards still writes to the first user's
	 * file.
	 */
	private String fileName;
	/**
	 * Last device bound, shared by getView and ViewHandler.set.
	 */
	private Device device;
	
	public CheckPlanAdapter(Activity activity) {
		super(activity);
		mActivity = activity;
		fileName = MyApplication.getInstance().getUserFileName();
	}

	@Override
	public void notifyDataSetChanged() {
		// Every row gets its position, drawn or not: the saved plan order is built from them.
		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setPosition(i);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler vh;
		if (convertView == null) {
			convertView = mActivity.getLayoutInflater().inflate(R.layout.list_item_click_remove, null);
			vh = new ViewHandler(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHandler) convertView.getTag();
		}
		vh.set(position);
		device = (Device) getItem(position);
		device.setPosition(position);
		// Needs at least two '#'-separated parts, or indexing data[1] throws; "a#b" with plan day
		// 7 gives "a-b-7".
		String[] data = device.getDayId().split("#");
		int day = device.getCheck_plan_day();
		String str = data[0] + "-" + data[1] + "-" + day + "";
		// Key is the label plus the position, so "a-b-7" at row 3 stores the IMEI under "a-b-7,3".
		FileUtil.put(fileName, str + "," + position, device.getImei());
		return convertView;
	}

	public class ViewHandler {

		private TextView tv_assets_num;
		private TextView tv_model;
		private TextView tv_shop;
		private TextView tv_check_times;
		private TextView tv_cp_check_times_tag;
		private TextView tv_check_date;

		private ImageView iv_click_remove;

		public ViewHandler(View convertView) {
			tv_assets_num = (TextView) convertView.findViewById(R.id.tv_cp_assets_num);
			tv_model = (TextView) convertView.findViewById(R.id.tv_cp_model);
			tv_shop = (TextView) convertView.findViewById(R.id.tv_cp_shop);
			tv_check_times = (TextView) convertView.findViewById(R.id.tv_cp_check_times);
			tv_cp_check_times_tag = (TextView) convertView.findViewById(R.id.tv_cp_check_times_tag);
			tv_check_date = (TextView) convertView.findViewById(R.id.tv_cp_check_date);

			iv_click_remove = (ImageView) convertView.findViewById(R.id.click_remove);
			setEvent();
		}

		public void set(int position) {
			device = (Device) getItem(position);
			device.setPosition(position);

			// The remove icon carries the row position as its tag.
			iv_click_remove.setTag(position);

			tv_assets_num.setText(device.getAssets_num());
			tv_model.setText(device.getModel_num());
			tv_shop.setText(device.getShop());
			tv_cp_check_times_tag.setText(device.getCheckFrequencyString());
			tv_check_times.setText(device.getCheck_proportion());
			// Builds the same label as getView.
			String[] data = device.getDayId().split("#");
			int day = device.getCheck_plan_day();
			String str = data[0] + "-" + data[1] + "-" + day + "";
			tv_check_date.setText(str);
			
		}

		private void setEvent() {
		}

	}

}
