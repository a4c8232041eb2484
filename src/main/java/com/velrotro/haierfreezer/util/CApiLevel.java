/*
 * Compares the running platform's SDK level against a given API level.
 */
package com.velrotro.haierfreezer.util;

import android.os.Build;

/**
 * 系统API版本判断
 */
public class CApiLevel {

	/**
	 * 当前系统版本是否低于apiLevel
	 */
	public static boolean versionBelow(int apiLevel) {
		return Build.VERSION.SDK_INT < apiLevel;
	}
}
