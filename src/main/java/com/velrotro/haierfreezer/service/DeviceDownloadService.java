/*
 * Downloads the full device list for one user through WebAPIManager, saves it to the database on a
 * background thread, and broadcasts start, progress, save, fail, success and stop intents for any
 * listening screen. onStartCommand takes the user id from the intent, and a different id abandons
 * the old handler and builds a new one with newHandler. The downloading and saving flags are
 * shared by the connectivity receiver, the handler callbacks and the save thread, and they keep a
 * second request from starting while one is running. A lost network stops the work and a restored
 * one restarts it. Errors retry through a Timer, and a finished save for the current user stops
 * the service.
 */
package com.velrotro.haierfreezer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.velrotro.haierfreezer.MyApplication;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.DbHelper;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.web.OnProgressListener;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceDownloadService extends Service {

	/**
	 * Used as the log tag and also passed to each WebResponseHandler.
	 */
	private static String tag = DeviceDownloadService.class.getSimpleName();

	/**
	 * 10 * 60 * 1000 ms = 600,000 ms, a ten-minute wait before retrying after an error or a
	 * failure response.
	 */
	private static final long downloadDelayTime = 10 * 60 * 1000;

	/**
	 * Non-null only while a retry is pending; onStartCommand reads that as a failed download.
	 */
	private Timer downloadTimer;

	/**
	 * Stays null until the first start that carries a user id, then is replaced for each new user.
	 */
	private WebResponseHandler<List<Device>> handler;

	private Thread saveThread;

	/**
	 * Set by download() and cleared on network loss, by onFinish when no save is running, or by
	 * the save thread when it ends.
	 */
	private boolean downloading;

	private boolean saving;

	private Long userId;

	/**
	 * Last download fraction, resent by onStartCommand to a screen that starts the service during
	 * the download.
	 */
	private float progress;

	private float savePercent;

	private OnProgressListener onProgressListener = new OnProgressListener() {

		@Override
		public void onUpload(long cur, long max) {
		}

		@Override
		public void onDownload(long cur, long max) {
			// Float division: 512 of 2048 bytes gives 0.25; a max of 0 gives NaN or infinity
			// rather than an exception.
			progress = (float) cur / max;
			sendProgress();
		}
	};

	private DbHelper.OnDatabaseListener onDatabaseListener = new DbHelper.OnDatabaseListener() {

		@Override
		public void onQuery(long cur, long max) {
		}

		@Override
		public void onInsert(long cur, long max) {
			// Same ratio for inserted rows: 30 of 120 devices gives 0.25.
			savePercent = (float) cur / max;
			sendSave();
		}

		@Override
		public void onDelete(long cur, long max) {
		}
	};

	private BroadcastReceiver bcReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			logIntent(intent);
			// No user yet: nothing to download for.
			if (handler == null) {
				return;
			}
			if (NetWorkUtil.isNetworkConnected()) {
				if (!downloading) {
					// Cancels any pending retry so the timer cannot start a second request beside
					// this one.
					stopDownloadDelay();
					download();
				}
			} else {
				// Clearing the flag lets the next connect event start a fresh download.
				sendStop();
				stopDownloadDelay();
				downloading = false;
			}
		}
	};

	private void newHandler() {
		handler = new WebResponseHandler<List<Device>>(tag) {

			@Override
			public void onStart() {
				sendStart();
			}

			@Override
			public void onError(Throwable tr) {
				sendFail();
				// Retries the whole request after downloadDelayTime, replacing any earlier pending
				// retry.
				downloadDelay(downloadDelayTime);
			}

			@Override
			public void onFailure(WebResponse<List<Device>> response) {
				sendFail();
				downloadDelay(downloadDelayTime);
			}

			@Override
			public void onSuccess(WebResponse<List<Device>> response) {
				super.onSuccess(response);
				final List<Device> devices = response.getResultObj();
				if (devices != null) {
					saving = true;
					// The user these devices belong to: the field changes when another user starts
					// the service meanwhile.
					final Long saveUserId = userId;
					saveThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Announces saving before the first insert, using whatever savePercent
							// was last recorded.
							sendSave();
							DbHelper dbh = MyApplication.getInstance().getDbHelper();
							dbh.putDevices(devices, saveUserId, onDatabaseListener);
							User user = dbh.getUser(saveUserId);

							if (user != null) {
								// Stores the finish time under the user's own file, keyed per user
								// id.
								FileUtil.put(Constants.FILENAME_USER + user.getId(), Constants.USER_DEVICE_DOWNLOAD_LAST_TIME, System.currentTimeMillis());
							}

							// The user changed while saving (an interrupt does not stop the
							// database work): the new user's download goes on, so no success and
							// no stop.
							if (!saveUserId.equals(userId)) {
								return;
							}
							// Success is sent before the flags are cleared and the service stops
							// itself.
							sendSuccess();
							saving = false;
							downloading = false;
							stopSelf();
						}
					});
					saveThread.start();
				}
			}

			@Override
			public void onFinish() {
				// A save still writing the devices counts as part of the download.
				downloading = saving;
			}
		};
	}

	private void logIntent(Intent intent) {
		// Logs the action and the two connectivity extras; either extra may be null.
		Log.e(tag, intent.getAction());
		String d = intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO);
		Log.e(tag, "EXTRA_EXTRA_INFO: " + d);
		d = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
		Log.e(tag, "EXTRA_REASON: " + d);
	}

	private void sendStart() {
		Log.e(tag, "start");
		sendBroadcast(new Intent(Constants.ACTION_DEVICE_DOWNLOAD_START));
	}

	private void sendProgress() {
		Log.e(tag, "progress: " + progress);
		Intent intent = new Intent(Constants.ACTION_DEVICE_DOWNLOAD_PROGRESS);
		intent.putExtra(Constants.KEY_PROCESS, progress);
		sendBroadcast(intent);
	}

	private void sendSave() {
		Log.e(tag, "save: " + savePercent);
		Intent intent = new Intent(Constants.ACTION_DEVICE_DOWNLOAD_SAVE);
		intent.putExtra(Constants.KEY_PROCESS, savePercent);
		sendBroadcast(intent);
	}

	private void sendFail() {
		Log.e(tag, "fail");
		sendBroadcast(new Intent(Constants.ACTION_DEVICE_DOWNLOAD_FAIL));
	}

	private void sendSuccess() {
		Log.e(tag, "success");
		sendBroadcast(new Intent(Constants.ACTION_DEVICE_DOWNLOAD_SUCCESS));
	}

	private void sendStop() {
		Log.e(tag, "stop");
		sendBroadcast(new Intent(Constants.ACTION_DEVICE_DOWNLOAD_STOP));
	}

	private void download() {
		Log.e(tag, "download");
		// Flag first, so a connectivity event during the request does not start another.
		downloading = true;
		WebAPIManager.getInstance().getAllDevices(handler, onProgressListener);
	}

	private void downloadDelay(long delay) {
		// At most one retry is ever pending, because any older timer is cancelled first.
		stopDownloadDelay();
		Log.e(tag, "delay");
		downloadTimer = new Timer();
		downloadTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer's own thread, not the main thread.
				download();
			}
		}, delay);
	}

	private void stopDownloadDelay() {
		Log.e(tag, "stop delay");
		if (downloadTimer != null) {
			downloadTimer.cancel();
			downloadTimer = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity events drive restarts; the receiver is unregistered in onDestroy.
		registerReceiver(bcReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// -1 marks a missing user id. Such starts change nothing.
		// A sticky restart after the system killed the service brings no intent.
		Long newUserId = intent == null ? -1L : intent.getLongExtra(Constants.KEY_USER_ID, -1);
		if (newUserId.equals(-1L)) {
			return super.onStartCommand(intent, flags, startId);
		}

		// A first start or a different user resets all download state.
		if ((userId == null || !userId.equals(newUserId))) {
			// if current user changed
			userId = newUserId;

			if (saveThread != null) {
				try {
					// The save thread does not stop on interrupt; its check against userId keeps
					// it from reporting the old user's result.
					saveThread.interrupt();
				} catch (Exception e) {
				}
			}
			if (handler != null) {
				handler.abandon();
			}
			newHandler();
			downloading = false;
			saving = false;
		}

		// A running download reports its current stage to the new caller: a pending retry sends
		// fail, a running save sends the save fraction, and anything else sends download progress.
		if (downloading) {
			if (downloadTimer != null) {
				// has downloaded but failed
				sendFail();
			} else if (saving) {
				sendSave();
			} else {
				sendProgress();
			}
		} else {
			// When offline, nothing starts here; the connectivity receiver starts the download
			// later.
			if (NetWorkUtil.isNetworkConnected()) {
				stopDownloadDelay();
				download();
			}
		}
		// The default result keeps the service sticky, which is why a restart can arrive with a
		// null intent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bcReceiver);
		// Cancels a pending retry so no download runs after the service is gone.
		stopDownloadDelay();
	}

}
