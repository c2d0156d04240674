package com.amazon.blasthtml5android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Reads the sign-in tokens that an earlier install of the app kept in its own database, so that
 * {@link OAuthMigration} can hand the refresh token on to the BLAST page.
 */
public class MapSqliteHelper extends SQLiteOpenHelper {

    private static final String TAG = MapSqliteHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "map_data_storage.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_TOKENS = "tokens";
    public static final String DEVICE_TYPE_COLUMN = "device_type";
    public static final String TOKEN_TYPE_COLUMN = "token_type";
    public static final String TOKEN_COLUMN = "token";

    public static final String REFRESH_TOKEN_TYPE = "refresh_token";

    public MapSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TOKENS + " (" + DEVICE_TYPE_COLUMN + " TEXT, "
                + TOKEN_TYPE_COLUMN + " TEXT, " + TOKEN_COLUMN + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @param deviceType the device type the token was issued for
     * @return the refresh token stored for that device type, or an empty string if there is none or
     *         the database cannot be read
     */
    public String getRefreshToken(String deviceType) {
        String result = "";
        try (SQLiteDatabase db = getReadableDatabase()) {
            try (Cursor cursor = db.query(TABLE_TOKENS, new String[]{TOKEN_COLUMN},
                    DEVICE_TYPE_COLUMN + " = ? AND " + TOKEN_TYPE_COLUMN + " = ?",
                    new String[]{deviceType, REFRESH_TOKEN_TYPE}, null, null, null, "1")) {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    result = cursor.getString(0);
                }
            }
        } catch (SQLiteException e) {
            Log.d(TAG, "Can't read refresh token;", e);
        }
        return result;
    }

    /**
     * Deletes every stored token.
     */
    public void clearTokensTable() {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete(TABLE_TOKENS, null, null);
        } catch (SQLiteException e) {
            Log.d(TAG, "Can't clear tokens;", e);
        }
    }
}
