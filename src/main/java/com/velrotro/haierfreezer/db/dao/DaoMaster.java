/*
 * Defines the database schema at version 9 by creating or dropping the tables of 15 DAOs, opens
 * databases through SQLiteOpenHelper and creates sessions. The constructor registers each DAO
 * class so the base class can build that DAO's config into daoConfigMap, and newSession passes
 * this map to DaoSession. A new table needs its DAO added to createAllTables, dropAllTables and
 * the constructor, and SCHEMA_VERSION raised so SQLiteOpenHelper runs onUpgrade on databases
 * created earlier.
 */
package com.velrotro.haierfreezer.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 9): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; a stored database with a lower version triggers onUpgrade on the
     * next open.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call creates one table; with ifNotExists false an existing table makes the call
        // throw and stops the remaining creations.
        EnterpriseDao.createTable(db, ifNotExists);
        PermissionDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        MalfunctionDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        StatusDao.createTable(db, ifNotExists);
        AlermRuleDao.createTable(db, ifNotExists);
        AddressDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
        DeviceShipDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        CheckPictureDao.createTable(db, ifNotExists);
        CheckRecordDao.createTable(db, ifNotExists);
        CheckPictureCacheDao.createTable(db, ifNotExists);
        CheckRecordCacheDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a table that was never created is skipped instead of raising an
        // error.
        EnterpriseDao.dropTable(db, ifExists);
        PermissionDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        MalfunctionDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        StatusDao.dropTable(db, ifExists);
        AlermRuleDao.dropTable(db, ifExists);
        AddressDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
        DeviceShipDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        CheckPictureDao.dropTable(db, ifExists);
        CheckRecordDao.dropTable(db, ifExists);
        CheckPictureCacheDao.dropTable(db, ifExists);
        CheckRecordCacheDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because onUpgrade is not implemented here; subclasses choose the upgrade
     * strategy.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only on a newly created database, which
            // has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // All stored rows are lost; true keeps the drop from failing on tables that the older
            // schema did not have.
            dropAllTables(db, true);
            // Rebuilds every table at the current version after the drop.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Each registerDaoClass below adds a DaoConfig built from that DAO's Properties and table
        // name to daoConfigMap, which newSession later hands on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(EnterpriseDao.class);
        registerDaoClass(PermissionDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(MalfunctionDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(StatusDao.class);
        registerDaoClass(AlermRuleDao.class);
        registerDaoClass(AddressDao.class);
        registerDaoClass(DeviceDao.class);
        registerDaoClass(DeviceShipDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(CheckPictureDao.class);
        registerDaoClass(CheckRecordDao.class);
        registerDaoClass(CheckPictureCacheDao.class);
        registerDaoClass(CheckRecordCacheDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // The Session scope makes loading the same key twice within one session return the same
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the scope type, such as one without caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
