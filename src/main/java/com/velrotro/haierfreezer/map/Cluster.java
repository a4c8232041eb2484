/*
 * Groups devices into map markers by screen distance. put keeps only devices inside the current
 * screen's latitude and longitude bounds, then drops any device id already held by a cluster item,
 * refreshing that item's stored copy. Each remaining device joins the nearest marker within the
 * pixel radius, which updates that marker's icon and anchor, or else starts a new marker. The
 * marker-to-item map is shared by every method and is keyed by the markers that addOverlay
 * returns. put2 adds one marker per device with no filtering or merging.
 */
package com.velrotro.haierfreezer.map;

import android.content.Context;
import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.util.MeasureUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 聚合类
 */
public class Cluster
{
	private BaiduMap mBaiduMap;
	private Context mContext;
	private Map<Marker, ClusterItem> mClusterItems = new HashMap<Marker, ClusterItem>();
	/**
	 * Squared pixel radius: a distance of 40 becomes 1600, so comparisons against squared
	 * distances need no square root.
	 */
	private int mDistanceSquare;
	
	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param baiduMap 百度地图对象
	 * @param distance 像素距离，在该距离范围内为同一个聚合元素
	 */
	public Cluster(Context context, BaiduMap baiduMap, int distance)
	{
		mContext = context;
		mBaiduMap = baiduMap;
		mDistanceSquare = distance * distance;  //换成像素平方,减少开方运算提高运行效率
	}
	
	/**
	 * 获取聚合元素
	 */
	public ClusterItem getClusterItem(Marker marker)
	{
		// Returns null for a marker this cluster did not create, or for any marker after reset.
		return mClusterItems.get(marker);
	}
	
	/**
	 * 重置所有聚合元素
	 */
	public void reset()
	{
		// BaiduMap.clear removes every overlay on the map, not only the markers added here.
		mBaiduMap.clear();
		mClusterItems.clear();
	}

	/**
	 * 将当前屏幕内可见的设备加入聚合
	 * @param allDevices 所有设备
	 */
	public void put(Collection<Device> allDevices)
	{
		//过滤掉当前屏幕中不可见的设备
		List<Device> devices = filterInvisibleRangeDevices(allDevices);
		//遍历所有的设备
		for (Device device : filterExistDevices(devices))
		{
			// Null means no existing marker lies strictly within the radius.
			Marker closeMarker = getCloseMarker(device); 
			if(closeMarker == null)  //无可聚合项
			{
				ClusterItem clusterItem = new ClusterItem(device);
				// The new marker is a key at once, so later devices in this same loop can join it.
				closeMarker = (Marker) mBaiduMap.addOverlay(clusterItem.getOptions(mContext));
				mClusterItems.put(closeMarker, clusterItem);
			}
			else    //已经存在聚合项
			{
				ClusterItem clusterItem = mClusterItems.get(closeMarker);
				clusterItem.put(device);  //加入聚合
				// At two devices the icon switches from a status drawable to a count badge, and
				// the anchor moves from 0.9 to 0.5.
				closeMarker.setIcon(clusterItem.getIcon(mContext));  //更新覆盖物Icon
				closeMarker.setAnchor(0.5f, clusterItem.getAnchorY());  //更新覆盖物锚点
			}
		}
	}
	
	//直接添加散点图
	public void put2(Collection<Device> allDevices)
	{
		//遍历所有的设备
		for (Device device : allDevices)
		{
			// Devices are not checked for a position here; the ClusterItem constructor fills a
			// missing one with 0,0.
			ClusterItem clusterItem = new ClusterItem(device);
			Marker closeMarker = (Marker) mBaiduMap.addOverlay(clusterItem.getOptions(mContext));
			mClusterItems.put(closeMarker, clusterItem);
		}
	}
	
	/**
	 * 判断是否已经存在
	 * @param devices 待判定的列表
	 * @return 判定结果
	 */
	private List<Device> filterExistDevices(Collection<Device> devices)
	{
		List<Device> result = new LinkedList<Device>();
		for (Device device : devices)
		{
			boolean contains = false;
			// Scans every item for each device, so the cost grows with devices times items.
			for(ClusterItem clusterItem : mClusterItems.values())
			{
				if(clusterItem.contains(device))
				{
					// Replaces the stored object that has the same id with the newer one; the
					// marker's icon is left as it was.
					clusterItem.put(device);
					contains = true;
					break;
				}
			}
			if (!contains) // 不存在则加入结果中
			{
				result.add(device);
			}
		}
		return result;
	}
	
	/**
	 * 判断是否在可视区域内
	 * @param devices 待判定的列表
	 * @return 判定结果
	 */
	private List<Device> filterInvisibleRangeDevices(Collection<Device> devices)
	{
		List<Device> result = new LinkedList<Device>();
		// The bottom-left screen corner gives the smallest latitude and longitude, and the
		// top-right corner gives the largest.
		LatLng minLL = mBaiduMap.getProjection().fromScreenLocation(new Point(0, MeasureUtil.screenHeight));
		LatLng maxLL = mBaiduMap.getProjection().fromScreenLocation(new Point(MeasureUtil.screenWidth, 0));
		for (Device device : devices)
		{
			// A device without a position is on no screen.
			if(device.getLocation() == null || device.getLocation().getLatitude() == null || device.getLocation().getLongitude() == null)
			{
				continue;
			}
			double latitude = device.getLocation().getLatitude();
			double longitude = device.getLocation().getLongitude();
			// The comparisons are strict, so a device exactly on a screen edge is left out.
			if(minLL.latitude < latitude && latitude < maxLL.latitude && minLL.longitude < longitude && longitude < maxLL.longitude)
			{
				result.add(device);
			}
		}
		return result;
	}
	
	/**
	 * 获取距指定设备最近且在聚合距离内的覆盖物
	 * @param device 设备
	 * @return 覆盖物，无则返回null
	 */
	private Marker getCloseMarker(Device device)
	{
		Marker closeMarker = null;
		//记录最小距离
		int minDistanceSquare = mDistanceSquare;
		
		//计算指定位置的像素坐标
		double latitude = device.getLocation().getLatitude();
		double longitude = device.getLocation().getLongitude();
		// The location is never null here, because put sends only devices that passed the
		// visibility filter.
		Point p1 = mBaiduMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));
		
		//遍历所有聚合元素
		for (Marker marker : mClusterItems.keySet()) 
		{
			//计算指定位置的像素坐标
			Point p2 = mBaiduMap.getProjection().toScreenLocation(mClusterItems.get(marker).getLatLng());
			int tempDistanceSquare = getDistanceSquare(p1, p2);
			if(tempDistanceSquare < minDistanceSquare)
			{
				minDistanceSquare = tempDistanceSquare;
				closeMarker = marker;
			}
		}
		return closeMarker;
	}
	
	/**
	 * 获取两个像素坐标之间的平方距离
	 * @param p1 点1像素坐标
	 * @param p2 点2像素坐标
	 * @return 两个像素坐标之间的平方距离
	 */
	private int getDistanceSquare(Point p1, Point p2)
	{
		// Points (0,0) and (3,4) give 9 + 16 = 25.
		return (p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y);
	}
}
