/*
 * Holds one timestamped temperature reading for a device; temperature is a boxed Integer so a
 * missing reading stays null instead of reading as 0.
 */
package com.velrotro.haierfreezer.bean;

import java.util.Date;

/**
 * 设备温度记录
 */
public class TemperatureRecord {
	/** 记录时间 */
	private Date created_at;
	/** 温度; null 无记录 */
	private Integer temperature;

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Integer getTemperature() {
		return temperature;
	}

	public void setTemperature(Integer temperature) {
		this.temperature = temperature;
	}
}
