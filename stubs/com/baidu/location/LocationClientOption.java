// Stand-in for the Baidu location SDK's request options (kept; the stand-in client answers one fix
// per request with the address, in bd09ll).
package com.baidu.location;

public class LocationClientOption
{
	public enum LocationMode
	{
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	boolean isNeedAddress;
	int scanSpan;
	LocationMode locationMode;

	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	public void setCoorType(String coorType)
	{
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress)
	{
		this.isNeedAddress = isNeedAddress;
	}

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode locationMode)
	{
		this.locationMode = locationMode;
	}
}
