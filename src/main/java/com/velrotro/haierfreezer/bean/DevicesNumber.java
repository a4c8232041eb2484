package com.velrotro.haierfreezer.bean;

/**
 * 设备数量(按名称统计), filled by Gson only.
 */
public class DevicesNumber {
	/** 名称 */
	private String name;
	/** 设备数量 */
	private int number;
}
