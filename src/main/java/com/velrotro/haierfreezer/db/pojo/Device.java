/*
 * Holds one device row: shop and dealer contacts, region codes, inspection schedule, identifiers
 * and temperature, plus foreign-key ids for a location, status, alarm rule and address. Once
 * __setDaoSession attaches a DaoSession, each to-one getter loads its entity on first use and
 * caches it next to the key it was loaded for. Each matching setter stores an object and copies
 * its id into the key field. The malfunction list is queried by this device's id and kept until
 * resetMalfunctions. delete, update and refresh forward to the DeviceDao from the same session, so
 * they need an attached entity, while load and parse walk every relation at once.
 */
package com.velrotro.haierfreezer.db.pojo;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.db.dao.AddressDao;
import com.velrotro.haierfreezer.db.dao.AlermRuleDao;
import com.velrotro.haierfreezer.db.dao.DaoSession;
import com.velrotro.haierfreezer.db.dao.DeviceDao;
import com.velrotro.haierfreezer.db.dao.LocationDao;
import com.velrotro.haierfreezer.db.dao.MalfunctionDao;
import com.velrotro.haierfreezer.db.dao.StatusDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

/**
 * 设备
 * 
 */
public class Device implements Serializable {
	/** 按周检查 */
	public static final String CHECK_FREQUENCY_WEEK = "W";
	/** 按月检查 */
	public static final String CHECK_FREQUENCY_MONTH = "M";
	/** 按年检查 */
	public static final String CHECK_FREQUENCY_YEAR = "Y";
	/** 按季度检查 */
	public static final String CHECK_FREQUENCY_QUARTER = "Q";

	/** 表ID */
	private Long id;
	/** 商店名 */
	private String shop;
	/** 省编码 */
	private String province_code;
	/** 经销商联系人 */
	private String dealer_contact;
	/** 联系人 */
	private String contact;
	/** 经销商名 */
	private String dealer;
	/** 地区编码 */
	private String district_code;
	/** 注册日期 */
	private java.util.Date registered_time;
	/** 巡检周期 天数，多久巡检一次 */
	private Integer check_required;
	/** 巡检索引 */
	private Integer order;
	/** 联系人电话 */
	private String contact_mobile;
	/** 最后一次巡检时间 */
	private java.util.Date last_check_time;
	/** 所属用户ID 巡检员id */
	private Long user_id;
	/** 所属企业ID */
	private Long enterprise_id;
	/** 照片上限数 */
	private Integer check_limit;
	/** 设备序列号 */
	private String sn;
	/** 资产编号 */
	private String assets_num;
	/** 过期时间 */
	private String expiration;
	/**
	 * IEMI设备唯一标识值
	 */
	private String imei;
	/**
	 * 需要巡检照片比例
	 */
	private String check_proportion;
	/** 出库日期 */
	private java.util.Date out_depot_time;
	/** 所属集团id */
	private Long group_id;
	/** 所属分类 */
	private String category;
	/** 耗材条形码 */
	private String rfid;
	/** SIM卡号码1 */
	private String sim_num;
	/** 制造厂商 */
	private String manufacturer;
	/** 型号 */
	private String model_num;
	/** 入库日期 */
	private java.util.Date in_depot_time;
	/** 地区code */
	private String city_code;
	/** 当前温度值 */
	private Integer current_temperature;
	/** 当前温度描述 */
	private String current_temperature_desc;
	/** SIM卡号码2. */
	private String imsi;
	/** 检查频率. */
	private String check_frequency;
	/** 每周/每季/每月/每年检查次数. */
	private Integer check_num;

	/** 位置表ID */
	private Long location_id;
	/** 设备状态ID */
	private Long status_id;
	/** 设备报警规则ID */
	private Long alerm_rule_id;
	
	/** 商店地址ID. */
	private Long address_id;
	/** 设备位置. */
	private Location location;
	/**
	 * Key that location was last loaded or set for; getLocation reloads whenever location_id no
	 * longer equals it, and null here means nothing is cached.
	 */
	private Long location__resolvedKey;
	/** 设备状态. */
	private Status status;
	/**
	 * Same role as location__resolvedKey, for status and status_id.
	 */
	private Long status__resolvedKey;
	/** 设备报警规则.*/
	private AlermRule alerm_rule;
	/**
	 * Same role as location__resolvedKey, for alerm_rule and alerm_rule_id.
	 */
	private Long alerm_rule__resolvedKey;
	/** 商店地址. */
	private Address address;
	/**
	 * Same role as location__resolvedKey, for address and address_id.
	 */
	private Long address__resolvedKey;
	/**
	 * Used to resolve relations
	 */
	private transient DaoSession daoSession;

	/**
	 * Used for active entity operations.
	 */
	private transient DeviceDao myDao;
	
	/** 设备故障. */
	private List<Malfunction> malfunctions; // to-many relationship
	/** 计划巡检的日期 */
	private int check_plan_day;

	/**
	 * The long constructor sets neither these four fields nor check_plan_day, so they start as
	 * null, 0 and false and change only through their setters.
	 */
	private String shared_key;
	private int position;
	private boolean isCheck= false;
	private String dayId;
	
	public Device() {
	}

	public Device(Long id) {
		this.id = id;
	}

	/**
	 * Copies the column values one to one; the related objects and the malfunction list stay null,
	 * so the first getter call on each loads it from an attached session.
	 */
	public Device(Long id, String shop, String province_code, String dealer_contact, String contact, String dealer,
			String district_code, java.util.Date registered_time, Integer check_required, Integer order,
			String contact_mobile, java.util.Date last_check_time, Long user_id, Long enterprise_id,
			Integer check_limit, String sn, String assets_num, String expiration, String imei, String check_proportion,
			java.util.Date out_depot_time, Long group_id, String category, String rfid, String sim_num,
			String manufacturer, String model_num, java.util.Date in_depot_time, String city_code,
			Integer current_temperature, String current_temperature_desc, String imsi, String check_frequency,
			Integer check_num, Long location_id, Long status_id, Long alerm_rule_id, Long address_id) {
		this.id = id;
		this.shop = shop;
		this.province_code = province_code;
		this.dealer_contact = dealer_contact;
		this.contact = contact;
		this.dealer = dealer;
		this.district_code = district_code;
		this.registered_time = registered_time;
		this.check_required = check_required;
		this.order = order;
		this.contact_mobile = contact_mobile;
		this.last_check_time = last_check_time;
		this.user_id = user_id;
		this.enterprise_id = enterprise_id;
		this.check_limit = check_limit;
		this.sn = sn;
		this.assets_num = assets_num;
		this.expiration = expiration;
		this.imei = imei;
		this.check_proportion = check_proportion;
		this.out_depot_time = out_depot_time;
		this.group_id = group_id;
		this.category = category;
		this.rfid = rfid;
		this.sim_num = sim_num;
		this.manufacturer = manufacturer;
		this.model_num = model_num;
		this.in_depot_time = in_depot_time;
		this.city_code = city_code;
		this.current_temperature = current_temperature;
		this.current_temperature_desc = current_temperature_desc;
		this.imsi = imsi;
		this.check_frequency = check_frequency;
		this.check_num = check_num;
		this.location_id = location_id;
		this.status_id = status_id;
		this.alerm_rule_id = alerm_rule_id;
		this.address_id = address_id;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// myDao follows the session: passing null detaches the entity, after which delete, update,
		// refresh and any relation getter that needs a reload throw DaoException.
		myDao = daoSession != null ? daoSession.getDeviceDao() : null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getShop() {
		return shop;
	}

	public void setShop(String shop) {
		this.shop = shop;
	}

	public String getProvince_code() {
		return province_code;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public String getDealer_contact() {
		return dealer_contact;
	}

	public void setDealer_contact(String dealer_contact) {
		this.dealer_contact = dealer_contact;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	public String getDistrict_code() {
		return district_code;
	}

	public void setDistrict_code(String district_code) {
		this.district_code = district_code;
	}

	public java.util.Date getRegistered_time() {
		return registered_time;
	}

	public void setRegistered_time(java.util.Date registered_time) {
		this.registered_time = registered_time;
	}

	public Integer getCheck_required() {
		return check_required;
	}

	public void setCheck_required(Integer check_required) {
		this.check_required = check_required;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getContact_mobile() {
		return contact_mobile;
	}

	public void setContact_mobile(String contact_mobile) {
		this.contact_mobile = contact_mobile;
	}

	public java.util.Date getLast_check_time() {
		return last_check_time;
	}

	public void setLast_check_time(java.util.Date last_check_time) {
		this.last_check_time = last_check_time;
	}

	public Long getUser_id() {
		return user_id;
	}

	public void setUser_id(Long user_id) {
		this.user_id = user_id;
	}

	public Long getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(Long enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public Integer getCheck_limit() {
		return check_limit;
	}

	public void setCheck_limit(Integer check_limit) {
		this.check_limit = check_limit;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getAssets_num() {
		return assets_num;
	}

	public void setAssets_num(String assets_num) {
		this.assets_num = assets_num;
	}

	public String getExpiration() {
		return expiration;
	}

	public void setExpiration(String expiration) {
		this.expiration = expiration;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getCheck_proportion() {
		return check_proportion;
	}

	public void setCheck_proportion(String check_proportion) {
		this.check_proportion = check_proportion;
	}

	public java.util.Date getOut_depot_time() {
		return out_depot_time;
	}

	public void setOut_depot_time(java.util.Date out_depot_time) {
		this.out_depot_time = out_depot_time;
	}

	public Long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(Long group_id) {
		this.group_id = group_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRfid() {
		return rfid;
	}

	public void setRfid(String rfid) {
		this.rfid = rfid;
	}

	public String getSim_num() {
		return sim_num;
	}

	public void setSim_num(String sim_num) {
		this.sim_num = sim_num;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel_num() {
		return model_num;
	}

	public void setModel_num(String model_num) {
		this.model_num = model_num;
	}

	public java.util.Date getIn_depot_time() {
		return in_depot_time;
	}

	public void setIn_depot_time(java.util.Date in_depot_time) {
		this.in_depot_time = in_depot_time;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public Integer getCurrent_temperature() {
		return current_temperature;
	}

	public void setCurrent_temperature(Integer current_temperature) {
		this.current_temperature = current_temperature;
	}

	public String getCurrent_temperature_desc() {
		return current_temperature_desc;
	}

	public void setCurrent_temperature_desc(String current_temperature_desc) {
		this.current_temperature_desc = current_temperature_desc;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getCheck_frequency() {
		return check_frequency;
	}

	public void setCheck_frequency(String check_frequency) {
		this.check_frequency = check_frequency;
	}

	public Integer getCheck_num() {
		return check_num;
	}

	public void setCheck_num(Integer check_num) {
		this.check_num = check_num;
	}

	public Long getLocation_id() {
		return location_id;
	}

	public void setLocation_id(Long location_id) {
		this.location_id = location_id;
	}

	public Long getStatus_id() {
		return status_id;
	}

	public void setStatus_id(Long status_id) {
		this.status_id = status_id;
	}

	public Long getAlerm_rule_id() {
		return alerm_rule_id;
	}

	public void setAlerm_rule_id(Long alerm_rule_id) {
		this.alerm_rule_id = alerm_rule_id;
	}

	public Long getAddress_id() {
		return address_id;
	}

	public void setAddress_id(Long address_id) {
		this.address_id = address_id;
	}
	/** To-one relationship, resolved on first access. */
	public Location getLocation() {
		// The key is read once, so the comparison and the load below use the same value even if
		// location_id changes meanwhile.
		Long __key = this.location_id;
		// Reload when nothing is cached or the key changed: with resolved key 5 and location_id
		// now 7, location 7 is loaded. A null location_id never counts as resolved, so each call
		// with it goes back to the DAO.
		if (location__resolvedKey == null || !location__resolvedKey.equals(__key)) {
			// A cached value is returned without a session, but every reload needs one.
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			// The target DAO is taken from the session on each reload rather than kept, so
			// attaching another session switches where data comes from.
			LocationDao targetDao = daoSession.getLocationDao();
			// The load runs outside the lock; only the two cache fields are written under it, so
			// the object and its key always change together.
			Location locationNew = targetDao.load(__key);
			synchronized (this) {
				location = locationNew;
				location__resolvedKey = __key;
			}
		}
		return location;
	}

	public void setLocation(Location location) {
		synchronized (this) {
			this.location = location;
			// Storing an object also sets location_id to its id, or null for a null object, and
			// marks that id resolved, so getLocation returns this object without a query.
			location_id = location == null ? null : location.getId();
			location__resolvedKey = location_id;
		}
	}

	/** To-one relationship, resolved on first access. */
	public Status getStatus() {
		// Same lazy load as getLocation, keyed by status_id and using the StatusDao.
		Long __key = this.status_id;
		if (status__resolvedKey == null || !status__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			StatusDao targetDao = daoSession.getStatusDao();
			Status statusNew = targetDao.load(__key);
			synchronized (this) {
				status = statusNew;
				status__resolvedKey = __key;
			}
		}
		return status;
	}

	public void setStatus(Status status) {
		synchronized (this) {
			this.status = status;
			// As in setLocation, status_id follows the object's id and counts as resolved.
			status_id = status == null ? null : status.getId();
			status__resolvedKey = status_id;
		}
	}

	/** To-one relationship, resolved on first access. */
	public AlermRule getAlerm_rule() {
		// Same lazy load as getLocation, keyed by alerm_rule_id and using the AlermRuleDao.
		Long __key = this.alerm_rule_id;
		if (alerm_rule__resolvedKey == null || !alerm_rule__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			AlermRuleDao targetDao = daoSession.getAlermRuleDao();
			AlermRule alerm_ruleNew = targetDao.load(__key);
			synchronized (this) {
				alerm_rule = alerm_ruleNew;
				alerm_rule__resolvedKey = __key;
			}
		}
		return alerm_rule;
	}

	public void setAlerm_rule(AlermRule alerm_rule) {
		synchronized (this) {
			this.alerm_rule = alerm_rule;
			// As in setLocation, alerm_rule_id follows the object's id and counts as resolved.
			alerm_rule_id = alerm_rule == null ? null : alerm_rule.getId();
			alerm_rule__resolvedKey = alerm_rule_id;
		}
	}

	/** To-one relationship, resolved on first access. */
	public Address getAddress() {
		// Same lazy load as getLocation, keyed by address_id and using the AddressDao.
		Long __key = this.address_id;
		if (address__resolvedKey == null || !address__resolvedKey.equals(__key)) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			AddressDao targetDao = daoSession.getAddressDao();
			Address addressNew = targetDao.load(__key);
			synchronized (this) {
				address = addressNew;
				address__resolvedKey = __key;
			}
		}
		return address;
	}

	public void setAddress(Address address) {
		synchronized (this) {
			this.address = address;
			// As in setLocation, address_id follows the object's id and counts as resolved.
			address_id = address == null ? null : address.getId();
			address__resolvedKey = address_id;
		}
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<Malfunction> getMalfunctions() {
		// Null means not yet loaded or reset; an empty list from the query is non-null, so it is
		// kept and not queried again.
		if (malfunctions == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			MalfunctionDao targetDao = daoSession.getMalfunctionDao();
			// Selects malfunctions by this device's id.
			List<Malfunction> malfunctionsNew = targetDao._queryDevice_Malfunctions(id);
			synchronized (this) {
				// Checked again under the lock, so a list stored by a concurrent call wins and
				// this query result is dropped.
				if (malfunctions == null) {
					malfunctions = malfunctionsNew;
				}
			}
		}
		return malfunctions;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetMalfunctions() {
		// Only clears the cache; the next getMalfunctions runs the query again.
		malfunctions = null;
	}

	/**
	 * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context.
	 */
	public void delete() {
		// myDao is set only through __setDaoSession, so an entity built by a constructor and never
		// attached fails here.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		// Writes this object's current column values to the row with its id.
		myDao.update(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
	 */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		// Reloads this object's column values from its row, replacing unsaved changes.
		myDao.refresh(this);
	}

	/**
	 * Rebuilds the four foreign-key ids from the related objects currently held: each setter
	 * copies the object's id into its key field and marks it resolved, so objects filled in
	 * directly end up with matching ids. A related object that is null clears its id.
	 * setManufacturer writes back the value already held.
	 */
	public void parse() {
		setManufacturer(manufacturer);
		setLocation(location);
		setStatus(status);
		setAlerm_rule(alerm_rule);
		setAddress(address);
	}

	/**
	 * Touches every relation so all five are loaded and cached. Malfunctions come first, so a
	 * detached device with no cached list throws DaoException before the others. Afterwards the
	 * to-one getters return cached values without a session as long as their ids stay the same and
	 * are non-null.
	 */
	public void load() {
		getMalfunctions();
		getLocation();
		getStatus();
		getAlerm_rule();
		getAddress();
	}


	public int getCheck_plan_day() {
		return check_plan_day;
	}

	public void setCheck_plan_day(int check_plan_day) {
		this.check_plan_day = check_plan_day;
	}
	
	public String getShared_key() {
		return shared_key;
	}
	
	public void setShared_key(String shared_key) {
		this.shared_key = shared_key;
	}

	
	public int getPosition() {
		return position;
	}

	
	public void setPosition(int position) {
		this.position = position;
	}

	
	public boolean isCheck() {
		return isCheck;
	}

	
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	
	public String getDayId() {
		return dayId;
	}

	
	public void setDayId(String dayId) {
		this.dayId = dayId;
	}

	/**
	 * Returns a string resource id, not text. The match is exact and case-sensitive: "Y", "Q", "M"
	 * and "W" pick the yearly, quarterly, monthly and weekly label, while null, "q" or any other
	 * value falls back to tag_check_times. Example: check_frequency "Q" gives
	 * R.string.tag_check_times_quarter.
	 */
	public int getCheckFrequencyString() {
		int desID = R.string.tag_check_times;
		if (CHECK_FREQUENCY_YEAR.equals(check_frequency)) {
			desID = R.string.tag_check_times_year;
		} else if (CHECK_FREQUENCY_QUARTER.equals(check_frequency)) {
			desID = R.string.tag_check_times_quarter;
		} else if (CHECK_FREQUENCY_MONTH.equals(check_frequency)) {
			desID = R.string.tag_check_times_month;
		} else if (CHECK_FREQUENCY_WEEK.equals(check_frequency)) {
			desID = R.string.tag_check_times_week;
		}
		return desID;
	}
}
