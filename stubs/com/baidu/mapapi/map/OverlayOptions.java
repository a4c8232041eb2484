// Stand-in for the Baidu map SDK's overlay options base class; each kind builds its overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions
{
	abstract Overlay createOverlay();
}
