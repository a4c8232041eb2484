/*
 * Helpers for push setup. One reads a string from the application's manifest meta-data. The others
 * store the user ID and channel ID from push binding in the private "push" preferences file, under
 * the keys user_id and channel_id.
 */
package com.velrotro.haierfreezer.recevier;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送相关的工具方法
 */
public class Utils {

	private static final String PREFS_PUSH = "push";

	/**
	 * 读取AndroidManifest中application的meta-data，没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			// GET_META_DATA is needed; without it, ai.metaData is null.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// A meta-data entry whose value is a number rather than a string yields null from
			// getString.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 保存推送绑定得到的userId
	 */
	public static void setUserId(Context context, String userId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_PUSH, Context.MODE_PRIVATE).edit();
		editor.putString("user_id", userId);
		// commit writes synchronously, so the calling thread waits until the value is stored.
		editor.commit();
	}

	/**
	 * 保存推送绑定得到的channelId
	 */
	public static void setChannelId(Context context, String channelId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_PUSH, Context.MODE_PRIVATE).edit();
		editor.putString("channel_id", channelId);
		editor.commit();
	}
}
