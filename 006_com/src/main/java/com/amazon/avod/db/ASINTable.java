/*
 * Describes the asin_primary table, one row per ASIN with its catalog, download, preview and
 * metadata fields, as a single shared DBTable. DBOpenHelper reads getColumns, getIndexes and
 * getConstraint to build the CREATE TABLE and CREATE INDEX statements, and reads
 * getCleanUpWhereClause when wiping the database.
 */
package com.amazon.avod.db;

import com.google.common.collect.ImmutableMap;

public class ASINTable implements DBTable {

    public static final String TABLE_NAME = "asin_primary";
    /**
     * Created lazily on the first getInstance call and kept for the life of the class loader.
     */
    private static ASINTable instance;

    private ASINTable() {}

    /**
     * The method is synchronized, so the null check and the assignment happen as one step.
     * Concurrent first callers therefore all receive the same instance.
     */
    public static synchronized ASINTable getInstance() {
        if (instance == null) {
            instance = new ASINTable();
        }
        return instance;
    }

    /**
     * Maps each column name to its SQL type and modifiers, and the map keeps its insertion order.
     * ImmutableMap.Builder.build throws on a repeated key, so adding a column name twice fails
     * when the class loads. The asin column is unique and not null because audio_language_asset
     * rows reference it with ON DELETE CASCADE.
     */
    private static ImmutableMap<String, String> COLUMNS = new ImmutableMap.Builder<String, String>()
            .put("_id", "INTEGER PRIMARY KEY")
            .put("asin", "TEXT unique not null")
            .put("contenttype", "TEXT")
            .put("runtime", "INTEGER")
            .put("title", "TEXT")
            .put("seasontitle", "TEXT")
            .put("seriestitle", "TEXT")
            .put("season_asin", "TEXT")
            .put("series_asin", "TEXT")
            .put("season_number", "INTEGER")
            .put("episode_number", "INTEGER")
            .put("image_url", "TEXT")
            .put("hero_image_url", "TEXT")
            .put("order_date", "INTEGER")
            .put("offertype", "STRING")
            .put("is_content_available", "INTEGER")
            .put("in_yvl", "INTEGER")
            .put("watched", "INTEGER")
            .put("watched_position", "INTEGER")

            //Download Columns
            .put("content_file_path", "TEXT")
            .put("content_file_size", "INTEGER")
            .put("status", "TEXT")
            .put("percentage", "INTEGER")
            .put("ready_to_watch", "INTEGER")
            .put("priority", "INTEGER")
            .put("download_error_code", "STRING")
            .put("download_session_id", "STRING")
            .put("download_bitrate", "INTEGER")

            //Content Preview Columns
            .put("preview_file_path", "TEXT")
            .put("preview_file_size", "INTEGER")
            .put("preview_status", "TEXT")
            .put("preview_percentage", "INTEGER")
            .put("preview_priority", "INTEGER")
            .put("preview_error_code", "STRING")
            .put("preview_ready_to_watch", "INTEGER")
            .put("preview_download_session_id", "STRING")

            //Metadata columns
            .put("release_date", "INTEGER")
            .put("synopsis", "TEXT")
            .put("amazon_rating", "INTEGER")
            .put("amazon_rating_count", "INTEGER")
            .put("is_adult_content", "INTEGER")
            .put("has_prime_ownership", "INTEGER")
            .put("prime_offer_asin", "TEXT")
            .put("prime_offer_end", "INTEGER")
            .put("has_hd_offer", "INTEGER")
            .put("has_prime_offer", "INTEGER")
            // add new naming above here
            .build();

    /**
     * Maps each index name to the parenthesized column list it covers. Here the index names reuse
     * the column names.
     */
    private static ImmutableMap<String, String> INDICES = new ImmutableMap.Builder<String, String>()
            .put("contenttype", "(contenttype)")
            .put("asin", "(asin)")
            .put("status", "(status)")
            .build();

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
    public DBConstraint getConstraint() {
        // NO_CONSTRAINT is null, so this table gets no table-level constraint clause.
        return DBConstraint.NO_CONSTRAINT;
    }

    @Override
    public String getCleanUpWhereClause() {
        // A null where clause means cleanupDB passes null to SQLiteDatabase.delete, which removes
        // every row.
        return null;
    }
}
