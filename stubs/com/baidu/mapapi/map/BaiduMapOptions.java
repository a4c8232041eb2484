// Stand-in for the Baidu map SDK's map view options (controls and gestures; the stand-in map
// draws none of them, the values are only kept).
package com.baidu.mapapi.map;

public class BaiduMapOptions
{
	boolean zoomControlsEnabled = true;
	boolean scaleControlEnabled = true;
	boolean compassEnabled = true;
	boolean overlookingGesturesEnabled = true;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled)
	{
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled)
	{
		scaleControlEnabled = enabled;
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled)
	{
		compassEnabled = enabled;
		return this;
	}

	public BaiduMapOptions overlookingGesturesEnabled(boolean enabled)
	{
		overlookingGesturesEnabled = enabled;
		return this;
	}
}
