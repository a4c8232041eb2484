// Stand-in for the Umeng analytics agent: every call is written to the log, and none throws.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent
{
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context)
	{
		log("onResume " + name(context));
	}

	public static void onPause(Context context)
	{
		log("onPause " + name(context));
	}

	public static void onEvent(Context context, String eventId, String label)
	{
		log("onEvent " + eventId + " " + label);
	}

	public static void reportError(Context context, String error)
	{
		log("reportError " + error);
	}

	private static String name(Context context)
	{
		return context == null ? "null" : context.getClass().getName();
	}

	private static void log(String message)
	{
		try
		{
			Log.i(TAG, message);
		}
		catch (RuntimeException e)
		{
			// 统计失败不影响应用
		}
	}
}
