/*
 * Holds one shop address: a primary key, an address obtained automatically, one entered by hand,
 * and the ID of the device it belongs to. The full constructor fills all four fields, and the
 * empty one leaves them null. It is Serializable, so it can be passed as one object with Java
 * serialization.
 */
package com.velrotro.haierfreezer.db.pojo;

import java.io.Serializable;

/**
 * 商店地址
 * 
 */
public class Address implements Serializable {

	/** 主键ID */
	private Long id;

	/** 地址(自动) */
	private String address;

	/** 地址(手动) */
	private String manual_address;

	/** 设备ID */
	private Long device_id;

	public Address() {
	}

	public Address(Long id, String address, String manual_address, Long device_id) {
		this.id = id;
		this.address = address;
		this.manual_address = manual_address;
		this.device_id = device_id;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 地址(自动)  */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** 地址(手动)  */
	public String getManual_address() {
		return manual_address;
	}

	public void setManual_address(String manual_address) {
		this.manual_address = manual_address;
	}

	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

}
