/*
 * Describes the schema of the table that pairs ASINs with owner user ids, handed to the database
 * layer through the DBTable accessors. Neither data column is unique, so one ASIN can have several
 * rows for different owners, and one owner can have several rows for different ASINs. The asin
 * column is indexed, and the table declares no cleanup clause and no constraint.
 */
package com.amazon.avod.drm.db;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableMap;

/**
 * Table of user ids to ASIN's.
 */
class DrmOwnerTable implements DBTable {
    /** Table name. */
    public static final String TABLE_NAME = "drm_owner_table";

    /** Column names. */
    public static class ColumnNames {
        /** Asin */
        public static final String ASIN = "asin";
        /** UserId */
        public static final String OWNER_ID = "owner_id";
    }

    /** Index names. */
    public static class IndexNames {
        /** Asset index */
        public static final String ASIN = "asin_index";
    }

    /** Columns in the table. */
    public static final ImmutableMap<String, String> COLUMNS =
            ImmutableMap
                    .<String, String>builder()
                    .put("_id", "INTEGER primary key autoincrement")
                    .put(ColumnNames.ASIN, "TEXT not null")
                    .put(ColumnNames.OWNER_ID, "TEXT not null")
                    .build();

    /** Indexes of the table. */
    private static final ImmutableMap<String, String> INDICES =
            ImmutableMap
                    .<String, String>builder()
                    .put(
                            IndexNames.ASIN,
                            String.format("(%s)", ColumnNames.ASIN))
                    .build();

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ImmutableMap<String, String> getColumns() {
        // COLUMNS is public, unlike INDICES, so other code can read the schema directly. Each row
        // gets its own autoincrement _id.
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        // The single index covers only asin, so queries filtered by ASIN are indexed while queries
        // by owner_id are not.
        return INDICES;
    }

    @Override
    public String getCleanUpWhereClause() {
        return null;
    }

    @Override
    public DBConstraint getConstraint() {
        return null;
    }

}
