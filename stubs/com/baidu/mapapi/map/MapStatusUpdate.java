// Stand-in for the Baidu map SDK's status change: a new centre and/or zoom that BaiduMap applies.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate
{
	/** null keeps the current centre. */
	final LatLng target;
	/** NaN keeps the current zoom. */
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}
}
