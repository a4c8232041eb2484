/*
 * Holds one timestamped latitude and longitude reading for a device; it has getters only and no
 * constructor or setters of its own.
 */
package com.velrotro.haierfreezer.bean;

import java.util.Date;

/**
 * 设备位置记录
 */
public class LocationRecord {
	/** 记录时间 */
	private Date created_at;
	/** 纬度 */
	private double latitude;
	/** 经度 */
	private double longitude;

	public Date getCreated_at() {
		return created_at;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
