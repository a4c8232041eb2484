// Stand-in for the Baidu search SDK's geocoder, without servers: each request answers exactly once,
// posted on the main looper. The only known address is the location stand-in's fix
// (com.baidu.location.LocationClient.currentFix): a point within 300 m of it gets its address
// parts, any other valid point an address made from its coordinates; an address containing the
// fix's street geocodes to the fix.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class GeoCoder
{
	private static final double NEAR_DISTANCE = 300; // 单位米

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder()
	{
	}

	public static GeoCoder newInstance()
	{
		return new GeoCoder();
	}

	public synchronized void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener)
	{
		mListener = listener;
	}

	public boolean geocode(GeoCodeOption option)
	{
		final GeoCodeResult result = new GeoCodeResult();
		BDLocation fix = LocationClient.currentFix();
		if (fix.getLocType() != BDLocation.TypeNone && fix.getStreet() != null && fix.getStreet().length() > 0
				&& option.address != null && option.address.contains(fix.getStreet())
				&& (option.city == null || option.city.equals(fix.getCity())))
		{
			result.location = new LatLng(fix.getLatitude(), fix.getLongitude());
		}
		else
		{
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnGetGeoCoderResultListener listener = getListener();
				if (listener != null)
				{
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option)
	{
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		LatLng ll = option.location;
		if (ll == null || !(Math.abs(ll.latitude) <= 90) || !(Math.abs(ll.longitude) <= 180))
		{
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		else
		{
			ReverseGeoCodeResult.AddressComponent ac = new ReverseGeoCodeResult.AddressComponent();
			BDLocation fix = LocationClient.currentFix();
			if (fix.getLocType() != BDLocation.TypeNone
					&& DistanceUtil.getDistance(ll, new LatLng(fix.getLatitude(), fix.getLongitude())) <= NEAR_DISTANCE)
			{
				ac.province = fix.getProvince();
				ac.city = fix.getCity();
				ac.district = fix.getDistrict();
				ac.street = fix.getStreet();
				ac.streetNumber = fix.getStreetNumber();
			}
			else
			{
				ac.province = "";
				ac.city = "";
				ac.district = "";
				ac.street = "经度" + ll.longitude + ",纬度" + ll.latitude;
				ac.streetNumber = "";
			}
			result.addressDetail = ac;
		}
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnGetGeoCoderResultListener listener = getListener();
				if (listener != null)
				{
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private synchronized OnGetGeoCoderResultListener getListener()
	{
		return mListener;
	}

	/** Drops the answers not yet delivered; safe inside the result callback. */
	public synchronized void destroy()
	{
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
