// Stand-in for the Baidu search SDK's reverse geocoding result (the address parts of a position).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult
{
	AddressComponent addressDetail;

	/** null when error is not NO_ERROR. */
	public AddressComponent getAddressDetail()
	{
		return addressDetail;
	}

	public static class AddressComponent
	{
		public String province;
		public String city;
		public String district;
		public String street;
		public String streetNumber;
	}
}
