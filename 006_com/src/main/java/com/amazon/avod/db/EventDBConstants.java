/*
 * Holds the file name and schema version of the events database as constants.
 */
package com.amazon.avod.db;

public final class EventDBConstants {
    /**
     * Database name.
     */
    public static final String EVENTS_DATABASE_NAME = "event";
    /**
     * Database version.
     */
    public static final int EVENTS_DATABASE_VERSION = 6;
}
