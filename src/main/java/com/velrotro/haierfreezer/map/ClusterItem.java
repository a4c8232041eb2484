/*
 * Holds one group of devices keyed by id, with the device passed to the constructor as its center.
 * The center's position, fixed at construction, is the group's location. The class builds the
 * marker's options, icon and anchor. A single device gets a drawable chosen by its first failing
 * status check, and a group gets an inflated layout showing its count.
 */
package com.velrotro.haierfreezer.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聚合元素
 */
public class ClusterItem
{
	/**
	 * getCenterDevice looks this id up in the map, so a later put with the same id changes which
	 * object is returned as the center.
	 */
	private long centerDeviceId;  //中心设备编号
	/**
	 * Keyed by id, so putting a device again replaces the old entry instead of adding one.
	 */
	private Map<Long, Device> devices = new HashMap<Long, Device>();  //所有设备列表
	private LatLng latlng;
	
	public ClusterItem(Device centerDevice)
	{
		//设置中心设备
		this.centerDeviceId = centerDevice.getId();
		this.devices.put(centerDevice.getId(), centerDevice);
		
		//预防为空
		if(centerDevice.getLocation() == null)
		{
			// A device with no location gets one at 0,0, written onto the device object itself.
			centerDevice.setLocation(new Location(centerDevice.getId(), 0d, 0d, centerDevice.getId()));
		}
		// Only latitude is checked, but both coordinates are set together.
		if(centerDevice.getLocation().getLatitude() == null)
		{
			centerDevice.getLocation().setLatitude(0d);
			centerDevice.getLocation().setLongitude(0d);
		}
		
		//赋值经纬度坐标
		double latitude = centerDevice.getLocation().getLatitude();
		double longitude = centerDevice.getLocation().getLongitude();
		// Fixed here; put never moves it, and only setLatLng changes it.
		this.latlng = new LatLng(latitude, longitude);
	}
	
	/**
	 * 判读是否包含指定设备
	 */
	public boolean contains(Device device)
	{
		return devices.containsKey(device.getId());
	}
	
	/**
	 * 获取聚合元素中包含的设备数量
	 */
	public int size()
	{
		return devices.size();
	}
	
	/**
	 * 获取聚合元素组中所有设备
	 */
	public List<Device> getDevices()
	{
		// Returns a new list, so changes to it do not alter the item.
		return new ArrayList<Device>(devices.values());
	}
	
	/**
	 * 获取聚合元素中心设备
	 */
	public Device getCenterDevice()
	{
		return devices.get(centerDeviceId);
	}
	
	/**
	 * 添加/聚合设备，该操作不重新计算中心点
	 */
	public void put(Device device)
	{
		// A repeated id leaves size unchanged.
		devices.put(device.getId(), device);
	}
	
	/**
	 * 获取地理位置
	 */
	public LatLng getLatLng(){
		return latlng;
	}
	
	public void setLatLng(LatLng latlng)
	{
		this.latlng = latlng;
	}
	
	/**
	 * 获取覆盖物(Marker)的OverlayOptions
	 */
	public MarkerOptions getOptions(Context context)
	{
		// The position comes from the center device's location, not from latlng, so the two can
		// differ after setLatLng.
		double latitude = getCenterDevice().getLocation().getLatitude();
		double longitude = getCenterDevice().getLocation().getLongitude();
		MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude));
		options.icon(getIcon(context)).anchor(0.5f, getAnchorY());
		return options;
	}
	
	/**
	 * 获取覆盖物(Marker)的锚点Y坐标
	 */
	public float getAnchorY()
	{
		// A single device's drawable is anchored near its bottom (0.9), and a count badge at its
		// center (0.5).
		return (devices.size() == 1) ? 0.9f : 0.5f;
	}

	/**
	 * 获取覆盖物(Marker)的Icon
	 */
	public BitmapDescriptor getIcon(Context context)
	{
		int num = devices.size();
		BitmapDescriptor descriptor;
		if (num == 1)
		{
			int iconId = R.drawable.marker_normal;
			// Checks run in a fixed order: a device that is offline and also over temperature
			// shows the online icon.
			if(!getCenterDevice().getStatus().onlineOK())
			{
				iconId = R.drawable.marker_online_hl;
			}
			else if(!getCenterDevice().getStatus().locationOK())
			{
				iconId = R.drawable.marker_location_hl;
			}
			else if(!getCenterDevice().getStatus().powerOK())
			{
				iconId = R.drawable.marker_power_hl;
			}
			else if(!getCenterDevice().getStatus().temperatureOK())
			{
				iconId = R.drawable.marker_temperature_hl;
			}
			
			descriptor = BitmapDescriptorFactory.fromResource(iconId);
		}
		else
		{
			View markView = LayoutInflater.from(context).inflate(R.layout.map_mark, null);
			TextView tv = (TextView) markView.findViewById(R.id.tv);
			// Counts of 7, 42 and 150 pick m1, m2 and m3.
			if (num < 10)
			{
				tv.setBackgroundResource(R.drawable.m1);
			}
			else if (num < 100)
			{
				tv.setBackgroundResource(R.drawable.m2);
			}
			else
			{
				tv.setBackgroundResource(R.drawable.m3);
			}
			tv.setText(num + "");
			// A new view is inflated and rendered on every call.
			descriptor = BitmapDescriptorFactory.fromView(markView);
		}
    	return descriptor;
	}
}
