/*
 * Maps Status entities to and from rows of the STATUS table through the greenDAO base class. Each
 * entity carries eight integer readings, six text fields named as descriptions of them, and a
 * device id, giving sixteen columns in all with _id. createTable and dropTable manage the table,
 * bindValues turns an entity into statement parameters, and readKey and the two readEntity methods
 * rebuild keys or entities from cursor rows. Properties ordinals, createTable column order, bind
 * indexes and cursor offsets must move together, since a column at ordinal n is bound at n + 1 and
 * read at offset + n.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.Status;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STATUS".
*/
public class StatusDao extends AbstractDao<Status, Long> {

    public static final String TABLENAME = "STATUS";

    /**
     * Properties of entity Status.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name; Id is
         * the only key and maps to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Power = new Property(1, Integer.class, "power", false, "POWER");
        public final static Property Temperature = new Property(2, Integer.class, "temperature", false, "TEMPERATURE");
        public final static Property Location = new Property(3, Integer.class, "location", false, "LOCATION");
        public final static Property Online = new Property(4, Integer.class, "online", false, "ONLINE");
        public final static Property Use = new Property(5, Integer.class, "use", false, "USE");
        /**
         * Ordinal 6 means this field is bound at index 7 and read from cursor column offset + 6;
         * adding or moving a property means shifting these numbers in every method below.
         */
        public final static Property Temperature_pointer = new Property(6, Integer.class, "temperature_pointer", false, "TEMPERATURE_POINTER");
        public final static Property Gprs = new Property(7, Integer.class, "gprs", false, "GPRS");
        public final static Property Gps = new Property(8, Integer.class, "gps", false, "GPS");
        /**
         * Ordinals 9 to 14 are the six String properties, stored in TEXT columns after the eight
         * integer ones.
         */
        public final static Property Power_desc = new Property(9, String.class, "power_desc", false, "POWER_DESC");
        public final static Property Temperature_desc = new Property(10, String.class, "temperature_desc", false, "TEMPERATURE_DESC");
        public final static Property Location_desc = new Property(11, String.class, "location_desc", false, "LOCATION_DESC");
        public final static Property Online_desc = new Property(12, String.class, "online_desc", false, "ONLINE_DESC");
        public final static Property Use_desc = new Property(13, String.class, "use_desc", false, "USE_DESC");
        public final static Property Temperature_pointer_desc = new Property(14, String.class, "temperature_pointer_desc", false, "TEMPERATURE_POINTER_DESC");
        /**
         * Ordinal 15 is the last column, so an entity occupies sixteen cursor columns starting at
         * offset.
         */
        public final static Property Device_id = new Property(15, Long.class, "device_id", false, "DEVICE_ID");
    };

    public StatusDao(DaoConfig config) {
        super(config);
    }
    
    public StatusDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing STATUS table is left in place instead of the
        // statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted in single quotes, which SQLite takes as identifiers, and the
        // order here must match the Properties ordinals 0 to 15.
        db.execSQL("CREATE TABLE " + constraint + "'STATUS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'POWER' INTEGER," + // 1: power
                "'TEMPERATURE' INTEGER," + // 2: temperature
                "'LOCATION' INTEGER," + // 3: location
                "'ONLINE' INTEGER," + // 4: online
                "'USE' INTEGER," + // 5: use
                "'TEMPERATURE_POINTER' INTEGER," + // 6: temperature_pointer
                "'GPRS' INTEGER," + // 7: gprs
                "'GPS' INTEGER," + // 8: gps
                "'POWER_DESC' TEXT," + // 9: power_desc
                "'TEMPERATURE_DESC' TEXT," + // 10: temperature_desc
                "'LOCATION_DESC' TEXT," + // 11: location_desc
                "'ONLINE_DESC' TEXT," + // 12: online_desc
                "'USE_DESC' TEXT," + // 13: use_desc
                "'TEMPERATURE_POINTER_DESC' TEXT," + // 14: temperature_pointer_desc
                "'DEVICE_ID' INTEGER);"); // 15: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table does not fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STATUS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Status entity) {
        // Resets all sixteen parameters to NULL, so any null field below stays NULL instead of
        // keeping a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite assigns the INTEGER PRIMARY KEY value on insert
            // and updateKeyAfterInsert copies it back.
            stmt.bindLong(1, id);
        }
 
        Integer power = entity.getPower();
        if (power != null) {
            // Each Integer reading is widened and bound with bindLong at its ordinal plus one;
            // readEntity narrows it back with getInt.
            stmt.bindLong(2, power);
        }
 
        Integer temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindLong(3, temperature);
        }
 
        Integer location = entity.getLocation();
        if (location != null) {
            stmt.bindLong(4, location);
        }
 
        Integer online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(5, online);
        }
 
        Integer use = entity.getUse();
        if (use != null) {
            stmt.bindLong(6, use);
        }
 
        Integer temperature_pointer = entity.getTemperature_pointer();
        if (temperature_pointer != null) {
            stmt.bindLong(7, temperature_pointer);
        }
 
        Integer gprs = entity.getGprs();
        if (gprs != null) {
            stmt.bindLong(8, gprs);
        }
 
        Integer gps = entity.getGps();
        if (gps != null) {
            stmt.bindLong(9, gps);
        }
 
        String power_desc = entity.getPower_desc();
        if (power_desc != null) {
            // The description strings start at bind index 10, matching ordinal 9 for power_desc.
            stmt.bindString(10, power_desc);
        }
 
        String temperature_desc = entity.getTemperature_desc();
        if (temperature_desc != null) {
            stmt.bindString(11, temperature_desc);
        }
 
        String location_desc = entity.getLocation_desc();
        if (location_desc != null) {
            stmt.bindString(12, location_desc);
        }
 
        String online_desc = entity.getOnline_desc();
        if (online_desc != null) {
            stmt.bindString(13, online_desc);
        }
 
        String use_desc = entity.getUse_desc();
        if (use_desc != null) {
            stmt.bindString(14, use_desc);
        }
 
        String temperature_pointer_desc = entity.getTemperature_pointer_desc();
        if (temperature_pointer_desc != null) {
            stmt.bindString(15, temperature_pointer_desc);
        }
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            // device_id is the sixteenth parameter, matching ordinal 15.
            stmt.bindLong(16, device_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Status readEntity(Cursor cursor, int offset) {
        // Builds a new entity from sixteen consecutive columns; with offset 0, temperature_pointer
        // comes from column 6, power_desc from column 9 and device_id from column 15, and NULL
        // columns become null fields.
        Status entity = new Status( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // power
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // temperature
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // location
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // online
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // use
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // temperature_pointer
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // gprs
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // gps
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // power_desc
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // temperature_desc
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // location_desc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // online_desc
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // use_desc
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // temperature_pointer_desc
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // device_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Status entity, int offset) {
        // Refreshes an existing instance in place, reading the same sixteen positions as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPower(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTemperature(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLocation(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOnline(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUse(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setTemperature_pointer(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGprs(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setGps(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setPower_desc(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTemperature_desc(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLocation_desc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOnline_desc(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUse_desc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTemperature_pointer_desc(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDevice_id(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Status entity, long rowId) {
        // Stores the SQLite row id in the entity, so a status inserted with a null id carries its
        // assigned key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Status entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells the base class the entity's fields can be set, so inserts write the row id
        // back through updateKeyAfterInsert.
        return true;
    }
    
}
