/*
 * Keeps a local SQLite store through one greenDAO session: users with their permissions, devices
 * with their malfunction, location, status, alarm rule and address rows, user-to-device links in
 * DEVICE_SHIP, check records, and cached check records with pictures. Device writes first delete
 * the device's dependent rows by device id and then insert fresh ones. Per-user reads go through
 * the link table, either as two query-builder queries or as one raw join. Many nested writes sit
 * in try blocks that swallow exceptions, so one failing part does not stop the rest.
 */
package com.velrotro.haierfreezer.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.velrotro.haierfreezer.db.dao.AddressDao;
import com.velrotro.haierfreezer.db.dao.AlermRuleDao;
import com.velrotro.haierfreezer.db.dao.CheckPictureCacheDao;
import com.velrotro.haierfreezer.db.dao.CheckRecordCacheDao;
import com.velrotro.haierfreezer.db.dao.DaoMaster;
import com.velrotro.haierfreezer.db.dao.DaoSession;
import com.velrotro.haierfreezer.db.dao.DeviceDao;
import com.velrotro.haierfreezer.db.dao.DeviceShipDao;
import com.velrotro.haierfreezer.db.dao.LocationDao;
import com.velrotro.haierfreezer.db.dao.MalfunctionDao;
import com.velrotro.haierfreezer.db.dao.StatusDao;
import com.velrotro.haierfreezer.db.pojo.CheckPicture;
import com.velrotro.haierfreezer.db.pojo.CheckPictureCache;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.DeviceShip;
import com.velrotro.haierfreezer.db.pojo.Malfunction;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbHelper {
	/**
	 * File name handed to the open helper; a different name opens a separate, empty database.
	 */
	private static final String DB_NAME = "DataBase.db";

	/**
	 * The one session used by every method; it is created once in the constructor and never
	 * replaced.
	 */
	private DaoSession daoSession;

	/**
	 * The database is opened, and created on first use, on the calling thread when the helper is
	 * built.
	 */
	public DbHelper(Context context) {
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
				DB_NAME, null);
		DaoMaster daoMaster = new DaoMaster(helper.getWritableDatabase());
		daoSession = daoMaster.newSession();
	}

	/**
	 * Any exception from storing the enterprise is ignored, so the user row is still written after
	 * a failed enterprise write.
	 */
	public void putUser(User user) {
		try {
			daoSession.insertOrReplace(user.getEnterprise());
		} catch (Exception e) {
		}
		daoSession.insertOrReplace(user);
	}

	/**
	 * deleteAll clears the permissions of every user, not just this one, so afterwards the table
	 * holds only the current user's list.
	 */
	public void setCurrentUser(User user) {
		putUser(user);
		daoSession.deleteAll(Permission.class);
		for (Permission permission : user.getPermissionList()) {
			// Each permission is stamped with the user's key before insert so the stored rows
			// point back to this user.
			permission.setUser_id(user.getId());
			daoSession.insert(permission);
		}
	}

	/**
	 * A key with no row gives null.
	 */
	public User getUser(long id) {
		return daoSession.getUserDao().load(id);
	}

	/**
	 * LIKE with a code holding no % or _ matches the whole column, ignoring ASCII case; % or _ in
	 * the code act as wildcards. unique() throws when several devices match, which the catch turns
	 * into null, so null means no match, several matches, or a query error.
	 */
	public Device searchDevice(String deviceCode) {
		Device device = null;
		try {
			device = daoSession.getDeviceDao().queryBuilder().whereOr(DeviceDao.Properties.Assets_num.like(deviceCode), 
					DeviceDao.Properties.Rfid.like(deviceCode), 
					DeviceDao.Properties.Sn.like(deviceCode)).unique();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device;
	}

	/**
	 * Reads the user's link rows and returns their device ids; the result is an empty list, never
	 * null, when the user has none.
	 */
	public List<Long> getDeviceIds(Long userId) {
		List<Long> deviceIds = new ArrayList<Long>();
		List<DeviceShip> deviceShips = daoSession.getDeviceShipDao().queryBuilder()
				.where(DeviceShipDao.Properties.User_id.eq(userId))
				.list();
		if (deviceShips != null && deviceShips.size() > 0) {
			for (DeviceShip deviceShip : deviceShips) {
				deviceIds.add(deviceShip.getDevice_id());
			}
		} else {
			return deviceIds;
		}
		return deviceIds;
	}

	/**
	 * Returns null when the user has no links, but an empty list when links exist and none of the
	 * linked device rows do; callers must handle both. Each found device has load() called before
	 * it is returned.
	 */
	public List<Device> getDevices(Long userId) {
		List<Long> deviceIds = getDeviceIds(userId);
		List<Device> devices = null;
		if (deviceIds.size() > 0) {
			devices = daoSession.getDeviceDao().queryBuilder().where(DeviceDao.Properties.Id.in(deviceIds)).list();
			if (devices != null && devices.size() > 0) {
				for (Device device : devices) {
					device.load();
				}
			} else {
				return devices;
			}
		}
		return devices;
	}

	/**
	 * Produces the same device set as getDevices in one join, building each Device column by
	 * column. It returns null instead of an empty list, and userId must not be null because it is
	 * turned into the query argument.
	 */
	public List<Device> getDevices2(Long userId) {
		List<Device> devices = new ArrayList<Device>();
		StringBuilder sb = new StringBuilder();
		// The join returns columns from both tables. The aliases pin device_id and device_user_id
		// to the device row's _id and USER_ID, so they belong to the device, not to the link row.
		sb.append("select *,d._id device_id,d." + DeviceDao.Properties.User_id.columnName + " device_user_id from ");
		sb.append("DEVICE d,");
		sb.append("DEVICE_SHIP ds ");
		sb.append("where ");
		sb.append("d." + DeviceDao.Properties.Id.columnName);
		sb.append("=");
		sb.append("ds." + DeviceShipDao.Properties.Device_id.columnName);
		sb.append(" and ");
		sb.append("ds." + DeviceShipDao.Properties.User_id.columnName);
		sb.append("=?;");
		// The full SQL text is logged at error level on every call.
		Log.e("dbHelper", sb.toString());
		Cursor cur = daoSession.getDatabase().rawQuery(sb.toString(),
				new String[] { userId.toString() });
		Device device;
		Long id, user_id, enterprise_id, group_id, location_id, status_id, alerm_rule_id, address_id;
		int check_required, order, current_temperature, check_num, check_limit;
		String shop, province_code, dealer_contact, dealer, contact, district_code, contact_mobile,
				expiration, imei, check_proportion, category, rfid, sim_num, manufacturer, 
				city_code, current_temperature_desc, imsi, check_frequency, assets_num, sn, model_num;
		long regis_time, inDepotTime, outDepotTime, lastCheckTime;
		Date registered_time, out_depot_time, last_check_time, in_depot_time;
		// Long and int fields read here are never null: a NULL column comes back as 0 from getLong
		// or getInt. For example, a device with no location gets location_id 0, not null.
		while (cur.moveToNext()) {
			id = cur.getLong(cur.getColumnIndex("device_id"));
			shop = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Shop.columnName));
			province_code = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Province_code.columnName));
			dealer_contact = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Dealer_contact.columnName));
			contact = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Contact.columnName));
			dealer = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Dealer.columnName));
			district_code = cur.getString(cur.getColumnIndex(DeviceDao.Properties.District_code.columnName));
			// A null time column gives a null Date, not 1970.
			regis_time = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Registered_time.columnName));
			registered_time = cur.isNull(cur.getColumnIndex(DeviceDao.Properties.Registered_time.columnName)) ? null : new Date(regis_time);
			check_required = cur.getInt(cur.getColumnIndex(DeviceDao.Properties.Check_required.columnName));
			order = cur.getInt(cur.getColumnIndex(DeviceDao.Properties.Order.columnName));
			contact_mobile = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Contact_mobile.columnName));
			lastCheckTime = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Last_check_time.columnName));
			last_check_time = cur.isNull(cur.getColumnIndex(DeviceDao.Properties.Last_check_time.columnName)) ? null : new Date(lastCheckTime);
			user_id = cur.getLong(cur.getColumnIndex("device_user_id"));
			enterprise_id = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Enterprise_id.columnName));
			check_limit = cur.getInt(cur.getColumnIndex(DeviceDao.Properties.Check_limit.columnName));
			sn = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Sn.columnName));
			assets_num = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Assets_num.columnName));
			expiration = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Expiration.columnName));
			imei = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Imei.columnName));
			check_proportion = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Check_proportion.columnName));
			outDepotTime = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Out_depot_time.columnName));
			out_depot_time = cur.isNull(cur.getColumnIndex(DeviceDao.Properties.Out_depot_time.columnName)) ? null : new Date(outDepotTime);
			group_id = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Group_id.columnName));
			category = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Category.columnName));
			rfid = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Rfid.columnName));
			sim_num = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Sim_num.columnName));
			manufacturer = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Manufacturer.columnName));
			model_num = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Model_num.columnName));
			inDepotTime = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.In_depot_time.columnName));
			in_depot_time = cur.isNull(cur.getColumnIndex(DeviceDao.Properties.In_depot_time.columnName)) ? null : new Date(inDepotTime);
			city_code = cur.getString(cur.getColumnIndex(DeviceDao.Properties.City_code.columnName));
			current_temperature = cur.getInt(cur.getColumnIndex(DeviceDao.Properties.Current_temperature.columnName));
			current_temperature_desc = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Current_temperature_desc.columnName));
			imsi = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Imsi.columnName));
			check_frequency = cur.getString(cur.getColumnIndex(DeviceDao.Properties.Check_frequency.columnName));
			check_num = cur.getInt(cur.getColumnIndex(DeviceDao.Properties.Check_num.columnName));
			location_id = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Location_id.columnName));
			status_id = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Status_id.columnName));
			alerm_rule_id = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Alerm_rule_id.columnName));
			address_id = cur.getLong(cur.getColumnIndex(DeviceDao.Properties.Address_id.columnName));
			// Arguments must follow the Device constructor's parameter order exactly; swapping two
			// of the same type, such as two String or Long fields, still compiles but stores
			// values in the wrong fields.
			device = new Device(id, shop, province_code, dealer_contact,
					contact, dealer, district_code, registered_time,
					check_required, order, contact_mobile, last_check_time,
					user_id, enterprise_id, check_limit, sn, assets_num,
					expiration, imei, check_proportion, out_depot_time,
					group_id, category, rfid, sim_num, manufacturer,
					model_num, in_depot_time, city_code, current_temperature,
					current_temperature_desc, imsi, check_frequency, 
					check_num, location_id, status_id, alerm_rule_id, address_id);
			// The device was built by hand rather than loaded by a DAO, so it is attached to the
			// session here before load() is called on it.
			device.__setDaoSession(daoSession);
			device.load();
			devices.add(device);
			Log.v("-------------", "--------id::"+id+"     asset_num:"+assets_num);
		}
		// The cursor is closed only after every row has been read.
		cur.close();
		// An empty result becomes null, matching the no-link case of getDevices.
		if (devices.size() <= 0) {
			devices = null;
		}
		return devices;
	}

	/**
	 * Deletes the device row and its rows in five tables keyed by device id. DEVICE_SHIP links are
	 * left in place, and objects already held in the session are not detached.
	 */
	public void removeDeviceById(Long id) {
		daoSession.getDeviceDao().queryBuilder()
				.where(DeviceDao.Properties.Id.eq(id)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		daoSession.getMalfunctionDao().queryBuilder()
				.where(MalfunctionDao.Properties.Device_id.eq(id)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		daoSession.getLocationDao().queryBuilder()
				.where(LocationDao.Properties.Device_id.eq(id)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		daoSession.getStatusDao().queryBuilder()
				.where(StatusDao.Properties.Device_id.eq(id)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		daoSession.getAlermRuleDao().queryBuilder()
				.where(AlermRuleDao.Properties.Device_id.eq(id)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
		daoSession.getAddressDao().queryBuilder()
				.where(AddressDao.Properties.Device_id.eq(id)).buildDelete()
				.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Replaces a device wholesale: old dependent rows are removed, then the device and each part
	 * are written. Unlike malfunctions, location, status, alarm rule and address are stored with
	 * whatever device id they already carry, so a later removeDeviceById finds them only if that
	 * id matches.
	 */
	public void putDevice(Device device) {
		removeDeviceById(device.getId());
		daoSession.insertOrReplace(device);
		try {
			// Each malfunction gets the device key so that the Device_id-based deletes can find it
			// later.
			for (Malfunction malfunction : device.getMalfunctions()) {
				malfunction.setDevice_id(device.getId());
				daoSession.insertOrReplace(malfunction);
			}
		} catch (Exception e) {
			// A failing part, such as a null malfunction list, is printed and skipped, and the
			// following parts are still written.
			e.printStackTrace();
		}
		try {
			daoSession.insertOrReplace(device.getLocation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			daoSession.insertOrReplace(device.getStatus());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			daoSession.insertOrReplace(device.getAlerm_rule());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			daoSession.insertOrReplace(device.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the device, then makes sure this user has exactly one link to it.
	 */
	public void putDevice(Device device, Long userId) {
		putDevice(device);
		// The user's old link to the device goes first (removeDeviceById leaves it), so the device
		// is linked once and joins return it once.
		daoSession.getDeviceShipDao().queryBuilder()
				.where(DeviceShipDao.Properties.User_id.eq(userId), DeviceShipDao.Properties.Device_id.eq(device.getId()))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		// A null key lets the database assign the link row's id.
		daoSession.insert(new DeviceShip(null, userId, device.getId()));
	}

	/**
	 * Fully resyncs a user's devices: every device the user is linked to is deleted with its
	 * dependent rows. Links are deleted by Device_id, so other users linked to those devices lose
	 * their links too. The incoming list is then inserted.
	 */
	public void putDevices(List<Device> devices, Long userId,
			OnDatabaseListener onDatabaseListener) {
		List<Long> deviceIds = getDeviceIds(userId);
		if (deviceIds.size() > 0) {
			daoSession.getDeviceDao().queryBuilder()
					.where(DeviceDao.Properties.Id.in(deviceIds)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			daoSession.getDeviceShipDao().queryBuilder()
					.where(DeviceShipDao.Properties.Device_id.in(deviceIds))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			daoSession.getMalfunctionDao().queryBuilder()
					.where(MalfunctionDao.Properties.Device_id.in(deviceIds))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			daoSession.getLocationDao().queryBuilder()
					.where(LocationDao.Properties.Device_id.in(deviceIds))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			daoSession.getStatusDao().queryBuilder()
					.where(StatusDao.Properties.Device_id.in(deviceIds))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			daoSession.getAlermRuleDao().queryBuilder()
					.where(AlermRuleDao.Properties.Device_id.in(deviceIds))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			daoSession.getAddressDao().queryBuilder()
					.where(AddressDao.Properties.Device_id.in(deviceIds))
					.buildDelete().executeDeleteWithoutDetachingEntities();
		}
		// The listener's onInsert gets the zero-based index and the list size before each device,
		// e.g. 0 of 3, 1 of 3, 2 of 3. onDelete and onQuery are not called here.
		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			if (onDatabaseListener != null) {
				onDatabaseListener.onInsert(i, devices.size());
			}
			daoSession.insertOrReplace(device);
			// The user's old links to these ids were removed above, so each device gets one new
			// link, unless it appears twice in the list, which gives two links.
			daoSession.insert(new DeviceShip(null, userId, device.getId()));
			// Failures of the dependent writes are dropped silently here, without the stack trace
			// that putDevice prints.
			try {
				for (Malfunction malfunction : device.getMalfunctions()) {
					malfunction.setDevice_id(device.getId());
					daoSession.insertOrReplace(malfunction);
				}
			} catch (Exception e) {
			}
			try {
				daoSession.insertOrReplace(device.getLocation());
			} catch (Exception e) {
			}
			try {
				daoSession.insertOrReplace(device.getStatus());
			} catch (Exception e) {
			}
			try {
				daoSession.insertOrReplace(device.getAlerm_rule());
			} catch (Exception e) {
			}
			try {
				daoSession.insertOrReplace(device.getAddress());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A key with no row gives null.
	 */
	public CheckRecord getCheckRecordById(Long id) {
		return daoSession.getCheckRecordDao().load(id);
	}

	/**
	 * User and device are stored before the record so the rows it refers to exist. Each step's
	 * failure is ignored, and later steps still run. putDevice also rewrites the device's
	 * dependent rows.
	 */
	public void putCheckRecord(CheckRecord cr) {
		try {
			putUser(cr.getUser());
		} catch (Exception e) {
		}
		try {
			putDevice(cr.getDevice());
		} catch (Exception e) {
		}
		try {
			daoSession.insertOrReplace(cr);
		} catch (Exception e) {
		}
		try {
			if (cr.getCheckPictureList() != null) {
				for (CheckPicture cp : cr.getCheckPictureList()) {
					// Pictures are tied to the record's key before being stored so they can be
					// found by record id.
					cp.setCheck_record_id(cr.getId());
					daoSession.insertOrReplace(cp);
				}
			}
		} catch (Exception e) {
		}
	}

	public CheckRecordCache getCheckRecordCacheById(Long id) {
		return daoSession.getCheckRecordCacheDao().load(id);
	}

	/**
	 * Runs a COUNT query for the user without loading any cache entities.
	 */
	public long countCheckRecordCaches(Long userId) {
		return daoSession.getCheckRecordCacheDao().queryBuilder()
				.where(CheckRecordCacheDao.Properties.User_id.eq(userId))
				.count();
	}

	public List<CheckRecordCache> getCheckRecordCaches(Long userId) {
		return daoSession.getCheckRecordCacheDao().queryBuilder()
				.where(CheckRecordCacheDao.Properties.User_id.eq(userId))
				.list();
	}

	/**
	 * Uses a plain insert, which sets crc's key, so the pictures can take it as their
	 * check_record_id. A record whose key already exists throws here, outside the try block.
	 */
	public void addCheckRecordCache(CheckRecordCache crc) {
		daoSession.insert(crc);
		try {
			// If the picture list is null or the batch insert fails, the exception is swallowed
			// and the record stays stored without pictures.
			for (CheckPictureCache cpc : crc.getPictures()) {
				cpc.setCheck_record_id(crc.getId());
			}
			// All pictures are written in a single transaction.
			daoSession.getCheckPictureCacheDao()
					.insertInTx(crc.getPictures());
		} catch (Exception e) {
		}
	}

	/**
	 * Pictures are removed by their check_record_id, then the record by key; an id with no rows
	 * deletes nothing.
	 */
	public void removeCheckRecordCache(Long id) {
		daoSession.getCheckPictureCacheDao()
				.queryBuilder()
				.where(CheckPictureCacheDao.Properties.Check_record_id.eq(id))
				.buildDelete().executeDeleteWithoutDetachingEntities();
		daoSession.getCheckRecordCacheDao().deleteByKey(id);
	}

	/**
	 * Updates the existing row matched by the entity's key, so the picture must already be stored.
	 */
	public void updateCheckPictureCache(CheckPictureCache cpc) {
		daoSession.getCheckPictureCacheDao().update(cpc);
	}

	/**
	 * Progress callbacks taking an index and a total; in this class only onInsert is called, from
	 * putDevices.
	 */
	public interface OnDatabaseListener {
		public void onInsert(long index, long total);

		public void onDelete(long index, long total);

		public void onQuery(long index, long total);
	}
}
