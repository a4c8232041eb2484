/*
 * Base screen that every activity can extend. It registers itself with the activity manager on
 * creation and unregisters when destroyed, and it runs the initData, initUI and initEvent hooks in
 * that order. It reports resume and pause to analytics and sets up MeasureUtil the first time a
 * screen resumes. It can also require a second back press within two seconds before it exits the
 * whole application.
 */
package com.velrotro.haierfreezer.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.LogUtil;
import com.velrotro.haierfreezer.util.MeasureUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.ToastUtil;

public class BaseActivity extends FragmentActivity {
	private static final int BACK_PRESSED_TIME = 2000;
	public String tag = this.getClass().getSimpleName();
	public LogUtil logUtil = new LogUtil(tag);
	protected MyApplication mApp;
	protected Activity self;
	/**
	 * Time of the last back press that only showed the exit prompt; zero until the first one.
	 */
	private long pressedTime;
	private boolean isFinished;
	private boolean exitable;

	protected void initData() {
		log("initData");
	}

	protected void initUI() {
		log("initUI");
	}

	protected void initEvent() {
		log("initEvent");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate");
		self = this;
		// Registration comes before the hooks so the screen is already tracked, and exit's
		// finishAll can reach it, while the hooks run.
		MyActivityManager.getInstance().add(this);
		// Assigned before the hooks so subclasses can use mApp inside them.
		mApp = (MyApplication) this.getApplication();
		DialogUtil.dismissDialog();
		initData();
		initUI();
		initEvent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		log("onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		log("onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		log("onResume");
		MobclickAgent.onResume(this);// 友盟
		// Only runs while scale is still 0, so it normally takes effect once, on the first screen
		// that resumes.
		if (MeasureUtil.scale == 0) {
			MeasureUtil.init(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		log("onPause");
		MobclickAgent.onPause(this);// 友盟
	}

	@Override
	protected void onStop() {
		super.onStop();
		log("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		MyActivityManager.getInstance().remove(this);
		System.gc();
	}

	@Override
	public void finish() {
		// Set before the framework finish so isFinished reports true from then on, even before
		// onDestroy.
		isFinished = true;
		super.finish();
	}

	public boolean isFinished() {
		return isFinished;
	}

	@Override
	public void onBackPressed() {
		log("onBackPressed");
		if(exitable) {
			long currentTime = System.currentTimeMillis();
			// With pressedTime 10000, a press at 11500 (a gap of 1500) exits, and a press at 12500
			// (a gap of 2500) only shows the prompt and restarts the window. A gap of exactly 2000
			// exits.
			if(currentTime - pressedTime > BACK_PRESSED_TIME) {
				pressedTime = currentTime;
				ToastUtil.show(this, R.string.exit_confirm);
				return;
			} else{
				// No return after this, so the normal back handling still runs after the
				// application exit.
				mApp.exit();
			}
		}
		super.onBackPressed();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		log("onNewIntent");
		setIntent(intent);
	}

	/**
	 * On false it also shows the no-connection toast, so callers need not warn the user
	 * themselves.
	 */
	public boolean isNetworkConnected() {
		if (NetWorkUtil.isNetworkConnected()) {
			return true;
		} else {
			ToastUtil.show(this, R.string.network_no_connection);
			return false;
		}
	}
	
	public void log(Object... objs) {
		logUtil.v(objs);
	}

	public void back(View v) {
		onBackPressed();
	}

	public boolean isExitable() {
		return exitable;
	}

	public void setExitable(boolean exitable) {
		this.exitable = exitable;
	}
}
