/*
 * Provides two separate tools. Instances send verbose messages to logcat under a fixed tag. Static
 * methods rotate and append to log files under external storage, catching their own errors and
 * reporting them to logcat.
 */
package com.velrotro.haierfreezer.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类：实例按tag输出verbose日志，静态方法把日志写到外存（路径相对外存根目录，如"GRPSFreezer/log_crash"）。
 */
public class LogUtil {

	private static final String TAG = "LogUtil";

	/** 旧日志的后缀，只保留一份 */
	private static final String PAST_SUFFIX = ".past";

	private String tag;

	public LogUtil(String tag) {
		this.tag = tag;
	}

	/**
	 * 以空格连接各对象后输出
	 */
	public void v(Object... objs) {
		// A null array logs an empty message, and null elements appear as null. Example: v("id",
		// 5) logs id 5.
		StringBuilder sb = new StringBuilder();
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				if (i > 0) {
					sb.append(" ");
				}
				sb.append(objs[i]);
			}
		}
		Log.v(tag, sb.toString());
	}

	/**
	 * 启动时调用一次：把上次的日志改名为 relPath + ".past"（替换更早的那份），本次从新文件开始。
	 */
	public static void pastLog(String relPath) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), relPath);
			if (file.exists()) {
				// Deleting the old copy first clears the way for the rename, so only one previous
				// log survives.
				File past = new File(file.getPath() + PAST_SUFFIX);
				past.delete();
				file.renameTo(past);
			}
		} catch (Exception e) {
			Log.w(TAG, "pastLog " + relPath + ": " + e);
		}
	}

	/**
	 * 在外存的 relPath 文件末尾追加一条带时间的日志，失败时只打印，不抛出。
	 */
	public static void logToFile(String relPath, String text) {
		FileWriter writer = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), relPath);
			File dir = file.getParentFile();
			// Creates missing folders so the first write to a new path can succeed.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			// Append mode keeps earlier entries; a missing file is created.
			writer = new FileWriter(file, true);
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			// Each entry is a timestamp line followed by the text.
			writer.write(time + "\n" + text + "\n");
		} catch (Exception e) {
			Log.w(TAG, "logToFile " + relPath + ": " + e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
