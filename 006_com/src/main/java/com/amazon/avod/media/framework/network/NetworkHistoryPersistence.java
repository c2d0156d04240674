/*
 * Stores one bandwidth row per network key in a local SQLite table and reads it back. A read looks
 * up the row by key. A write inserts or replaces the row, stamps it with the current time in
 * seconds, and then deletes every row whose stamp is older than fourteen days. Every method logs
 * and swallows database errors, so callers see a null read or a silently missing write rather than
 * an exception.
 */
package com.amazon.avod.media.framework.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal class which is responsible for persisting and loading {@link NetworkHistory} objects to
 * and from the local database.
 */
class NetworkHistoryPersistence {
    // entries not used within this age are trimmed
    private static final TimeSpan MAX_RECORD_AGE = TimeSpan.fromHours(TimeUnit.DAYS.toHours(14));

    /**
     * Supplies the open helper for the network history database; each method asks it for a
     * database on every call.
     */
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;

    public NetworkHistoryPersistence(final Context context) {
        this(new DBOpenHelperSupplier(context,
                new DBOpenHelperSupplier.NoUpgradeManager(),
                new NetworkHistoryDatabase()));
    }

    @VisibleForTesting
    NetworkHistoryPersistence(final DBOpenHelperSupplier dbOpenHelperSupplier) {
        mDBOpenHelperSupplier = dbOpenHelperSupplier;
    }

    @Nullable
    public NetworkHistory getNetworkHistory(final String networkName) {
        // Only the bandwidth column is read; the name in the result comes from the argument.
        final String[] columnsToReturn = { NetworkHistoryTable.ColumnNames.BANDWIDTH };
        final String selectionClause = NetworkHistoryTable.ColumnNames.ACCESS_POINT_ID + "=?";
        final String[] selectionArgs = { networkName };

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            cursor = db.query(
                    NetworkHistoryTable.TABLE_NAME,
                    columnsToReturn,
                    selectionClause,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            if (cursor != null) {
                // access_point_id is unique, so at most one row matches and only the first is
                // read.
                if (cursor.moveToNext()) {
                    final int bandwidth = cursor.getInt(cursor.getColumnIndex(
                            NetworkHistoryTable.ColumnNames.BANDWIDTH));

                    // Returning here still runs the finally block, so the cursor is closed.
                    return new NetworkHistory(networkName, bandwidth);
                }
            }
        } catch (final SQLiteException sqlLiteException) {
            DLog.warnf("Could not open writable database. %s", sqlLiteException);
        } catch (final SQLException sqlException) {
            DLog.warnf("Exception thrown while getting network history. %s", sqlException);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when no row matches or a database error was caught, so both cases return null.
        DLog.logf("Couldn't find network statistics for '%s'", networkName);
        return null;
    }

    public void putNetworkHistory(final @Nonnull NetworkHistory networkHistory) {
        Preconditions.checkNotNull(networkHistory);
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
            final ContentValues values = getContentValues(networkHistory);
            // CONFLICT_REPLACE replaces an existing row with the same unique access_point_id, so
            // repeated saves for one network keep a single row holding the newest bandwidth and
            // time. A negative row id signals a failed insert.
            final long newRowId = db.insertWithOnConflict(
                    NetworkHistoryTable.TABLE_NAME,
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            if (newRowId < 0) {
                DLog.errorf("Failed to add entry for network %s to network statistics database",
                        networkHistory.getNetworkName());
            }

        } catch (final SQLiteException sqlLiteException) {
            DLog.warnf("Could not open writable database. %s", sqlLiteException);
        } catch (final SQLException sqlException) {
            DLog.warnf("Exception thrown while saving network history. %s", sqlException);
        }

        // Runs even after a failed insert, so old rows are trimmed on every save attempt.
        trimOldEntries();
    }

    private static ContentValues getContentValues(final NetworkHistory networkHistory) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(NetworkHistoryTable.ColumnNames.ACCESS_POINT_ID,
                networkHistory.getNetworkName());
        contentValues.put(NetworkHistoryTable.ColumnNames.BANDWIDTH,
                networkHistory.getAverageBandwidthBps());
        // Stored in whole seconds since the epoch, the same unit trimOldEntries compares against.
        contentValues.put(NetworkHistoryTable.ColumnNames.LAST_USED_TIME,
                System.currentTimeMillis() / TimeUnit.SECONDS.toMillis(1));

        return contentValues;
    }

    private void trimOldEntries() {
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
            // The cutoff is in seconds. Fourteen days is 336 hours, or 1,209,600 seconds, so at a
            // current time of 2,000,000,000 s, rows last used before 1,998,790,400 s are deleted.
            final long datePriorToMaxAge = System.currentTimeMillis() / TimeUnit.SECONDS.toMillis(1)
                    - MAX_RECORD_AGE.getTotalSeconds();
            final String selectionClause = NetworkHistoryTable.ColumnNames.LAST_USED_TIME + "<?";
            final String[] selectionArgs = { Long.toString(datePriorToMaxAge) };

            final int endRows = db.delete(
                    NetworkHistoryTable.TABLE_NAME,
                    selectionClause,
                    selectionArgs);
            if (endRows > 0) {
                DLog.logf("Trimmed %d old network statistics from the database", endRows);
            }
        } catch (final SQLiteException sqlLiteException) {
            DLog.warnf("Could not open writable database. %s", sqlLiteException);
        } catch (final SQLException sqlException) {
            DLog.warnf("Exception thrown while trimming old network history. %s", sqlException);
        }
    }
}
