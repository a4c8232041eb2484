// Stand-in for the Baidu map SDK's polyline options; every setter changes this object and returns it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions
{
	List<LatLng> points = new ArrayList<LatLng>();
	int width = 5;
	int color = 0xff000000;
	int zIndex;

	public PolylineOptions width(int width)
	{
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color)
	{
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points)
	{
		this.points = points;
		return this;
	}

	public PolylineOptions zIndex(int zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay()
	{
		return new Polyline(this);
	}
}
