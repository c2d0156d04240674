/*
 * Describes the bookmark_cache table, which stores one timecode per user, ASIN and timecode type.
 * The same three-column key drives both a composite index and a UNIQUE constraint with REPLACE on
 * conflict. Writing a row for an existing key therefore replaces the older row instead of failing.
 */
package com.amazon.avod.db;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

public class BookmarkCacheTable implements DBTable {

    private static BookmarkCacheTable mInstance;
    private static final String TABLE_NAME = "bookmark_cache";

    private BookmarkCacheTable() {}

    public static synchronized BookmarkCacheTable getInstance() {
        if (mInstance == null) {
            mInstance = new BookmarkCacheTable();
        }
        return mInstance;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * These names are shared by the column map and the secondary key list, so both stay in step.
     */
    public static class ColumnNames {
        public static final String _ID = "_id";
        public static final String USER_ID = "user_id";
        public static final String ASIN = "asin";
        public static final String TIMECODE_TYPE = "timecode_type";
        public static final String TIMECODE = "timecode";
        public static final String LAST_UPDATE = "last_update";
    }

    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String> builder()
            .put(ColumnNames._ID, "INTEGER PRIMARY KEY")
            .put(ColumnNames.USER_ID, "TEXT NOT NULL")
            .put(ColumnNames.ASIN, "TEXT NOT NULL")
            .put(ColumnNames.TIMECODE_TYPE, "TEXT NOT NULL")
            .put(ColumnNames.TIMECODE, "INTEGER")
            .put(ColumnNames.LAST_UPDATE, "INTEGER")
            .build();

    /**
     * The order matters because it sets the column order of both the index and the constraint.
     */
    private static final ImmutableList<String> SECONDARY_KEY = ImmutableList.of(ColumnNames.USER_ID, ColumnNames.ASIN, ColumnNames.TIMECODE_TYPE);

    /**
     * The joined value is "(user_id,asin,timecode_type)", with no spaces.
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap.<String, String> builder()
            .put("bookmark_cache_by_secondary_key", "(" + Joiner.on(",").join(SECONDARY_KEY) + ")")
            .build();

    /**
     * With REPLACE, an insert that matches an existing row's user_id, asin and timecode_type
     * deletes that row first. The new row then takes its place.
     */
    private static final DBConstraint CONSTRAINT =
            new DBConstraint(DBConstraint.ConstraintType.UNIQUE, SECONDARY_KEY, DBConstraint.ConflictResolution.REPLACE);

    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    @Override
    public DBConstraint getConstraint() {
        return CONSTRAINT;
    }

    @Override
    public String getCleanUpWhereClause() {
        // Null means cleanup deletes every cached bookmark.
        return null;
    }
}
