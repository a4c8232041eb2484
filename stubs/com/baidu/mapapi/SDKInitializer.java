// Stand-in for the Baidu map SDK's initializer: keeps the application Context for the other
// stand-ins (BitmapDescriptorFactory.fromResource gets no Context of its own).
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
	private static volatile Context sContext;

	public static void initialize(Context context)
	{
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	/** Stand-in member: the Context given to initialize, or null before it. */
	public static Context getContext()
	{
		return sContext;
	}
}
