/*
 * Process-wide application object that publishes itself as a static instance on creation, starts
 * the map SDK and helper managers, and installs itself as the default uncaught exception handler
 * while keeping the previous handler to chain to. It holds session state that screens share: the
 * logged-in user, the full device list, the search result list and a lazily built database helper.
 * The user's permission list decides both hasPermission and which menus getMenus returns. A crash
 * is written to a log file and reported to analytics, then exit clears the user, finishes tracked
 * activities and releases the web cache and camera.
 */
package com.velrotro.haierfreezer;

import android.hardware.Camera;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.baidu.mapapi.SDKInitializer;
import com.umeng.analytics.MobclickAgent;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.bean.Menu;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.db.DbHelper;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.User;
import com.velrotro.haierfreezer.manager.LocalInfoManager;
import com.velrotro.haierfreezer.manager.LocationManager;
import com.velrotro.haierfreezer.util.BitmapUtil;
import com.velrotro.haierfreezer.util.FileUtil;
import com.velrotro.haierfreezer.util.LogUtil;
import com.velrotro.haierfreezer.util.NetWorkUtil;
import com.velrotro.haierfreezer.web.WebCacheManager;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends FrontiaApplication implements Thread.UncaughtExceptionHandler {
	private static MyApplication instance;
	private User currentUser;
	private volatile DbHelper dbHelper;
	/**
	 * Handler that was the default before onCreate replaced it; every crash is forwarded to it at
	 * the end of uncaughtException.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	private List<Device> devices;
	private List<Device> searchDevices;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the managers below are initialized, so getInstance already returns this
		// object while they run.
		instance = this;
		SDKInitializer.initialize(this);

		LocationManager.getInstance().init(this);
		LocalInfoManager.getInstance().init(this);
		FileUtil.init(this);
		BitmapUtil.init(this);
		NetWorkUtil.init(this);

		// Must be read before the next line installs this object; otherwise the saved handler
		// would be this object itself.
		mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		// Both log folders go through pastLog on every start, before any new crash can be written
		// to the first one.
		LogUtil.pastLog("GRPSFreezer/log_crash");
		LogUtil.pastLog("GRPSFreezer/log_web");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		exit();
		instance = null;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User currentUser) {
		this.currentUser = currentUser;
	}

	public String getUserFileName() {
		// Per-user preference file name, the constant prefix followed by the user id; with no
		// logged-in user there is none.
		return currentUser == null ? null : Constants.FILENAME_USER + currentUser.getId();
	}

	/**
	 * Builds the nine candidate menus, keeps only those the current user is permitted, names them
	 * from string resources and marks each enabled unless the user switched it off.
	 */
	public List<Menu> getMenus() {
		List<Menu> menus = new ArrayList<Menu>();
		Menu menu_device_list = new Menu(R.string.menu_device_list, R.drawable.menu_device_list, R.drawable.menu_device_list_small, true);
		Menu menu_device_search = new Menu(R.string.menu_device_search, R.drawable.menu_device_search, R.drawable.menu_device_search_small, true);
		Menu menu_device_map = new Menu(R.string.menu_device_map, R.drawable.menu_device_map, R.drawable.menu_device_map_small, true);
		Menu menu_device_update = new Menu(R.string.menu_device_update, R.drawable.menu_device_update, R.drawable.menu_device_update_small, true);
		Menu menu_notification = new Menu(R.string.menu_notification, R.drawable.menu_notification, R.drawable.menu_notification_small, true);
		Menu menu_device_identify = new Menu(R.string.menu_device_identify, R.drawable.menu_device_identify, R.drawable.menu_device_identify_small, true);
		Menu menu_check_sign = new Menu(R.string.menu_check_sign, R.drawable.menu_check_sign, R.drawable.menu_check_sign_small, true);
		Menu menu_depot_out = new Menu(R.string.menu_depot_out, R.drawable.menu_depot_out, R.drawable.menu_depot_out_small, true);
		Menu menu_depot_in = new Menu(R.string.menu_depot_in, R.drawable.menu_depot_in, R.drawable.menu_depot_in_small, true);

		if(hasPermission(Permission.DEVICE_LIST)) menus.add(menu_device_list);
		if(hasPermission(Permission.DEVICE_SEARCH)) menus.add(menu_device_search);
		if(hasPermission(Permission.DEVICE_MAP)) menus.add(menu_device_map);
		if(hasPermission(Permission.DEVICE_UPDATE)) menus.add(menu_device_update);
		if(hasPermission(Permission.NOTIFICATION)) menus.add(menu_notification);
		if(hasPermission(Permission.DEVICE_IDENTIFY)) menus.add(menu_device_identify);
		if(hasPermission(Permission.CHECK_SIGN)) menus.add(menu_check_sign);
		if(hasPermission(Permission.DEPOT_OUT)) menus.add(menu_depot_out);
		if(hasPermission(Permission.DEPOT_IN)) menus.add(menu_depot_in);

		// Names must be set before the next loop, because the switched-off flag is looked up by a
		// key built from the name.
		for(Menu menu : menus) {
			menu.setName(getString(menu.getId()));
		}
		for(Menu menu : menus) {
			// Key is the off-flag prefix plus the localized menu name; a stored true disables the
			// menu, anything else leaves it enabled.
			boolean off = FileUtil.getBoolean(getUserFileName(), Constants.USER_MENU_OFF + menu.getName());
			menu.setEnable(!off);
		}
		return menus;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(ex != null){
			StringBuilder sb = new StringBuilder();
			// The report lists the exception's class, message and stack, then the same for its
			// direct cause if there is one; deeper causes are not included.
			sb.append("错误信息：" + ex.getClass().getName() + ":" + ex.getMessage() + "\n");
			sb.append("详细信息：");
			for(StackTraceElement ste : ex.getStackTrace()) {
				sb.append(ste + "\n");
			}
			Throwable th = ex.getCause();
			if(th != null) {
				sb.append("错误原因：" + th.getClass().getName() + ":" + th.getMessage() + "\n");
				sb.append("详细原因：");
				for(StackTraceElement ste : th.getStackTrace()) {
					sb.append(ste + "\n");
				}
			}
			LogUtil.logToFile("GRPSFreezer/log_crash", sb.toString());
			MobclickAgent.reportError(this, sb.toString());
		}
		// Runs even for a null throwable. Shutdown happens before the crash is passed on to the
		// previous handler, which gets it even if the shutdown fails (a toast on a thread
		// without a looper throws).
		try {
			exit();
		} finally {
			mUncaughtExceptionHandler.uncaughtException(thread, ex);
		}
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void exit() {
		Toast.makeText(getApplicationContext(), "Appliction exit...", 5);
		Log.e("----exit--", "-----exit------");
		// Clearing the user makes hasPermission return false for every permission and
		// getUserFileName return null until a user is set again.
		currentUser = null;
		MyActivityManager.getInstance().finishAll();
		WebCacheManager.getInstance().release();
		releaseCamera();
		System.gc();
	}
	
	/**
	 * Returns false when there is no user or no permission list, and also for DEVICE_DOWNLOAD when
	 * the user is a super user. In every other case it returns whether the list contains the
	 * permission.
	 */
	public boolean hasPermission(Permission permission) {
		return currentUser == null || currentUser.getPermissionList() == null ? false 
				: (permission == Permission.DEVICE_DOWNLOAD && currentUser.isSuper()) ? false 
				: currentUser.getPermissionList().contains(permission);
	}
	
	private static void releaseCamera() {
		// The open throws while the camera is held (a scanner screen releases its own as it
		// finishes, another app keeps its), which must not stop the exit.
		try {
			final Camera camera = Camera.open();
			if (camera != null) {
				camera.lock();
				camera.release();
			}
		} catch (RuntimeException e) {
		}
	}
	
	public DbHelper getDbHelper() {	
		// Lazy creation under a class lock. The second check stops two threads from both creating
		// a helper; the field is volatile, so no thread sees a helper before it is fully built.
		if (dbHelper == null) {
			synchronized (MyApplication.class) {
				if(dbHelper == null)
				dbHelper = new DbHelper(this);
			}
		}	
		return dbHelper;
	}
	public List<Device> getDevices() {
		return devices;
	}

	public void setDevices(List<Device> devices) {
		this.devices = devices;
	}
	
	public List<Device> getSearchDevices() {
		return searchDevices;
	}

	public void setSearchDevices(List<Device> searchDevices) {
		this.searchDevices = searchDevices;
	}
	
	/**
	 * Replaces each entry whose id equals the new device's id in both cached lists, not only the
	 * first match, then stores the device through the database helper. A null device is ignored.
	 */
	public void updateDevice(Device newDevice) {
		if (newDevice != null) {
			// A null list is skipped, but the database write below still happens.
			if (devices != null) {
				for (int n = 0; n < devices.size(); n++) {
					Device d = devices.get(n);
					if (d.getId().equals(
							newDevice.getId())) {
						devices.set(n, newDevice);
						Log.e("app",devices.get(n).toString());
						Log.e("app",newDevice.toString());
					}		
				}
			}
			if (searchDevices != null) {
				for (int n = 0; n < searchDevices.size(); n++) {
					Device d = searchDevices.get(n);
					if (d.getId().equals(
							newDevice.getId())) {
						searchDevices.set(n, newDevice);
					}
					
				}
			}
			// The helper is created here on first use if no earlier call built it.
			getDbHelper().putDevice(newDevice);
		}
	}
}
