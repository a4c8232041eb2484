/*
 * Puts the device location client, geocoding and nearby POI search behind one lazily created
 * instance. getLocation queues a listener and either starts the client or asks a running one for
 * another fix. One handler registered on the client stops it at each fix and hands that fix to
 * every queued listener. Address and coordinate lookups make a new GeoCoder per call, while nearby
 * search reuses the search object and option built in init. onDestroy tears down the client and
 * the search and drops the instance.
 */
package com.velrotro.haierfreezer.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {

    /**
     * Set in init as the radius of the shared nearby-search option.
     */
    private static final int SEARCH_RADIUS = 50;
    private Context mContext;
    private LocationClientOption mLocationClientOption;

    private static volatile LocationManager locationManager;

    public LocationClient locationClient = null;

    /**
     * Listeners waiting for the next fix. Each is removed when that fix is dispatched, so one
     * getLocation call gets one callback.
     */
    public List<OnReceiveLocationListener> locationListeners = new ArrayList<>();

    public interface OnReceiveLocationListener {
        void onReceiveLocation(BDLocation location);
    }

    public interface OnGetLocationListener {
        void onGetLocation(GeoCodeResult result);
    }

    public interface OnGetAddressListener {
        void onGetAddress(ReverseGeoCodeResult result);
    }

    public interface OnSearchPoiListener {
        void onSearchPoi(PoiResult result);
    }

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (locationManager == null) {
            synchronized (LocationManager.class) {
                if (locationManager == null) {
                    locationManager = new LocationManager();
                }
            }
        }
        return locationManager;
    }

    /**
     * Must run before getLocation and searchNearPoi, which use the context, client option and POI
     * search created here. The option asks for GPS, bd09ll coordinates, a resolved address and
     * high-accuracy mode, with the scan span set to 0.
     */
    public void init(Context context) {
        mContext = context;
        mLocationClientOption = new LocationClientOption();
        mLocationClientOption.setOpenGps(true);
        mLocationClientOption.setCoorType("bd09ll");
        mLocationClientOption.setIsNeedAddress(true);
        mLocationClientOption.setScanSpan(0);
        mLocationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mSearch = PoiSearch.newInstance();
        mNearSearchOption = new PoiNearbySearchOption();
        mNearSearchOption.radius(SEARCH_RADIUS);
    }

    /**
     * Built from mContext and the option set by init, so init has to come first.
     */
    private LocationClient newLocationClient() {
        LocationClient locationClient = new LocationClient(mContext);
        locationClient.setLocOption(mLocationClientOption);
        return locationClient;
    }

    public synchronized void getLocation(OnReceiveLocationListener onReceiveLocationListener) {
        if (locationClient == null) {
            locationClient = newLocationClient();
            // Registered once with the client: one registered per start would pass each fix on
            // again, and a listener queued during the dispatch would get the same fix.
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopping at each fix means the next getLocation finds the client stopped and
                    // starts it again.
                    locationClient.stop();
                    // Taken and cleared first so that each queued listener is called exactly once,
                    // and one that a listener queues again (a retry) waits for the next fix.
                    List<OnReceiveLocationListener> listeners = new ArrayList<>(locationListeners);
                    locationListeners.clear();
                    for (OnReceiveLocationListener listener : listeners) {
                        if (listener != null) {
                            listener.onReceiveLocation(location);
                        }
                    }
                }
            });
        }
        // Null listeners may be queued, and the dispatch skips them.
        locationListeners.add(onReceiveLocationListener);
        // A client that is still started has not delivered its fix yet, so requestLocation is used
        // instead of a second start, and the next fix delivered serves every queued listener.
        if (locationClient.isStarted()) {
            locationClient.requestLocation();
        } else {
            locationClient.start();
        }
    }

    /**
     * Each call gets its own GeoCoder, so lookups made at the same time each keep their own
     * listener. The GeoCoder is destroyed after its result is passed on, and a null listener only
     * skips the callback.
     */
    public void getLocationByAddress(String city, String address, final OnGetLocationListener onGetLocationListener) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (onGetLocationListener != null) {
                    onGetLocationListener.onGetLocation(result);
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            }
        });
        GeoCodeOption option = new GeoCodeOption().city(city).address(address);
        geoCoder.geocode(option);
    }

    /**
     * Uses the same per-call GeoCoder pattern for the reverse lookup from coordinates to an
     * address.
     */
    public void getAddressByLocation(LatLng latLng, final OnGetAddressListener onGetAddressListener) {
        final GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                if (onGetAddressListener != null) {
                    onGetAddressListener.onGetAddress(result);
                }
                geoCoder.destroy();
            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {

            }
        });
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng);
        geoCoder.reverseGeoCode(option);
    }

    private PoiSearch mSearch;
    private PoiNearbySearchOption mNearSearchOption;

    /**
     * The PoiSearch and its option are shared, and each call overwrites the location, the keyword
     * and the result listener. A call made before an earlier result arrives therefore leaves the
     * earlier caller's listener unregistered.
     */
    public void searchNearPoi(LatLng ll, String keyword, final OnSearchPoiListener onSearchPoiListener) {
        mNearSearchOption.location(ll);
        mNearSearchOption.keyword(keyword);
        mSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                if (onSearchPoiListener != null) {
                    onSearchPoiListener.onSearchPoi(result);
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }
        });
        mSearch.searchNearby(mNearSearchOption);
    }

    /**
     * Stops the location client, destroys the POI search and drops the instance. The next
     * getInstance returns a new manager that needs init again.
     */
    public void onDestroy() {

        if (locationClient != null) {
            locationClient.stop();
        }
        // mSearch is null when init never ran.
        if (mSearch != null) {
            mSearch.destroy();
        }
        locationManager = null;
    }
}
