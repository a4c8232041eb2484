/*
 * Maps CheckPictureCache entities to rows of a four-column SQLite table and back, working as the
 * table-specific half of the greenDAO base class. Column order is defined once in Properties and
 * has to agree with the CREATE TABLE order, with bind positions 1 to 4 in bindValues and with
 * cursor offsets 0 to 3 in both readEntity methods. The id column is the key: an insert that
 * leaves it null gets the SQLite row id written back into the entity. A lazily built query, shared
 * across calls, lists the rows whose check_record_id equals a given key and backs the pictures
 * list of CheckRecordCache.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.CheckPictureCache;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "CHECK_PICTURE_CACHE".
*/
public class CheckPictureCacheDao extends AbstractDao<CheckPictureCache, Long> {

    /**
     * Unquoted table name; createTable and dropTable spell the name out again in their SQL, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "CHECK_PICTURE_CACHE";

    /**
     * Properties of entity CheckPictureCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the column index the base class and the cursor offsets rely on, and the
         * flag true marks "_id" as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Picture_path = new Property(1, String.class, "picture_path", false, "PICTURE_PATH");
        public final static Property Picture_code = new Property(2, Long.class, "picture_code", false, "PICTURE_CODE");
        /**
         * Holds the key of the owning record; only the to-many query below filters on it, and the
         * table declares no SQL constraint for it.
         */
        public final static Property Check_record_id = new Property(3, Long.class, "check_record_id", false, "CHECK_RECORD_ID");
    };

    /**
     * Built on first use and then reused by every call; creation is guarded by the lock on this
     * DAO.
     */
    private Query<CheckPictureCache> checkRecordCache_PicturesQuery;

    public CheckPictureCacheDao(DaoConfig config) {
        super(config);
    }
    
    public CheckPictureCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true an existing table is left alone instead of making SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CHECK_PICTURE_CACHE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PICTURE_PATH' TEXT," + // 1: picture_path
                "'PICTURE_CODE' INTEGER," + // 2: picture_code
                "'CHECK_RECORD_ID' INTEGER);"); // 3: check_record_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHECK_PICTURE_CACHE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CheckPictureCache entity) {
        // The base class reuses the statement, so old values are cleared first; a null field is
        // then left unbound and stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving position 1 unbound when id is null lets the AUTOINCREMENT column choose a new
        // key larger than any used before.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String picture_path = entity.getPicture_path();
        if (picture_path != null) {
            stmt.bindString(2, picture_path);
        }
 
        Long picture_code = entity.getPicture_code();
        if (picture_code != null) {
            stmt.bindLong(3, picture_code);
        }
 
        Long check_record_id = entity.getCheck_record_id();
        if (check_record_id != null) {
            stmt.bindLong(4, check_record_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is nonzero when other
        // columns come first; with offset 4 the key is read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CheckPictureCache readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first, because getLong on a NULL column
        // would return 0 rather than null.
        CheckPictureCache entity = new CheckPictureCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // picture_path
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // picture_code
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // check_record_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CheckPictureCache entity, int offset) {
        // Overwrites every field of an existing entity, in the same column order as the overload
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPicture_path(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicture_code(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setCheck_record_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CheckPictureCache entity, long rowId) {
        // rowId is what SQLite returned for the insert; since _id is INTEGER PRIMARY KEY it is the
        // new key itself.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CheckPictureCache entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows the base class to run updates on rows of this table.
        return true;
    }
    
    /** Internal query to resolve the "pictures" to-many relationship of CheckRecordCache. */
    public List<CheckPictureCache> _queryCheckRecordCache_Pictures(Long check_record_id) {
        // The lock covers only the lazy build, so two threads calling at the same moment cannot
        // each build and store a separate query.
        synchronized (this) {
            if (checkRecordCache_PicturesQuery == null) {
                QueryBuilder<CheckPictureCache> queryBuilder = queryBuilder();
                // eq(null) sets up a single placeholder parameter whose value is supplied on each
                // call below.
                queryBuilder.where(Properties.Check_record_id.eq(null));
                checkRecordCache_PicturesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands the calling thread its own instance of the shared query, so
        // setting the parameter here does not affect other threads.
        Query<CheckPictureCache> query = checkRecordCache_PicturesQuery.forCurrentThread();
        // Index 0 is the one placeholder created by the where clause above.
        query.setParameter(0, check_record_id);
        return query.list();
    }

}
