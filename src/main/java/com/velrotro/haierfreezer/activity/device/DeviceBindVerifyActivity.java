/*
 * Runs the second bind step: it takes the device code from DeviceBindActivity and checks the
 * mobile number typed by the user. It then sends both through WebAPIManager.bindDevice. While the
 * request runs, a loading dialog is shown and later dismissed in onFinish. On success, it opens
 * DeviceBindResultActivity with the returned Device and closes both bind screens. Failures and
 * errors end in a toast.
 */
package com.velrotro.haierfreezer.activity.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

public class DeviceBindVerifyActivity extends BaseActivity {
	private MainHeader mMainHeader;
	private EditText et_user_mobile;
	/**
	 * Taken from the KEY_DEVICE_CODE extra; it may be null if this screen is launched without it.
	 */
	private String mDeviceCode;
	private Button btn_ok;

	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.menu_device_bind);
		mDeviceCode = getIntent().getStringExtra(Constants.KEY_DEVICE_CODE);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_bind_verify_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		et_user_mobile = (EditText) findViewById(R.id.et_user_mobile);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = et_user_mobile.getText().toString();
				// Only the first character and the length are checked. For example, "13800000000"
				// is accepted and "1380000000" (ten characters) is rejected; the other characters
				// are not checked to be digits.
				if (TextUtils.isEmpty(mobile) || !mobile.startsWith("1") || (mobile.length() != 11)) {
					ToastUtil.show(DeviceBindVerifyActivity.this, R.string.tips_mobile_format);
				} else {
					bindDevice(mDeviceCode, mobile);
				}
			}
		});
	}

	private void bindDevice(String deviceCode, String mobile) {
		// The dialog opened here is dismissed in the handler's onFinish below.
		DialogUtil.showLoadingDialog(this, R.string.loading);
		WebAPIManager.getInstance().bindDevice(deviceCode, mobile, new WebResponseHandler<Device>(this) {
			public void onSuccess(WebResponse<Device> response) {
				super.onSuccess(response);
				Device device = response.getResultObj();
				// A success response with no result object goes through onError, so the user sees
				// the same bind-error toast as for a thrown error.
				if (device == null) {
					onError(new Throwable("Device null"));
				} else {
					Intent intent = new Intent(DeviceBindVerifyActivity.this, DeviceBindResultActivity.class);
					intent.putExtra(Constants.KEY_DEVICE, device);
					startActivity(intent);
					// This closes this screen and then asks MyActivityManager to close
					// DeviceBindActivity. Back from the result screen therefore does not return to
					// either bind step.
					finish();
					MyActivityManager.getInstance().finish(DeviceBindActivity.class);
				}
			};

			public void onError(Throwable error) {
				super.onError(error);
				ToastUtil.show(DeviceBindVerifyActivity.this, R.string.tips_bind_device_error);
			};

			public void onFailure(WebResponse<Device> response) {
				super.onFailure(response);
				// Server code "1001" gets a fixed bind-failure message; any other failure code
				// shows the server's own message text.
				if ("1001".equals(response.getCode())) {
					ToastUtil.show(DeviceBindVerifyActivity.this, R.string.tips_bind_device_fail);
				} else {
					ToastUtil.show(DeviceBindVerifyActivity.this, response.getMessage());
				}
			};

			public void onFinish() {
				super.onFinish();
				DialogUtil.dismissDialog();
			};
		});
	}

}
