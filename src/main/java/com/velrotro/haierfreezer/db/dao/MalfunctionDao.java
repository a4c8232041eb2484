/*
 * Maps Malfunction entities, holding a device status, handle, remark, creation date and device id,
 * to and from rows of the MALFUNCTION table through the greenDAO base class. Writes go through
 * bindValues and reads through readKey and the readEntity methods, all using the same
 * ordinal-to-column layout as Properties. _queryDevice_Malfunctions returns the malfunctions for
 * one device id, building its parameterised query once and reusing it on later calls. The Date
 * field is kept as an INTEGER column of epoch milliseconds.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.Malfunction;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "MALFUNCTION".
*/
public class MalfunctionDao extends AbstractDao<Malfunction, Long> {

    public static final String TABLENAME = "MALFUNCTION";

    /**
     * Properties of entity Malfunction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Device_status = new Property(1, String.class, "device_status", false, "DEVICE_STATUS");
        public final static Property Handle = new Property(2, String.class, "handle", false, "HANDLE");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        /**
         * A Date property with an INTEGER column: the value is stored as milliseconds since the
         * epoch and rebuilt into a Date on read.
         */
        public final static Property Created_at = new Property(4, java.util.Date.class, "created_at", false, "CREATED_AT");
        public final static Property Device_id = new Property(5, Long.class, "device_id", false, "DEVICE_ID");
    };

    /**
     * Built lazily on the first _queryDevice_Malfunctions call and shared by later calls; guarded
     * by synchronizing on this DAO.
     */
    private Query<Malfunction> device_MalfunctionsQuery;

    public MalfunctionDao(DaoConfig config) {
        super(config);
    }
    
    public MalfunctionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID is a plain INTEGER column with no foreign key constraint, so the link to a
        // device rests on the values written.
        db.execSQL("CREATE TABLE " + constraint + "'MALFUNCTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEVICE_STATUS' TEXT," + // 1: device_status
                "'HANDLE' TEXT," + // 2: handle
                "'REMARK' TEXT," + // 3: remark
                "'CREATED_AT' INTEGER," + // 4: created_at
                "'DEVICE_ID' INTEGER);"); // 5: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MALFUNCTION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Malfunction entity) {
        // Clears earlier bindings so any null field below ends up as NULL rather than a stale
        // value from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String device_status = entity.getDevice_status();
        if (device_status != null) {
            stmt.bindString(2, device_status);
        }
 
        String handle = entity.getHandle();
        if (handle != null) {
            stmt.bindString(3, handle);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
 
        java.util.Date created_at = entity.getCreated_at();
        if (created_at != null) {
            // Stores the date as epoch milliseconds; a Date one second after the epoch is written
            // as 1000.
            stmt.bindLong(5, created_at.getTime());
        }
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindLong(6, device_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Malfunction readEntity(Cursor cursor, int offset) {
        // Column offset + 4 holding 1000 is turned back into a Date one second after the epoch; a
        // NULL there gives a null created_at.
        Malfunction entity = new Malfunction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // device_status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // handle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remark
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // created_at
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // device_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Malfunction entity, int offset) {
        // Same column layout as the constructor-based readEntity, but updates the given instance
        // instead of creating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDevice_status(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHandle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreated_at(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDevice_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Malfunction entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes can find the row by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Malfunction entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** Internal query to resolve the "malfunctions" to-many relationship of Device. */
    public List<Malfunction> _queryDevice_Malfunctions(Long device_id) {
        // Locking only around the lazy build keeps two threads from each building the query; the
        // per-call work below runs outside the lock.
        synchronized (this) {
            if (device_MalfunctionsQuery == null) {
                QueryBuilder<Malfunction> queryBuilder = queryBuilder();
                // eq(null) puts a placeholder parameter at index 0 that is filled with the real
                // device id on each call.
                queryBuilder.where(Properties.Device_id.eq(null));
                device_MalfunctionsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter does
        // not disturb other threads using the shared query.
        Query<Malfunction> query = device_MalfunctionsQuery.forCurrentThread();
        query.setParameter(0, device_id);
        // Runs the query and returns every matching row as an entity list; a device with no
        // malfunctions gives an empty list.
        return query.list();
    }

}
