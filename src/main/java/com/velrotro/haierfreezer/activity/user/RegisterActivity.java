/*
 * Registers a new account by mobile number: the user requests a verification code, then submits
 * the mobile, password and code. resend() validates only the mobile and, once the server confirms,
 * starts a 60-step countdown Timer that keeps the resend button disabled. register() validates
 * every field and on success stores the returned user in memory, the database and the settings
 * file, then opens MenuActivity and closes the login screen. The countdown timer is replaced on
 * each new start and stopped in onDestroy.
 */
package com.velrotro.haierfreezer.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.constant.Umeng;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

	private EditText et_mobile;// 手机号
	private EditText et_verifycode;// 验证码
	private Button btn_resend;// 重新获取
	private TextView tv_tips;// 验证码重新获取提示
	private EditText et_password;// 密码
	private EditText et_pwd_again;// 重复密码
	private Button btn_register;// 注册按钮

	/**
	 * At most one countdown timer exists; startCountDown and onDestroy both stop the previous one.
	 */
	private Timer mTimer;// 重新获取验证码定时器
	private int mCountDownTime;// 重新获取验证码倒计时时间
	/**
	 * Suffix appended to the remaining seconds on the resend button.
	 */
	private String mCountDownTips;// 重新获取验证码倒计时提示
	private int mGrayColor;// 倒计时灰色不点击提示
	private int mBlackColor;// 倒计时结束，可以点击提示
	private MainHeader mMainHeader;// 头部
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
		mMainHeader.setMoreType(MoreMenuPop.TYPE_BEFORE_LOGIN);
		mMainHeader.setTitle(R.string.app_name);
		mCountDownTips = getString(R.string.resend_after);
		mBlackColor = getResources().getColor(R.color.black);
		mGrayColor = getResources().getColor(R.color.gray_deep);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.register_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		et_mobile = (EditText)findViewById(R.id.et_mobile);
		et_verifycode = (EditText)findViewById(R.id.et_verifycode);
		btn_resend = (Button)findViewById(R.id.btn_resend);
		tv_tips = (TextView)findViewById(R.id.tv_tips);
		
		et_password = (EditText)findViewById(R.id.et_password);
		et_pwd_again = (EditText)findViewById(R.id.et_pwd_again);
		btn_register = (Button)findViewById(R.id.btn_register);
		// The tips text starts hidden and is hidden again after each code is sent.
		tv_tips.setVisibility(View.GONE);
		
		
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		btn_resend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resend();
			}
		});
		btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}
	
	/**
	 * 发送验证码
	 */
	private void resend() {
		if(isValidMobile()) {
			// Trimmed the same way as in isValidMobile, so the checked value is the one sent.
			String tempMobile = et_mobile.getText().toString().trim();
			DialogUtil.showLoadingDialog(this, R.string.loading);
			WebAPIManager.getInstance().getRegisterVerifyCode(tempMobile, new WebResponseHandler<Object>(this) {
				
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					ToastUtil.show(RegisterActivity.this, R.string.operation_fail);
				}
				
				@Override
				public void onFailure(WebResponse<Object> response) {
					super.onFailure(response);
					ToastUtil.show(RegisterActivity.this, response.getMessage());
				}
				
				@Override
				public void onSuccess(WebResponse<Object> response) {
					super.onSuccess(response);
					ToastUtil.show(RegisterActivity.this, R.string.tips_sended_verifycode);
					tv_tips.setVisibility(View.GONE);
					// The countdown starts only after the server confirms the code was sent.
					startCountDown();
				}
				
				@Override
				public void onFinish() {
					// Closes the loading dialog for every outcome, where register() dismisses it
					// in each callback instead.
					super.onFinish();
					DialogUtil.dismissDialog();
				}
			});
		}
	}
	
	/**
	 * 开始验证码重新获取倒计时定时器
	 */
	private void startCountDown() {
		// Stops any running countdown first so two timers never decrement the same counter.
		stopCountDown();
		mCountDownTime = 60;
		btn_resend.setEnabled(false);
		btn_resend.setTextColor(mGrayColor);
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Timer ticks run off the UI thread, so the counter and button changes are posted
				// to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The first tick fires at once: 60 becomes 59 and the button shows 59 plus
						// the tip; the tick at about 59 seconds reaches 0 and re-enables the
						// button.
						mCountDownTime--;
						if(mCountDownTime <= 0) {
							btn_resend.setEnabled(true);
							btn_resend.setText(R.string.resend);
							btn_resend.setTextColor(mBlackColor);
							stopCountDown();
						} else {
							btn_resend.setText(mCountDownTime + mCountDownTips);
						}
					}
				});
			}
		}, 0, 1000);
	}
	
	/**
	 * 取消验证码重新获取倒计时定时器
	 */
	private void stopCountDown() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * 注册
	 */
	private void register() {
		if(isValid()) {
			String tempMobile = et_mobile.getText().toString().trim();
			String tempPassword = et_password.getText().toString();
			String tempVerifyCode = et_verifycode.getText().toString();
			
			DialogUtil.showLoadingDialog(this, R.string.loading);
			// Arguments go in the order password, mobile, code.
			WebAPIManager.getInstance().register(tempPassword, tempMobile, tempVerifyCode, new WebResponseHandler<User>(this) {
				
				@Override
				public void onSuccess(WebResponse<User> response) {
					super.onSuccess(response);
					// Dismissed before the null check, so a success without a user still closes
					// the dialog and shows the success toast but stays on this screen.
					DialogUtil.dismissDialog();
					ToastUtil.show(RegisterActivity.this, R.string.tips_register_success);
					User user = response.getResultObj();
					if(user != null) {
						// Mirrors the manual login path: memory, database, token and settings,
						// with auto-login forced on and logout off.
						mApp.setCurrentUser(user);
						mApp.getDbHelper().setCurrentUser(user);
						WebAPIManager.getInstance().setAccessToken(user.getToken()); // 设置token
						FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_CURRENT_USERID, user.getId());// 当前用户id
						FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_AUTO_LOGIN, true);// 设置自动登录
						FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_LOGOUT, false);// 注册成功给你算是登录过
						int loginTimes = FileUtil.getInt(mApp.getUserFileName(), Constants.USER_LOGIN_TIMES);
						// Registration counts as a login, so the per-user login counter is
						// incremented too.
						FileUtil.put(mApp.getUserFileName(), Constants.USER_LOGIN_TIMES, ++loginTimes);
						
						MobclickAgent.onEvent(RegisterActivity.this, Umeng.EVENT_REGISTER, user.getMobile());
						MobclickAgent.onEvent(RegisterActivity.this, Umeng.EVENT_LOGIN, user.getMobile());
						Intent menuIntent = new Intent(RegisterActivity.this, MenuActivity.class);
						startActivity(menuIntent);
						
						// Closes the login screen tracked by MyActivityManager, so both the login
						// screen and this one close once the menu opens.
						MyActivityManager.getInstance().finish(LoginActivity.class);
						
						finish();
					}
				}
				
				@Override
				public void onFailure(WebResponse<User> response) {
					super.onFailure(response);
					ToastUtil.show(RegisterActivity.this, response.getMessage());
					DialogUtil.dismissDialog();
				}
				
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					ToastUtil.show(RegisterActivity.this, R.string.tips_register_error);
					DialogUtil.dismissDialog();
				}
			});
		}
	}
	
	/**
	 * 注册信息是否有效判断
	 */
	private boolean isValid() {
		String tempMobile = et_mobile.getText().toString().trim();
		String tempPassword = et_password.getText().toString();
		String tempPwdAgain = et_pwd_again.getText().toString();
		String tempVerifyCode = et_verifycode.getText().toString();

		int tipsId = 0;
		// First failing check wins. An 11-digit number must start with 1; a 10-digit number fails
		// as too short before the prefix is checked, and longer numbers pass the length check.
		if(tempMobile.length() == 0) {
			tipsId = R.string.tips_mobile_is_null;
		} else if(tempMobile.length() < 11) {
			tipsId = R.string.tips_mobile_too_short;
		} else if(!tempMobile.startsWith("1")) {
			tipsId = R.string.tips_mobile_format;
		} else if(tempPassword.length() == 0) {
			tipsId = R.string.tips_pwd_is_null;
		} else if(tempPassword.length() < 5) {
			tipsId = R.string.tips_pwd_too_short;
		} else if(tempPwdAgain.length() == 0) {
			tipsId = R.string.tips_pwd_again_null;
		} else if(!tempPwdAgain.equals(tempPassword)) {
			tipsId = R.string.tips_pwd_again_wrong;
		} else if(tempVerifyCode.length() == 0) {
			tipsId = R.string.tips_verifycode_null;
		}
		if(tipsId != 0) {
			ToastUtil.show(this, tipsId);
			return false;
		}
		return true;
	}
	
	/**
	 * 手机号验证，发送验证码操作
	 */
	private boolean isValidMobile() {
		String tempMobile = et_mobile.getText().toString().trim();
		int tipsId = 0;
		// Same mobile rules as isValid, without the password and code checks.
		if(tempMobile.length() == 0) {
			tipsId = R.string.tips_mobile_is_null;
		} else if(tempMobile.length() < 11) {
			tipsId = R.string.tips_mobile_too_short;
		} else if(!tempMobile.startsWith("1")) {
			tipsId = R.string.tips_mobile_format;
		}
		if(tipsId != 0) {
			ToastUtil.show(this, tipsId);
			return false;
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so its timer stops posting UI updates after this screen is gone.
		stopCountDown();
	}
	
}
