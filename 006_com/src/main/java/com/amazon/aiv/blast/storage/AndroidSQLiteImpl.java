/*
 * Passes each key-value operation, unchanged, to a BlastSQLiteOpenHelper bound to one table. The
 * table name given to the constructor stays fixed for the object's life, and constructing the
 * object creates that table if it is absent. Keys and values are plain strings, and read returns
 * null for a key that is not stored.
 */
package com.amazon.aiv.blast.storage;

import android.content.Context;

import java.util.ArrayList;

/**
 * Implementation class to interact with underlying SQLLite database.
 */
public class AndroidSQLiteImpl {

    /*--------------------------------------------------------------------------------------------
     * Local Members
     *---------------------------------------------------------------------------------------------
     */
    private BlastSQLiteOpenHelper blastSqlLiteOpenHelper;
    /**
     * The name is concatenated unquoted into the helper's SQL, so it must be a valid SQLite
     * identifier.
     */
    private String table;

    /*--------------------------------------------------------------------------------------------
     * Constructor
     *---------------------------------------------------------------------------------------------
     */
    public AndroidSQLiteImpl(Context context, String table) {
        this.table = table;
        blastSqlLiteOpenHelper = new BlastSQLiteOpenHelper(context, this.table);
    }

    /*--------------------------------------------------------------------------------------------
     * Public Methods
     *---------------------------------------------------------------------------------------------
     */

    public String read(String key) {
        return blastSqlLiteOpenHelper.read(key);
    };

    public void write(String key, String value) {
        blastSqlLiteOpenHelper.write(key, value);
    };

    public void remove(String key) {
        blastSqlLiteOpenHelper.remove(key);
    }

    /**
     * Returns every key in the table, or an empty list when the table has no rows.
     */
    public ArrayList<String> getAllCookieKeys() {
        return blastSqlLiteOpenHelper.getAllCookieKeys();
    }

    /**
     * Drops the whole table rather than deleting its rows; only constructing a new helper for the
     * same name creates it again.
     */
    public void clear() {
        blastSqlLiteOpenHelper.clear();
    }
}
