/*
 * Holds a status snapshot for one device: integer codes for power, temperature, location shift,
 * online, use, temperature pointer, GPRS and GPS, text descriptions for six of them, and the
 * owning device id. The four ...OK methods each join a description with its code: a description of
 * "-" counts as OK whatever the code holds. Otherwise the code must equal NORMAL, which is 1. The
 * int constants are shared by several groups of meanings, so the field being compared decides how
 * a value reads.
 */
package com.velrotro.haierfreezer.db.pojo;

import java.io.Serializable;

/**
 * 设备状态
 * 
 */
public class Status implements Serializable {
	/**
	 * Values overlap across groups: DEPOT_IN and NON are both 0, DEPOT_OUT and NORMAL both 1,
	 * ERROR and STOP_USE both 2.
	 */
	public static final int DEPOT_IN = 0;
    public static final int DEPOT_OUT = 1;
    public static final int NON = 0;
    public static final int NORMAL = 1;
    public static final int ERROR = 2;
    public static final int STOP_USE = 2;


    private Long id;
    /** 供电情况 */
    private Integer power;
    /** 当前温度 */
    private Integer temperature;
    /** 位置是否移位 */
    private Integer location;
    /** 是否在线 */
    private Integer online;
    /** 是否启用 */
    private Integer use;
    /** 温度指针 */
    private Integer temperature_pointer;
    /** GPRS状态 */
    private Integer gprs;
    /** GPS状态 */
    private Integer gps;
    /**
     * Text for the matching code fields; the ...OK methods treat "-" here as OK. gprs and gps have
     * no description field.
     */
    private String power_desc;
    private String temperature_desc;
    private String location_desc;
    private String online_desc;
    private String use_desc;
    private String temperature_pointer_desc;
    /** 设备ID */
    private Long device_id;

    public Status() {
    }

    public Status(Long id) {
        this.id = id;
    }

    /**
     * Copies all sixteen values in the order of the field declarations; nothing is derived or
     * checked.
     */
    public Status(Long id, Integer power, Integer temperature, Integer location, Integer online, Integer use, Integer temperature_pointer, Integer gprs, Integer gps, String power_desc, String temperature_desc, String location_desc, String online_desc, String use_desc, String temperature_pointer_desc, Long device_id) {
        this.id = id;
        this.power = power;
        this.temperature = temperature;
        this.location = location;
        this.online = online;
        this.use = use;
        this.temperature_pointer = temperature_pointer;
        this.gprs = gprs;
        this.gps = gps;
        this.power_desc = power_desc;
        this.temperature_desc = temperature_desc;
        this.location_desc = location_desc;
        this.online_desc = online_desc;
        this.use_desc = use_desc;
        this.temperature_pointer_desc = temperature_pointer_desc;
        this.device_id = device_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getPower() {
        return power;
    }

    public void setPower(Integer power) {
        this.power = power;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getLocation() {
        return location;
    }

    public void setLocation(Integer location) {
        this.location = location;
    }

    public Integer getOnline() {
        return online;
    }

    public void setOnline(Integer online) {
        this.online = online;
    }

    public Integer getUse() {
        return use;
    }

    public void setUse(Integer use) {
        this.use = use;
    }

    public Integer getTemperature_pointer() {
        return temperature_pointer;
    }

    public void setTemperature_pointer(Integer temperature_pointer) {
        this.temperature_pointer = temperature_pointer;
    }

    public Integer getGprs() {
        return gprs;
    }

    public void setGprs(Integer gprs) {
        this.gprs = gprs;
    }

    public Integer getGps() {
        return gps;
    }

    public void setGps(Integer gps) {
        this.gps = gps;
    }

    public String getPower_desc() {
        return power_desc;
    }

    public void setPower_desc(String power_desc) {
        this.power_desc = power_desc;
    }

    public String getTemperature_desc() {
        return temperature_desc;
    }

    public void setTemperature_desc(String temperature_desc) {
        this.temperature_desc = temperature_desc;
    }

    public String getLocation_desc() {
        return location_desc;
    }

    public void setLocation_desc(String location_desc) {
        this.location_desc = location_desc;
    }

    public String getOnline_desc() {
        return online_desc;
    }

    public void setOnline_desc(String online_desc) {
        this.online_desc = online_desc;
    }

    public String getUse_desc() {
        return use_desc;
    }

    public void setUse_desc(String use_desc) {
        this.use_desc = use_desc;
    }

    public String getTemperature_pointer_desc() {
        return temperature_pointer_desc;
    }

    public void setTemperature_pointer_desc(String temperature_pointer_desc) {
        this.temperature_pointer_desc = temperature_pointer_desc;
    }

    public Long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Long device_id) {
        this.device_id = device_id;
    }

	/**
	 * A power_desc of "-" returns true without reading power; otherwise power is unboxed and
	 * compared with NORMAL, so it must be non-null. Example: power 1 gives true, power 2 gives
	 * false.
	 */
	public boolean powerOK() {
		return "-".equals(power_desc) || power == NORMAL;
	}

	/**
	 * Same rule for online_desc and online: "-" wins, otherwise online must be a non-null 1.
	 */
	public boolean onlineOK() {
		return "-".equals(online_desc) || online == NORMAL;
	}

	/**
	 * Same rule for location_desc and the location code, not the Location entity held by Device.
	 */
	public boolean locationOK() {
		return "-".equals(location_desc) || location == NORMAL;
	}

	/**
	 * Same rule for temperature_desc and temperature; temperature_pointer is not consulted.
	 */
	public boolean temperatureOK() {
		return "-".equals(temperature_desc) || temperature == NORMAL;
	}
}
