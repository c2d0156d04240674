package com.amazon.avod.util.yvl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DBHelper;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Helpers for the local copy of the user's video library: whether it may be synced, when it was
 * last synced, and what it holds.
 */
public class YVLUtils {
    /** Default shared preference holding the time of the last completed sync. */
    static final String LAST_SYNC_TIME_KEY = "LastYVLSyncMillis";
    private static final long NEVER_SYNCED = -1L;

    /**
     * Whether a sync may run now.
     */
    public enum CanSyncStatus {
        /** A sync may run. */
        CAN_SYNC,
        /** No user is signed in, so there is no library to sync. */
        NOT_REGISTERED,
        /** The device has no data connection. */
        NO_DATA_CONNECTION;
    }

    private final Context mContext;
    private final DataConnection mDataConnection;
    private final AccountManager mAccountManager;

    @Inject
    public YVLUtils(@Nonnull final Context context, @Nonnull final DataConnection dataConnection,
            @Nonnull final AccountManager accountManager) {
        mContext = Preconditions.checkNotNull(context, "context");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
        mAccountManager = Preconditions.checkNotNull(accountManager, "accountManager");
    }

    /**
     * @return whether a sync may run now
     */
    @Nonnull
    public CanSyncStatus checkIfAbleToSync() {
        if (!mAccountManager.isRegistered()) {
            return CanSyncStatus.NOT_REGISTERED;
        }
        if (!mDataConnection.hasDataConnection()) {
            return CanSyncStatus.NO_DATA_CONNECTION;
        }
        return CanSyncStatus.CAN_SYNC;
    }

    /**
     * @return the time (milliseconds since the epoch) of the last completed sync, or -1 if the
     *         library was never synced
     */
    public long getLastSyncTime() {
        return getPreferences().getLong(LAST_SYNC_TIME_KEY, NEVER_SYNCED);
    }

    /**
     * Records that a sync has just completed.
     */
    public void updateLastSyncTime() {
        getPreferences().edit().putLong(LAST_SYNC_TIME_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * @return true if the local library holds at least one title
     */
    public boolean hasLocalLibrary() {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(DBHelper.CONTENT_URI, new String[] {"asin"}, null, null, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return a new, modifiable set of the ASINs the local library holds
     */
    @Nonnull
    public Set<String> getLocalASINs() {
        final Set<String> asins = Sets.newHashSet();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(DBHelper.CONTENT_URI, new String[] {"asin"}, null, null, null);
            if (cursor != null) {
                final int asinColumn = cursor.getColumnIndexOrThrow("asin");
                while (cursor.moveToNext()) {
                    final String asin = cursor.getString(asinColumn);
                    if (asin != null) {
                        asins.add(asin);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return asins;
    }

    /**
     * Reads rows of the local library.
     *
     * @param contentResolver the resolver to query with
     * @param projection the columns to read
     * @param selection the filter, with ? for its arguments, or null for every row
     * @param selectionArgs the filter's arguments, or null
     * @return the rows read: row number, column name, value (as text); empty if the query failed
     */
    @Nonnull
    public static Table<Integer, String, String> getLocalYVLItems(@Nonnull final ContentResolver contentResolver,
            @Nonnull final String[] projection, @Nullable final String selection, @Nullable final String[] selectionArgs) {
        final Table<Integer, String, String> items = HashBasedTable.create();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(DBHelper.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor == null) {
                DLog.warn("Local YVL query returned no cursor");
                return items;
            }
            int row = 0;
            while (cursor.moveToNext()) {
                for (int column = 0; column < cursor.getColumnCount(); column++) {
                    final String value = cursor.getString(column);
                    if (value != null) {
                        items.put(row, cursor.getColumnName(column), value);
                    }
                }
                row++;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }
}
