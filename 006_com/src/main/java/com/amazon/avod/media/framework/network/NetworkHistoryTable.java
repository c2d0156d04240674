/*
 * Describes the SQLite table behind NetworkHistoryPersistence. It has an autoincrement id, a
 * unique non-null text key per network, an integer bandwidth, a last-used time in seconds, and one
 * index on the key.
 */
package com.amazon.avod.media.framework.network;

import android.provider.BaseColumns;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableMap;

public class NetworkHistoryTable implements DBTable {
    public static final String TABLE_NAME =  "access_point_table";
    /**
     * The unique constraint on access_point_id is what lets CONFLICT_REPLACE inserts overwrite a
     * network's previous row.
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put(BaseColumns._ID, "INTEGER primary key autoincrement")
            .put(ColumnNames.ACCESS_POINT_ID, "TEXT unique not null")
            .put(ColumnNames.BANDWIDTH, "INTEGER")
            .put(ColumnNames.LAST_USED_TIME, "LONG")
            .build();
    
    /**
     * Maps the index name to its parenthesized column list.
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap.<String, String>builder()
            .put("AccessPointId", String.format("(%s)", ColumnNames.ACCESS_POINT_ID))
            .build();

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
    public DBConstraint getConstraint() {
        return null;
    }

    @Override
    public String getCleanUpWhereClause() {
        // No clean-up clause is given; stale rows are deleted by NetworkHistoryPersistence after
        // each write.
        return null;
    }

    public static class ColumnNames {
        public static final String ACCESS_POINT_ID = "access_point_id";
        public static final String BANDWIDTH = "bandwidth";
        public static final String LAST_USED_TIME = "last_used";
    }
}
