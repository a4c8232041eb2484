/*
 * Turns the alarm push on or off from a checkbox, storing the result under USER_ALARM_ON in the
 * user's file. Checking it starts a timer that calls PushManager.startWork up to four times, five
 * seconds apart, while a PushRecevier listener waits for a successful bind. The channel and user
 * ids are then registered with the server, and only a successful response stores true. Unchecking
 * runs the same retry pattern with stopWork. Each cancel method stops its timer, resets its
 * attempt count and clears the receiver listener.
 */
package com.velrotro.haierfreezer.activity.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.android.pushservice.PushManager;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.recevier.PushRecevier;
import com.velrotro.haierfreezer.recevier.Utils;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmSwitchActivity extends BaseActivity {
	
	/**
	 * Milliseconds between attempts, shared by the bind and unbind timers.
	 */
	private static final int INTERVAL_BIND_PUSH = 5000;
	
	private MainHeader mMainHeader;
	private CheckBox switch1;
	
	private Timer mBindPushTimer;
	/**
	 * Number of startWork calls made by the current bind timer; reset to 0 by cancelBindPushTimer.
	 */
	private int mBindPushCount;
	private Timer mUnbindPushTimer;
	private int mUnbindPushCount;
	
	/**
	 * Bind timeout is reported through this Handler so the checkbox, dialog and toast are updated
	 * on the thread that created the activity rather than on the timer thread.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent once the bind timer has made four attempts without a completed bind and server
			// registration; stores the alarm as off and unchecks the box.
			case 0:
				cancelBindPushTimer();
				DialogUtil.dismissDialog();
				FileUtil.put(mApp.getUserFileName(),
						Constants.USER_ALARM_ON, false);
				switch1.setChecked(false);
				ToastUtil.show(AlarmSwitchActivity.this,
						R.string.operation_fail);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void initData() {
		super.initData();
		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);
		mMainHeader.setTitle(R.string.more_alarm_switch);
	}

	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.alarm_switch_activity);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_header, mMainHeader).commit();

		switch1 = (CheckBox) findViewById(R.id.switch1);
		
		// The checkbox starts from the stored flag, not from the push service's actual state.
		boolean on = FileUtil.getBoolean(mApp.getUserFileName(),
				Constants.USER_ALARM_ON);
		
		switch1.setChecked(on);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		
		switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// The loading dialog stays up until a success callback or the retry limit
				// dismisses it.
				DialogUtil.showLoadingDialog(AlarmSwitchActivity.this,R.string.saving);
				
				if(isChecked){
					startBindPushTimer();
				}
				else{
					startUnbindPushTimer();
				}
			}
		});
	}
	
	private void startUnbindPushTimer() {

		cancelUnbindPushTimer();

		PushRecevier.setOnBindListener(new PushRecevier.OnBindListener() {

			@Override
			public void onBind(int errorCode, String appid, String userId,
					String channelId, String requestId) {
				
			}

			@Override
			public void unBind(Context context, int errorCode, String requestId) {
				if (errorCode == 0) {
					cancelUnbindPushTimer();
					DialogUtil.dismissDialog();
					FileUtil.put(mApp.getUserFileName(),
							Constants.USER_ALARM_ON, false);
				}
			}
		});

		mUnbindPushTimer = new Timer();
		mUnbindPushTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Ticks at 0, 5, 10 and 15 s call stopWork and raise the count to 4; the tick at
				// 20 s sees 4 > 3 and gives up, still storing the alarm as off.
				if (mUnbindPushCount > 3) {
					cancelUnbindPushTimer();
					DialogUtil.dismissDialog();
					FileUtil.put(mApp.getUserFileName(),
							Constants.USER_ALARM_ON, false);
				} else {
					PushManager.stopWork(AlarmSwitchActivity.this);
					mUnbindPushCount++;
				}
			}
		}, 0, INTERVAL_BIND_PUSH);
	}

	private void cancelUnbindPushTimer() {
		if (mUnbindPushTimer != null)
			mUnbindPushTimer.cancel();
		mUnbindPushTimer = null;
		mUnbindPushCount = 0;

		// Clears the receiver callback so later bind or unbind results no longer reach this flow.
		PushRecevier.setOnBindListener(null);
	}
	
	private void startBindPushTimer() {

		// Restarting cancels any earlier bind timer, so switching on again begins a fresh count.
		cancelBindPushTimer();

		PushRecevier.setOnBindListener(new PushRecevier.OnBindListener() {

			@Override
			public void unBind(Context context, int errorCode, String requestId) {

			}

			@Override
			public void onBind(int errorCode, String appid, String userId,
					final String channelId, String requestId) {
				// A successful bind only supplies the ids; the alarm is stored as on after the
				// server accepts them in bindPush.
				if (errorCode == 0) {
					bindPush(channelId, userId);
				}
			}
		});

		mBindPushTimer = new Timer();
		mBindPushTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// With ticks at 0, 5, 10 and 15 s making four startWork calls, the 20 s tick finds
				// the count at 4 and posts the failure message.
				if (mBindPushCount > 3) {
					mHandler.sendEmptyMessage(0);
				} else {
					PushManager
							.startWork(
									AlarmSwitchActivity.this,
									0,
									Utils.getMetaValue(
											AlarmSwitchActivity.this,
											"com.baidu.push.API_KEY"));
					mBindPushCount++;
				}
			}
		}, 0, INTERVAL_BIND_PUSH);
	}

	private void cancelBindPushTimer() {
		if (mBindPushTimer != null)
			mBindPushTimer.cancel();
		mBindPushTimer = null;
		mBindPushCount = 0;

		PushRecevier.setOnBindListener(null);
	}

	private void bindPush(final String channelId, String userId) {
		WebAPIManager.getInstance().bindPush(channelId, userId,
				new WebResponseHandler<Object>(this) {

					public void onSuccess(WebResponse<Object> response) {
						super.onSuccess(response);
						// Stops further startWork retries once the server has the ids.
						cancelBindPushTimer();
						DialogUtil.dismissDialog();
						FileUtil.put(mApp.getUserFileName(),
								Constants.USER_ALARM_ON, true);
					};
				});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the retry timers and drops the listener so push calls and callbacks no longer
		// reach this destroyed activity.
		cancelBindPushTimer();
		cancelUnbindPushTimer();
		PushRecevier.setOnBindListener(null);
	}
}
