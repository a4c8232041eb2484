/*
 * Maps AlermRule objects, each holding a distance, an upper and a lower temperature and a device
 * id, to rows of the ALERM_RULE table through greenDAO's AbstractDao. Static methods create and
 * drop the table; bindValues fills insert and update statements from an object, and the two
 * readEntity methods build or refresh an object from a cursor row. The Properties ordinals, the
 * CREATE column list, the 1-based bind positions and the cursor offsets all follow the same order,
 * so they must be changed together.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.AlermRule;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ALERM_RULE".
*/
public class AlermRuleDao extends AbstractDao<AlermRule, Long> {

    public static final String TABLENAME = "ALERM_RULE";

    /**
     * Properties of entity AlermRule.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; it is true only for Id, whose column is _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Distance = new Property(1, Long.class, "distance", false, "DISTANCE");
        public final static Property Max_temperature = new Property(2, Integer.class, "max_temperature", false, "MAX_TEMPERATURE");
        public final static Property Min_temperature = new Property(3, Integer.class, "min_temperature", false, "MIN_TEMPERATURE");
        public final static Property Device_id = new Property(4, Long.class, "device_id", false, "DEVICE_ID");
    };

    public AlermRuleDao(DaoConfig config) {
        super(config);
    }
    
    public AlermRuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty constraint gives plain CREATE TABLE, which fails if ALERM_RULE already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ALERM_RULE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DISTANCE' INTEGER," + // 1: distance
                "'MAX_TEMPERATURE' INTEGER," + // 2: max_temperature
                "'MIN_TEMPERATURE' INTEGER," + // 3: min_temperature
                "'DEVICE_ID' INTEGER);"); // 4: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ALERM_RULE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlermRule entity) {
        // Null fields must not inherit bindings from an earlier call on the same statement;
        // clearing makes each skipped field SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(2, distance);
        }
 
        Integer max_temperature = entity.getMax_temperature();
        if (max_temperature != null) {
            // The Integer temperatures widen to long for binding and are read back with getInt, so
            // any int value round-trips.
            stmt.bindLong(3, max_temperature);
        }
 
        Integer min_temperature = entity.getMin_temperature();
        if (min_temperature != null) {
            stmt.bindLong(4, min_temperature);
        }
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindLong(5, device_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlermRule readEntity(Cursor cursor, int offset) {
        // Reads column n at offset + n, with offset the first column of this entity in the row; a
        // NULL column yields a null field, so a row with no DISTANCE gives distance == null, not
        // 0.
        AlermRule entity = new AlermRule( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // distance
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // max_temperature
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // min_temperature
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // device_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlermRule entity, int offset) {
        // Refreshes an existing object in place using the same offsets, so callers holding that
        // object see the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDistance(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMax_temperature(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setMin_temperature(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setDevice_id(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlermRule entity, long rowId) {
        // Copies the SQLite-assigned row id into the object after the insert and returns it as the
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlermRule entity) {
        // A null entity yields a null key instead of an exception.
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
