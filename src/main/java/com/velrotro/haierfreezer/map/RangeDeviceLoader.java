/*
 * Loads the devices around the map's center page by page from the web API. start records the
 * center and a radius equal to the distance from the center to the screen's top-left corner, sets
 * the cursor to 0, drops any earlier handler, and sends the first request. Each non-empty page
 * goes to the listener along with the cursor used to request it. The cursor then becomes the
 * page's last device id and the next request is sent. The chain ends on an empty page, on error or
 * failure, or after stop.
 */
package com.velrotro.haierfreezer.map;

import android.app.Activity;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.List;

public class RangeDeviceLoader
{
	private Activity context;
	private OnLoadListener onLoadListener;
	
	private double latitude;
	private double longitude;
	/**
	 * Radius in meters, truncated to whole meters.
	 */
	private long nearby;
	/**
	 * 0 marks the first page.
	 */
	private long lastDeviceId;
	private WebResponseHandler<List<Device>> handler;
	
	public RangeDeviceLoader(Activity context)
	{
		this.context = context;
	}
	
	public void start(BaiduMap baidumap)
	{
		MapStatus mapStatus = baidumap.getMapStatus();
		latitude = mapStatus.target.latitude;
		longitude = mapStatus.target.longitude;
		
		LatLng screenStartLatlng = baidumap.getProjection().fromScreenLocation(new Point(0, 0));
		nearby = (long) DistanceUtil.getDistance(mapStatus.target, screenStartLatlng);
		lastDeviceId = 0;
		
		// The old handler is abandoned before a new one replaces it, so responses to an earlier
		// start go to a handler no longer in use.
		stop();
		handler = new WebResponseHandler<List<Device>>(context)
		{
			@Override
			public void onSuccess(WebResponse<List<Device>> response)
			{
				super.onSuccess(response);
				
				List<Device> devices = response.getResultObj();
				if(devices == null || devices.size() == 0)
				{
					return;
				}
				
				if(onLoadListener != null)
				{
					// The listener gets the cursor of the request that produced this page, 0 for
					// the first page.
					onLoadListener.onLoad(devices, lastDeviceId);
				}
				
				// This id becomes the cursor sent with the next request.
				lastDeviceId = devices.get(devices.size() - 1).getId();
				// Keeps requesting until a page comes back empty.
				load();
			}
			
			@Override
			public void onError(Throwable e)
			{
				super.onError(e);
				ToastUtil.show(context, R.string.loading_fail);
			}
			
			@Override
			public void onFailure(WebResponse<List<Device>> response)
			{
				super.onFailure(response);
				ToastUtil.show(context, response.getMessage());
			}
		};
		load();
	}
	
	private synchronized void load()
	{
		// Uses the center, radius and cursor from start; after stop this passes a null handler.
		WebAPIManager.getInstance().getRangeDevice(latitude, longitude, nearby, 30, lastDeviceId, handler);
	}
	
	public synchronized void stop()
	{
		// The null check lets stop be called before start, or twice.
		if(handler != null)
		{
			handler.abandon();
			handler = null;
		}
	}

	public OnLoadListener getOnLoadListener()
	{
		return onLoadListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener)
	{
		this.onLoadListener = onLoadListener;
	}

	/**
	 * 加载监听器
	 */
	public interface OnLoadListener
	{
		/**
		 * 加载回调
		 * @param devices 设备列表
		 * @param lastDeviceId 最后一个设备编号
		 */
		public void onLoad(List<Device> devices, long lastDeviceId);
	}
}
