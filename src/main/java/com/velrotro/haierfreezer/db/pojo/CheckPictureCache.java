/*
 * Describes one picture waiting in the local cache to be sent to the server: its cache path, a
 * picture number and the id of the cached check record it belongs to. The fields are plain values
 * that the getters and setters pass through unchanged.
 */
package com.velrotro.haierfreezer.db.pojo;

/**
 * 数据库-图片缓存表:要上传到服务器的图片
 * 
 */
public class CheckPictureCache {

	
	/** 主键 */
	private Long id;

	/** 缓存路径 */
	private String picture_path;

	/** 图片编号 */
	private Long picture_code;

	/**
	 * Id of the cached check record that owns this picture; CheckRecordCache.getPictures loads its
	 * list by passing that record's id to the picture DAO.
	 */
	private Long check_record_id;

	public CheckPictureCache() {
	}

	public CheckPictureCache(Long id) {
		this.id = id;
	}

	public CheckPictureCache(Long id, String picture_path, Long picture_code, Long check_record_id) {
		this.id = id;
		this.picture_path = picture_path;
		this.picture_code = picture_code;
		this.check_record_id = check_record_id;
	}

	
	/** 主键  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 缓存路径  */
	public String getPicture_path() {
		return picture_path;
	}

	public void setPicture_path(String picture_path) {
		this.picture_path = picture_path;
	}

	/** 图片编号  */
	public Long getPicture_code() {
		return picture_code;
	}

	public void setPicture_code(Long picture_code) {
		this.picture_code = picture_code;
	}

	public Long getCheck_record_id() {
		return check_record_id;
	}

	public void setCheck_record_id(Long check_record_id) {
		this.check_record_id = check_record_id;
	}

}
