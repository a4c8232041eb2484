// Stand-in for the Baidu search SDK's POI search, without servers: it knows no POIs, so each
// nearby search answers once, posted on the main looper, with RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch
{
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch()
	{
	}

	public static PoiSearch newInstance()
	{
		return new PoiSearch();
	}

	public synchronized void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener)
	{
		mListener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option)
	{
		final PoiResult result = new PoiResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnGetPoiSearchResultListener listener;
				synchronized (PoiSearch.this)
				{
					listener = mListener;
				}
				if (listener != null)
				{
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the answers not yet delivered. */
	public synchronized void destroy()
	{
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
