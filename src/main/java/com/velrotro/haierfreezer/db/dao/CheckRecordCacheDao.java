/*
 * Maps CheckRecordCache objects to the CHECK_RECORD_CACHE table through greenDAO's AbstractDao,
 * covering seventeen columns of asset, shop, user, location and time data. Static methods create
 * and drop the table, bindValues writes an object into an insert or update statement, and the two
 * readEntity methods rebuild or refresh an object from a cursor row. Column order is shared by the
 * Properties ordinals, the CREATE statement, the bind positions (ordinal + 1) and the cursor
 * offsets (offset + ordinal). Objects attached here receive the DAO's session in attachEntity, and
 * new rows get their generated id written back after the insert.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.CheckRecordCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHECK_RECORD_CACHE".
*/
public class CheckRecordCacheDao extends AbstractDao<CheckRecordCache, Long> {

    public static final String TABLENAME = "CHECK_RECORD_CACHE";

    /**
     * Properties of entity CheckRecordCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id is marked as primary key, and its column is _id; every other property's column
         * is its field name in upper case.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Assets_num = new Property(1, String.class, "assets_num", false, "ASSETS_NUM");
        public final static Property Model_num = new Property(2, String.class, "model_num", false, "MODEL_NUM");
        public final static Property Rfid = new Property(3, String.class, "rfid", false, "RFID");
        public final static Property Sn = new Property(4, String.class, "sn", false, "SN");
        public final static Property Shop = new Property(5, String.class, "shop", false, "SHOP");
        public final static Property Username = new Property(6, String.class, "username", false, "USERNAME");
        public final static Property Remark = new Property(7, String.class, "remark", false, "REMARK");
        public final static Property Longitude = new Property(8, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(9, Double.class, "latitude", false, "LATITUDE");
        public final static Property Manual_address = new Property(10, String.class, "manual_address", false, "MANUAL_ADDRESS");
        /**
         * Check_time is held as java.util.Date in the object but stored as an INTEGER column of
         * epoch milliseconds.
         */
        public final static Property Check_time = new Property(11, java.util.Date.class, "check_time", false, "CHECK_TIME");
        public final static Property Mobile = new Property(12, String.class, "mobile", false, "MOBILE");
        public final static Property Auto_address = new Property(13, String.class, "auto_address", false, "AUTO_ADDRESS");
        public final static Property Dealer = new Property(14, String.class, "dealer", false, "DEALER");
        public final static Property Dealer_contact = new Property(15, String.class, "dealer_contact", false, "DEALER_CONTACT");
        public final static Property User_id = new Property(16, Long.class, "user_id", false, "USER_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null on.
     */
    private DaoSession daoSession;

    public CheckRecordCacheDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Use this constructor when entities need the session; it keeps daoSession for attachEntity.
     */
    public CheckRecordCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Setting ifNotExists to true adds IF NOT EXISTS, so the call is harmless on an existing
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that only grow, so an id freed by a deleted
        // cached record is not reused for a new one, unlike the plain INTEGER PRIMARY KEY of the
        // other tables here.
        db.execSQL("CREATE TABLE " + constraint + "'CHECK_RECORD_CACHE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ASSETS_NUM' TEXT," + // 1: assets_num
                "'MODEL_NUM' TEXT," + // 2: model_num
                "'RFID' TEXT," + // 3: rfid
                "'SN' TEXT," + // 4: sn
                "'SHOP' TEXT," + // 5: shop
                "'USERNAME' TEXT," + // 6: username
                "'REMARK' TEXT," + // 7: remark
                "'LONGITUDE' REAL," + // 8: longitude
                "'LATITUDE' REAL," + // 9: latitude
                "'MANUAL_ADDRESS' TEXT," + // 10: manual_address
                "'CHECK_TIME' INTEGER," + // 11: check_time
                "'MOBILE' TEXT," + // 12: mobile
                "'AUTO_ADDRESS' TEXT," + // 13: auto_address
                "'DEALER' TEXT," + // 14: dealer
                "'DEALER_CONTACT' TEXT," + // 15: dealer_contact
                "'USER_ID' INTEGER);"); // 16: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error; setting it to true
        // turns that into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHECK_RECORD_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CheckRecordCache entity) {
        // The statement object is reused across calls; clearing first means each null field below
        // leaves its parameter unbound, which SQLite stores as NULL, instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String assets_num = entity.getAssets_num();
        if (assets_num != null) {
            // Position 2 matches ordinal 1 of Assets_num; each field below binds at its ordinal
            // plus one.
            stmt.bindString(2, assets_num);
        }
 
        String model_num = entity.getModel_num();
        if (model_num != null) {
            stmt.bindString(3, model_num);
        }
 
        String rfid = entity.getRfid();
        if (rfid != null) {
            stmt.bindString(4, rfid);
        }
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(5, sn);
        }
 
        String shop = entity.getShop();
        if (shop != null) {
            stmt.bindString(6, shop);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(7, username);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(8, remark);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            // Longitude and latitude are boxed Doubles so a missing position stays NULL rather
            // than becoming 0.0.
            stmt.bindDouble(9, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(10, latitude);
        }
 
        String manual_address = entity.getManual_address();
        if (manual_address != null) {
            stmt.bindString(11, manual_address);
        }
 
        java.util.Date check_time = entity.getCheck_time();
        if (check_time != null) {
            // The Date is stored as its getTime() millisecond count, the same value readEntity
            // passes back to new Date(...), so the time round-trips exactly to the millisecond.
            stmt.bindLong(12, check_time.getTime());
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(13, mobile);
        }
 
        String auto_address = entity.getAuto_address();
        if (auto_address != null) {
            stmt.bindString(14, auto_address);
        }
 
        String dealer = entity.getDealer();
        if (dealer != null) {
            stmt.bindString(15, dealer);
        }
 
        String dealer_contact = entity.getDealer_contact();
        if (dealer_contact != null) {
            stmt.bindString(16, dealer_contact);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            // user_id is the last column, ordinal 16, so it binds at position 17.
            stmt.bindLong(17, user_id);
        }
    }

    @Override
    protected void attachEntity(CheckRecordCache entity) {
        // The base class attaches first, then the entity is given the session this DAO was built
        // with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // readKey looks only at the first column of the entity, offset + 0, and returns null when
        // _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CheckRecordCache readEntity(Cursor cursor, int offset) {
        // Column n of this entity sits at offset + n in the cursor row, so with offset 0 user_id
        // is read from column 16; any NULL column becomes a null field.
        CheckRecordCache entity = new CheckRecordCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // assets_num
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // model_num
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // rfid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // sn
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // shop
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // username
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remark
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // manual_address
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // check_time
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mobile
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // auto_address
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // dealer
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // dealer_contact
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // user_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CheckRecordCache entity, int offset) {
        // Overwrites every field of an existing object from the row using the same offsets,
        // including setting fields to null where the row has NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAssets_num(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModel_num(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRfid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSn(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setShop(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUsername(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemark(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setLatitude(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setManual_address(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // A NULL CHECK_TIME gives a null Date; otherwise the stored milliseconds are wrapped back
        // into a Date.
        entity.setCheck_time(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setMobile(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAuto_address(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDealer(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDealer_contact(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUser_id(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CheckRecordCache entity, long rowId) {
        // Writes the row id SQLite assigned into the object, so after the insert its getId matches
        // the stored _id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CheckRecordCache entity) {
        if(entity != null) {
            // Returns the object's id, which stays null for a record not yet inserted; a null
            // entity also gives null.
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
