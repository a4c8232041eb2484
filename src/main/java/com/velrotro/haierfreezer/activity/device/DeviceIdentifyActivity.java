/*
 * Shows the result of identifying a device, read from the serializable Device extra under
 * Constants.KEY_DEVICE. It shows the asset number, the model and the manufacturer, or only a toast
 * if the extra is missing. initUI reads the header and device prepared in initData, so it must run
 * after it.
 */
package com.velrotro.haierfreezer.activity.device;

import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.ToastUtil;

public class DeviceIdentifyActivity extends BaseActivity {
	private MainHeader mMainHeader;
	/**
	 * Null when the launching intent carries no KEY_DEVICE extra; checked before any field is
	 * read.
	 */
	private Device mDevice;

	private TextView tv_assets_num;
	private TextView tv_model;
	private TextView tv_owner;

	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.identify_result);
		mDevice = (Device) getIntent().getSerializableExtra(Constants.KEY_DEVICE);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_identify_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();

		tv_assets_num = (TextView) findViewById(R.id.tv_assets_num);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_owner = (TextView) findViewById(R.id.tv_owner);

		if (mDevice == null) {
			ToastUtil.show(this, R.string.loading_fail);
		} else {
			tv_assets_num.setText(mDevice.getAssets_num());
			tv_model.setText(mDevice.getModel_num());
			// The owner field is filled from the device's manufacturer value.
			tv_owner.setText(mDevice.getManufacturer());
		}
	}

}
