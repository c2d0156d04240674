/*
 * Stores QueueableDownloadInfo objects as rows of the download info table and reads them back, one
 * row per ASIN. saveDownloadInfo turns an object into column values and updates the matching row,
 * inserting one when none matches. loadAllDownloadInfo walks every row and rebuilds the objects
 * field by field, and removal deletes by ASIN. Each public method is synchronized on the instance,
 * and SQLite errors are logged and turned into false, an empty list or zero deletions rather than
 * thrown.
 */
package com.amazon.avod.media.download.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.LinkedList;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Provides methods to save, load and remove download info in the database.
 */
public class DBDownloadInfoPersistence {

    /**
     * Gives the open helper for the download info database; each operation asks it for a writable
     * database.
     */
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;
    private final String mTableName;
    /**
     * Supplies the initial ready-to-watch estimate for newly created items.
     */
    private final DownloadQueueConfig mConfig;
    /**
     * Translates error codes to and from the legacy names kept in the error column.
     */
    private final LegacyDownloadErrorUtils mErrorUtils;

    public DBDownloadInfoPersistence(final Context context, final DownloadQueueConfig config) {
        // Builds the database with no user id and upgrades it through the download info upgrade
        // manager.
        this(new DBOpenHelperSupplier(context, new DownloadInfoDBUpgradeManager(), new DBDownloadInfo(ADatabaseInstance.NO_USER_ID)), 
                config, 
                new LegacyDownloadErrorUtils());
    }

    @VisibleForTesting
    DBDownloadInfoPersistence(final DBOpenHelperSupplier dbOpenHelperSupplier, 
            final DownloadQueueConfig config, 
            final LegacyDownloadErrorUtils errorUtils) {
        mDBOpenHelperSupplier = dbOpenHelperSupplier;
        // Reads the table name once from the shared table definition.
        mTableName = DownloadInfoTable.getInstance().getTableName();
        mConfig = config;
        mErrorUtils = errorUtils;
    }

    /**
     * Updates download info in the database
     *
     * @return true if success
     */
    public synchronized boolean saveDownloadInfo(final @Nonnull QueueableDownloadInfo info) {
        checkNotNull(info, "QueueableDownloadInfo should not be null");
        final ContentValues values = getContentValues(info);

        checkArgument(values.containsKey(DBDownloadInfoMetadata.ASIN),
                "Values must contain an ASIN");
        // The ASIN is the row key: the update matches on it, and the table's unique constraint on
        // that column keeps one row per title.
        final String whereClause = String.format("%s = ?", DBDownloadInfoMetadata.ASIN);
        final String[] whereArgs = new String[] { values.getAsString(DBDownloadInfoMetadata.ASIN) };

        boolean didSucceed = false;

        try {
            SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

            // if there was a row updated in the DB, good enough, else let's insert it
            int rowsAffected = db.update(mTableName, values, whereClause, whereArgs);
            // Zero rows means no row had this ASIN yet, so the same values are inserted instead;
            // insert returns -1 on failure.
            if (rowsAffected == 0) {
                long inserted = db.insert(mTableName, null, values);
                if (inserted == -1) {
                    DLog.error("Failed to insert row into database - this shouldn't happen!.");
                } else {
                    didSucceed = true;
                }
            } else {
                didSucceed = true;
            }
        } catch (SQLiteException e) {
            // If the database cannot be opened, didSucceed stays false, so the caller gets false
            // rather than an exception.
            DLog.exception(e, "Could not open a writable database.");
        }

        return didSucceed;
    }

    /**
     * Converts a QueueableDownloadInfo to ContentValues
     */
    private ContentValues getContentValues(final @Nonnull QueueableDownloadInfo info) {

        ContentValues values = new ContentValues();
        values.put(DBDownloadInfoMetadata.ASIN, info.getAsin());

        // Status is stored under its legacy name and loaded back with fromLegacyName, so the two
        // must stay paired.
        values.put(DBDownloadInfoMetadata.STATUS, info.getStatus().getLegacyName());
        values.put(DBDownloadInfoMetadata.PRIORITY, info.getQueuePosition());
        values.put(DBDownloadInfoMetadata.PERCENTAGE, info.getPercentage());
        values.put(DBDownloadInfoMetadata.WATCHED_POSITION, info.getInitialPlaybackIndex());
        final ContentException.ContentError errorCode = info.getInternalErrorCode();
        // With no error the column is left out, so an insert leaves it NULL while an update keeps
        // whatever value the row already held.
        if (errorCode != null) {
            values.put(DBDownloadInfoMetadata.DOWNLOAD_ERROR_CODE, mErrorUtils.getLegacyName(errorCode));
        }
        // file size is stored in kilobytes
        values.put(DBDownloadInfoMetadata.CONTENT_FILE_SIZE, 
                (int) (info.getTotalFileSize() / 1024L));

        // Ready-to-watch is stored in its client form: -1 for ready, otherwise seconds.
        values.put(DBDownloadInfoMetadata.READY_TO_WATCH, info.getReadyToWatch());
        values.put(DBDownloadInfoMetadata.RUNTIME, info.getActualRuntimeInMs());
        values.put(DBDownloadInfoMetadata.DOWNLOAD_QUALITY_REQUESTED_CODE, 
                info.getRequestedDownloadQualityCode());
        // Audio format is stored by enum name and read back with AudioFormat.fromString.
        values.put(DBDownloadInfoMetadata.DOWNLOAD_AUDIO_FORMAT, info.getAudioFormat().name());
        values.put(DBDownloadInfoMetadata.DOWNLOAD_MANIFEST_URL,
                info.getUrl());
        values.put(DBDownloadInfoMetadata.DOWNLOAD_SESSION_ID,
                info.getSessionId());
        // Track ids are stored as one JSON text and parsed back with convertJSONToList.
        values.put(DBDownloadInfoMetadata.AUDIO_TRACK_IDS, 
                DBUtils.convertListToJSON(info.getAudioTrackIds()));

        return values;
    }

    /**
     * Deletes record of DownloadInfo from the database
     */
    public synchronized void removeDownloadInfo(final QueueableDownloadInfo info) {
        // Deletes the row with this ASIN; any failure is logged inside delete, and the count is
        // ignored.
        delete(DBDownloadInfoMetadata.ASIN + " = ?" , new String[] { info.getAsin() } );
    }

    /**
     * Gets all download info out of the db by loading DownloadInfo objects associated with all 
     * of the records — and then returns a list of all the instantiated DownloadInfo objects
     */
    public synchronized LinkedList<QueueableDownloadInfo> loadAllDownloadInfo() {
        // Rows come back in the order the query returns them; with no rows or a database error the
        // list is empty.
        LinkedList<QueueableDownloadInfo> downloadInfoList = Lists.newLinkedList();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(mTableName);
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
            // Passes no projection, selection or ordering, so the query returns every column of
            // every row.
            cursor = queryBuilder.query(db, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    downloadInfoList.add(newDownloadInfo(cursor));
                }
            }

        } catch (SQLiteException e) {
            DLog.exception(e, "Could not open writable database.");
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released even when building an object
                // throws.
                cursor.close();
            }
        }
        return downloadInfoList;
    }
    
    /**
     *  Creates a new DownloadInfo to be added to the DownloadInfo list.
     */
    public synchronized QueueableDownloadInfo newDownloadInfo(final @Nonnull String asin, final @Nonnull TimeSpan runtime, final @Nonnull ImmutableList<String> audioTrackIds) {
        checkNotNull(asin);
        checkNotNull(runtime);
        // Starts as QUEUED with the runtime in milliseconds; nothing is written to the database
        // until saveDownloadInfo is called.
        final QueueableDownloadInfo downloadInfo = new QueueableDownloadInfo(asin, DownloadStatus.QUEUED,
                runtime.getTotalMilliseconds(), audioTrackIds);
        // Ready-to-watch starts from the configured estimate rather than the class default.
        downloadInfo.setReadyToWatch(mConfig.getInitialRtwEstimatedTime());
        return downloadInfo;
    }
    
    /**
     * Creates a DownloadInfo from the Cursor from the database. Initializes each field of the 
     * DownloadInfo with the corresponding Cursor entry. Returns the created object.
     */
    private QueueableDownloadInfo newDownloadInfo(final Cursor cursor) {
        final String asin = cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.ASIN));
        final String statusString = cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.STATUS));
        final DownloadStatus status = DownloadStatus.fromLegacyName(statusString);
        // Raises a negative stored runtime to 0, so the constructor's non-negative check passes.
        final long runtime = Math.max(cursor.getLong(cursor.getColumnIndex(DBDownloadInfoMetadata.RUNTIME)), 0);
        final String audioTrackIds = cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.AUDIO_TRACK_IDS));

        final QueueableDownloadInfo downloadInfo = new QueueableDownloadInfo(asin, status, runtime, DBUtils.convertJSONToList(audioTrackIds));

        downloadInfo.setStatus(status);
        downloadInfo.setQueuePosition(cursor.getInt(cursor.getColumnIndex(DBDownloadInfoMetadata.PRIORITY)));
        // setPercentage clamps the value to 0..100. The column is declared INTEGER, but SQLite
        // keeps a fractional value such as 42.5 as a real number, so the fraction survives.
        downloadInfo.setPercentage(cursor.getFloat(cursor.getColumnIndex(DBDownloadInfoMetadata.PERCENTAGE)));
        downloadInfo.setInitialPlaybackIndex(
                cursor.getInt(cursor.getColumnIndex(DBDownloadInfoMetadata.WATCHED_POSITION)));
        // The column holds kilobytes, truncated on save, so a remainder under one kilobyte is lost
        // on the round trip: 1,500,000 bytes is saved as 1464.
        long fileSizeInKB = cursor.getInt(cursor.getColumnIndex(DBDownloadInfoMetadata.CONTENT_FILE_SIZE));
        downloadInfo.setFileSizeBytes(DataUnit.KILOBYTES.toBytes(fileSizeInKB));
        downloadInfo.setRequestedDownloadQualityCode(
                cursor.getInt(cursor.getColumnIndex(DBDownloadInfoMetadata.DOWNLOAD_QUALITY_REQUESTED_CODE)));
        // Read back through the long setter, so the stored client form is kept without conversion.
        downloadInfo.setReadyToWatch(cursor.getInt(cursor.getColumnIndex(DBDownloadInfoMetadata.READY_TO_WATCH)));
        
        final String errorCodeString = cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.DOWNLOAD_ERROR_CODE));
        // A NULL column means no error was recorded, so the error code stays null.
        if (errorCodeString != null) {
            downloadInfo.setErrorCode(mErrorUtils.fromLegacyName(errorCodeString));
        }
        
        downloadInfo.setAudioFormat(
                AudioFormat.fromString(cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.DOWNLOAD_AUDIO_FORMAT))));
        downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.DOWNLOAD_MANIFEST_URL)));
        downloadInfo.setSessionId(cursor.getString(cursor.getColumnIndex(DBDownloadInfoMetadata.DOWNLOAD_SESSION_ID)));

        return downloadInfo;
    }
    
    /**
     * Returns the number of rows removed, or 0 when the database could not be opened.
     */
    private int delete(final String whereClause, final String... args) {
        int deleted = 0;
        try {
            SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
            deleted = db.delete(mTableName, whereClause, args);
        } catch (SQLiteException e) {
            DLog.exception(e, "Could not open writable database.");
        }
        return deleted;
    }
}
