// Stand-in for the Baidu map SDK's polyline overlay (what addOverlay returns for PolylineOptions).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Polyline extends Overlay
{
	private final List<LatLng> points;

	Polyline(PolylineOptions options)
	{
		points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
	}

	/** Stand-in member for the host. */
	public List<LatLng> getPoints()
	{
		return points;
	}

}
