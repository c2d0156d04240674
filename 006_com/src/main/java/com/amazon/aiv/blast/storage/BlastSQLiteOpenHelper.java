/*
 * Stores string key-value pairs in one table of the BlastStorageDatabase SQLite file, with key as
 * the primary key. The constructor opens a writable database and creates the named table if
 * needed. This is required because onCreate runs only when the file is first created and would
 * miss tables named later. Each operation opens the database through the helper, runs its query or
 * statement, and closes it again. Writes are upserts: a lookup by key decides between insert and
 * update.
 */
package com.amazon.aiv.blast.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class BlastSQLiteOpenHelper extends SQLiteOpenHelper {

    /*--------------------------------------------------------------------------------------------
     * Local Members
     *---------------------------------------------------------------------------------------------
     */
    private SQLiteDatabase db;
    private String table = null;

    /*--------------------------------------------------------------------------------------------
     * Constant Definitions
     *---------------------------------------------------------------------------------------------
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "BlastStorageDatabase";
    private static final String KEY_KEY = "key";
    private static final String KEY_VALUE = "value";

    /*--------------------------------------------------------------------------------------------
     * Constructor
     *---------------------------------------------------------------------------------------------
     */
    public BlastSQLiteOpenHelper(Context context, String table) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.table = table;
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + this.table + "(key TEXT PRIMARY KEY, value TEXT );");
    }

    /*--------------------------------------------------------------------------------------------
     * SQLiteOpenHelper Callbacks
     *---------------------------------------------------------------------------------------------
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and covers just the table named by
        // the helper that triggered it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(key TEXT PRIMARY KEY, value TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * read method to read key passed in from DB
     * @param key
     * @return the stored value, or null if absent or on error
     */
    public String read(String key) {
        // Queries by key with a bound parameter, where column 1 is value. When the key is absent,
        // the cursor is empty and getString throws, so the catch returns null. The finally block
        // closes the database on every path.
        String value = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.query(table, new String[]{KEY_KEY, KEY_VALUE}, KEY_KEY + "=?",
                    new String[]{key}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            value = cursor.getString(1);
        } catch (Exception e) {
            return value;
        } finally {
            db.close();
        }
        return value;
    }

    /**
     * write method to insert key value pair entry into DB
     * @param key
     * @param value
     */
    public void write(String key, String value) {
        // Looks up the key first: no row means insert, and an existing row is updated in place. So
        // writing uhdSupport twice leaves one row holding the latest value.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        Cursor cursor = db.query(table, new String[]{KEY_KEY, KEY_VALUE}, KEY_KEY + "=?",
                new String[]{key}, null, null, null);
        if(cursor.getCount() <= 0) {
            db.insert(table, null, values);
        } else {
            db.update(table, values, KEY_KEY + " = ? ", new String[]{key});
        }
        db.close();
    }

    /**
     * remove method to remove requested entry from DB
     * @param key
     */
    public void remove(String key) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, KEY_KEY + " = ? ", new String[]{key});
        db.close();
    }

    /**
     * getAllCookieKeys() to get all the keys stored in the table
     */
    public ArrayList<String> getAllCookieKeys() {
        // Column 0 of SELECT * is key, following the CREATE TABLE column order. moveToFirst is
        // false on an empty table, which leaves the list empty.
        ArrayList<String> keyList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + table;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String key = cursor.getString(0);
                keyList.add(key);
            } while (cursor.moveToNext());
        }
        db.close();
        return keyList;
    }

    /**
     * clear method to clear the storage container instantiated
     */
    public void clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        // DROP TABLE removes the table itself; a second clear with no new helper built in between
        // throws SQLException because the table is gone.
        db.execSQL("DROP TABLE " + this.table);
        db.close();
    }
}
