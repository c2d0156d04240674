/*
 * Keeps one origin's web storage entries in a single-table SQLite database that pairs a text
 * primary key with a text value. Each operation opens the database in a try-with-resources block,
 * runs one query or statement, then closes it. SQLite errors are logged and become null, 0 or a
 * no-op rather than being thrown.
 */
package com.amazon.blasthtml5android.webview;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
 * Wrapper around Sqlite database for implementing WebStorage.
 *
 */
public class WebStorageSqliteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "_localStorage.db";

    public static final String TABLE_NAME = "LocalStorage";

    public static final String KEY_COLUMN = "key";
    public static final String VALUE_COLUMN = "value";

    private static final String TAG = WebStorageSqliteHelper.class.getSimpleName();

    WebStorageSqliteHelper(Context context, String origin) {
        // The database file name is the origin followed by the suffix, so origin "abc" gives
        // "abc_localStorage.db"; the schema version is 1.
        super(context, origin + DATABASE_NAME, null, 1);
    }


    String getItem(String key) {
        String result = null;

        try (SQLiteDatabase db = this.getReadableDatabase()){
            String[] columns = {KEY_COLUMN, VALUE_COLUMN};
            String selection = KEY_COLUMN + " = ?";
            String[] selectionArgs = {key};
            // The key is bound as a selection argument, and because it is the primary key at most
            // one row matches.
            try (Cursor cursor = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null)){
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(VALUE_COLUMN));
                }
            }
        } catch (SQLiteException e) {
            Log.d(TAG,"Can't getItem;", e);
        }
        return result;
    }

    public void setItem(String key, String value) {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            // INSERT OR REPLACE relies on the primary-key conflict to overwrite an existing value,
            // so setting key "a" twice leaves one row holding the second value.
            db.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + "("+KEY_COLUMN+","+VALUE_COLUMN+") " + "VALUES(?,?);", new String[]{key, value});
        } catch (SQLiteException e) {
            Log.d(TAG,"Can't setItem;", e);
        }

    }

    public void removeItem(String key) {
        try (SQLiteDatabase db = this.getReadableDatabase()) {
            // Deleting a key that is not present changes nothing and raises no error.
            db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + KEY_COLUMN +" = ?", new String[]{key});
        } catch (SQLiteException e) {
            Log.d(TAG,"Can't removeItem;", e);
        }
    }

    public void clear() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.execSQL("DELETE FROM " + TABLE_NAME);
        } catch (SQLiteException e) {
            Log.d(TAG,"Can't clear;", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making the key the TEXT PRIMARY KEY is what lets setItem replace a row and getItem match
        // at most one row.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEY_COLUMN + " TEXT PRIMARY KEY, " + VALUE_COLUMN + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getLength() {
        long result = 0;
        try (SQLiteDatabase db = getWritableDatabase()){
            // Counts rows, which equals the number of distinct keys.
            result = DatabaseUtils.queryNumEntries(db, TABLE_NAME);
        } catch (SQLiteException e) {
            Log.d(TAG,"Can't get length;", e);
        }
        return result;
    }



    // Returns the key at the given position, with keys in sorted order.
    public String getByIndex(int index) {
        String result = null;
        try (SQLiteDatabase db = getWritableDatabase()){
            // Sorting by key with the limit "index,1" means offset index and one row, so index 2
            // over keys a, b, c returns c; past the end the cursor is empty and null is returned.
            try (Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_COLUMN, VALUE_COLUMN}, null, null, null, null, KEY_COLUMN, index+",1")) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(KEY_COLUMN));
                }
            }
        } catch (SQLiteException e) {
            Log.d(TAG,"Can't get length;", e);
        }
        return result;
    }
}
