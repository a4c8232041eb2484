/*
 * Holds one alarm rule: a distance, an upper and a lower temperature bound, and the id of the
 * device the rule applies to. Every field is a boxed type, so any of them can be null, and the
 * plain getters and setters pass values through unchanged.
 */
package com.velrotro.haierfreezer.db.pojo;

import java.io.Serializable;

/**
 * 数据库-报警规则表规则
 * 
 */
public class AlermRule implements Serializable {

	
	/** 主键ID */
	private Long id;

	/** 距离 */
	private Long distance;

	/** 温度上限 */
	private Integer max_temperature;

	/** 温度下限 */
	private Integer min_temperature;

	/**
	 * Id of the device this rule belongs to, stored as given with no lookup or check here.
	 */
	private Long device_id;

	public AlermRule() {
	}

	public AlermRule(Long id) {
		this.id = id;
	}

	/**
	 * Copies each argument straight into its field; nothing ties min_temperature to
	 * max_temperature, so a lower bound above the upper one is accepted.
	 */
	public AlermRule(Long id, Long distance, Integer max_temperature, Integer min_temperature, Long device_id) {
		this.id = id;
		this.distance = distance;
		this.max_temperature = max_temperature;
		this.min_temperature = min_temperature;
		this.device_id = device_id;
	}

	
	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 距离  */
	public Long getDistance() {
		return distance;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}

	/** 温度上限  */
	public Integer getMax_temperature() {
		return max_temperature;
	}

	public void setMax_temperature(Integer max_temperature) {
		this.max_temperature = max_temperature;
	}

	/** 温度下限  */
	public Integer getMin_temperature() {
		return min_temperature;
	}

	public void setMin_temperature(Integer min_temperature) {
		this.min_temperature = min_temperature;
	}

	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

}
