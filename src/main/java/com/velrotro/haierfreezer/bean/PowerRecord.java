/*
 * Holds one timestamped power-state reading for a device; status is a boxed Integer so a missing
 * value stays null rather than becoming 0.
 */
package com.velrotro.haierfreezer.bean;

import java.util.Date;

/**
 * 设备供电记录
 */
public class PowerRecord {
	/** 记录时间 */
	private Date created_at;
	/** 1 通电, 0 断电; null 无记录 */
	private Integer status;

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}
}
