/*
 * Extends asin_primary with four columns by running one ALTER statement per column through a
 * shared helper, in a fixed order. No transaction wraps them, so if one fails, the columns before
 * it stay added and the ones after it are skipped. The SQLException is only logged.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

/**
 * Upgrades the asin_primary table with new columns:
 * <br>
 * <ol>
 *     <li>release_date (Integer)</li>
 *     <li>synopsis (Text)</li>
 *     <li>amazon_rating (Integer)</li>
 *     <li>amazon_rating_count (Integer)</li>
 * </ol>
 */
public class DBPrimaryUpgradeActionFrom14To15 implements UpgradeAction<SQLiteDatabase> {

    private static final String ASIN_PRIMARY_TABLE_NAME = "asin_primary";
    private static final String RELEASE_DATE_NAME = "release_date";
    private static final String RELEASE_DATE_TYPE = "INTEGER";
    private static final String SYNOPSIS_NAME = "synopsis";
    private static final String SYNOPSIS_TYPE = "TEXT";
    private static final String AMAZON_RATING_NAME = "amazon_rating";
    private static final String AMAZON_RATING_TYPE = "INTEGER";
    private static final String AMAZON_RATING_COUNT_NAME = "amazon_rating_count";
    private static final String AMAZON_RATING_COUNT_TYPE = "INTEGER";

    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            // Order matters on failure: for example, if synopsis cannot be added, release_date
            // remains and both rating columns are never attempted.
            executeAddColumnStatement(writableDatabase, RELEASE_DATE_NAME, RELEASE_DATE_TYPE);
            executeAddColumnStatement(writableDatabase, SYNOPSIS_NAME, SYNOPSIS_TYPE);
            executeAddColumnStatement(writableDatabase, AMAZON_RATING_NAME, AMAZON_RATING_TYPE);
            executeAddColumnStatement(writableDatabase, AMAZON_RATING_COUNT_NAME, AMAZON_RATING_COUNT_TYPE);
        } catch (SQLException e) {
            DLog.exception(e, "Adding one or more from the columns "
                    + "{runtime, synopsis, amazon_rating, amazon_rating_count} to asin_primary has failed.");
        }
    }

    /**
     * Builds the ALTER statement for asin_primary, logs it and runs it; a SQLException propagates
     * to the catch in applyUpgrade.
     */
    private void executeAddColumnStatement(final SQLiteDatabase writableDatabase, final String columnName,
                                           final String columnType) {
        String addColumnsSqlStatement = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, columnName,
                columnType);
        DLog.log("Executing SQL statement: ", addColumnsSqlStatement);
        writableDatabase.execSQL(addColumnsSqlStatement);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Adds new columns "
                + "{runtime, synopsis, amazon_rating, amazon_rating_count} to asin_primary table";
    }
}
