/*
 * Links one user to one device by their IDs and has its own primary key. The empty constructor
 * leaves all three fields null, and the other sets them in the order id, user_id, device_id.
 */
package com.velrotro.haierfreezer.db.pojo;

/**
 * 用户与设备的关系
 * 
 */
public class DeviceShip {

	/** 主键ID */
	private Long id;

	/** 用户ID */
	private Long user_id;

	/** 设备ID */
	private Long device_id;

	public DeviceShip() {
	}

	public DeviceShip(Long id, Long user_id, Long device_id) {
		this.id = id;
		this.user_id = user_id;
		this.device_id = device_id;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 用户ID  */
	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	/** 设备ID  */
	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

}
