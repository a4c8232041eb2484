/*
 * Maps CheckRecord objects to the CHECK_RECORD table through greenDAO's AbstractDao: fifteen
 * columns holding check time, asset number, automatic and manual addresses, position, shop,
 * contact, user and device data. The static methods create and drop the table, bindValues fills an
 * insert or update statement from an object, and the readEntity pair builds or refreshes an object
 * from a cursor row. All these places follow one column order, so a change to the Properties list
 * needs matching changes in the CREATE text, the bind positions and the cursor offsets. Attached
 * objects are given this DAO's session, and inserted objects take the SQLite row id as their key.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.CheckRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHECK_RECORD".
*/
public class CheckRecordDao extends AbstractDao<CheckRecord, Long> {

    public static final String TABLENAME = "CHECK_RECORD";

    /**
     * Properties of entity CheckRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Check_time sits at ordinal 1 here, second in the row, unlike the cache table where it
         * comes twelfth; offsets must be taken from this class's own list.
         */
        public final static Property Check_time = new Property(1, java.util.Date.class, "check_time", false, "CHECK_TIME");
        public final static Property Assets_num = new Property(2, String.class, "assets_num", false, "ASSETS_NUM");
        public final static Property Auto_address = new Property(3, String.class, "auto_address", false, "AUTO_ADDRESS");
        public final static Property Manual_address = new Property(4, String.class, "manual_address", false, "MANUAL_ADDRESS");
        public final static Property Longitude = new Property(5, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "LATITUDE");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Shop = new Property(8, String.class, "shop", false, "SHOP");
        public final static Property Username = new Property(9, String.class, "username", false, "USERNAME");
        public final static Property Mobile = new Property(10, String.class, "mobile", false, "MOBILE");
        public final static Property Dealer = new Property(11, String.class, "dealer", false, "DEALER");
        public final static Property Dealer_contact = new Property(12, String.class, "dealer_contact", false, "DEALER_CONTACT");
        public final static Property User_id = new Property(13, Long.class, "user_id", false, "USER_ID");
        public final static Property Device_id = new Property(14, Long.class, "device_id", false, "DEVICE_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then hands null to
     * each entity.
     */
    private DaoSession daoSession;

    public CheckRecordDao(DaoConfig config) {
        super(config);
    }
    
    public CheckRecordDao(DaoConfig config, DaoSession daoSession) {
        // This constructor records the session so attachEntity can pass it on.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Setting ifNotExists to true produces CREATE TABLE IF NOT EXISTS, so repeated calls on
        // one database are harmless.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Plain INTEGER PRIMARY KEY without AUTOINCREMENT: SQLite may reuse the largest id once
        // that row is deleted, and an insert that binds an id keeps it.
        db.execSQL("CREATE TABLE " + constraint + "'CHECK_RECORD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CHECK_TIME' INTEGER," + // 1: check_time
                "'ASSETS_NUM' TEXT," + // 2: assets_num
                "'AUTO_ADDRESS' TEXT," + // 3: auto_address
                "'MANUAL_ADDRESS' TEXT," + // 4: manual_address
                "'LONGITUDE' REAL," + // 5: longitude
                "'LATITUDE' REAL," + // 6: latitude
                "'REMARK' TEXT," + // 7: remark
                "'SHOP' TEXT," + // 8: shop
                "'USERNAME' TEXT," + // 9: username
                "'MOBILE' TEXT," + // 10: mobile
                "'DEALER' TEXT," + // 11: dealer
                "'DEALER_CONTACT' TEXT," + // 12: dealer_contact
                "'USER_ID' INTEGER," + // 13: user_id
                "'DEVICE_ID' INTEGER);"); // 14: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // IF EXISTS is added only when ifExists is true; otherwise dropping a missing table
        // throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHECK_RECORD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CheckRecord entity) {
        // Parameters from a previous call would otherwise stay bound on the reused statement;
        // after clearing, every null field below is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves position 1 unbound, so SQLite assigns a new row id on insert.
            stmt.bindLong(1, id);
        }
 
        java.util.Date check_time = entity.getCheck_time();
        if (check_time != null) {
            // The Date is stored as getTime() milliseconds in the INTEGER column and turned back
            // with new Date(long) when read.
            stmt.bindLong(2, check_time.getTime());
        }
 
        String assets_num = entity.getAssets_num();
        if (assets_num != null) {
            // assets_num, ordinal 2, binds at position 3; every later field follows the same
            // ordinal-plus-one rule.
            stmt.bindString(3, assets_num);
        }
 
        String auto_address = entity.getAuto_address();
        if (auto_address != null) {
            stmt.bindString(4, auto_address);
        }
 
        String manual_address = entity.getManual_address();
        if (manual_address != null) {
            stmt.bindString(5, manual_address);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Position is kept as boxed Doubles so an unknown location stays NULL rather than 0.0,
            // 0.0.
            stmt.bindDouble(6, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        String shop = entity.getShop();
        if (shop != null) {
            stmt.bindString(9, shop);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(10, username);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(11, mobile);
        }
 
        String dealer = entity.getDealer();
        if (dealer != null) {
            stmt.bindString(12, dealer);
        }
 
        String dealer_contact = entity.getDealer_contact();
        if (dealer_contact != null) {
            stmt.bindString(13, dealer_contact);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(14, user_id);
        }
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            // device_id, ordinal 14, is the last column and binds at position 15.
            stmt.bindLong(15, device_id);
        }
    }

    @Override
    protected void attachEntity(CheckRecord entity) {
        // The base attach runs first, then the stored session is passed to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the _id column, at offset + 0, is read; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CheckRecord readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so field n is read from offset +
        // n: with offset 0, device_id comes from column 14. Each NULL column becomes a null field,
        // never a default 0.
        CheckRecord entity = new CheckRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // check_time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // assets_num
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // auto_address
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // manual_address
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // longitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // shop
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // username
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mobile
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // dealer
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // dealer_contact
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // user_id
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // device_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CheckRecord entity, int offset) {
        // Refreshes the given object in place from the same columns, overwriting every field,
        // including setting fields to null where the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // A NULL CHECK_TIME leaves check_time null instead of a Date at epoch zero.
        entity.setCheck_time(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setAssets_num(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuto_address(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setManual_address(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLongitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShop(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUsername(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMobile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDealer(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDealer_contact(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setDevice_id(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CheckRecord entity, long rowId) {
        // Stores the SQLite-assigned row id in the object so it carries the key of the row just
        // written.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CheckRecord entity) {
        // Returns null both for a null entity and for one not yet given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
