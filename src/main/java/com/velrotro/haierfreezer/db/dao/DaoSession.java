/*
 * Groups one DAO per table for a single session and gives each a private copy of the master's
 * config, so entity caches are never shared between sessions. For every table the constructor
 * follows three steps: clone the config and set up its identity scope with the requested type,
 * build the DAO with that clone and this session, then register the DAO under its entity class so
 * the base session's generic insert, load and query methods can find it by type. clear empties the
 * cache of every DAO, and the getters return the instances built in the constructor.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velrotro.haierfreezer.db.pojo.Address;
import com.velrotro.haierfreezer.db.pojo.AlermRule;
import com.velrotro.haierfreezer.db.pojo.CheckPicture;
import com.velrotro.haierfreezer.db.pojo.CheckPictureCache;
import com.velrotro.haierfreezer.db.pojo.CheckRecord;
import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;
import com.velrotro.haierfreezer.db.pojo.Device;
import com.velrotro.haierfreezer.db.pojo.DeviceShip;
import com.velrotro.haierfreezer.db.pojo.Enterprise;
import com.velrotro.haierfreezer.db.pojo.Location;
import com.velrotro.haierfreezer.db.pojo.Malfunction;
import com.velrotro.haierfreezer.db.pojo.Notification;
import com.velrotro.haierfreezer.db.pojo.Permission;
import com.velrotro.haierfreezer.db.pojo.Status;
import com.velrotro.haierfreezer.db.pojo.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned config per DAO; each holds the identity scope that caches that DAO's loaded
     * entities.
     */
    private final DaoConfig enterpriseDaoConfig;
    private final DaoConfig permissionDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig malfunctionDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig statusDaoConfig;
    private final DaoConfig alermRuleDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig deviceShipDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig checkPictureDaoConfig;
    private final DaoConfig checkRecordDaoConfig;
    private final DaoConfig checkPictureCacheDaoConfig;
    private final DaoConfig checkRecordCacheDaoConfig;

    /**
     * Built once in the constructor and kept for the life of the session.
     */
    private final EnterpriseDao enterpriseDao;
    private final PermissionDao permissionDao;
    private final UserDao userDao;
    private final MalfunctionDao malfunctionDao;
    private final LocationDao locationDao;
    private final StatusDao statusDao;
    private final AlermRuleDao alermRuleDao;
    private final AddressDao addressDao;
    private final DeviceDao deviceDao;
    private final DeviceShipDao deviceShipDao;
    private final NotificationDao notificationDao;
    private final CheckPictureDao checkPictureDao;
    private final CheckRecordDao checkRecordDao;
    private final CheckPictureCacheDao checkPictureCacheDao;
    private final CheckRecordCacheDao checkRecordCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db for its generic operations and transactions.
        super(db);

        // Cloning keeps this session's identity scope apart from the shared map entry and from
        // other sessions; a DAO class missing from the map makes get return null and this line
        // throw a NullPointerException.
        enterpriseDaoConfig = daoConfigMap.get(EnterpriseDao.class).clone();
        // The scope type decides whether and how this DAO caches entities by key within this
        // session.
        enterpriseDaoConfig.initIdentityScope(type);

        permissionDaoConfig = daoConfigMap.get(PermissionDao.class).clone();
        permissionDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        malfunctionDaoConfig = daoConfigMap.get(MalfunctionDao.class).clone();
        malfunctionDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        statusDaoConfig = daoConfigMap.get(StatusDao.class).clone();
        statusDaoConfig.initIdentityScope(type);

        alermRuleDaoConfig = daoConfigMap.get(AlermRuleDao.class).clone();
        alermRuleDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceShipDaoConfig = daoConfigMap.get(DeviceShipDao.class).clone();
        deviceShipDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        checkPictureDaoConfig = daoConfigMap.get(CheckPictureDao.class).clone();
        checkPictureDaoConfig.initIdentityScope(type);

        checkRecordDaoConfig = daoConfigMap.get(CheckRecordDao.class).clone();
        checkRecordDaoConfig.initIdentityScope(type);

        checkPictureCacheDaoConfig = daoConfigMap.get(CheckPictureCacheDao.class).clone();
        checkPictureCacheDaoConfig.initIdentityScope(type);

        checkRecordCacheDaoConfig = daoConfigMap.get(CheckRecordCacheDao.class).clone();
        checkRecordCacheDaoConfig.initIdentityScope(type);

        // Each DAO receives its own config clone and this session, which the two-argument
        // constructor passes to the base class.
        enterpriseDao = new EnterpriseDao(enterpriseDaoConfig, this);
        permissionDao = new PermissionDao(permissionDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        malfunctionDao = new MalfunctionDao(malfunctionDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        statusDao = new StatusDao(statusDaoConfig, this);
        alermRuleDao = new AlermRuleDao(alermRuleDaoConfig, this);
        addressDao = new AddressDao(addressDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        deviceShipDao = new DeviceShipDao(deviceShipDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        // The picture DAO built here answers the checkPictureList relation of CheckRecord through
        // its internal query.
        checkPictureDao = new CheckPictureDao(checkPictureDaoConfig, this);
        checkRecordDao = new CheckRecordDao(checkRecordDaoConfig, this);
        checkPictureCacheDao = new CheckPictureCacheDao(checkPictureCacheDaoConfig, this);
        checkRecordCacheDao = new CheckRecordCacheDao(checkRecordCacheDaoConfig, this);

        // Maps each entity class to its DAO; the base session's generic methods, such as insert of
        // an entity or load by class and key, dispatch through this map.
        registerDao(Enterprise.class, enterpriseDao);
        registerDao(Permission.class, permissionDao);
        registerDao(User.class, userDao);
        registerDao(Malfunction.class, malfunctionDao);
        registerDao(Location.class, locationDao);
        registerDao(Status.class, statusDao);
        registerDao(AlermRule.class, alermRuleDao);
        registerDao(Address.class, addressDao);
        registerDao(Device.class, deviceDao);
        registerDao(DeviceShip.class, deviceShipDao);
        registerDao(Notification.class, notificationDao);
        registerDao(CheckPicture.class, checkPictureDao);
        registerDao(CheckRecord.class, checkRecordDao);
        // Registers the cache picture DAO, whose query serves the pictures relation of
        // CheckRecordCache.
        registerDao(CheckPictureCache.class, checkPictureCacheDao);
        registerDao(CheckRecordCache.class, checkRecordCacheDao);
    }
    
    /**
     * Empties each DAO's cache, so later loads read rows from the database again; entity objects
     * already handed out keep their current field values.
     */
    public void clear() {
        enterpriseDaoConfig.getIdentityScope().clear();
        permissionDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        malfunctionDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        statusDaoConfig.getIdentityScope().clear();
        alermRuleDaoConfig.getIdentityScope().clear();
        addressDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        deviceShipDaoConfig.getIdentityScope().clear();
        notificationDaoConfig.getIdentityScope().clear();
        checkPictureDaoConfig.getIdentityScope().clear();
        checkRecordDaoConfig.getIdentityScope().clear();
        checkPictureCacheDaoConfig.getIdentityScope().clear();
        checkRecordCacheDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance on every call for the lifetime of this session.
     */
    public EnterpriseDao getEnterpriseDao() {
        return enterpriseDao;
    }

    public PermissionDao getPermissionDao() {
        return permissionDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public MalfunctionDao getMalfunctionDao() {
        return malfunctionDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public StatusDao getStatusDao() {
        return statusDao;
    }

    public AlermRuleDao getAlermRuleDao() {
        return alermRuleDao;
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceShipDao getDeviceShipDao() {
        return deviceShipDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    /**
     * The DAO that stores picture bytes as BLOBs and lists pictures per CheckRecord.
     */
    public CheckPictureDao getCheckPictureDao() {
        return checkPictureDao;
    }

    public CheckRecordDao getCheckRecordDao() {
        return checkRecordDao;
    }

    /**
     * Its _queryCheckRecordCache_Pictures method lists cached picture rows by check_record_id.
     */
    public CheckPictureCacheDao getCheckPictureCacheDao() {
        return checkPictureCacheDao;
    }

    /**
     * Shares this session's identity scopes with the other DAOs, so clear also affects entities
     * loaded through it.
     */
    public CheckRecordCacheDao getCheckRecordCacheDao() {
        return checkRecordCacheDao;
    }

}
