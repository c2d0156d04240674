/*
 * Stores download-cache records as rows of the SQLite table cached_content_table, with one row per
 * video specification, keyed by title id, trailer flag, start position and audio track ids. Writes
 * are an update-then-insert on that key, done under the write half of a lock that every instance
 * shares. Reads take the read half, query rows and rebuild records from each cursor row. A
 * SQLiteException is logged and turned into false, zero or an empty or partial result rather than
 * thrown.
 */
package com.amazon.avod.media.contentcache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBUtils;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Allows reading, writing, and deleting of {@link WritableCacheRecord}s from the database, according to
 * the {@link CachedContentPersistence} API.
 */
public class DBCachedContentPersistence implements CachedContentPersistence {
    /**
     * Highest priority first; among equal priorities the larger _id comes first.
     */
    private static final String ORDER_BY_DESC = String.format("%s DESC, %s DESC",
            "priority", "_id");
    private static final String ORDER_BY_ASC = String.format("%s ASC, %s ASC",
            "priority", "_id");

    /**
     * Static, so one lock guards the table for every instance in the process: reads may overlap
     * each other, and a write excludes all reads and other writes.
     */
    private static final ReadWriteLock DB_LOCK = new ReentrantReadWriteLock();

    private final DBOpenHelperSupplier mDBOpenHelperSupplier;

    /**
     * @return A {@link String} which can be used to uniquely identify a record in the cached content table.
     */
    private static String getRecordForSpecQuery(@Nonnull final VideoSpecification spec) {
        // Builds a literal WHERE clause instead of bound arguments, so the same text serves update
        // and delete. String values pass through escapeQuotes, and booleans format as true or
        // false. IFNULL lets a row with a null is_trailer match a non-trailer spec, and a row with
        // null audio_track_ids match a spec whose tracks convert to the JSON text []. Example:
        // title O'Neil, not a trailer, start 30 s gives title_id = 'O''Neil' and
        // IFNULL(is_trailer, 'false') = 'false' and start_position = 30 and so on.
        return String.format("%s = '%s' and IFNULL(%s, 'false') = '%s' and %s = %s and IFNULL(%s, '[]') = '%s'",
                "title_id", escapeQuotes(spec.getTitleId()),
                "is_trailer", spec.isTrailer(),
                "start_position", spec.getStartTime().getTotalSeconds(),
                "audio_track_ids", escapeQuotes(DBUtils.convertListToJSON(spec.getAudioTrackIds())));
    }

    /**
     * Doubles single quotes so the value can be embedded in a quoted SQL literal.
     */
    @Nullable
    private static String escapeQuotes(@Nullable final String value) {
        // Example: it's becomes it''s, which SQL reads back as it's inside '...'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Build a new instance of the {@link DBCachedContentPersistence}.
     */
    public DBCachedContentPersistence(@Nonnull final Context context) {
        // Each operation asks this supplier for the open helper through get(), passing the upgrade
        // manager and table definition it needs to create or migrate the schema.
        mDBOpenHelperSupplier = new DBOpenHelperSupplier(context, new CachedContentDatabaseUpgradeManager(),
                new CachedContentDatabase());
    }

    @Override
    public int getTotalRecords() {
        // A null where clause and null arguments count every row.
        return getNumRecords(null, null);
    }

    @Override
    public long getTotalCacheFilesizeKb() {
        // The lock is taken before try so the finally block only ever releases a lock that is
        // held.
        DB_LOCK.readLock().lock();
        long sum = 0;

        try {
            // Resolve a database object to make queries to
            final SQLiteDatabase database = mDBOpenHelperSupplier.get().getReadableDatabase();
            sum = DatabaseUtils.longForQuery(database, String.format("SELECT sum(%s) from %s",
                    "filesize_kb", "cached_content_table"), null);
        } catch (final SQLiteException e) {
            // On failure the method returns the initial 0.
            DLog.exception(e, "Could not open a readable database.");
        } finally {
            DB_LOCK.readLock().unlock();
        }
        return sum;
    }

    @Override
    public WritableCacheRecord getRecordForSpec(@Nonnull final VideoSpecification spec) {
        final String whereClause = getRecordForSpecQuery(spec);
        final List<WritableCacheRecord> cacheRecords = getRecordSet(whereClause, null, null);
        // The spec columns identify one row, so more than one match throws IllegalStateException
        // rather than picking one; no match returns null.
        Preconditions.checkState(cacheRecords.size() <= 1,
                "Shouldn't be able to violate primary key constraint on VideoSpecification!");
        return cacheRecords.isEmpty() ? null : cacheRecords.get(0);
    }

    @Override
    public boolean putRecordBatch(@Nonnull final List<WritableCacheRecord> recordList) {
        boolean didSucceed = true;
        // An empty list writes nothing and still returns true.
        DB_LOCK.writeLock().lock();
        try {
            final SQLiteDatabase database = mDBOpenHelperSupplier.get().getWritableDatabase();
            // All puts share one transaction. Breaking on the first failure leaves it unmarked, so
            // endTransaction rolls back the rows already written in this batch. An exception
            // thrown inside the loop also skips setTransactionSuccessful and rolls back the same
            // way.
            database.beginTransaction();
            try {
                for (WritableCacheRecord record : recordList) {
                    didSucceed = putRecordInner(record, database);
                    if (!didSucceed) {
                        break;
                    }
                }
                if (didSucceed) {
                    database.setTransactionSuccessful();
                }
            } finally {
                database.endTransaction();
            }
        } catch (final SQLiteException e) {
            didSucceed = false;
            DLog.exception(e, "Could not open a writable database.");
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        return didSucceed;
    }

    @Override
    public boolean putRecord(@Nonnull final WritableCacheRecord record) {
        // Unlike putRecordBatch, this runs without an explicit transaction; the single update or
        // insert stands alone.
        DB_LOCK.writeLock().lock();
        try {
            final SQLiteDatabase database = mDBOpenHelperSupplier.get().getWritableDatabase();
            return putRecordInner(record, database);
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open a writable database.");
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        return false;
    }

    /**
     * Callers must already hold the write lock. An update on the spec key runs first, so a put on
     * an existing spec overwrites it instead of adding a duplicate row; an insert runs only when
     * no row matched.
     */
    private boolean putRecordInner(@Nonnull final WritableCacheRecord record,
                                   @Nonnull final SQLiteDatabase database) {
        final VideoSpecification spec = record.getSpecification();
        final ContentValues contentValues = buildContentValuesFromRecord(record);

        // An update matching no rows updates 0 items, but does not throw an error
        final int itemsUpdated = database.update("cached_content_table",
                contentValues,
                getRecordForSpecQuery(spec),
                null);

        // Holds the positive update count or the insert's row id; SQLiteDatabase.insert returns -1
        // on failure, so only that case makes the put return false.
        long insertResult = itemsUpdated;
        if (itemsUpdated <= 0) {
            // If no items updated, insert a new record
            insertResult = database.insert("cached_content_table", null, contentValues);
        }

        // If the insertion succeeded, consider the put successful
        return insertResult >= 0;
    }

    @Override
    public boolean deleteRecord(@Nonnull final WritableCacheRecord record) {
        final VideoSpecification spec = record.getSpecification();
        // Matches on the same spec key as the puts, so only the spec of the passed record matters,
        // not its other fields.
        DB_LOCK.writeLock().lock();
        try {
            // Resolve an updatable object to make queries to
            final SQLiteDatabase database = mDBOpenHelperSupplier.get().getWritableDatabase();
            final int itemsDeleted = database.delete("cached_content_table",
                    getRecordForSpecQuery(spec), null);
            // False when no row matched as well as when the database could not be opened.
            return itemsDeleted > 0;
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open a writable database.");
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        return false;
    }

    @Override
    public List<WritableCacheRecord> getAllRecords() {
        // No ORDER BY is given, so the rows come back in whatever order SQLite returns them.
        return getRecordSet(null, null, null);
    }

    @Override
    public List<WritableCacheRecord> getAllRecordsDownloadedBefore(@Nonnull final TimeSpan date) {
        // A strict less-than: with date = 1000 s a row stored at 999 is returned and one at 1000
        // is not. Rows with a null download_time_seconds never match, because comparing NULL
        // yields NULL.
        final String whereClause = String.format("%s < ?", "download_time_seconds");
        return getRecordSet(whereClause, new String[]{Integer.toString(date.getTotalSeconds())}, null);
    }

    @Override
    public List<WritableCacheRecord> getRecordsIgnoringStartTime(@Nonnull final VideoSpecification spec) {
        // Same values as the spec key minus start position. Boolean.toString gives the same true
        // or false text as the %s formatting in getRecordForSpecQuery, so the two queries agree.
        final String[] args = {
                spec.getTitleId(),
                Boolean.toString(spec.isTrailer()),
                DBUtils.convertListToJSON(spec.getAudioTrackIds()),
        };

        // Several rows can match, one per cached start position of the same title, trailer flag
        // and track list.
        final String whereClause = String.format("%s = ? and IFNULL(%s, 'false') = ?" +
                        " and IFNULL(%s, '[]') = ?", "title_id",
                "is_trailer", "audio_track_ids");
        return getRecordSet(whereClause, args, null);
    }

    @Override
    public WritableCacheRecord getRecordByState(@Nonnull final DownloadItem.DownloadItemState state,
                                                @Nonnull final PriorityOrder order) {
        final String orderBy;
        // MAX gives the highest-priority row; any other order gives the lowest priority with the
        // smallest _id.
        if (order == PriorityOrder.MAX) {
            orderBy = ORDER_BY_DESC;
        } else {
            orderBy = ORDER_BY_ASC;
        }

        // Every matching row is read and rebuilt, but only the first after sorting is returned;
        // null when none match.
        final List<WritableCacheRecord> records = getRecordSet(String.format("%s = ?",
                "status"), new String[]{state.name()}, orderBy);
        return records.isEmpty() ? null : records.get(0);
    }

    @Override
    public int getNumRecordsByState(@Nonnull final DownloadItem.DownloadItemState state) {
        return getNumRecords(String.format("%s = ?", "status"), new String[]{state.name()});
    }

    private int getNumRecords(@Nullable final String whereClause, @Nullable final String[] args) {
        DB_LOCK.readLock().lock();
        int numRecords = 0;

        try {
            // Resolve a database object to make queries to
            final SQLiteDatabase database = mDBOpenHelperSupplier.get().getReadableDatabase();
            // queryNumEntries returns a long, narrowed here to int; a failure leaves the count at
            // 0.
            numRecords = (int) DatabaseUtils.queryNumEntries(database,
                    "cached_content_table", whereClause, args);
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open a readable database.");
        } finally {
            DB_LOCK.readLock().unlock();
        }
        return numRecords;
    }

    @Nonnull
    private List<WritableCacheRecord> getRecordSet(@Nullable final String whereClause,
                                                   @Nullable final String[] args,
                                                   @Nullable final String orderBy) {
        // Holds the read lock across the whole cursor walk so no write can change rows mid-read.
        DB_LOCK.readLock().lock();
        Cursor cursor = null;
        final List<WritableCacheRecord> list = Lists.newLinkedList();

        try {
            // Resolve a database object to make queries to
            final SQLiteDatabase database = mDBOpenHelperSupplier.get().getReadableDatabase();
            // Select the matching rows in the table returnable in a cursor
            cursor = database.query("cached_content_table", null,
                    whereClause, args, null, null, orderBy);

            // See if we have anything in the cursor
            while (cursor != null && cursor.moveToNext()) {
                // Yes, so build an object list from the results
                list.add(buildRecordFromCursor(cursor));
            }
            // When SQLiteException is thrown mid-read, control falls to the later return, which
            // yields the rows built before the failure; the list is never null.
            return list;
        }  catch (final SQLiteException e) {
            DLog.exception(e, "Could not open a writable database.");
        } finally {
            // If the cursor is open
            if (cursor != null) {
                // Close it
                cursor.close();
            }
            // The cursor is closed before the lock is released, so no open cursor outlives the
            // lock.
            DB_LOCK.readLock().unlock();
        }
        return list;
    }

    /**
     * Inverse of buildContentValuesFromRecord. Booleans are stored as text and parsed with
     * Boolean.parseBoolean, so any value other than true in any case, including null, reads as
     * false. Enum columns are read back by name with valueOf, so they must hold a constant name of
     * the enum.
     */
    private static WritableCacheRecord buildRecordFromCursor(@Nonnull final Cursor cursor) {
        VideoSpecification spec = VideoSpecification.newBuilder()
                .setTitleId(cursor.getString(cursor.getColumnIndex("title_id")))
                .setIsTrailer(Boolean.parseBoolean(cursor.getString(
                        cursor.getColumnIndex("is_trailer"))))
                .setStartTime(TimeSpan.fromSeconds(cursor.getInt(
                        cursor.getColumnIndex("start_position"))))
                .setAudioFormat(AudioFormat.valueOf(cursor.getString(
                        cursor.getColumnIndex("audio_format"))))
                .setMediaQuality(MediaQuality.valueOf(cursor.getString(
                        cursor.getColumnIndex("media_quality"))))
                .setDuration(TimeSpan.fromSeconds(cursor.getInt(
                        cursor.getColumnIndex("target_duration"))))
                .setAudioTrackIds(DBUtils.convertJSONToList(cursor.getString(
                        cursor.getColumnIndex("audio_track_ids"))))
                .build();

        final WritableCacheRecord record = new WritableCacheRecord(spec);
        record.setPriority(cursor.getInt(
                cursor.getColumnIndex("priority")));
        record.setLatestSource(cursor.getString(
                cursor.getColumnIndex("source")));
        record.setInitialSource(cursor.getString(
                cursor.getColumnIndex("initial_source")));
        record.setNumberOfAttempts(cursor.getInt(
                cursor.getColumnIndex("retry_attempts")));
        record.setFilesizeKb(cursor.getInt(
                cursor.getColumnIndex("filesize_kb")));
        record.setIsLicensable(Boolean.parseBoolean(cursor.getString(
                cursor.getColumnIndex("is_licensable"))));

        final ContentUrl contentUrl = new ContentUrl(
                cursor.getString(cursor.getColumnIndex("url")),
                cursor.getString(cursor.getColumnIndex("session_id")),
                cursor.getString(cursor.getColumnIndex("encode_version")),
                cursor.getString(cursor.getColumnIndex("cdn")));
        // A content URL is attached only when both url and encode_version were stored; a record
        // saved without a content URL gets none back.
        if (contentUrl.getUrl() != null && contentUrl.getEncodeId() != null) {
            record.setContentUrl(contentUrl);
        }

        record.setState(DownloadItem.DownloadItemState.valueOf(cursor.getString(
                cursor.getColumnIndex("status"))));
        record.setEndTime(TimeSpan.fromSeconds(cursor.getInt(
                cursor.getColumnIndex("end_position"))));

        final int downloadTimeSeconds = cursor.getInt(
                cursor.getColumnIndex("download_time_seconds"));
        // Zero or less means no download time was recorded, so the record keeps none and will
        // write no download_time_seconds on its next put.
        if (downloadTimeSeconds > 0) {
            record.setDownloadTime(TimeSpan.fromSeconds(downloadTimeSeconds));
        }

        return record;
    }

    /**
     * Builds the row for both update and insert. The spec columns come first and are the same
     * values the key query matches on, so a put written from a record can be found again from its
     * spec.
     */
    private static ContentValues buildContentValuesFromRecord(@Nonnull final WritableCacheRecord record) {
        final ContentValues contentValues = new ContentValues();

        final VideoSpecification spec = record.getSpecification();
        contentValues.put("title_id", spec.getTitleId());
        contentValues.put("is_trailer", Boolean.toString(spec.isTrailer()));
        contentValues.put("start_position", spec.getStartTime().getTotalSeconds());
        contentValues.put("audio_format", spec.getAudioFormat().name());
        contentValues.put("media_quality", spec.getMediaQuality().name());
        contentValues.put("target_duration", spec.getDuration().getTotalSeconds());
        contentValues.put("audio_track_ids", DBUtils.convertListToJSON(spec.getAudioTrackIds()));
        // end_position stores the record's last cached time in seconds, which
        // buildRecordFromCursor restores as the end time.
        contentValues.put("end_position", record.getLastCachedTime().getTotalSeconds());

        final ContentUrl contentUrl = record.getContentUrl();
        // With no content URL the four URL columns are left out; an update then keeps whatever
        // those columns already held, while an insert leaves them to the column defaults.
        if (contentUrl != null) {
            contentValues.put("url", contentUrl.getUrl());
            contentValues.put("session_id", contentUrl.getSessionId());
            contentValues.put("encode_version", contentUrl.getEncodeId());
            contentValues.put("cdn", contentUrl.getCdnName());
        }

        contentValues.put("priority", record.getPriority());
        contentValues.put("source", record.getLatestSource());
        contentValues.put("initial_source", record.getInitialSource());
        contentValues.put("status", record.getState().name());
        contentValues.put("retry_attempts", record.getNumberOfAttempts());
        contentValues.put("filesize_kb", record.getFilesizeKB());
        contentValues.put("is_licensable", Boolean.toString(record.isLicensable()));

        // Same rule as the URL columns: a null download time leaves download_time_seconds
        // untouched on update.
        if (record.getDownloadTime() != null) {
            contentValues.put("download_time_seconds", record.getDownloadTime().getTotalSeconds());
        }
        return contentValues;
    }
}
