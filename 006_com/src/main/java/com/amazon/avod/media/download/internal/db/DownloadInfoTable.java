/*
 * Defines the schema of the download info table: column names with their SQL types, two indexes,
 * and no clean-up clause or constraint. One shared instance is created on first use. The database
 * definition adds it as its table, and the persistence class reads the table name from it.
 */
package com.amazon.avod.media.download.internal.db;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableMap;

/**
 * Table containing all the download data for Client.
 */
class DownloadInfoTable implements DBTable {

    private static final String TABLE_NAME = "downloadinfo";

    /**
     * Created lazily in getInstance, which is synchronized on the class.
     */
    private static DownloadInfoTable instance;

    /**
     * Maps each column name to its SQL type and constraints.
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String> builder()
            .put(DBDownloadInfoMetadata._ID, "INTEGER PRIMARY KEY")
            .put(DBDownloadInfoMetadata.ASIN, "TEXT not null unique")
            .put(DBDownloadInfoMetadata.RUNTIME, "INTEGER")
            .put(DBDownloadInfoMetadata.WATCHED_POSITION, "INTEGER")
            .put(DBDownloadInfoMetadata.CONTENT_FILE_PATH, "TEXT")
            .put(DBDownloadInfoMetadata.CONTENT_FILE_SIZE, "INTEGER")
            .put(DBDownloadInfoMetadata.STATUS, "TEXT")
            .put(DBDownloadInfoMetadata.PERCENTAGE, "INTEGER")
            .put(DBDownloadInfoMetadata.READY_TO_WATCH, "INTEGER")
            .put(DBDownloadInfoMetadata.PRIORITY, "INTEGER")
            .put(DBDownloadInfoMetadata.DOWNLOAD_ERROR_CODE, "STRING")
            .put(DBDownloadInfoMetadata.DOWNLOAD_MANIFEST_URL, "STRING")
            .put(DBDownloadInfoMetadata.DOWNLOAD_SESSION_ID, "STRING")
            .put(DBDownloadInfoMetadata.DOWNLOAD_QUALITY_REQUESTED_CODE, "INTEGER")
            .put(DBDownloadInfoMetadata.DOWNLOAD_AUDIO_FORMAT, "STRING")
            .put(DBDownloadInfoMetadata.AUDIO_TRACK_IDS, "STRING")
            .build();

    /**
     * Maps each index name to the parenthesised column list it covers: one on ASIN and one on
     * status.
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap
            .<String, String> builder()
            .put(DBDownloadInfoMetadata.ASIN, '(' + DBDownloadInfoMetadata.ASIN + ')')
            .put(DBDownloadInfoMetadata.STATUS, '(' + DBDownloadInfoMetadata.STATUS + ')')
            .build();

    private DownloadInfoTable() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DownloadInfoTable getInstance() {
        if (instance == null) {
            instance = new DownloadInfoTable();
        }

        return instance;
    }

    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCleanUpWhereClause() {
        // Gives no clean-up where clause for this table.
        return null;
    }

    @Override
    public DBConstraint getConstraint() {
        // Declares no table constraint beyond those in the column definitions.
        return null;
    }

}
