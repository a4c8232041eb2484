// Stand-in for the Baidu search SDK's forward geocoding result (the position found, if any).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult
{
	LatLng location;

	/** null when error is not NO_ERROR. */
	public LatLng getLocation()
	{
		return location;
	}
}
