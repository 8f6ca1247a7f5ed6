/*
 * Maps Request entities to rows of the REQUEST table through greenDAO. One column order runs
 * through every method: the Properties ordinals, the CREATE TABLE column list, the 1-based bind
 * positions in bindValues and the 0-based cursor offsets in both readers all follow id, clientId,
 * data, priority, wifiOnly, created. A new column must be added at the same position in each of
 * these places.
 */
package com.meldelix.sdk.net.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/**
 * DAO for table REQUEST.
 */
public class RequestDao extends AbstractDao<Request, Long> {

    public static final String TABLENAME = "REQUEST";

    /**
     * Properties of entity Request.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used with cursor offsets; only Id is the
         * primary key, and it is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ClientId = new Property(1, String.class, "clientId", false, "CLIENT_ID");
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
        public final static Property Priority = new Property(3, int.class, "priority", false, "PRIORITY");
        public final static Property WifiOnly = new Property(4, boolean.class, "wifiOnly", false, "WIFI_ONLY");
        public final static Property Created = new Property(5, long.class, "created", false, "CREATED");
    };


    public RequestDao(DaoConfig config) {
        super(config);
    }
    

    public RequestDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0 or 1, and every column except _id is NOT NULL, so an
        // insert fails if clientId or data is null.
        db.execSQL("CREATE TABLE " + constraint + "'REQUEST' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CLIENT_ID' TEXT NOT NULL ," + // 1: clientId
                "'DATA' BLOB NOT NULL ," + // 2: data
                "'PRIORITY' INTEGER NOT NULL ," + // 3: priority
                "'WIFI_ONLY' INTEGER NOT NULL ," + // 4: wifiOnly
                "'CREATED' INTEGER NOT NULL );"); // 5: created
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'REQUEST'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Request entity) {
        // Clearing first matters because a null id skips position 1, which then stays NULL, and
        // SQLite assigns a new rowid for an INTEGER PRIMARY KEY.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind positions are 1-based, so column ordinal n goes to position n + 1.
        stmt.bindString(2, entity.getClientId());
        stmt.bindBlob(3, entity.getData());
        stmt.bindLong(4, entity.getPriority());
        // true is written as 1 and false as 0, which matches the != 0 test used when reading.
        stmt.bindLong(5, entity.getWifiOnly() ? 1L: 0L);
        stmt.bindLong(6, entity.getCreated());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start; a NULL _id gives a null
        // key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Request readEntity(Cursor cursor, int offset) {
        Request entity = new Request(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // clientId
            cursor.getBlob(offset + 2), // data
            cursor.getInt(offset + 3), // priority
            cursor.getShort(offset + 4) != 0, // wifiOnly
            cursor.getLong(offset + 5) // created
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Request entity, int offset) {
        // Fills an existing instance in place, using the same column mapping as the
        // constructor-based reader above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setClientId(cursor.getString(offset + 1));
        entity.setData(cursor.getBlob(offset + 2));
        entity.setPriority(cursor.getInt(offset + 3));
        entity.setWifiOnly(cursor.getShort(offset + 4) != 0);
        entity.setCreated(cursor.getLong(offset + 5));
     }
    
    @Override
    protected Long updateKeyAfterInsert(Request entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a row inserted with a null id and
        // given rowid 7 now carries id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Request entity) {
        // A null entity, or one that has not been inserted yet, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Request has a setter for every column, so loaded entities can be changed and written
        // back.
        return true;
    }
}
