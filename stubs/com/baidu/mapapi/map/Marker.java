// Stand-in for the Baidu map SDK's marker overlay. Thread-safe: the app moves markers from
// java.util.Timer threads.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay
{
	private LatLng position;
	private BitmapDescriptor icon;
	private float anchorX;
	private float anchorY;

	Marker(MarkerOptions options)
	{
		position = options.position;
		icon = options.icon;
		anchorX = options.anchorX;
		anchorY = options.anchorY;
	}

	public synchronized void setPosition(LatLng position)
	{
		this.position = position;
	}

	public synchronized void setIcon(BitmapDescriptor icon)
	{
		this.icon = icon;
	}

	public synchronized void setAnchor(float anchorX, float anchorY)
	{
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	/** Stand-in member for the host. */
	public synchronized LatLng getPosition()
	{
		return position;
	}

	/** Stand-in member for the host. */
	public synchronized BitmapDescriptor getIcon()
	{
		return icon;
	}

}
