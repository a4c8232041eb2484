/*
 * Stores CheckPicture entities in a four-column SQLite table, one of whose columns keeps the
 * picture as raw bytes in a BLOB. The greenDAO base class calls bindValues to write an entity and
 * readKey or readEntity to rebuild one from a cursor, and every one of them depends on the same
 * column order 0 to 3 that Properties and createTable declare. After an insert the generated row
 * id is written back as the entity's key. A lazily built query shared across calls lists the
 * pictures that belong to one CheckRecord by its check_record_id.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.CheckPicture;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "CHECK_PICTURE".
*/
public class CheckPictureDao extends AbstractDao<CheckPicture, Long> {

    /**
     * Unquoted table name; the SQL in createTable and dropTable repeats it, so both must follow
     * any rename.
     */
    public static final String TABLENAME = "CHECK_PICTURE";

    /**
     * Properties of entity CheckPicture.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag tie this property to the "_id" column read at cursor
         * offset 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Picture_uri = new Property(1, String.class, "picture_uri", false, "PICTURE_URI");
        /**
         * Declared as byte[], so values are written with bindBlob and read back with getBlob
         * rather than as text.
         */
        public final static Property Picture_byte = new Property(2, byte[].class, "picture_byte", false, "PICTURE_BYTE");
        /**
         * Key of the CheckRecord this picture belongs to; the to-many query below matches on it,
         * and no SQL constraint checks it.
         */
        public final static Property Check_record_id = new Property(3, Long.class, "check_record_id", false, "CHECK_RECORD_ID");
    };

    /**
     * Created on first use and reused afterwards; creation is serialised by the lock on this DAO.
     */
    private Query<CheckPicture> checkRecord_CheckPictureListQuery;

    public CheckPictureDao(DaoConfig config) {
        super(config);
    }
    
    public CheckPictureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, calling createTable on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CHECK_PICTURE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PICTURE_URI' TEXT," + // 1: picture_uri
                "'PICTURE_BYTE' BLOB," + // 2: picture_byte
                "'CHECK_RECORD_ID' INTEGER);"); // 3: check_record_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CHECK_PICTURE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CheckPicture entity) {
        // The statement is shared between entities, so clearing it makes any field skipped below
        // become NULL rather than a leftover value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the key unbound, so AUTOINCREMENT assigns the next unused key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String picture_uri = entity.getPicture_uri();
        if (picture_uri != null) {
            stmt.bindString(2, picture_uri);
        }
 
        byte[] picture_byte = entity.getPicture_byte();
        if (picture_byte != null) {
            // The whole image byte array is stored in this row, so large pictures make each row
            // and each cursor read large.
            stmt.bindBlob(3, picture_byte);
        }
 
        Long check_record_id = entity.getCheck_record_id();
        if (check_record_id != null) {
            stmt.bindLong(4, check_record_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is column 0; a larger offset skips columns that come before this
        // entity in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CheckPicture readEntity(Cursor cursor, int offset) {
        CheckPicture entity = new CheckPicture( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // picture_uri
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // picture_byte
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // check_record_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CheckPicture entity, int offset) {
        // Refreshes an existing object in place using the same order as the constructor call
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPicture_uri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPicture_byte(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setCheck_record_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CheckPicture entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the insert's row id equals the new _id, so the entity
        // now holds its stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CheckPicture entity) {
        // A null entity has no key and gives null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Permits updates of existing rows through the base class.
        return true;
    }
    
    /** Internal query to resolve the "checkPictureList" to-many relationship of CheckRecord. */
    public List<CheckPicture> _queryCheckRecord_CheckPictureList(Long check_record_id) {
        // Only building the shared query is locked; running it below happens outside the lock.
        synchronized (this) {
            if (checkRecord_CheckPictureListQuery == null) {
                QueryBuilder<CheckPicture> queryBuilder = queryBuilder();
                // eq(null) reserves parameter 0, filled with the real record key on each call.
                queryBuilder.where(Properties.Check_record_id.eq(null));
                checkRecord_CheckPictureListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so concurrent callers with different
        // record keys do not overwrite each other's parameter.
        Query<CheckPicture> query = checkRecord_CheckPictureListQuery.forCurrentThread();
        query.setParameter(0, check_record_id);
        return query.list();
    }

}
