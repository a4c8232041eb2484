// Stand-in for the Baidu map SDK's map view: an empty FrameLayout (no tiles) that owns a BaiduMap
// and tells it its size; the first layout with a size loads the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, BaiduMapOptions options)
	{
		super(context);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public BaiduMap getMap()
	{
		return mMap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		mMap.onViewSize(w, h);
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestroy()
	{
		mMap.destroy();
	}
}
