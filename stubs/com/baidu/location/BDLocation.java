// Stand-in for the Baidu location SDK's fix: position, location type and address parts.
package com.baidu.location;

/**
 * An immutable fix whose only constructor is package-private, so in this stub only code in its
 * package, such as LocationClient.currentFix, can make one; the Baidu SDK's BDLocation also has a
 * public constructor and setters.
 */
public class BDLocation
{
	public static final int TypeNone = 0;
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeOffLineLocationFail = 67;
	public static final int TypeOffLineLocationNetworkFail = 68;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String province;
	private final String city;
	private final String district;
	private final String street;
	private final String streetNumber;

	BDLocation(int locType, double latitude, double longitude, String province, String city,
			String district, String street, String streetNumber)
	{
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public int getLocType()
	{
		return locType;
	}

	/** Double.MIN_VALUE when there is no fix. */
	public double getLatitude()
	{
		return latitude;
	}

	/** Double.MIN_VALUE when there is no fix. */
	public double getLongitude()
	{
		return longitude;
	}

	/** The address parts joined, null when there is no fix. */
	public String getAddrStr()
	{
		if (locType == TypeNone)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { province, city, district, street, streetNumber })
		{
			if (part != null)
			{
				sb.append(part);
			}
		}
		return sb.toString();
	}

	public String getProvince()
	{
		return province;
	}

	public String getCity()
	{
		return city;
	}

	public String getDistrict()
	{
		return district;
	}

	public String getStreet()
	{
		return street;
	}

	public String getStreetNumber()
	{
		return streetNumber;
	}
}
