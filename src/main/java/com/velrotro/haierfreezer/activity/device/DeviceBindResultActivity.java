/*
 * Shows the Device returned by a successful bind, read in initData from the serializable extra
 * under Constants.KEY_DEVICE. After initUI inflates the layout and places the header, it copies
 * the device fields into ten text views, including the address and the three alarm limits. If the
 * extra is missing, it only shows a toast.
 */
package com.velrotro.haierfreezer.activity.device;

import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.ToastUtil;

public class DeviceBindResultActivity extends BaseActivity {
	private MainHeader mMainHeader;
	/**
	 * Set once in initData and read only in initUI; stays null if the launching intent has no
	 * KEY_DEVICE extra.
	 */
	private Device mDevice;

	private TextView tv_assets_num;
	private TextView tv_model;
	private TextView tv_rfid;
	private TextView tv_shop;
	private TextView tv_detail_address;
	private TextView tv_user;
	private TextView tv_user_mobile;
	private TextView tv_upper_limit, tv_lower_limit, tv_location_limit;

	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.tips_bind_device_success);
		mDevice = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_bind_result_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();

		tv_assets_num = (TextView) findViewById(R.id.tv_assets_num);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_rfid = (TextView) findViewById(R.id.tv_rfid);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_detail_address = (TextView) findViewById(R.id.tv_detail_address);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_user_mobile = (TextView) findViewById(R.id.tv_user_mobile);
		tv_upper_limit = (TextView) findViewById(R.id.tv_upper_limit);
		tv_lower_limit = (TextView) findViewById(R.id.tv_lower_limit);
		tv_location_limit = (TextView) findViewById(R.id.tv_location_limit);

		// With no device, the text views keep whatever text the layout gives them.
		if (mDevice == null) {
			ToastUtil.show(this, R.string.loading_fail);
		} else {
			tv_assets_num.setText(mDevice.getAssets_num());
			tv_model.setText(mDevice.getModel_num());
			tv_rfid.setText(mDevice.getRfid());
			tv_shop.setText(mDevice.getShop());
			// This line needs the device to carry an address, and the three limit lines below need
			// it to carry an alarm rule; each getter result is used directly.
			tv_detail_address.setText(mDevice.getAddress().getManual_address());
			tv_user.setText(mDevice.getContact());
			tv_user_mobile.setText(mDevice.getContact_mobile());
			// The empty-string concatenation turns each value into text, so setText gets a
			// CharSequence. An int passed directly would be taken as a string resource id.
			tv_upper_limit.setText("" + mDevice.getAlerm_rule().getMax_temperature());
			tv_lower_limit.setText("" + mDevice.getAlerm_rule().getMin_temperature());
			tv_location_limit.setText("" + mDevice.getAlerm_rule().getDistance());
		}
	}

}
