/*
 * Adds a TEXT hero_image_url column to asin_primary with one ALTER statement, logging it first. A
 * SQLException, for example when the column already exists, is logged and not rethrown, so the
 * caller carries on.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

/**
 *  Add the new hero_image_url column to asin_primary table.
 */
public class DBPrimaryUpgradeActionFrom12To13 implements UpgradeAction<SQLiteDatabase> {

    private static final String ASIN_PRIMARY_TABLE_NAME = "asin_primary";

    private static final String HERO_IMAGE_URL_NAME = "hero_image_url";
    private static final String HERO_IMAGE_URL_TYPE = "TEXT";

    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            String addHeroImageUrlColumn = DBSchemaUtils.addColumnStatement(ASIN_PRIMARY_TABLE_NAME, HERO_IMAGE_URL_NAME, HERO_IMAGE_URL_TYPE);
            DLog.log("Executing SQL statement: ", addHeroImageUrlColumn);
            writableDatabase.execSQL(addHeroImageUrlColumn);
        } catch (SQLException e) {
            DLog.exception(e, "Adding column hero_image_url");
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Adds new column hero_image_url to asin_primary table";
    }
}
