/*
 * Shows the installed app version and when updates were last checked, and runs a check, download
 * and install flow for newer builds. The check button asks the web API for update info, and
 * isNewest compares it with the installed versionName. When the remote version is newer, its
 * version and URL are kept in mCheckVersion and mUpdateUrl and the update dialog opens. Pressing
 * update either installs an APK that getLocalApk finds in the app's external downloads folder and
 * verifies by MD5, or starts a DownloadManager download, asking first on a mobile connection. The
 * download id and version are handed to AppDownloadRecevier.
 */
package com.velrotro.haierfreezer.activity.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.bean.AppUpdateInfo;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.recevier.AppDownloadRecevier;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.util.DataConvert;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.util.TimeUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.io.File;
import java.io.FilenameFilter;

public class AppVersionActivity extends BaseActivity {

	private TextView tv_version;
	private TextView tv_last_check_time;
	/**
	 * Looked up by the activity layout's btn_update id. The dialog's btn_update field carries the
	 * same id but comes from the dialog layout, so each must be found in its own view tree.
	 */
	private Button btn_check;

	/** 用于检测更新的弹出框 */
	private Dialog mUpdateDialog;
	/** 检查到的版本 */
	private String mCheckVersion;
	/** 升级地址 */
	private String mUpdateUrl;

	private TextView tv_version_dialog;
	private TextView tv_content;
	private Button btn_update;
	private Button btn_cancel1;

	/** 网络确认的弹出框 */
	private Dialog mNetworkConfirmDialog;
	private Button btn_ok;
	private Button btn_cancel2;

	/**
	 * Stays null if the package lookup fails; isNewest then returns false, so any remote version
	 * is offered.
	 */
	private String mCurrentVersion;

	private MainHeader mMainHeader;

	@Override
	protected void initData() {
		super.initData();

		mMainHeader = new MainHeader();
		mMainHeader.setType(MainHeader.TYPE_NO_MORE);
		mMainHeader.setTitle(R.string.more_version);

	}

	/**
	 * The tv_version and btn_update ids appear both in the activity layout and in the update
	 * dialog layout. Each lookup below uses its own root view.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void initUI() {
		super.initUI();
		setContentView(R.layout.version_activity);

		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rl_header, mMainHeader).commit();

		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_last_check_time = (TextView) findViewById(R.id.tv_last_check_time);
		btn_check = (Button) findViewById(R.id.btn_update);

		try {
			mCurrentVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			tv_version.setText("v " + mCurrentVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Both dialogs are built once and reused. initEvent wires their buttons, so it needs this
		// method to have run first.
		View v = LayoutInflater.from(this).inflate(R.layout.app_update_dialog,
				null);

		tv_version_dialog = (TextView) v.findViewById(R.id.tv_version);
		tv_content = (TextView) v.findViewById(R.id.tv_content);
		btn_update = (Button) v.findViewById(R.id.btn_update);
		btn_cancel1 = (Button) v.findViewById(R.id.btn_cancel);

		mUpdateDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mUpdateDialog.setContentView(v);

		v = LayoutInflater.from(this).inflate(R.layout.network_confirm_dialog,
				null);

		btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_cancel2 = (Button) v.findViewById(R.id.btn_cancel);

		mNetworkConfirmDialog = new Dialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		mNetworkConfirmDialog.setContentView(v);

		long lastTime = FileUtil.getLong(Constants.FILENAME_SETTING,
				Constants.SETTING_CHECK_VERSION_TIME);
		showLastTime(lastTime);
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		// 检查更新
		btn_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getAppUpdateInfo();
			}
		});

		// 升级
		btn_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUpdateDialog.dismiss();
				// getLocalApk returns a file only when its saved version equals mCheckVersion and
				// its MD5 matches. The exists check still catches a file removed from storage.
				File apk = getLocalApk(mCheckVersion);

				if (apk != null && apk.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk),
							"application/vnd.android.package-archive");
					startActivity(intent);
				} else {
					// On mobile data the user confirms through mNetworkConfirmDialog, whose OK
					// button calls the same download.
					if (NetWorkUtil.isMobileConnected()) {
						mNetworkConfirmDialog.show();
					} else {
						download(mUpdateUrl, mCheckVersion);
					}
				}

			}
		});

		// 取消升级
		btn_cancel1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mUpdateDialog.dismiss();
			}
		});

		// 继续下载
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNetworkConfirmDialog.dismiss();
				download(mUpdateUrl, mCheckVersion);
			}
		});

		// 取消下载
		btn_cancel2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNetworkConfirmDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a loading dialog, which onFinish dismisses. A null result is routed to onError so the
	 * failure toast appears. Any non-null result counts as a check: the current time is saved and
	 * shown whether or not an update was found.
	 */
	private void getAppUpdateInfo() {
		DialogUtil.showLoadingDialog(this, R.string.loading);
		WebAPIManager.getInstance().getAppUpdateInfo(
				new WebResponseHandler<AppUpdateInfo>(this) {

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						ToastUtil.show(AppVersionActivity.this,
								R.string.operation_fail);
					}

					@Override
					public void onFailure(WebResponse<AppUpdateInfo> response) {
						super.onFailure(response);
						ToastUtil.show(AppVersionActivity.this,
								response.getMessage());
					}

					@Override
					public void onSuccess(WebResponse<AppUpdateInfo> response) {
						super.onSuccess(response);
						AppUpdateInfo info = response.getResultObj();

						if (info == null) {
							onError(new NullPointerException("AppUpdateInfo null"));
						} else {
							// 版本低才弹出
							if (isNewest(mCurrentVersion, info.getVersion())) {
								ToastUtil.show(AppVersionActivity.this,
										R.string.tips_already_newest);
							} else {
								mCheckVersion = info.getVersion();
								mUpdateUrl = info.getUrl();
								tv_version_dialog.setText("v "
										+ info.getVersion());
								tv_content.setText(info.getDescription());
								mUpdateDialog.show();
							}

							long lastTime = System.currentTimeMillis();
							FileUtil.put(Constants.FILENAME_SETTING,
									Constants.SETTING_CHECK_VERSION_TIME, lastTime);
							showLastTime(lastTime);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.dismissDialog();
					}

				});
	}

	/**
	 * Returns true when the installed version is at least the remote one. It strips letters,
	 * splits both strings on dots and compares part by part, and the first differing part decides.
	 * If all shared parts are equal, the current version is newest unless the remote has more
	 * parts. For example, 1.2 against 1.2.1 gives false, while v1.3 against 1.2.9 gives true. A
	 * null or unparsable part leaves false, so the update is offered.
	 */
	private boolean isNewest(String currentVersion, String remoteVersion) {
		boolean newest = false;
		try {
			String cv = currentVersion.replaceAll("[a-zA-Z]", "");
			String rv = remoteVersion.replaceAll("[a-zA-Z]", "");
			String[] cvCodes = cv.split("\\.");
			String[] rvCodes = rv.split("\\.");
			int min = Math.min(cvCodes.length, rvCodes.length);
			for (int i = 0; i < min; i++) {
				log("current: " + cvCodes[i] + " ---- remote: " + rvCodes[i]);
				if (Integer.parseInt(cvCodes[i]) < Integer.parseInt(rvCodes[i])) {
					// newest is still false here, so a lower current part returns false.
					return newest;
				}
				if (Integer.parseInt(cvCodes[i]) > Integer.parseInt(rvCodes[i])) {
					return true;
				}
			}
			if (cvCodes.length >= rvCodes.length) {
				newest = true;
			}
		} catch (Exception e) {
		}
		return newest;
	}

	/**
	 * Returns a previously downloaded APK for newVersion, or null. A saved version that differs
	 * from newVersion deletes all stored APKs and clears their keys. A matching version returns
	 * the file only when both the saved name and the saved MD5 are present and the file's MD5
	 * equals the saved one.
	 */
	private File getLocalApk(String newVersion) {
		File apk = null;

		String apkVersion = FileUtil.getString(Constants.FILENAME_SETTING,
				Constants.SETTING_APK_VERSION);
		if (TextUtils.isEmpty(apkVersion)) {
			return apk;
		}

		if (!apkVersion.equals(newVersion)) {
			deleteAllApk();
			return apk;
		}

		// 版本相同有可能是已经下载好的

		String apkName = FileUtil.getString(Constants.FILENAME_SETTING, Constants.SETTING_APK_NAME);
		String apkMd5 = FileUtil
				.getString(Constants.FILENAME_SETTING, Constants.SETTING_APK_MD5);

		if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(apkMd5)) {
			// 如果有名字和md5 则检验文件
			apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
					apkName);
			String md5 = DataConvert.getMD5(apk);
			if (!apkMd5.equals(md5)) {// md5不对 则文件无效
				apk = null;
			}
		}
		return apk;
	}

	/**
	 * If the folder is unavailable or the listing fails, the error is thrown inside the try and
	 * only logged. The three APK keys are cleared either way.
	 */
	private void deleteAllApk() {
		// 删除所有apk 清空文件
		try {
			File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			File[] apks = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".apk");
				}
			});

			for (File apk : apks) {
				apk.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FileUtil.remove(Constants.FILENAME_SETTING, Constants.SETTING_APK_VERSION);
		FileUtil.remove(Constants.FILENAME_SETTING, Constants.SETTING_APK_NAME);
		FileUtil.remove(Constants.FILENAME_SETTING, Constants.SETTING_APK_MD5);
	}

	/**
	 * A recorded id of zero means no earlier download. For an existing entry, any status other
	 * than failed whose reason is not waiting to retry counts as still running, and only a toast
	 * is shown. Otherwise the old entry is removed and a new one is enqueued.
	 */
	private void download(String url, String version) {
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		long id = AppDownloadRecevier.getDownloadId();
		if (id != 0) {
			DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
			Cursor c = dm.query(query);
			if (c != null && c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));

				int reason = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_REASON));

				// 不是STATUS_FAILED 且不是PAUSED_WAITING_TO_RETRY 则说明还在下载
				if (status != DownloadManager.STATUS_FAILED
						&& reason != DownloadManager.PAUSED_WAITING_TO_RETRY) {
					ToastUtil.show(this, R.string.tips_downloading);
					c.close();
					return;// 下载提示后返回
				} else {
					dm.remove(id);
				}
			}
			if (c != null) {
				c.close();
			}
		}

		// 文件名要带.apk后缀
		String apkName = System.currentTimeMillis() + ".apk";
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		
		// The timestamped .apk name in the app's external downloads folder puts the file where
		// deleteAllApk looks for APKs.
		request.setDestinationInExternalFilesDir(this,
				Environment.DIRECTORY_DOWNLOADS, apkName);
		id = dm.enqueue(request);

		// Stored so that the next call here can find this entry and refuse a second request while
		// it runs.
		AppDownloadRecevier.setDownloadId(id);
		AppDownloadRecevier.setVersion(version);

		ToastUtil.show(this, R.string.tips_start_download);

	}

	/**
	 * Zero or a negative time shows the never-checked text. Otherwise TimeUtil builds a relative
	 * string from now and lastTime.
	 */
	private void showLastTime(long lastTime) {
		if (lastTime <= 0) {
			tv_last_check_time.setText(R.string.never_check);
		} else {
			String lastTimeString = TimeUtil.toLastTimeString(
					System.currentTimeMillis(), lastTime);
			tv_last_check_time.setText(lastTimeString);
		}
	}
}
