// Stand-in for the Baidu map SDK's factory of map status changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory
{
	public static MapStatusUpdate newLatLng(LatLng latLng)
	{
		return new MapStatusUpdate(latLng, Float.NaN);
	}

	public static MapStatusUpdate zoomTo(float zoom)
	{
		return new MapStatusUpdate(null, zoom);
	}

	public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom)
	{
		return new MapStatusUpdate(latLng, zoom);
	}
}
