package com.amazon.avod.db;

/**
 * Name and schema version of the main database, used by DBPrimary.
 */
public final class CommonDBConstants {
    /**
     * Main database name.
     */
    public static final String MAIN_DATABASE_NAME = "avod";
    /**
     * Main database version.
     */
    public static final int MAIN_DATABASE_VERSION = 20;

    /**
     * History database name.
     */
    public static final String HISTORY_DATABASE_NAME = "dbplaybackhistory";
    /**
     * History database version.
     */
    public static final int HISTORY_DATABASE_VERSION = 10;
}
