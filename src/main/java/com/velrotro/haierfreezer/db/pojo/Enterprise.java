/*
 * Holds an enterprise row with its primary key, name and logo address. It is filled either by the
 * three-argument constructor or field by field through setters after the empty constructor.
 */
package com.velrotro.haierfreezer.db.pojo;

/**
 * 企业
 * 
 */
public class Enterprise {

	/** 主键ID */
	private Long id;

	/** 企业名称 */
	private String name;

	/** 企业LOGO地址 */
	private String logo;

	public Enterprise() {
	}

	public Enterprise(Long id, String name, String logo) {
		this.id = id;
		this.name = name;
		this.logo = logo;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 企业名称  */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 企业LOGO地址  */
	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

}
