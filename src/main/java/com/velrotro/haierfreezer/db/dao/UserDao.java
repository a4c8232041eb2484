/*
 * Maps User objects to rows of the USER table for greenDAO. The static createTable and dropTable
 * manage the schema. bindValues writes an entity's eight fields into a prepared statement in
 * column order, and readKey and the two readEntity methods read them back from a cursor, starting
 * at a given column offset. The ordinals in Properties, the CREATE TABLE column order, the bind
 * indexes (one higher, since SQLite binds from 1) and the cursor offsets must stay in step, so
 * adding a column means changing all four. The session given to the second constructor is handed
 * to each entity attached by this DAO.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives the column's ordinal, Java type, property name, primary-key flag and
         * column name. The ordinal is the cursor offset used by readEntity. Id maps to _id, which
         * SQLite makes an alias of the rowid because it is declared INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Mobile = new Property(2, String.class, "mobile", false, "MOBILE");
        public final static Property Real_name = new Property(3, String.class, "real_name", false, "REAL_NAME");
        public final static Property Token = new Property(4, String.class, "token", false, "TOKEN");
        /**
         * boolean.class, not Boolean, so these two columns are declared NOT NULL and hold 0 or 1.
         */
        public final static Property Is_super = new Property(5, boolean.class, "is_super", false, "IS_SUPER");
        public final static Property Register_user = new Property(6, boolean.class, "register_user", false, "REGISTER_USER");
        public final static Property Enterprise_id = new Property(7, Long.class, "enterprise_id", false, "ENTERPRISE_ID");
    };

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null
     * and attachEntity passes null on.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'USER' (...), so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USERNAME' TEXT," + // 1: username
                "'MOBILE' TEXT," + // 2: mobile
                "'REAL_NAME' TEXT," + // 3: real_name
                "'TOKEN' TEXT," + // 4: token
                "'IS_SUPER' INTEGER NOT NULL," + // 5: is_super
                "'REGISTER_USER' INTEGER NOT NULL," + // 6: register_user
                "'ENTERPRISE_ID' INTEGER);"); // 7: enterprise_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused, and a null field skips its bind. Without clearing, the previous
        // entity's value would stay bound at that index; after clearing, an unbound parameter is
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(3, mobile);
        }
 
        String real_name = entity.getReal_name();
        if (real_name != null) {
            stmt.bindString(4, real_name);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(5, token);
        }
        // The booleans are always bound, as 1 or 0, to fit the NOT NULL columns; for example
        // isSuper() true binds 1 at index 6.
        stmt.bindLong(6, entity.isSuper() ? 1l: 0l);
        stmt.bindLong(7, entity.isRegister_user() ? 1l: 0l);
 
        Long enterprise_id = entity.getEnterprise_id();
        if (enterprise_id != null) {
            stmt.bindLong(8, enterprise_id);
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        // Gives the entity the session that its lazy relation getters query through.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset+0 is the _id column. A NULL there gives null rather than the number getLong would
        // produce.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // The offset lets the entity start at any column of a wider row; with offset 3, username
        // is read from column 4. Any nonzero short reads as true for the two flags.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mobile
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // real_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // token
            cursor.getShort(offset + 5) != 0, // is_super
            cursor.getShort(offset + 6) != 0, // register_user
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // enterprise_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Same mapping as the method above, but it overwrites an existing instance, so every field
        // is replaced, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMobile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReal_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToken(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSuper(cursor.getShort(offset + 5) != 0);
        entity.setRegister_user(cursor.getShort(offset + 6) != 0);
        entity.setEnterprise_id(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // _id is the INTEGER PRIMARY KEY, so the rowid of the insert is the new id. Writing it
        // back lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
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
        // Returning true allows update() on rows of this table.
        return true;
    }
    
}
