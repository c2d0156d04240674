/*
 * Moves the availability flag of asin_primary from the downloadable column into a new column,
 * using three SQL statements run one after another without a transaction. A SQLException is logged
 * and swallowed, so a failure partway leaves the earlier statements applied and the caller carries
 * on.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

/**
 * Add the new column is_content_available and populate it with the same value as the downloadable column.
 * Finally we set all rows to NULL in the downloadable column.
 */
public class DBPrimaryUpgradeActionFrom11To12 implements UpgradeAction<SQLiteDatabase> {

    private static final String ASIN_PRIMARY_TABLE_NAME = "asin_primary";

    private static final String IS_CONTENT_AVAILABLE_NAME = "is_content_available";
    private static final String IS_CONTENT_AVAILABLE_TYPE = "INTEGER";
    private static final String DOWNLOADABLE_COLUMN_NAME = "downloadable";
    /**
     * %1$s is the table, %2$s the target column and %3$s the source column. With the constants
     * below it becomes "update asin_primary set is_content_available = downloadable".
     */
    private static final String IS_CONTENT_AVAILABLE_COLUMN_UPDATE = "update %1$s set %2$s = %3$s";
    /**
     * There is no WHERE clause, so the update touches every row.
     */
    private static final String DOWNLOADABLE_TO_NULL_UPDATE = "update %1$s set %2$s = NULL";

    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            String addIsContentAvailableColumn = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, IS_CONTENT_AVAILABLE_NAME, IS_CONTENT_AVAILABLE_TYPE);
            DLog.log("Executing SQL statement: ", addIsContentAvailableColumn);
            writableDatabase.execSQL(addIsContentAvailableColumn);

            // The new column must exist before this copy runs.
            String copyContentData = String.format(IS_CONTENT_AVAILABLE_COLUMN_UPDATE, ASIN_PRIMARY_TABLE_NAME, IS_CONTENT_AVAILABLE_NAME, DOWNLOADABLE_COLUMN_NAME);
            DLog.log("Executing SQL statement: ", copyContentData);
            writableDatabase.execSQL(copyContentData);

            // Must run only after the copy; reversing the two statements would copy NULLs into
            // is_content_available.
            String removeDownloadableData = String.format(DOWNLOADABLE_TO_NULL_UPDATE, ASIN_PRIMARY_TABLE_NAME, DOWNLOADABLE_COLUMN_NAME);
            DLog.log("Executing SQL statement: ", removeDownloadableData);
            writableDatabase.execSQL(removeDownloadableData);
        } catch (SQLException e) {
            DLog.exception(e, "Changing the downloadable column name");
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Changes the downloadable column name to is_content_available";
    }
}
