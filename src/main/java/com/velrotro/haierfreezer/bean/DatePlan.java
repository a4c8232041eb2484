package com.velrotro.haierfreezer.bean;

/**
 * 有巡检计划的日期
 */
public class DatePlan {
	/** 日期, e.g. "2026-12-16" */
	private String date;
	/** 当天计划巡检的设备数 */
	private int count;
	/** Filled from date by parser(). */
	private transient int year;
	/** 1-based, filled from date by parser(). */
	private transient int month;
	private transient int day;

	/**
	 * Splits date ("y-M-d", padded or not) into year, month (1-based) and day.
	 */
	public void parser() {
		String[] parts = date.trim().split("-");
		year = Integer.parseInt(parts[0]);
		month = Integer.parseInt(parts[1]);
		day = Integer.parseInt(parts[2]);
	}

	public String getDate() {
		return date;
	}

	public int getCount() {
		return count;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
