/*
 * Defines the schema of the playbackHistory table, which holds per-title activity: title, artwork
 * URLs, last access time, season and episode data, user id, related asins and content flags. One
 * lazily created instance reports the table name, an ordered column-to-type map keyed by an "_id"
 * integer primary key, and a single index. It has no constraint and no clean-up clause.
 */
package com.amazon.avod.db;

import com.google.common.collect.ImmutableMap;

/**
 * Defines the UserActivityHistoryTable (stored in the playbackHistory table).
 */
public class UserActivityHistoryTable implements DBTable {
    /**
     * The stored table name differs from the class name, so SQL against this table must use this
     * value.
     */
    public static final String TABLE_NAME = "playbackHistory";

    public static final String ASIN = "asin";
    public static final String TITLE = "title";
    public static final String IMAGE_URL = "image_url";
    public static final String HERO_IMAGE_URL = "hero_image_url";
    public static final String LAST_PLAYED_FRAME_IMAGE_URL = "last_played_frame_image_url";
    public static final String LAST_ACCESSED = "lastAccessed";
    public static final String CONTENTTYPE = "contenttype";
    public static final String SEASON_ASIN = "season_asin";
    public static final String EPISODE_NUMBER = "episode_number";
    public static final String SEASON_NUMBER = "season_number";
    public static final String SERIES_TITLE = "seriestitle";
    public static final String USER_ID = "user_id";
    public static final String RELATED_ASINS = "related_asins";
    public static final String SUPPORTS_EXPLORE = "supports_explore";
    public static final String IS_ADULT_CONTENT = "is_adult_content";

    private static UserActivityHistoryTable instance;

    private UserActivityHistoryTable() {
        // empty constructor
    }

    /**
     * @return The singleton instance of the table.
     */
    public static synchronized UserActivityHistoryTable getInstance() {
        // Creation happens inside the synchronized method, so every caller shares one instance.
        if (instance == null) {
            instance = new UserActivityHistoryTable();
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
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
    public String getCleanUpWhereClause() {
        // Null means this table gives no WHERE clause for clean-up.
        return null;
    }

    @Override
    public DBConstraint getConstraint() {
        return DBConstraint.NO_CONSTRAINT;
    }

    /**
     * Unlike the events table, text columns here are declared TEXT rather than STRING;
     * ImmutableMap keeps this declared order.
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put("_id", "INTEGER PRIMARY KEY")
            .put(ASIN, "TEXT")
            .put(TITLE, "TEXT")
            .put(IMAGE_URL, "TEXT")
            .put(HERO_IMAGE_URL, "TEXT")
            .put(LAST_PLAYED_FRAME_IMAGE_URL, "TEXT")
            .put(LAST_ACCESSED, "INTEGER")
            .put(CONTENTTYPE, "TEXT")
            .put(SEASON_ASIN, "TEXT")
            .put(EPISODE_NUMBER, "INTEGER")
            .put(SEASON_NUMBER, "INTEGER")
            .put(SERIES_TITLE, "TEXT")
            .put(USER_ID, "TEXT")
            .put(RELATED_ASINS, "TEXT")
            .put(SUPPORTS_EXPLORE, "INTEGER")
            .put(IS_ADULT_CONTENT, "INTEGER")
            .build();

    /**
     * The index uses upper-case "ASIN" while the column constant is "asin". SQLite matches
     * identifiers regardless of case, so the list still refers to that column.
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap.<String, String>builder()
            .put("ASIN", "(ASIN)")
            .build();
}
