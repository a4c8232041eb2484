package com.velrotro.haierfreezer.db.pojo;

import com.velrotro.haierfreezer.db.dao.DaoSession;
import com.velrotro.haierfreezer.db.dao.DeviceDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知
 * 
 */
public class Notification implements Serializable {

	/** 主键ID */
	private Long id;

	/** 类别: 1 设备报警, 0 消息 */
	private Integer category;

	/** 内容 */
	private String content;

	/** 发送者 */
	private String from;

	/** 发送时间 */
	private Date created_at;

	/** 设备ID */
	private Long device_id;

	/** 相关设备, null for a plain message. */
	private Device device;

	/**
	 * Key the cached device was loaded for. getDevice reloads whenever device_id no longer equals
	 * this key.
	 */
	private Long device__resolvedKey;

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	public Notification() {
	}

	public Notification(Long id, Integer category, String content, String from, Date created_at, Long device_id) {
		this.id = id;
		this.category = category;
		this.content = content;
		this.from = from;
		this.created_at = created_at;
		this.device_id = device_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
	}

	/** 主键ID  */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/** 类别  */
	public Integer getCategory() {
		return category;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	/** 内容  */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 发送者  */
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/** 发送时间  */
	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

	/**
	 * To-one relationship, resolved on first access. A null device_id means no device, so a
	 * message without one answers null without a query, detached or not.
	 */
	public Device getDevice() {
		Long __key = this.device_id;
		if (__key != null && (device__resolvedKey == null || !device__resolvedKey.equals(__key))) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			DeviceDao targetDao = daoSession.getDeviceDao();
			Device deviceNew = targetDao.load(__key);
			synchronized (this) {
				device = deviceNew;
				device__resolvedKey = __key;
			}
		}
		return device;
	}

	public void setDevice(Device device) {
		synchronized (this) {
			this.device = device;
			device_id = device == null ? null : device.getId();
			device__resolvedKey = device_id;
		}
	}

	/**
	 * Resolves the device parsed from JSON like Device.parse(): its own relations first, then
	 * device_id and the resolved key, so getDevice works on this detached instance.
	 */
	public void parse() {
		if (device != null) {
			device.parse();
		}
		setDevice(device);
	}

}
