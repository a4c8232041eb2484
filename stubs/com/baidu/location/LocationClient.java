// Stand-in for the Baidu location SDK's client, played as a device: after start() or
// requestLocation() it posts exactly one fix per request to every registered listener on the main
// looper. The fix is read, at delivery, from these Java system properties (defaults in brackets):
//   baidu.location.latitude [36.0671] ("none" = no fix: Double.MIN_VALUE coordinates, TypeNone,
//   no address), baidu.location.longitude [120.3826], baidu.location.province [山东省],
//   baidu.location.city [青岛市], baidu.location.district [市南区], baidu.location.street [香港中路],
//   baidu.location.street_number [10号]. A fix has type TypeGpsLocation. baidu.location.delay [0]
//   is how many milliseconds (main looper clock) a fix takes to arrive, as a real receiver does.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context)
	{
		mContext = context;
	}

	public synchronized void setLocOption(LocationClientOption option)
	{
		mOption = option;
	}

	public synchronized void registerLocationListener(BDLocationListener listener)
	{
		mListeners.add(listener);
	}

	public synchronized boolean isStarted()
	{
		return mStarted;
	}

	public synchronized void start()
	{
		if (!mStarted)
		{
			mStarted = true;
			postFix();
		}
	}

	/** Asks a running client for one more fix; ignored while stopped. */
	public synchronized void requestLocation()
	{
		if (mStarted)
		{
			postFix();
		}
	}

	/** Stops the client and drops the fixes not yet delivered; safe inside a listener. */
	public synchronized void stop()
	{
		mStarted = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void postFix()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				List<BDLocationListener> listeners;
				synchronized (LocationClient.this)
				{
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				BDLocation location = currentFix();
				for (BDLocationListener listener : listeners)
				{
					listener.onReceiveLocation(location);
				}
			}
		}, Long.getLong("baidu.location.delay", 0L));
	}

	/** Stand-in member for the host and the geocoder stand-in: the fix the properties describe now. */
	public static BDLocation currentFix()
	{
		String latitude = System.getProperty("baidu.location.latitude", "36.0671");
		if ("none".equals(latitude))
		{
			return new BDLocation(BDLocation.TypeNone, Double.MIN_VALUE, Double.MIN_VALUE, null, null, null, null,
					null);
		}
		return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(latitude),
				Double.parseDouble(System.getProperty("baidu.location.longitude", "120.3826")),
				System.getProperty("baidu.location.province", "山东省"),
				System.getProperty("baidu.location.city", "青岛市"),
				System.getProperty("baidu.location.district", "市南区"),
				System.getProperty("baidu.location.street", "香港中路"),
				System.getProperty("baidu.location.street_number", "10号"));
	}
}
