// Stand-in for the Baidu map SDK's map controller: no tiles and no servers. It keeps the overlays
// and the map status, and fires the app's listeners on the main looper the way a map does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap
{
	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback
	{
		void onMapLoaded();
	}

	public interface OnMapStatusChangeListener
	{
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	/** Status changes made before the map has loaded, told to the listener once it has. */
	private final List<MapStatus> mPendingChanges = new ArrayList<MapStatus>();
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private float mMaxZoom = 21f;
	private float mMinZoom = 3f;
	private boolean mMyLocationEnabled;
	private int mWidth;
	private int mHeight;
	private boolean mLoaded;
	private boolean mDestroyed;
	private OnMapLoadedCallback mLoadedCallback;
	private OnMapStatusChangeListener mStatusListener;
	private OnMarkerClickListener mMarkerClickListener;

	BaiduMap()
	{
	}

	public synchronized Overlay addOverlay(OverlayOptions options)
	{
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	public synchronized void clear()
	{
		mOverlays.clear();
	}

	/** Stand-in member for the host: the overlays on the map, in the order they were added. */
	public synchronized List<Overlay> getOverlays()
	{
		return new ArrayList<Overlay>(mOverlays);
	}

	/**
	 * Stand-in member for the host: plays the user's tap on a marker of this map.
	 * @return what the app's listener returned, false without a listener or for a removed marker
	 */
	public boolean performMarkerClick(Marker marker)
	{
		OnMarkerClickListener listener;
		synchronized (this)
		{
			listener = mOverlays.contains(marker) ? mMarkerClickListener : null;
		}
		return listener != null && listener.onMarkerClick(marker);
	}

	/** null until the MapView has been laid out (the map has loaded). */
	public synchronized Projection getProjection()
	{
		return mLoaded ? new Projection(mStatus, mWidth, mHeight) : null;
	}

	public synchronized MapStatus getMapStatus()
	{
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update)
	{
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update)
	{
		apply(update);
	}

	public synchronized void setMaxAndMinZoomLevel(float max, float min)
	{
		mMaxZoom = max;
		mMinZoom = min;
		mStatus = new MapStatus(mStatus.target, clamp(mStatus.zoom));
	}

	public synchronized void setMyLocationEnabled(boolean enabled)
	{
		mMyLocationEnabled = enabled;
	}

	/** One callback slot: a later call replaces an earlier one. Set after loading, it still fires. */
	public synchronized void setOnMapLoadedCallback(OnMapLoadedCallback callback)
	{
		mLoadedCallback = callback;
		if (mLoaded)
		{
			postLoaded();
		}
	}

	public synchronized void setOnMapStatusChangeListener(OnMapStatusChangeListener listener)
	{
		mStatusListener = listener;
	}

	public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		mMarkerClickListener = listener;
	}

	private void apply(MapStatusUpdate update)
	{
		final MapStatus status;
		synchronized (this)
		{
			LatLng target = update.target != null ? update.target : mStatus.target;
			float zoom = Float.isNaN(update.zoom) ? mStatus.zoom : clamp(update.zoom);
			status = mStatus = new MapStatus(target, zoom);
			if (!mLoaded)
			{
				mPendingChanges.add(status);
				return;
			}
		}
		postStatusChange(status);
	}

	private float clamp(float zoom)
	{
		return zoom > mMaxZoom ? mMaxZoom : (zoom < mMinZoom ? mMinZoom : zoom);
	}

	private void postStatusChange(final MapStatus status)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnMapStatusChangeListener listener;
				synchronized (BaiduMap.this)
				{
					listener = mDestroyed ? null : mStatusListener;
				}
				if (listener != null)
				{
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	private void postLoaded()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnMapLoadedCallback callback;
				synchronized (BaiduMap.this)
				{
					callback = mDestroyed ? null : mLoadedCallback;
					mLoadedCallback = null;
				}
				if (callback != null)
				{
					callback.onMapLoaded();
				}
			}
		});
	}

	/** Called by MapView with its size: the first non-empty size loads the map. */
	synchronized void onViewSize(int width, int height)
	{
		if (width <= 0 || height <= 0 || mDestroyed)
		{
			return;
		}
		mWidth = width;
		mHeight = height;
		if (!mLoaded)
		{
			mLoaded = true;
			postLoaded();
			for (MapStatus status : mPendingChanges)
			{
				postStatusChange(status);
			}
			mPendingChanges.clear();
		}
	}

	synchronized void destroy()
	{
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
		mOverlays.clear();
		mPendingChanges.clear();
	}
}
