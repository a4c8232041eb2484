/*
 * Carries one picture of a check record: a cached path, the raw image bytes and the id of the
 * record it belongs to, exposed through plain getters and setters with no checks.
 */
package com.velrotro.haierfreezer.db.pojo;

/**
 * 数据库-盘点记录图片
 * 
 */
public class CheckPicture {

	
	/** 主键ID */
	private Long id;

	/** 图片缓存路径 */
	private String picture_uri;

	/** 图片二进制 */
	private byte[] picture_byte;

	/**
	 * Links the picture to its check record by id; this class never looks that record up.
	 */
	private Long check_record_id;

	public CheckPicture() {
	}

	public CheckPicture(Long id) {
		this.id = id;
	}

	/**
	 * The byte array is stored by reference, so later changes the caller makes to it also show up
	 * here.
	 */
	public CheckPicture(Long id, String picture_uri, byte[] picture_byte, Long check_record_id) {
		this.id = id;
		this.picture_uri = picture_uri;
		this.picture_byte = picture_byte;
		this.check_record_id = check_record_id;
	}

	
	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 图片缓存路径  */
	public String getPicture_uri() {
		return picture_uri;
	}

	public void setPicture_uri(String picture_uri) {
		this.picture_uri = picture_uri;
	}

	/** 图片二进制  */
	public byte[] getPicture_byte() {
		// Returns the stored array itself, not a copy, so writes to it change this object's
		// picture data.
		return picture_byte;
	}

	public void setPicture_byte(byte[] picture_byte) {
		this.picture_byte = picture_byte;
	}

	public Long getCheck_record_id() {
		return check_record_id;
	}

	public void setCheck_record_id(Long check_record_id) {
		this.check_record_id = check_record_id;
	}

}
