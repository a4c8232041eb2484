/*
 * Asks the server to send a password-reset verification code to a mobile number the user types.
 * Tapping send checks the number locally with isValid, shows a loading dialog and calls the web
 * API. On success it opens ResetPwdActivity with the same number; the handler's onFinish closes
 * the dialog.
 */
package com.velrotro.haierfreezer.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

public class ForgetPwdActivity extends BaseActivity{

	private EditText et_mobile;
	private Button btn_send;
	private MainHeader mMainHeader;
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		// This header gets no title, only the before-login type for its more menu.
		mMainHeader.setMoreType(MoreMenuPop.TYPE_BEFORE_LOGIN);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.forget_pwd_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				send();
			}
		});
	}
	
	private void send(){
		if(!isValid()){
			return;
		}
		DialogUtil.showLoadingDialog(this, R.string.loading);
		// The trimmed number is captured once, so the value passed to ResetPwdActivity is the one
		// sent to the server even if the field is edited while the request runs.
		final String tempMobile = et_mobile.getText().toString().trim();
		WebAPIManager.getInstance().getPasswordVerifyCode(tempMobile, new WebResponseHandler<Object>(this){
			@Override
			public void onError(Throwable error) {
				super.onError(error);
				ToastUtil.show(ForgetPwdActivity.this, R.string.operation_fail);
			}
			
			@Override
			public void onFailure(WebResponse<Object> response) {
				super.onFailure(response);
				ToastUtil.show(ForgetPwdActivity.this, response.getMessage());
			}
			
			@Override
			public void onSuccess(WebResponse<Object> response) {
				super.onSuccess(response);
				ToastUtil.show(ForgetPwdActivity.this, R.string.tips_sended_verifycode);
				Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
				intent.putExtra(Constants.KEY_MOBILE, tempMobile);
				startActivity(intent);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.dismissDialog();
			}
		});
	}
	
	private boolean isValid(){
		String tempMobile = et_mobile.getText().toString().trim();
		// 0 means no problem found, since Android resource ids are never 0; the first failing
		// check picks the tip shown.
		int tipsId = 0;
		
		if(tempMobile.length() == 0){
			tipsId = R.string.tips_mobile_is_null;
		}
		else if(tempMobile.length() < 11){
			tipsId = R.string.tips_mobile_too_short;
		}
		else if(!tempMobile.startsWith("1")){
			tipsId = R.string.tips_mobile_format;
		}
		if (tipsId != 0) {
			ToastUtil.show(this, tipsId);
			return false;
		}
		return true;
	}
}
