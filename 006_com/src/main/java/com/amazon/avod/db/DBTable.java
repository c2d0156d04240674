package com.amazon.avod.db;

import com.google.common.collect.ImmutableMap;

/**
 * Schema description of one table, consumed by DBOpenHelper for creation, indexing and cleanup.
 */
public interface DBTable {

    /**
     * Get the table name.
     *
     * @return The name of the table.
     */
    String getTableName();

    /**
     * Get a SQL where clause for clean up.
     *
     * @return The where clause used for clean up, or null to delete all rows.
     */
    String getCleanUpWhereClause();

    /**
     * Get the column names of the table with their definitions.
     *
     * @return The column names mapped to their definitions.
     */
    ImmutableMap<String, String> getColumns();

    /**
     * Get the index names and the columns to create index on.
     *
     * @return The indexes to be created on the columns of the table.
     */
    ImmutableMap<String, String> getIndexes();

    /**
     * Get the constraint to be added to the table.
     *
     * @return The constraint added to the table. Return null if no constraint is needed.
     */
    DBConstraint getConstraint();
}
