// Stand-in for the Baidu map SDK's projection: north-up web mercator between map coordinates and
// pixels of the MapView (256 px world tile at zoom 0, the status target at the view's centre).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection
{
	private final double worldSize;
	private final double originX;
	private final double originY;

	Projection(MapStatus status, int width, int height)
	{
		worldSize = 256 * Math.pow(2, status.zoom);
		originX = worldX(status.target.longitude) - width / 2.0;
		originY = worldY(status.target.latitude) - height / 2.0;
	}

	public Point toScreenLocation(LatLng latLng)
	{
		return new Point((int) Math.round(worldX(latLng.longitude) - originX),
				(int) Math.round(worldY(latLng.latitude) - originY));
	}

	public LatLng fromScreenLocation(Point point)
	{
		double longitude = (point.x + originX) / worldSize * 360 - 180;
		double n = Math.PI * (1 - 2 * (point.y + originY) / worldSize);
		double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(latitude, longitude);
	}

	private double worldX(double longitude)
	{
		return (longitude + 180) / 360 * worldSize;
	}

	private double worldY(double latitude)
	{
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}
}
