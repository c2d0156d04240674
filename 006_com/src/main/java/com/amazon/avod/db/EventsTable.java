/*
 * Describes the events table schema as column and index maps, and exposes one lazily created
 * shared instance through the DBTable methods. Callers get the table name, an ordered
 * column-to-type map keyed by an "_id" integer primary key, and a map of index keys to column
 * lists. The table declares no constraint and no clean-up clause.
 */
package com.amazon.avod.db;

import com.google.common.collect.ImmutableMap;

/**
 * This class defines the events table.
 */
public class EventsTable implements DBTable {
    
    public static final String TABLE_NAME = "events";
    
    /**
     * The constant is called TAG, but the column it names is "ASIN".
     */
    public static final String TAG = "ASIN";
    public static final String NAME = "Name";
    public static final String TYPE = "Type";
    public static final String SESSION_ID = "SessionId";
    public static final String PRIORITY = "Priority";
    public static final String BODY = "Body";
    public static final String TIMESTAMP = "Timestamp";
    public static final String RETRYCOUNT = "RetryCount";
    public static final String PROCESSED = "Processed";
    
    private static EventsTable instance;
    
    private EventsTable() {
        // empty constructor
    }
    
    /**
     * @return The singleton instance of the table.
     */
    public static synchronized EventsTable getInstance() {
        // The method is synchronized, so concurrent first callers cannot create two instances.
        if (instance == null) {
            instance = new EventsTable();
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
        // Null means this table gives no WHERE clause for clean-up.
        return null;
    }
    
    @Override
    public DBConstraint getConstraint() {
        return DBConstraint.NO_CONSTRAINT;
    }

    /**
     * ImmutableMap keeps insertion order, so the columns are iterated in exactly this order,
     * starting with "_id".
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put("_id", "INTEGER PRIMARY KEY")
            .put(TAG, "STRING")
            .put(NAME, "STRING")
            .put(TYPE, "STRING")
            .put(SESSION_ID, "STRING")
            .put(PRIORITY, "INTEGER")
            .put(BODY, "STRING")
            .put(TIMESTAMP, "INTEGER")
            .put(RETRYCOUNT, "INTEGER")
            .put(PROCESSED, "INTEGER")
            .build();

    /**
     * Maps each index key to a parenthesized column list; for example, String.format turns TAG
     * into "(ASIN)".
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap.<String, String>builder()
            .put(TAG, String.format("(%s)", TAG))
            .put(TYPE, String.format("(%s)", TYPE))
            .put(PRIORITY, String.format("(%s)", PRIORITY))
            .put(PROCESSED, String.format("(%s)", PROCESSED))
            .build();
}
