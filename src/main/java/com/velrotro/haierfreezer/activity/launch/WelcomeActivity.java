/*
 * Shows a splash screen and counts launches in the settings file, then forwards to the guide on
 * the first launch or to the login screen otherwise. initData reads the intent extras and
 * increments the stored counter. initEvent then posts that count as the message code to the
 * handler, which picks the next screen and closes this one. Launches from a notification or with
 * an NFC code skip the splash delay.
 */
package com.velrotro.haierfreezer.activity.launch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.activity.user.LoginActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;

public class WelcomeActivity extends BaseActivity{

	private int mLaunchTimes;
	private boolean mIsNotificationClicked;
	private String mNfcCode;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Skips navigation if the activity is already closing, e.g. when the user left during
			// the delay.
			if(!isFinishing() && !isFinished()){
				if(msg.what == 1){	//first launch: guide page
					// The guide intent carries neither the notification flag nor the NFC code;
					// only the login path forwards them.
					Intent guideIntent = new Intent(WelcomeActivity.this, GuideActivity.class);
					startActivity(guideIntent);
				}else{	//login page
					Intent loginIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
					loginIntent.putExtra(Constants.KEY_NOTIFICATION_CLICKED, mIsNotificationClicked);
					loginIntent.putExtra(Constants.KEY_NFC_CODE, mNfcCode);
					startActivity(loginIntent);
				}
				
				finish();
			}
		}
	};
	
	@Override
	protected void initData() {
		super.initData();
		
		mNfcCode = getIntent().getStringExtra(Constants.KEY_NFC_CODE);
		mIsNotificationClicked = getIntent().getBooleanExtra(Constants.KEY_NOTIFICATION_CLICKED, false);
		
		// The incremented count is written back at once, so the guide branch (what == 1) is taken
		// only on the launch that brings the counter to 1.
		mLaunchTimes = FileUtil.getInt(Constants.FILENAME_SETTING, Constants.SETTING_LAUNCH_TIMES);
		mLaunchTimes++;
		FileUtil.put(Constants.FILENAME_SETTING, Constants.SETTING_LAUNCH_TIMES, mLaunchTimes);
	}

	@Override
	protected void initUI() {
		super.initUI();
		MeasureUtil.init(this);
		setContentView(R.layout.welcome_activity);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		
		if(!mIsNotificationClicked && TextUtils.isEmpty(mNfcCode)){
			handler.sendEmptyMessageDelayed(mLaunchTimes, Constants.TIME_WELCOME_DELAY);
		}else{	//点击推送消息或NFC进入，不等待直接跳转
			handler.sendEmptyMessage(mLaunchTimes);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
