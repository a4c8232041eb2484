/*
 * Maps Notification entities, holding a category, content, sender text, creation date and device
 * id, to and from rows of the NOTIFICATION table through the greenDAO base class. Unlike the
 * plainer DAOs, it keeps the DaoSession it was built with and hands it to each entity the base
 * class attaches, so an entity can reach the session after it is loaded or inserted. Writes go
 * through bindValues and reads through readKey and the readEntity methods, which share one
 * ordinal-to-column layout with Properties.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.Notification;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTIFICATION".
*/
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Category = new Property(1, Integer.class, "category", false, "CATEGORY");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        /**
         * The column is named FROM, an SQL keyword; the quoting in createTable and dropTable is
         * what lets SQLite take it as a name.
         */
        public final static Property From = new Property(3, String.class, "from", false, "FROM");
        public final static Property Created_at = new Property(4, java.util.Date.class, "created_at", false, "CREATED_AT");
        public final static Property Device_id = new Property(5, Long.class, "device_id", false, "DEVICE_ID");
    };

    /**
     * Set only by the two-argument constructor; attachEntity passes it on to every attached
     * entity.
     */
    private DaoSession daoSession;

    public NotificationDao(DaoConfig config) {
        super(config);
    }
    
    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Table and column names are wrapped in single quotes, which SQLite accepts as identifiers
        // where a name is expected, so the FROM column does not break the statement.
        db.execSQL("CREATE TABLE " + constraint + "'NOTIFICATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CATEGORY' INTEGER," + // 1: category
                "'CONTENT' TEXT," + // 2: content
                "'FROM' TEXT," + // 3: from
                "'CREATED_AT' INTEGER," + // 4: created_at
                "'DEVICE_ID' INTEGER);"); // 5: device_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTIFICATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // Clears earlier bindings so any null field left unbound is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer category = entity.getCategory();
        if (category != null) {
            // The Integer category is widened and bound as a long; readEntity narrows it back with
            // getInt.
            stmt.bindLong(2, category);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(4, from);
        }
 
        java.util.Date created_at = entity.getCreated_at();
        if (created_at != null) {
            // The date is stored as epoch milliseconds in the INTEGER CREATED_AT column.
            stmt.bindLong(5, created_at.getTime());
        }
 
        Long device_id = entity.getDevice_id();
        if (device_id != null) {
            stmt.bindLong(6, device_id);
        }
    }

    @Override
    protected void attachEntity(Notification entity) {
        // Lets the base class do its own attach work first, then gives the entity the session it
        // needs to reach other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal; with offset 0, content comes from column 2 and
        // created_at from column 4, rebuilt into a Date from milliseconds.
        Notification entity = new Notification( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // category
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // from
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // created_at
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // device_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        // Refreshes an existing instance in place, using the same column positions as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategory(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFrom(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreated_at(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDevice_id(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // Stores the SQLite row id in the entity, so a notification inserted with a null id gets
        // its assigned key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notification entity) {
        // Returns null for a null entity rather than throwing.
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
