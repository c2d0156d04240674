/*
 * Adds an INTEGER is_adult_content column to asin_primary by building, logging and executing a
 * single ALTER statement. A SQLException, for instance when the column is already present, is
 * logged instead of rethrown, so the caller carries on.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

/**
 * Add the new is_adult_content column to asin_primary table.
 */
public class DBPrimaryUpgradeActionFrom15To16 implements UpgradeAction<SQLiteDatabase> {

    private static final String ASIN_PRIMARY_TABLE_NAME = "asin_primary";
    private static final String IS_ADULT_CONTENT_NAME = "is_adult_content";
    private static final String IS_ADULT_CONTENT_TYPE = "INTEGER";

    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            String addIsAdultContentColumn = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, IS_ADULT_CONTENT_NAME, IS_ADULT_CONTENT_TYPE);
            DLog.log("Executing SQL statement: ", addIsAdultContentColumn);
            writableDatabase.execSQL(addIsAdultContentColumn);
        } catch (SQLException e) {
            DLog.exception(e, "Adding column is_adult_content");
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Adds new column is_adult_content to asin_primary table";
    }
}
