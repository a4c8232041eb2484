package com.velrotro.haierfreezer.db.pojo;

import com.velrotro.haierfreezer.bean.CheckRecordBase;
import com.velrotro.haierfreezer.db.dao.CheckPictureDao;
import com.velrotro.haierfreezer.db.dao.DaoSession;
import com.velrotro.haierfreezer.db.dao.DeviceDao;
import com.velrotro.haierfreezer.db.dao.UserDao;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库-巡检记录(已上传)
 * 
 */
public class CheckRecord extends CheckRecordBase {

	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** 主键ID */
	private Long id;

	/** 巡检时间 */
	private Date check_time;

	/** 资产号码 */
	private String assets_num;

	/** 地址(自动) */
	private String auto_address;

	/** 地址(手动) */
	private String manual_address;

	/** 经度 */
	private Double longitude;

	/** 纬度 */
	private Double latitude;

	/** 备注 */
	private String remark;

	/** 商户名称 */
	private String shop;

	/** 商家负责人 */
	private String username;

	/** 手机号 */
	private String mobile;

	/** 经销商 */
	private String dealer;

	/** 经销商联系方式 */
	private String dealer_contact;

	/** 巡检员ID */
	private Long user_id;

	/** 设备ID */
	private Long device_id;

	/** 图片地址, from the server's JSON only (not a column). */
	private String[] pictures;

	/** 巡检员 */
	private User user;

	/**
	 * Key the cached user was loaded for. getUser reloads whenever user_id no longer equals this
	 * key.
	 */
	private Long user__resolvedKey;

	/** 设备 */
	private Device device;

	/**
	 * Same role as user__resolvedKey, for device and device_id.
	 */
	private Long device__resolvedKey;

	/** 巡检图片 */
	private List<CheckPicture> checkPictureList; // to-many relationship

	public CheckRecord() {
	}

	public CheckRecord(Long id, Date check_time, String assets_num, String auto_address, String manual_address, Double longitude, Double latitude, String remark, String shop, String username, String mobile, String dealer, String dealer_contact, Long user_id, Long device_id) {
		this.id = id;
		this.check_time = check_time;
		this.assets_num = assets_num;
		this.auto_address = auto_address;
		this.manual_address = manual_address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.remark = remark;
		this.shop = shop;
		this.username = username;
		this.mobile = mobile;
		this.dealer = dealer;
		this.dealer_contact = dealer_contact;
		this.user_id = user_id;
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

	/** 巡检时间  */
	public Date getCheck_time() {
		return check_time;
	}

	public void setCheck_time(Date check_time) {
		this.check_time = check_time;
	}

	/** 资产号码  */
	public String getAssets_num() {
		return assets_num;
	}

	public void setAssets_num(String assets_num) {
		this.assets_num = assets_num;
	}

	/** 地址(自动)  */
	public String getAuto_address() {
		return auto_address;
	}

	public void setAuto_address(String auto_address) {
		this.auto_address = auto_address;
	}

	/** 地址(手动)  */
	public String getManual_address() {
		return manual_address;
	}

	public void setManual_address(String manual_address) {
		this.manual_address = manual_address;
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

	/** 备注  */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	/** 手机号  */
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 经销商  */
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

	/** 巡检员ID  */
	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	/** 设备ID  */
	public Long getDevice_id() {
		return device_id;
	}

	public void setDevice_id(Long device_id) {
		this.device_id = device_id;
	}

	/** 图片地址; null for a record loaded from the database. */
	public String[] getPictures() {
		return pictures;
	}

	/** To-one relationship, resolved on first access. */
	public User getUser() {
		Long __key = this.user_id;
		if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			UserDao targetDao = daoSession.getUserDao();
			User userNew = targetDao.load(__key);
			synchronized (this) {
				user = userNew;
				user__resolvedKey = __key;
			}
		}
		return user;
	}

	public void setUser(User user) {
		synchronized (this) {
			this.user = user;
			user_id = user == null ? null : user.getId();
			user__resolvedKey = user_id;
		}
	}

	/** The user held now, without a query; null while not resolved. */
	public User peakUser() {
		return user;
	}

	/** To-one relationship, resolved on first access. */
	public Device getDevice() {
		Long __key = this.device_id;
		if (device__resolvedKey == null || !device__resolvedKey.equals(__key)) {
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

	/** The device held now, without a query; null while not resolved. */
	public Device peakDevice() {
		return device;
	}

	/** To-many relationship, resolved on first access. Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<CheckPicture> getCheckPictureList() {
		if (checkPictureList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			CheckPictureDao targetDao = daoSession.getCheckPictureDao();
			List<CheckPicture> checkPictureListNew = targetDao._queryCheckRecord_CheckPictureList(id);
			synchronized (this) {
				if (checkPictureList == null) {
					checkPictureList = checkPictureListNew;
				}
			}
		}
		return checkPictureList;
	}

	/**
	 * Resolves what the server's JSON holds, like Device.parse(): the device's own relations, then
	 * user_id and device_id with their resolved keys, so the getters work on this detached
	 * instance. The picture URLs become the record's picture list (not yet stored or linked).
	 */
	public void parse() {
		if (device != null) {
			device.parse();
		}
		setDevice(device);
		setUser(user);
		if (pictures != null) {
			List<CheckPicture> checkPictures = new ArrayList<CheckPicture>();
			for (String url : pictures) {
				checkPictures.add(new CheckPicture(null, url, null, null));
			}
			checkPictureList = checkPictures;
		}
	}

}
