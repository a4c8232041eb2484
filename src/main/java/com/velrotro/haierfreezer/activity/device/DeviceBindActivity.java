/*
 * Runs the first step of binding a device: it collects an asset number, shows a toast if the field
 * is empty, and otherwise passes the number to DeviceBindVerifyActivity. initUI places the header
 * built in initData and finds the views that initEvent wires up, so the three must run in that
 * order.
 */
package com.velrotro.haierfreezer.activity.device;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.ToastUtil;

public class DeviceBindActivity extends BaseActivity {
	private MainHeader mMainHeader;
	private EditText et_assets_num;
	private Button btn_ok;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setTitle(R.string.menu_device_bind);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.device_bind_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		et_assets_num = (EditText) findViewById(R.id.et_assets_num);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so input made only of spaces passes the empty check and
				// is forwarded unchanged.
				String assetsNum = et_assets_num.getText().toString();
				if (TextUtils.isEmpty(assetsNum)) {
					ToastUtil.show(DeviceBindActivity.this, R.string.tips_device_assets_null);
				} else {
					Intent intent = new Intent(DeviceBindActivity.this, DeviceBindVerifyActivity.class);
					// DeviceBindVerifyActivity reads this extra in its initData and sends it as
					// the device code in the bind request.
					intent.putExtra(Constants.KEY_DEVICE_CODE, assetsNum);
					startActivity(intent);
				}
			}
		});
	}
	
}
