/*
 * Static screen metrics filled by init from an Activity's display, plus a dp-to-px conversion.
 */
package com.velrotro.haierfreezer.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类，init之前scale为0
 */
public class MeasureUtil {

	/** 屏幕密度 */
	public static float scale;

	/** 屏幕宽度(px) */
	public static int screenWidth;

	/** 屏幕高度(px) */
	public static int screenHeight;

	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Until init runs, all three fields stay 0.
		scale = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * dp转px，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		// Uses the context's density, not scale. Example: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
		return (int) (dpValue * density + 0.5f);
	}
}
