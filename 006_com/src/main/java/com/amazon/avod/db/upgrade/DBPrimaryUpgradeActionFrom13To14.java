/*
 * Rebuilds the streaming_bookmarks table to add a required user_id column, filling it for existing
 * rows with the account id that AccountManager has cached. Inside one transaction it creates
 * streaming_bookmarks_t with the new columns and an (asin, user_id) uniqueness constraint, copies
 * the old rows across, drops the old table, renames the new one into place and creates the index.
 * A SQLException rolls the transaction back, leaving the old table as it was, and is only logged.
 * The private builders supply the SQL for each step, and ColumnNames holds the column names they
 * share.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Map;

import javax.inject.Inject;

/**
 * <p>Upgrade the database from 13 to 14.</p>
 * <ol>
 * <li>Add user_id column to the streaming_bookmarks table</li>
 * </ol>
 */
public class DBPrimaryUpgradeActionFrom13To14 implements UpgradeAction<SQLiteDatabase> {

    private static final String STREAMING_BOOKMARKS_TABLE_NAME = "streaming_bookmarks";
    /**
     * A separate name lets the new table exist alongside the old one until the rows are copied.
     */
    private static final String STREAMING_BOOKMARKS_TEMP_TABLE_NAME = STREAMING_BOOKMARKS_TABLE_NAME + "_t";
    /**
     * Creates the new streaming bookmarks table columns
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put(ColumnNames._ID, "INTEGER PRIMARY KEY")
            .put(ColumnNames.ASIN, "TEXT NOT NULL")
            .put(ColumnNames.STREAMING_TIMECODE, "INTEGER")
            .put(ColumnNames.LAST_STREAMING_UPDATE, "INTEGER")
            .put(ColumnNames.USER_ID, "TEXT NOT NULL")
            .build();

    /**
     * Creates the new streaming bookmarks table indices
     */
    private static final ImmutableMap<String, String> INDICES = ImmutableMap.<String, String>builder()
            .put("bookmarks_by_asin_user_id", String.format("(%s, %s)", ColumnNames.ASIN, ColumnNames.USER_ID))
            .build();

    /**
     * Pairs UNIQUE over (asin, user_id) with REPLACE. Because every copied row gets the same
     * user_id, old rows that share an asin clash on that pair.
     */
    private static final DBConstraint CONSTRAINT = new DBConstraint(
            "UNIQUE",
            Lists.newArrayList(ColumnNames.ASIN, ColumnNames.USER_ID),
            "REPLACE");

    /**
     * Read only while building the copy query, to fill user_id.
     */
    private final AccountManager mAccountManager;

    @Inject
    public DBPrimaryUpgradeActionFrom13To14(final AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public final void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            /*
             * The table is recreated in several steps, so they are wrapped in a transaction
             * to keep intermediate states from materializing.
             */
            writableDatabase.beginTransaction();
            // The new table is created first because the old one must stay readable until its rows
            // are copied.
            writableDatabase.execSQL(DBSchemaUtils.createTableStatement(STREAMING_BOOKMARKS_TEMP_TABLE_NAME, COLUMNS, CONSTRAINT));
            writableDatabase.execSQL(buildDataTransferQuery());
            // The drop must follow the copy and precede the rename, which needs the name to be
            // free.
            writableDatabase.execSQL(buildTableDropQuery());
            writableDatabase.execSQL(buildTableRenameQuery());

            // Indexes are built after the rename so they attach to the final table name, for
            // example "CREATE INDEX bookmarks_by_asin_user_id ON streaming_bookmarks (asin,
            // user_id)".
            for (Map.Entry<String, String> entry : INDICES.entrySet()) {
                final String createIndexQuery = buildIndexQuery(entry.getKey(), entry.getValue());
                writableDatabase.execSQL(createIndexQuery);
            }

            // Reached only if every statement succeeded; otherwise endTransaction rolls all steps
            // back.
            writableDatabase.setTransactionSuccessful();

        } catch (SQLException e) {
            // The exception is not rethrown, so the caller proceeds with the original table still
            // in place.
            DLog.exception(e, "Recreating StreamingBookmarks table");
        } finally {
            // The check ensures endTransaction is only called while a transaction is open.
            if (writableDatabase.inTransaction()) {
                writableDatabase.endTransaction();
            }
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Adding column user_id to table StreamingBookmarks";
    }

    /**
     * Builds an INSERT ... SELECT that copies asin, last_streaming_update and streaming_timecode
     * by name and writes the account id as a literal into user_id for every row. _id is left out,
     * so SQLite assigns fresh ids. If the cached id is null, String.valueOf turns it into the text
     * "null", which satisfies NOT NULL.
     */
    private String buildDataTransferQuery() {
        // Escape single quotes so the account id stays a string literal
        final String accountId = String.valueOf(mAccountManager.getLoggedInAccountIDFromCache()).replace("'", "''");
        return String.format("INSERT INTO %s (%s, %s, %s, %s) SELECT %s, %s, %s, '%s' FROM %s ",
                STREAMING_BOOKMARKS_TEMP_TABLE_NAME,
                ColumnNames.ASIN,
                ColumnNames.LAST_STREAMING_UPDATE,
                ColumnNames.STREAMING_TIMECODE,
                ColumnNames.USER_ID,
                ColumnNames.ASIN,
                ColumnNames.LAST_STREAMING_UPDATE,
                ColumnNames.STREAMING_TIMECODE,
                accountId,
                STREAMING_BOOKMARKS_TABLE_NAME);
    }

    private String buildTableDropQuery() {
        return String.format("DROP TABLE %s ", STREAMING_BOOKMARKS_TABLE_NAME);
    }

    private String buildTableRenameQuery() {
        return String.format("ALTER TABLE %s RENAME TO %s ", STREAMING_BOOKMARKS_TEMP_TABLE_NAME, STREAMING_BOOKMARKS_TABLE_NAME);
    }

    /**
     * indexColumns must already be parenthesized, as the INDICES values are.
     */
    private String buildIndexQuery(final String indexName, final String indexColumns) {
        return String.format("CREATE INDEX %s ON %s %s",
                indexName,
                STREAMING_BOOKMARKS_TABLE_NAME,
                indexColumns);
    }

    /**
     * Column names for the streaming_bookmarks table
     */
    public static class ColumnNames {

        public static final String ASIN = "asin";

        public static final String USER_ID = "user_id";

        public static final String STREAMING_TIMECODE = "streaming_timecode";

        public static final String LAST_STREAMING_UPDATE = "last_streaming_update";

        public static final String _ID = "_id";
    }
}
