/*
 * Keeps a check record in the local cache until it is uploaded: asset, model, RFID, serial, shop,
 * location, dealer and user fields, plus upload progress with a status label and colour. Once a
 * DaoSession is attached through __setDaoSession, getPictures loads the record's cached pictures
 * on first use, and delete, update and refresh pass through the record's own DAO. Without a
 * session these calls throw DaoException. The upload-progress fields are plain values that the
 * full constructor does not take, so they start at their defaults.
 */
package com.velrotro.haierfreezer.db.pojo;

import android.graphics.Color;

import com.velrotro.haierfreezer.bean.CheckRecordBase;
import com.velrotro.haierfreezer.db.dao.CheckPictureCacheDao;
import com.velrotro.haierfreezer.db.dao.CheckRecordCacheDao;
import com.velrotro.haierfreezer.db.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * 数据库-记录缓存
 * 
 */
public class CheckRecordCache extends CheckRecordBase {

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient CheckRecordCacheDao myDao;

	/**
	 * Null means not loaded yet; getPictures fills it on first use, and resetPictures clears it
	 * again.
	 */
	private List<CheckPictureCache> pictures;

	/** 主键ID */
	private Long id;

	/** 资产号码 */
	private String assets_num;

	/** 型号编码 */
	private String model_num;

	/** 电子标签 */
	private String rfid;

	/** 生产序列号 */
	private String sn;

	/** 商户名称 */
	private String shop;

	/** 商家负责人 */
	private String username;

	/** 备注 */
	private String remark;

	/** 经度 */
	private Double longitude;

	/** 纬度 */
	private Double latitude;

	/** 地址(手动) */
	private String manual_address;

	/** 上传服务器时间 */
	private Date check_time;

	/** 手机号验证码 */
	private String mobile;

	/** 地址(自动) */
	private String auto_address;

	/** 经销商 */
	private String dealer;

	/** 经销商联系方式 */
	private String dealer_contact;

	/** 用户id */
	private Long user_id;
	
	private boolean success;	// 传送成功？全部图片上传成功+记录上传成功
	
	/**
	 * Changed only through setUploading; nothing else in this class reads or sets it.
	 */
	private boolean uploading;
	
	private int uploadMax;	// 上传最大值
	
	/**
	 * Read together with uploadMax for progress, for example uploadIndex 2 with uploadMax 5 means
	 * two of five pictures are done.
	 */
	private int uploadIndex;	// 图片已上传数量
	
	/**
	 * Starting status label for a new record; it changes only through setStatus, and statusColor
	 * is set on its own, so the two are kept in step by callers.
	 */
	private String status = "待上传";
	
	/**
	 * Android's Color.DKGRAY is the starting colour paired with the default label; setStatusColor
	 * accepts any packed ARGB int.
	 */
	private int statusColor = Color.DKGRAY;
	

	public CheckRecordCache() {
	}

	public CheckRecordCache(Long id) {
		this.id = id;
	}

	/**
	 * Fills only the stored columns; daoSession, pictures and all upload-progress fields keep
	 * their defaults until set.
	 */
	public CheckRecordCache(Long id, String assets_num, String model_num, String rfid, String sn, String shop,
			String username, String remark, Double longitude, Double latitude, String manual_address, Date check_time,
			String mobile, String auto_address, String dealer, String dealer_contact, Long user_id) {
		this.id = id;
		this.assets_num = assets_num;
		this.model_num = model_num;
		this.rfid = rfid;
		this.sn = sn;
		this.shop = shop;
		this.username = username;
		this.remark = remark;
		this.longitude = longitude;
		this.latitude = latitude;
		this.manual_address = manual_address;
		this.check_time = check_time;
		this.mobile = mobile;
		this.auto_address = auto_address;
		this.dealer = dealer;
		this.dealer_contact = dealer_contact;
		this.user_id = user_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		// Passing null detaches the entity, after which delete, update, refresh and any
		// getPictures call that still has to load will throw DaoException.
		this.daoSession = daoSession;
		myDao = daoSession != null ? daoSession.getCheckRecordCacheDao() : null;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 资产号码  */
	public String getAssets_num() {
		return assets_num;
	}

	public void setAssets_num(String assets_num) {
		this.assets_num = assets_num;
	}

	/** 型号编码  */
	public String getModel_num() {
		return model_num;
	}

	public void setModel_num(String model_num) {
		this.model_num = model_num;
	}

	/** 电子标签  */
	public String getRfid() {
		return rfid;
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
	}

	/** 生产序列号  */
	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/** 商户名称  */
	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	/** 商家负责人  */
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** 备注  */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** 经度  */
	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	/** 纬度  */
	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	/** 地址(手动)  */
	public String getManual_address() {
		return manual_address;
	}

	public void setManual_address(String manual_address) {
		this.manual_address = manual_address;
	}

	/** 上传服务器时间  */
	public Date getCheck_time() {
		return check_time;
	}

	public void setCheck_time(Date check_time) {
		this.check_time = check_time;
	}

	/** 手机号验证码  */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 地址(自动)  */
	public String getAuto_address() {
		return auto_address;
	}

	public void setAuto_address(String auto_address) {
		this.auto_address = auto_address;
	}

	/** 经销商 */
	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	/** 经销商联系方式  */
	public String getDealer_contact() {
		return dealer_contact;
	}

	public void setDealer_contact(String dealer_contact) {
		this.dealer_contact = dealer_contact;
	}

	/** 用户id  */
	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<CheckPictureCache> getPictures() {
		// Only the first call, or the first after resetPictures or setPictures(null), queries the
		// database; later calls return the same list object.
		if (pictures == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			CheckPictureCacheDao targetDao = daoSession.getCheckPictureCacheDao();
			// The query runs outside the lock, so two threads can both query; the second null
			// check inside the lock keeps whichever list is stored first.
			List<CheckPictureCache> picturesNew = targetDao._queryCheckRecordCache_Pictures(id);
			synchronized (this) {
				if (pictures == null) {
					pictures = picturesNew;
				}
			}
		}
		return pictures;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetPictures() {
		// Touches no database row; the next getPictures queries again using the current id.
		pictures = null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		// myDao stays null until __setDaoSession is given a session, so a record built with new
		// and never attached fails here.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		// Same attachment rule as delete: without a session the update never reaches the database.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		// Same attachment rule as delete; reloads this record's stored fields from the database
		// through its DAO.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	/**
	 * Replaces the lazily loaded list without saving anything; passing null makes the next
	 * getPictures query again.
	 */
	public void setPictures(List<CheckPictureCache> pictures) {
		this.pictures = pictures;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getUploadIndex() {
		return uploadIndex;
	}

	/**
	 * No check against uploadMax is made, so the index can go past it.
	 */
	public void setUploadIndex(int uploadIndex) {
		this.uploadIndex = uploadIndex;
	}

	public int getUploadMax() {
		return uploadMax;
	}

	public void setUploadMax(int uploadMax) {
		this.uploadMax = uploadMax;
	}

	public int getStatusColor() {
		return statusColor;
	}

	public void setStatusColor(int statusColor) {
		this.statusColor = statusColor;
	}

	public boolean isUploading() {
		return uploading;
	}

	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
