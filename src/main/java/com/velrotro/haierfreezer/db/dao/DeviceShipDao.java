/*
 * Maps DeviceShip objects to the three-column DEVICE_SHIP table through the greenDAO base class;
 * each row pairs a user id with a device id under its own key. bindValues and both readEntity
 * methods share one column order: id, user_id and device_id, at cursor offsets 0 to 2 and bind
 * indices 1 to 3.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.DeviceShip;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE_SHIP".
*/
public class DeviceShipDao extends AbstractDao<DeviceShip, Long> {

    /**
     * createTable and dropTable write this name out as a literal, so a rename has to touch all
     * three places.
     */
    public static final String TABLENAME = "DEVICE_SHIP";

    /**
     * Properties of entity DeviceShip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key; the other two are plain Long columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, Long.class, "user_id", false, "USER_ID");
        public final static Property Device_id = new Property(2, Long.class, "device_id", false, "DEVICE_ID");
    };

    public DeviceShipDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed only to the base class and not kept in a field of this DAO.
     */
    public DeviceShipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the rowid of a deleted row, so new ids keep
        // growing. USER_ID and DEVICE_ID are plain INTEGER columns with no declared constraint.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE_SHIP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USER_ID' INTEGER," + // 1: user_id
                "'DEVICE_ID' INTEGER);"); // 2: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE_SHIP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceShip entity) {
        // The bindings are cleared first so that a null field binds as NULL instead of the value
        // left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(2, user_id);
        }
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindLong(3, device_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the three columns that readEntity reads.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DeviceShip readEntity(Cursor cursor, int offset) {
        // Columns offset to offset+2 are read in id, user_id, device_id order, and a NULL column
        // gives a null field.
        DeviceShip entity = new DeviceShip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // user_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // device_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceShip entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUser_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDevice_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DeviceShip entity, long rowId) {
        // For an INTEGER PRIMARY KEY the rowid is the _id value, so writing it back keeps the
        // entity in step with its new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DeviceShip entity) {
        // A null entity gives a null key.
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
