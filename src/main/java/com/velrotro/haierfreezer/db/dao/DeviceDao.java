/*
 * Maps Device objects to rows of the SQLite DEVICE table through the greenDAO base class.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into a
 * prepared statement, and the two readEntity methods turn a cursor row back into a Device. All 38
 * columns share one fixed order across Properties, the CREATE statement, the bind indices and the
 * cursor offsets, so adding or moving a field means changing all four together. Dates travel as
 * epoch milliseconds in INTEGER columns, and a null field is stored as SQL NULL and read back as
 * null. The session given to the second constructor is kept and handed to each entity in
 * attachEntity.
 */
package com.velrotro.haierfreezer.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.velrotro.haierfreezer.db.pojo.Device;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    /**
     * The same name is written out as a literal in createTable and dropTable rather than read from
     * this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes the column's ordinal, Java type, field name, a primary-key flag and
         * the SQL column name. Id is the only one flagged as key, and it maps to _id. The ordinal
         * equals the cursor offset used in readEntity and is one less than the bind index in
         * bindValues: Shop has ordinal 1, is read at offset+1 and is bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Shop = new Property(1, String.class, "shop", false, "SHOP");
        public final static Property Province_code = new Property(2, String.class, "province_code", false, "PROVINCE_CODE");
        public final static Property Dealer_contact = new Property(3, String.class, "dealer_contact", false, "DEALER_CONTACT");
        public final static Property Contact = new Property(4, String.class, "contact", false, "CONTACT");
        public final static Property Dealer = new Property(5, String.class, "dealer", false, "DEALER");
        public final static Property District_code = new Property(6, String.class, "district_code", false, "DISTRICT_CODE");
        /**
         * Date-typed properties sit in INTEGER columns holding milliseconds since the epoch,
         * because bindValues writes getTime() and readEntity rebuilds each one with new
         * Date(long).
         */
        public final static Property Registered_time = new Property(7, java.util.Date.class, "registered_time", false, "REGISTERED_TIME");
        public final static Property Check_required = new Property(8, Integer.class, "check_required", false, "CHECK_REQUIRED");
        /**
         * ORDER is an SQL keyword, so it only works as a column name because createTable quotes
         * it; any SQL written by hand against this column has to quote it as well.
         */
        public final static Property Order = new Property(9, Integer.class, "order", false, "ORDER");
        public final static Property Contact_mobile = new Property(10, String.class, "contact_mobile", false, "CONTACT_MOBILE");
        public final static Property Last_check_time = new Property(11, java.util.Date.class, "last_check_time", false, "LAST_CHECK_TIME");
        /**
         * The *_id properties are plain Long values, and createTable declares no foreign key
         * constraint for any of them.
         */
        public final static Property User_id = new Property(12, Long.class, "user_id", false, "USER_ID");
        public final static Property Enterprise_id = new Property(13, Long.class, "enterprise_id", false, "ENTERPRISE_ID");
        public final static Property Check_limit = new Property(14, Integer.class, "check_limit", false, "CHECK_LIMIT");
        public final static Property Sn = new Property(15, String.class, "sn", false, "SN");
        public final static Property Assets_num = new Property(16, String.class, "assets_num", false, "ASSETS_NUM");
        public final static Property Expiration = new Property(17, String.class, "expiration", false, "EXPIRATION");
        public final static Property Imei = new Property(18, String.class, "imei", false, "IMEI");
        public final static Property Check_proportion = new Property(19, String.class, "check_proportion", false, "CHECK_PROPORTION");
        public final static Property Out_depot_time = new Property(20, java.util.Date.class, "out_depot_time", false, "OUT_DEPOT_TIME");
        public final static Property Group_id = new Property(21, Long.class, "group_id", false, "GROUP_ID");
        public final static Property Category = new Property(22, String.class, "category", false, "CATEGORY");
        public final static Property Rfid = new Property(23, String.class, "rfid", false, "RFID");
        public final static Property Sim_num = new Property(24, String.class, "sim_num", false, "SIM_NUM");
        public final static Property Manufacturer = new Property(25, String.class, "manufacturer", false, "MANUFACTURER");
        public final static Property Model_num = new Property(26, String.class, "model_num", false, "MODEL_NUM");
        public final static Property In_depot_time = new Property(27, java.util.Date.class, "in_depot_time", false, "IN_DEPOT_TIME");
        public final static Property City_code = new Property(28, String.class, "city_code", false, "CITY_CODE");
        public final static Property Current_temperature = new Property(29, Integer.class, "current_temperature", false, "CURRENT_TEMPERATURE");
        public final static Property Current_temperature_desc = new Property(30, String.class, "current_temperature_desc", false, "CURRENT_TEMPERATURE_DESC");
        public final static Property Imsi = new Property(31, String.class, "imsi", false, "IMSI");
        public final static Property Check_frequency = new Property(32, String.class, "check_frequency", false, "CHECK_FREQUENCY");
        public final static Property Check_num = new Property(33, Integer.class, "check_num", false, "CHECK_NUM");
        public final static Property Location_id = new Property(34, Long.class, "location_id", false, "LOCATION_ID");
        public final static Property Status_id = new Property(35, Long.class, "status_id", false, "STATUS_ID");
        public final static Property Alerm_rule_id = new Property(36, Long.class, "alerm_rule_id", false, "ALERM_RULE_ID");
        /**
         * The last ordinal is 37, so one entity takes up 38 consecutive cursor columns, starting
         * at the offset passed to readEntity.
         */
        public final static Property Address_id = new Property(37, Long.class, "address_id", false, "ADDRESS_ID");
    };

    /**
     * Only the two-argument constructor sets this field, and attachEntity passes it on to each
     * entity; with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    /**
     * No session is stored here, so attachEntity hands entities a null session.
     */
    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes both to the base class and into the field that attachEntity reads.
     */
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'DEVICE' (...),
        // so calling it again on an existing table does nothing instead of making execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Property ordinals. _id is INTEGER PRIMARY KEY
        // without AUTOINCREMENT, so in SQLite it aliases the rowid. A row inserted with a null id
        // then gets a rowid one above the current maximum, which can reuse the number of a deleted
        // highest row.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SHOP' TEXT," + // 1: shop
                "'PROVINCE_CODE' TEXT," + // 2: province_code
                "'DEALER_CONTACT' TEXT," + // 3: dealer_contact
                "'CONTACT' TEXT," + // 4: contact
                "'DEALER' TEXT," + // 5: dealer
                "'DISTRICT_CODE' TEXT," + // 6: district_code
                "'REGISTERED_TIME' INTEGER," + // 7: registered_time
                "'CHECK_REQUIRED' INTEGER," + // 8: check_required
                "'ORDER' INTEGER," + // 9: order
                "'CONTACT_MOBILE' TEXT," + // 10: contact_mobile
                "'LAST_CHECK_TIME' INTEGER," + // 11: last_check_time
                "'USER_ID' INTEGER," + // 12: user_id
                "'ENTERPRISE_ID' INTEGER," + // 13: enterprise_id
                "'CHECK_LIMIT' INTEGER," + // 14: check_limit
                "'SN' TEXT," + // 15: sn
                "'ASSETS_NUM' TEXT," + // 16: assets_num
                "'EXPIRATION' TEXT," + // 17: expiration
                "'IMEI' TEXT," + // 18: imei
                "'CHECK_PROPORTION' TEXT," + // 19: check_proportion
                "'OUT_DEPOT_TIME' INTEGER," + // 20: out_depot_time
                "'GROUP_ID' INTEGER," + // 21: group_id
                "'CATEGORY' TEXT," + // 22: category
                "'RFID' TEXT," + // 23: rfid
                "'SIM_NUM' TEXT," + // 24: sim_num
                "'MANUFACTURER' TEXT," + // 25: manufacturer
                "'MODEL_NUM' TEXT," + // 26: model_num
                "'IN_DEPOT_TIME' INTEGER," + // 27: in_depot_time
                "'CITY_CODE' TEXT," + // 28: city_code
                "'CURRENT_TEMPERATURE' INTEGER," + // 29: current_temperature
                "'CURRENT_TEMPERATURE_DESC' TEXT," + // 30: current_temperature_desc
                "'IMSI' TEXT," + // 31: imsi
                "'CHECK_FREQUENCY' TEXT," + // 32: check_frequency
                "'CHECK_NUM' INTEGER," + // 33: check_num
                "'LOCATION_ID' INTEGER," + // 34: location_id
                "'STATUS_ID' INTEGER," + // 35: status_id
                "'ALERM_RULE_ID' INTEGER," + // 36: alerm_rule_id
                "'ADDRESS_ID' INTEGER);"); // 37: address_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; with
        // true, the call does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Device entity) {
        // The bindings are cleared first because the same compiled statement is bound again for
        // each entity. Without this, a field that is null here would keep the previous entity's
        // value instead of becoming NULL.
        stmt.clearBindings();
 
        // Bind positions start at 1, so the id at ordinal 0 goes to index 1. When id is null
        // nothing is bound, the column is NULL, and SQLite assigns a rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String shop = entity.getShop();
        if (shop != null) {
            stmt.bindString(2, shop);
        }
 
        String province_code = entity.getProvince_code();
        if (province_code != null) {
            stmt.bindString(3, province_code);
        }
 
        String dealer_contact = entity.getDealer_contact();
        if (dealer_contact != null) {
            stmt.bindString(4, dealer_contact);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(5, contact);
        }
 
        String dealer = entity.getDealer();
        if (dealer != null) {
            stmt.bindString(6, dealer);
        }
 
        String district_code = entity.getDistrict_code();
        if (district_code != null) {
            stmt.bindString(7, district_code);
        }
 
        // A Date built from 1500L is bound as 1500, and readEntity rebuilds it with new
        // Date(1500L). Because the values are plain numbers, sorting on this column sorts by time.
        java.util.Date registered_time = entity.getRegistered_time();
        if (registered_time != null) {
            stmt.bindLong(8, registered_time.getTime());
        }
 
        // Integer fields are widened to long for binding, so a check_required of 1 is bound as 1L;
        // readEntity reads it back with getInt.
        Integer check_required = entity.getCheck_required();
        if (check_required != null) {
            stmt.bindLong(9, check_required);
        }
 
        Integer order = entity.getOrder();
        if (order != null) {
            stmt.bindLong(10, order);
        }
 
        String contact_mobile = entity.getContact_mobile();
        if (contact_mobile != null) {
            stmt.bindString(11, contact_mobile);
        }
 
        java.util.Date last_check_time = entity.getLast_check_time();
        if (last_check_time != null) {
            stmt.bindLong(12, last_check_time.getTime());
        }
 
        Long user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindLong(13, user_id);
        }
 
        Long enterprise_id = entity.getEnterprise_id();
        if (enterprise_id != null) {
            stmt.bindLong(14, enterprise_id);
        }
 
        Integer check_limit = entity.getCheck_limit();
        if (check_limit != null) {
            stmt.bindLong(15, check_limit);
        }
 
        String sn = entity.getSn();
        if (sn != null) {
            stmt.bindString(16, sn);
        }
 
        String assets_num = entity.getAssets_num();
        if (assets_num != null) {
            stmt.bindString(17, assets_num);
        }
 
        String expiration = entity.getExpiration();
        if (expiration != null) {
            stmt.bindString(18, expiration);
        }
 
        String imei = entity.getImei();
        if (imei != null) {
            stmt.bindString(19, imei);
        }
 
        String check_proportion = entity.getCheck_proportion();
        if (check_proportion != null) {
            stmt.bindString(20, check_proportion);
        }
 
        java.util.Date out_depot_time = entity.getOut_depot_time();
        if (out_depot_time != null) {
            stmt.bindLong(21, out_depot_time.getTime());
        }
 
        Long group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindLong(22, group_id);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(23, category);
        }
 
        String rfid = entity.getRfid();
        if (rfid != null) {
            stmt.bindString(24, rfid);
        }
 
        String sim_num = entity.getSim_num();
        if (sim_num != null) {
            stmt.bindString(25, sim_num);
        }
 
        String manufacturer = entity.getManufacturer();
        if (manufacturer != null) {
            stmt.bindString(26, manufacturer);
        }
 
        String model_num = entity.getModel_num();
        if (model_num != null) {
            stmt.bindString(27, model_num);
        }
 
        java.util.Date in_depot_time = entity.getIn_depot_time();
        if (in_depot_time != null) {
            stmt.bindLong(28, in_depot_time.getTime());
        }
 
        String city_code = entity.getCity_code();
        if (city_code != null) {
            stmt.bindString(29, city_code);
        }
 
        // The temperature is an Integer, so only whole values reach this INTEGER column.
        Integer current_temperature = entity.getCurrent_temperature();
        if (current_temperature != null) {
            stmt.bindLong(30, current_temperature);
        }
 
        String current_temperature_desc = entity.getCurrent_temperature_desc();
        if (current_temperature_desc != null) {
            stmt.bindString(31, current_temperature_desc);
        }
 
        String imsi = entity.getImsi();
        if (imsi != null) {
            stmt.bindString(32, imsi);
        }
 
        String check_frequency = entity.getCheck_frequency();
        if (check_frequency != null) {
            stmt.bindString(33, check_frequency);
        }
 
        Integer check_num = entity.getCheck_num();
        if (check_num != null) {
            stmt.bindLong(34, check_num);
        }
 
        Long location_id = entity.getLocation_id();
        if (location_id != null) {
            stmt.bindLong(35, location_id);
        }
 
        Long status_id = entity.getStatus_id();
        if (status_id != null) {
            stmt.bindLong(36, status_id);
        }
 
        Long alerm_rule_id = entity.getAlerm_rule_id();
        if (alerm_rule_id != null) {
            stmt.bindLong(37, alerm_rule_id);
        }
 
        Long address_id = entity.getAddress_id();
        if (address_id != null) {
            // Index 38 is the last bind position, one above the Property ordinal 37. The statement
            // handed in must therefore have 38 parameters in column order.
            stmt.bindLong(38, address_id);
        }
    }

    @Override
    protected void attachEntity(Device entity) {
        // The base class handles the entity first, then this DAO's session is stored in the entity
        // through __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column at offset is read. isNull is checked first because getLong cannot
        // return null, so a NULL key comes back as null rather than as a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // This reads 38 consecutive columns starting at offset, each guarded by isNull so that a
        // NULL column becomes a null field. The offset lets the row hold other columns before this
        // entity's, and each position must match both the Property ordinal and the order of the
        // constructor arguments.
        Device entity = new Device( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // shop
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // province_code
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dealer_contact
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contact
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // dealer
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // district_code
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // registered_time
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // check_required
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // order
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // contact_mobile
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // last_check_time
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // user_id
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // enterprise_id
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // check_limit
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sn
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // assets_num
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // expiration
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // imei
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // check_proportion
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // out_depot_time
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // group_id
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // category
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // rfid
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // sim_num
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // manufacturer
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // model_num
            cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)), // in_depot_time
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // city_code
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // current_temperature
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // current_temperature_desc
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // imsi
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // check_frequency
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // check_num
            cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34), // location_id
            cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35), // status_id
            cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36), // alerm_rule_id
            cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37) // address_id
        );
        // The new instance is built only from the cursor; nothing in this method attaches it to a
        // session.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Every field of the existing Device is overwritten from the row, and a NULL column sets
        // its field to null. No earlier value survives, which suits refreshing an entity in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShop(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProvince_code(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDealer_contact(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContact(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDealer(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDistrict_code(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // This uses the same epoch-millisecond conversion as the constructor path, so a stored
        // 1500 becomes new Date(1500L).
        entity.setRegistered_time(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setCheck_required(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setOrder(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setContact_mobile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLast_check_time(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setUser_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setEnterprise_id(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setCheck_limit(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setSn(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAssets_num(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExpiration(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setImei(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCheck_proportion(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOut_depot_time(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setGroup_id(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setCategory(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setRfid(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSim_num(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setManufacturer(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setModel_num(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIn_depot_time(cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)));
        entity.setCity_code(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setCurrent_temperature(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setCurrent_temperature_desc(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setImsi(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setCheck_frequency(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setCheck_num(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setLocation_id(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setStatus_id(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        entity.setAlerm_rule_id(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        // The read ends at offset+37, the last of the 38 columns. A new field must be added here,
        // in the constructor call, in bindValues and in createTable, all at the same position.
        entity.setAddress_id(cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Device entity, long rowId) {
        // After an insert, SQLite's row id is copied into the entity. Because _id is INTEGER
        // PRIMARY KEY it is the rowid, so the entity and its row agree: a new row with rowid 42
        // leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Device entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Device entities may be updated, so updates and
        // the in-place readEntity apply to them.
        return true;
    }
    
}
