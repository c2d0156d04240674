package com.amazon.avod.drm.db;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableMap;

/** The DRM content table. */
/* default */class DrmContentTable implements DBTable {
    /** Table name. */
    public static final String TABLE_NAME = "drm_table";

    /** Column names. */
    public static class ColumnNames {
        /** Asin identifying the VOD stream. */
        public static final String ASIN = "asin";
        /** DRM asset ID of the DRM content associated with the stream. */
        public static final String DRM_ASSET_ID = "drm_id";
        /** The license type of DRM asset (eternal, fixed, expires after first use). */
        public static final String LICENSE_TYPE = "type";
        /** The time when the license expires, in epoch seconds. */
        public static final String EXPIRY_TIME = "expiry";
        /** The viewing period of the license, in hours. */
        public static final String VIEWING_PERIOD_HOURS = "view_hours";
    }

    /** Index names. */
    public static class IndexNames {
        /** Asset index */
        public static final String ASIN = "asin_index";
    }

    /** Columns in the table. */
    private static final ImmutableMap<String, String> COLUMNS =
            ImmutableMap
                    .<String, String> builder()
                    .put("_id", "INTEGER primary key autoincrement")
                    .put(ColumnNames.ASIN, "TEXT unique not null")
                    .put(ColumnNames.DRM_ASSET_ID, "TEXT unique not null")
                    .put(ColumnNames.LICENSE_TYPE, "TEXT not null")
                    .put(ColumnNames.EXPIRY_TIME, "INTEGER")
                    .put(ColumnNames.VIEWING_PERIOD_HOURS, "INTEGER")
                    .build();

    /** Indexes of the table. */
    private static final ImmutableMap<String, String> INDICES =
            ImmutableMap.<String, String> builder().put(IndexNames.ASIN,
                    String.format("(%s)", ColumnNames.ASIN)).build();

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ImmutableMap<String, String> getColumns() {
        // One row per ASIN: asin is unique and not null, and so is drm_id, so two ASINs cannot
        // share an asset ID. type holds LicenseType DB names. expiry (epoch seconds) and
        // view_hours (whole hours) are nullable INTEGER columns that can carry the -1 'no value'
        // marker of DrmContentRights.
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    @Override
    public String getCleanUpWhereClause() {
        // No cleanup clause is declared for this table.
        return null;
    }

    @Override
    public DBConstraint getConstraint() {
        // No table constraint beyond the column definitions above.
        return null;
    }

}
