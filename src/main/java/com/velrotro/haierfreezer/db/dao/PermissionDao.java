/*
 * Maps Permission entities, holding an integer code, a description and a user id, to and from rows
 * of the PERMISSION table through the greenDAO base class. Writes go through bindValues and reads
 * through readKey and the readEntity methods, all sharing the ordinal-to-column layout in
 * Properties. _queryUser_PermissionList returns the permissions stored for one user id, building
 * its parameterised query once and reusing it on later calls.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.Permission;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "PERMISSION".
*/
public class PermissionDao extends AbstractDao<Permission, Long> {

    public static final String TABLENAME = "PERMISSION";

    /**
     * Properties of entity Permission.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, Integer.class, "code", false, "CODE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        /**
         * USER_ID links a permission row to a user; _queryUser_PermissionList filters on this
         * column.
         */
        public final static Property User_id = new Property(3, Long.class, "user_id", false, "USER_ID");
    };

    /**
     * Created on the first _queryUser_PermissionList call and reused afterwards; access to the
     * null check is guarded by synchronizing on this DAO.
     */
    private Query<Permission> user_PermissionListQuery;

    public PermissionDao(DaoConfig config) {
        super(config);
    }
    
    public PermissionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is a plain INTEGER column with no foreign key constraint declared.
        db.execSQL("CREATE TABLE " + constraint + "'PERMISSION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CODE' INTEGER," + // 1: code
                "'DESCRIPTION' TEXT," + // 2: description
                "'USER_ID' INTEGER);"); // 3: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PERMISSION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Permission entity) {
        // Clears earlier bindings first so a null code, description or user id is written as NULL
        // instead of a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer code = entity.getCode();
        if (code != null) {
            // The Integer code is bound through bindLong; readEntity narrows it back with getInt.
            stmt.bindLong(2, code);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(4, user_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Permission readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus ordinal; with offset 5, code comes from column 6 and
        // user_id from column 8.
        Permission entity = new Permission( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // user_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Permission entity, int offset) {
        // Refreshes an existing instance in place from the same column positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Permission entity, long rowId) {
        // Copies the assigned row id into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Permission entity) {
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
    
    /** Internal query to resolve the "permissionList" to-many relationship of User. */
    public List<Permission> _queryUser_PermissionList(Long user_id) {
        // Only the lazy build is locked, so two threads cannot both build the shared query.
        synchronized (this) {
            if (user_PermissionListQuery == null) {
                QueryBuilder<Permission> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder at parameter index 0 that each call fills with the
                // user id.
                queryBuilder.where(Properties.User_id.eq(null));
                user_PermissionListQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own instance of the shared query, so the parameter set next applies
        // only to this call.
        Query<Permission> query = user_PermissionListQuery.forCurrentThread();
        query.setParameter(0, user_id);
        // Returns every matching permission; a user with none gives an empty list.
        return query.list();
    }

}
