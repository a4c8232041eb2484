/*
 * Signs a user in, either from the user row stored locally or through the login web call, then
 * hands off to MenuActivity. initData reads the saved settings and the last user, and initUI
 * prefills the login name from that user. onCreate chooses auto-login when the logout flag is off,
 * auto-login is on and a user was found. Both paths end in afterLogin, which puts the user and
 * token in memory, counts logins, starts or stops push binding, opens the menu and may start the
 * device download and check upload services. Push binding runs on a Timer that retries until the
 * bind web call succeeds or four attempts have been made.
 */
package com.velrotro.haierfreezer.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.main.MenuActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.constant.Umeng;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.recevier.PushRecevier;
import com.velrotro.haierfreezer.recevier.Utils;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

	/**
	 * Delay between push binding attempts in milliseconds: 5 * 1000 = 5000, so the four attempts
	 * fire at 0, 5, 10 and 15 seconds.
	 */
	private static final int INTERVAL_BIND_PUSH = 5 * 1000;// 绑定百度推送间隔
	private EditText et_loginname;// 登录名
	private EditText et_password;// 密码
	private ToggleButton tb_auto_login;// 自动登录
	private Button btn_login;// 登录按钮
	private Button btn_forget_pwd;// 忘记密码
	private TextView tv_register;// 注册
	private boolean mAutoLogin;// 自动登录
	private boolean mIsNotificationClicked;// 是否是推送消息管理界面进入
	private MainHeader mMainHeader;
	private String mNfcCode;// NFC码
	private Timer mBindPushTimer;// 绑定百度推送定时器
	/**
	 * Attempts made by the current timer; reset to 0 whenever the timer is cancelled.
	 */
	private int mBindPushCount;// 绑定百度推送次数
	private User mUser;
	/**
	 * True when the saved setting says the user logged out; onCreate then skips auto-login.
	 */
	private boolean mLogout;// 退出
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_UNSEARCH_UNBACK);
		mMainHeader.setMoreType(MoreMenuPop.TYPE_BEFORE_LOGIN);
		mIsNotificationClicked = getIntent().getBooleanExtra(Constants.KEY_NOTIFICATION_CLICKED, false);
		mAutoLogin = FileUtil.getBoolean(Constants.FILENAME_SETTING, Constants.SETTING_AUTO_LOGIN, true);
		mLogout = FileUtil.getBoolean(Constants.FILENAME_SETTING, Constants.SETTING_LOGOUT, true);
		long userid = FileUtil.getLong(Constants.FILENAME_SETTING, Constants.SETTING_CURRENT_USERID);
		// A stored current user id of 0 or -1 falls back to id 1 so the lookup below still runs;
		// the null check in onCreate covers a missing row.
		if(userid == 0 || userid == -1) {
			userid = 1;
		}
		mUser = mApp.getDbHelper().getUser(userid);
		// Carried through to MenuActivity in afterLogin along with the notification flag.
		mNfcCode = getIntent().getStringExtra(Constants.KEY_NFC_CODE);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.login_activity);
		getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
		et_loginname = (EditText)findViewById(R.id.et_loginname);
		et_password = (EditText)findViewById(R.id.et_password);
		tb_auto_login = (ToggleButton)findViewById(R.id.tb_auto_login);
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_forget_pwd = (Button)findViewById(R.id.btn_forget_pwd);
		tv_register = (TextView)findViewById(R.id.tv_register);
		// Prefill the login name from the last user, using the mobile when the username is empty.
		if(mUser != null) {
			String loginname = mUser.getUsername();
			if(TextUtils.isEmpty(loginname)) {
				loginname = mUser.getMobile();
			}
			et_loginname.setText(loginname);
		}
		tb_auto_login.setChecked(mAutoLogin);
	}
	
	@Override
	protected void initEvent() {
		super.initEvent();
		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		et_loginname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the login name also clears the password, so the password field never
				// stays filled once the name is removed.
				if(TextUtils.isEmpty(s.toString())) {
					et_password.setText("");
				}
			}
		});
		btn_forget_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		tv_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setExitable(true);
		if(mLogout) { // 退出就不自动登录了
			return;
		}
		// Auto-login needs the switch on and a locally stored user; otherwise the form waits for
		// manual input.
		if(!mAutoLogin || mUser == null) {
			return;
		}
		autoLogin();
	}
	
	/**
	 * 直接从本地数据库拿数据登录，不调用登录接口
	 */
	private void autoLogin() {
		// Enters the app at once with the cached row, whose token becomes the access token; the
		// server refresh below only updates stored data.
		afterLogin(mUser);
		
		// 自动登录之后才去更新资料
		WebAPIManager.getInstance().updateUser(new WebResponseHandler<User>(self) {
			
			@Override
			public void onSuccess(WebResponse<User> response) {
				super.onSuccess(response);
				User user = response.getResultObj();
				if(user != null) {
					// 用户模块(合并信息)
					// 1.保存和更新数据
					// 2.config file 设置当前用id
					mApp.getDbHelper().setCurrentUser(user);
					// Unlike login(), the auto-login and logout flags are left as they were.
					FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_CURRENT_USERID, user.getId());
				}
			}
		});
	}

	private void login() {
		if(isValid()) {
			// The toggle is read only on a valid submit and is saved only after the server accepts
			// the login.
			mAutoLogin = tb_auto_login.isChecked();
			String loginname = et_loginname.getText().toString();
			String password = et_password.getText().toString();
			// Each of the three outcomes below dismisses this dialog.
			DialogUtil.showLoadingDialog(this, R.string.loading);
			WebAPIManager.getInstance().login(loginname, password, new WebResponseHandler<User>(this) {
				
				@Override
				public void onFailure(WebResponse<User> response) {
					super.onFailure(response);
					ToastUtil.show(LoginActivity.this, response.getMessage());
					DialogUtil.dismissDialog();
				}
				
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					ToastUtil.show(LoginActivity.this, R.string.tips_login_error);
					DialogUtil.dismissDialog();
				}
				
				@Override
				public void onSuccess(WebResponse<User> response) {
					super.onSuccess(response);
					DialogUtil.dismissDialog();
					User user = response.getResultObj();
					if(user != null) {
						// 用户模块(合并信息)
						// 1.保存和更新数据
						// 2.config file 设置当前用id
						mApp.getDbHelper().setCurrentUser(user);
						FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_CURRENT_USERID, user.getId());
						FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_AUTO_LOGIN, mAutoLogin);
						FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_LOGOUT, false); // 真正登录才设置为false
						afterLogin(user);
					}
				}
			});
		}
	}
	
	private void afterLogin(User user) {
		mApp.setCurrentUser(user); // 用户信息设置到内存
		WebAPIManager.getInstance().setAccessToken(user.getToken()); // 设置token
		int loginTimes = FileUtil.getInt(mApp.getUserFileName(), Constants.USER_LOGIN_TIMES);
		// Reads the per-user counter, increments it and writes it back; the incremented value is
		// what the first-login check below compares with 1.
		FileUtil.put(mApp.getUserFileName(), Constants.USER_LOGIN_TIMES, ++loginTimes);
		MobclickAgent.onEvent(this, Umeng.EVENT_LOGIN, TextUtils.isEmpty(user.getUsername()) ? user.getMobile() : user.getUsername());
		boolean stopPush = false;
		// Without the notification permission, push is stopped and the first-login reminder setup
		// is skipped.
		if(!mApp.hasPermission(Permission.NOTIFICATION)) { // 暂停工作
			stopPush = true;
		}
		if(!stopPush && FileUtil.getBoolean(mApp.getUserFileName(), Constants.USER_ALARM_ON)) {
			startBindPushTimer(); // 有权限且报警开启就绑定百度推送
		} else {
			PushManager.stopWork(this); // 没权限或报警关闭就关闭百度推送功能
		}
		// Only when the incremented count is exactly 1, the first login counted in this user file,
		// is the weekly reminder set with 1 and all seven days 1 through 7.
		if(!stopPush && loginTimes == 1) {
			WebAPIManager.getInstance().setRemindByWeek(1, new int[]{1, 2, 3, 4, 5, 6, 7}, new WebResponseHandler<Object>(this));
		}
		
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra(Constants.KEY_NOTIFICATION_CLICKED, mIsNotificationClicked);
		intent.putExtra(Constants.KEY_NFC_CODE, mNfcCode);
		startActivity(intent);
		// finish() only marks this screen to close; the service checks below still run in this
		// call.
		finish();
		
		// Non-super users with the download permission get a device download at most once per
		// 08:00 boundary.
		if(!user.isSuper() && mApp.hasPermission(Permission.DEVICE_DOWNLOAD)) {
			long deviceDownloadLastTime = FileUtil.getLong(mApp.getUserFileName(), Constants.USER_DEVICE_DOWNLOAD_LAST_TIME);
			Calendar lastCalendar = Calendar.getInstance();
			lastCalendar.setTimeInMillis(deviceDownloadLastTime);
			
			Calendar updateCalendar = Calendar.getInstance();
			// Finds the most recent 08:00: at 07:30 the day goes back one and becomes 08:00
			// yesterday; at 09:15 it is 08:00 today.
			if(updateCalendar.get(Calendar.HOUR_OF_DAY) < 8) {
				updateCalendar.add(Calendar.DAY_OF_YEAR, -1);
			}
			updateCalendar.set(Calendar.HOUR_OF_DAY, 8);
			updateCalendar.set(Calendar.MINUTE, 0);
			updateCalendar.set(Calendar.SECOND, 0);
			updateCalendar.set(Calendar.MILLISECOND, 0);
			log("lastCalendar: " + lastCalendar.getTime());
			log("updateCalendar: " + updateCalendar.getTime());
			// Example: last download at 07:50 today and now 09:00 puts last before 08:00 today, so
			// the service starts; a download at 08:10 would not trigger it again until the next
			// day's 08:00.
			if(lastCalendar.before(updateCalendar)) {
				Intent i = new Intent(Constants.ACTION_DEVICE_DOWNLOAD_SERVICE).setPackage(getPackageName());
				i.putExtra(Constants.KEY_USER_ID, user.getId());
				startService(i);
			}
		}
		
		// Any cached check records for this user start the upload service.
		if(mApp.getDbHelper().countCheckRecordCaches(user.getId()) > 0) {
			Intent i = new Intent(Constants.ACTION_CHECK_UPLOAD_SERVICE).setPackage(getPackageName());
			i.putExtra(Constants.KEY_USER_ID, user.getId());
			startService(i);
		}
	}

	/**
	 * 开启循环绑定百度推送定时器
	 */
	private void startBindPushTimer() {
		// Cancelling first drops any earlier timer and resets the count to 0, so a restart gives a
		// fresh set of four attempts.
		cancelBindPushTimer();
		PushRecevier.setOnBindListener(new PushRecevier.OnBindListener() {
			
			@Override
			public void unBind(Context context, int errorCode, String requestId) {
			}
			
			@Override
			public void onBind(int errorCode, String appid, String userId, String channelId,
					String requestId) {
				// Only a successful bind, error code 0, reports the channel and user ids to the
				// server.
				if(errorCode == 0) {
					bindPush(channelId, userId);
				}
			}
		});
		mBindPushTimer = new Timer();
		mBindPushTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Counts 0 to 3 call startWork, four attempts in all; on the fifth tick the count
				// is 4 and the timer stops itself.
				if(mBindPushCount > 3) { // 请求4次后定时器就取消了
					cancelBindPushTimer();
				} else {
					PushManager.startWork(LoginActivity.this, 0, Utils.getMetaValue(LoginActivity.this, "com.baidu.push.API_KEY"));
					mBindPushCount++;
				}
			}
		}, 0, INTERVAL_BIND_PUSH);
	}
	
	/**
	 * 取消循环绑定百度推送定时器
	 */
	private void cancelBindPushTimer() {
		// Works when no timer exists; it also clears the bind listener so later bind callbacks no
		// longer reach bindPush.
		if(mBindPushTimer != null) { 
			mBindPushTimer.cancel();
		}
		mBindPushTimer = null;
		mBindPushCount = 0;
		PushRecevier.setOnBindListener(null);
	}
	
	/**
	 * 绑定百度推送返回结果后，调用绑定接口
	 */
	private void bindPush(String channelId, String userId) {
		WebAPIManager.getInstance().bindPush(channelId, userId, new WebResponseHandler<Object>(this) {
			@Override
			public void onSuccess(WebResponse<Object> response) {
				super.onSuccess(response);
				// Once the server records the binding, further attempts stop.
				cancelBindPushTimer();
			}
		});
	}

	/**
	 * 登录有效性判断
	 */
	private boolean isValid() {
		String tempLoginname = et_loginname.getText().toString();
		String tempPassword = et_password.getText().toString();
		
		int tipsId = 0;
		// Checks run in order and the first failure wins: a 4-character name reports too short
		// without the password being checked.
		if(tempLoginname.length() == 0) {
			tipsId = R.string.tips_loginid_is_null;
		} else if(tempLoginname.length() < 5) {
			tipsId = R.string.tips_loginid_too_short;
		} else if(tempPassword.length() == 0) {
			tipsId = R.string.tips_pwd_is_null;
		} else if(tempPassword.length() < 5) {
			tipsId = R.string.tips_pwd_too_short;
		}
		if(tipsId != 0) {
			ToastUtil.show(this, tipsId);
			return false;
		}
		return true;
	}

}
