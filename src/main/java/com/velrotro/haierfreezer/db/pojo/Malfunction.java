/*
 * Records one device fault: its category, how it was handled, a remark, when it happened and which
 * device it concerns, keyed by its own ID. The category field documents online, power, location
 * and temperature as its values, but the setter stores whatever string it is given. It is
 * Serializable, so a whole record can travel as one object.
 */
package com.velrotro.haierfreezer.db.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * 设备故障
 * 
 */
public class Malfunction implements Serializable {

	/** 主键ID */
	private Long id;

	/** 故障类别: online, power, location, temperature */
	private String device_status;

	/** 处理方式 */
	private String handle;

	/** 备注 */
	private String remark;

	/** 发生时间 */
	private Date created_at;

	/** 设备ID */
	private Long device_id;

	public Malfunction() {
	}

	/**
	 * The arguments follow the field order: id, device_status, handle, remark, created_at,
	 * device_id.
	 */
	public Malfunction(Long id, String device_status, String handle, String remark, Date created_at, Long device_id) {
		this.id = id;
		this.device_status = device_status;
		this.handle = handle;
		this.remark = remark;
		this.created_at = created_at;
		this.device_id = device_id;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 故障类别  */
	public String getDevice_status() {
		return device_status;
	}

	public void setDevice_status(String device_status) {
		this.device_status = device_status;
	}

	/** 处理方式  */
	public String getHandle() {
		return handle;
	}

	public void setHandle(String handle) {
		this.handle = handle;
	}

	/** 备注  */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** 发生时间  */
	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

}
