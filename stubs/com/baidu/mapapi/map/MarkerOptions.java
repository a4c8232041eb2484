// Stand-in for the Baidu map SDK's marker options; every setter changes this object and returns it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions
{
	LatLng position;
	BitmapDescriptor icon;
	float anchorX = 0.5f;
	float anchorY = 1.0f;
	int zIndex;

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float anchorX, float anchorY)
	{
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		return this;
	}

	public MarkerOptions zIndex(int zIndex)
	{
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay()
	{
		return new Marker(this);
	}
}
