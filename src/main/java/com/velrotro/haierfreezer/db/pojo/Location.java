/*
 * Holds one recorded position of a device: latitude and longitude as nullable Doubles, plus its
 * own primary key and the device's ID. It is Serializable.
 */
package com.velrotro.haierfreezer.db.pojo;

import java.io.Serializable;

/**
 * 设备位置
 * 
 */
public class Location implements Serializable {

	/** 主键ID */
	private Long id;

	/** 纬度 */
	private Double latitude;

	/** 经度 */
	private Double longitude;

	/** 设备ID */
	private Long device_id;

	public Location() {
	}

	/**
	 * Latitude comes before longitude here. Passing them swapped still compiles but stores the
	 * coordinates reversed.
	 */
	public Location(Long id, Double latitude, Double longitude, Long device_id) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.device_id = device_id;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 纬度  */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/** 经度  */
	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

}
