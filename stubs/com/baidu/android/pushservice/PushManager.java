// Stand-in for the Baidu push service's entry point, without servers: startWork and stopWork answer
// through the app's own push receiver (a FrontiaPushMessageReceiver) with a RECEIVE broadcast to
// the app's package, sent from the main looper (callers may be on any thread). A bind succeeds for
// any non-empty API key; the channel id belongs to this install (kept in SharedPreferences), the
// user id to this install and API key, the app id to the API key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class PushManager
{
	/** error_code of a bind without an API key. */
	public static final int ERROR_NO_API_KEY = 10001;
	private static final String PREFS = "baidu_push_stand_in";
	private static final AtomicLong sRequestId = new AtomicLong(System.currentTimeMillis());

	public static void startWork(Context context, int loginType, String apiKey)
	{
		Context app = context.getApplicationContext();
		Intent intent = answer(app, FrontiaPushMessageReceiver.METHOD_BIND);
		if (apiKey == null || apiKey.length() == 0)
		{
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		}
		else
		{
			String channelId = channelId(app);
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(digits(apiKey) % 10000000L));
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, String.valueOf(digits(channelId + "/" + apiKey)));
			intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		}
		send(app, intent);
	}

	public static void stopWork(Context context)
	{
		Context app = context.getApplicationContext();
		send(app, answer(app, FrontiaPushMessageReceiver.METHOD_UNBIND));
	}

	private static Intent answer(Context app, String method)
	{
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(app.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, Long.toHexString(sRequestId.incrementAndGet()));
		return intent;
	}

	private static void send(final Context app, final Intent intent)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				app.sendBroadcast(intent);
			}
		});
	}

	/** The install's channel id, made once (19 digits) and kept. */
	private static synchronized String channelId(Context app)
	{
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String channelId = sp.getString("channel_id", null);
		if (channelId == null)
		{
			channelId = String.valueOf(1000000000000000000L + (new SecureRandom().nextLong() & Long.MAX_VALUE)
					% 8000000000000000000L);
			sp.edit().putString("channel_id", channelId).commit();
		}
		return channelId;
	}

	private static long digits(String text)
	{
		return UUID.nameUUIDFromBytes(text.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
	}
}
