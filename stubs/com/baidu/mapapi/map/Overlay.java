// Stand-in for the Baidu map SDK's overlay base class (what BaiduMap.addOverlay returns).
// Identity equals/hashCode: the app uses overlays as HashMap keys.
package com.baidu.mapapi.map;

public abstract class Overlay
{
	Overlay()
	{
	}
}
