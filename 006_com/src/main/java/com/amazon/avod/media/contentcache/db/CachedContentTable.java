/*
 * Defines the SQLite schema of the cached content table: column names and types, indexes, and a
 * UNIQUE constraint that replaces conflicting rows. The ColumnNames constants are the actual
 * column names in the database, and the upgrade actions use them when they add columns. An
 * existing database only gains new columns through those upgrade actions.
 */
package com.amazon.avod.media.contentcache.db;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;

class CachedContentTable implements DBTable {
    public static final String TABLE_NAME = "cached_content_table";
    /**
     * Maps each column name to its SQL type. "_id" is an autoincrementing integer key, so rows
     * need no id from the caller.
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String> builder()
            .put("_id", "INTEGER primary key autoincrement")
            .put(ColumnNames.TITLE_ID, "TEXT")
            .put(ColumnNames.AUDIO_FORMAT, "TEXT")
            .put(ColumnNames.MEDIA_QUALITY, "TEXT")
            .put(ColumnNames.START_POSITION, "INTEGER")
            .put(ColumnNames.END_POSITION, "INTEGER")
            .put(ColumnNames.URL, "TEXT")
            .put(ColumnNames.ENCODE_ID, "TEXT")
            .put(ColumnNames.SESSION_ID, "TEXT")
            .put(ColumnNames.CDN, "TEXT")
            .put(ColumnNames.PRIORITY, "INTEGER")
            .put(ColumnNames.LATEST_SOURCE, "TEXT")
            .put(ColumnNames.STATE, "TEXT")
            .put(ColumnNames.IS_TRAILER, "TEXT")
            .put(ColumnNames.TARGET_DURATION, "INTEGER")
            .put(ColumnNames.RETRY_ATTEMPTS, "INTEGER")
            .put(ColumnNames.FILESIZE_KB, "INTEGER")
            .put(ColumnNames.INITIAL_SOURCE, "TEXT")
            .put(ColumnNames.IS_LICENSABLE, "TEXT")
            .put(ColumnNames.DOWNLOAD_TIME, "INTEGER")
            .put(ColumnNames.AUDIO_TRACK_IDS, "STRING")
            .build();

    /**
     * Each value is a parenthesised column list. For example, TITLE_START_POS_INDEX maps to
     * "(title_id, start_position)".
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap.<String, String> builder()
            .put(IndexNames.TITLE_START_POS_INDEX, String.format("(%s, %s)", ColumnNames.TITLE_ID, ColumnNames.START_POSITION))
            .put(IndexNames.PRIORITY_INDEX, String.format("(%s)", ColumnNames.PRIORITY))
            .put(IndexNames.STATUS_INDEX, String.format("(%s)", ColumnNames.STATE))
            .build();

    /**
     * Get the name of the table.
     * @return  the name of the table
     */
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * The fields in records of this table.
     * @return attributes of the table
     */
    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    /**
     * Get a map of table indices
     * @return Map of table indices, with indices named by key.
     */
    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    @Override
    public DBConstraint getConstraint() {
        // A row counts as a duplicate when title id, trailer flag, start position and audio track
        // ids all match. With REPLACE, SQLite deletes the existing row and inserts the new one, so
        // the new row gets a fresh _id.
        final List<String> uniqueColumns = ImmutableList.of(ColumnNames.TITLE_ID, ColumnNames.IS_TRAILER, ColumnNames.START_POSITION, ColumnNames.AUDIO_TRACK_IDS);
        return new DBConstraint("UNIQUE", uniqueColumns, "REPLACE");
    }

    /**
     * Define a where clause to be used when cleaning up the table.
     * May return {@code null} if no clean up is required.
     */
    @Override
    public String getCleanUpWhereClause() {
        return null;
    }

    /**
     * Each value is the column name as stored, and some differ from their constant names. For
     * example, LATEST_SOURCE is "source" and STATE is "status". Changing a value makes code look
     * for a column that existing databases do not have.
     */
    public static final class ColumnNames {
        public static final String TITLE_ID = "title_id";
        public static final String AUDIO_FORMAT = "audio_format";
        public static final String MEDIA_QUALITY = "media_quality";
        public static final String START_POSITION = "start_position";
        public static final String END_POSITION = "end_position";
        public static final String URL = "url";
        public static final String ENCODE_ID = "encode_version";
        public static final String SESSION_ID = "session_id";
        public static final String CDN = "cdn";
        public static final String PRIORITY = "priority";
        public static final String LATEST_SOURCE = "source";
        public static final String STATE = "status";
        public static final String IS_TRAILER = "is_trailer";
        public static final String TARGET_DURATION = "target_duration";
        public static final String RETRY_ATTEMPTS = "retry_attempts";
        public static final String FILESIZE_KB = "filesize_kb";
        public static final String INITIAL_SOURCE = "initial_source";
        public static final String IS_LICENSABLE = "is_licensable";
        /**
         * The column name says seconds, which is the unit stored in this column.
         */
        public static final String DOWNLOAD_TIME = "download_time_seconds";
        public static final String AUDIO_TRACK_IDS = "audio_track_ids";
    }

    public static class IndexNames {
        public static final String TITLE_START_POS_INDEX = "index_title_id_start_position";
        public static final String PRIORITY_INDEX = "index_priority";
        /**
         * This name indexes only the STATE column. Its value is used as it stands.
         */
        public static final String STATUS_INDEX = "status_priority";
    }
}
