/*
 * Runs the asin_primary image identifier conversion by handing the database, the table name and a
 * description of that table's columns to ImageFileFormatUpgradeActionHelper, which does the work.
 * The class contributes only these table-specific names and holds no conversion logic itself.
 */
package com.amazon.avod.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.upgrade.util.ImageFileFormatUpgradeActionHelper;
import com.amazon.avod.db.upgrade.util.ImageFileFormatUpgradeActionHelper.ColumnData;
import com.amazon.avod.upgrade.UpgradeAction;

import javax.inject.Inject;

/**
 * Converts the image url identifiers of the asin_primary table to the new image identifiers.
 */
public class DBPrimaryUpgradeActionFrom10To11 implements UpgradeAction<SQLiteDatabase> {

    private static final String ASIN_PRIMARY_TABLE_NAME = "asin_primary";

    /**
     * Tells the helper which asin_primary columns hold the content type, asin, season asin and
     * image URL. Renaming any of those columns requires updating this object.
     */
    private static final ColumnData ASIN_PRIMARY_COLUMN_DATA = new ColumnData() {

        @Override
        public String getContentTypeColumnName() {
            return "contenttype";
        }

        @Override
        public String getAsinColumnName() {
            return "asin";
        }

        @Override
        public String getSeasonAsinColumnName() {
            return "season_asin";
        }

        @Override
        public String getImageUrlColumnName() {
            return "image_url";
        }
    };

    private final ImageFileFormatUpgradeActionHelper mUpgradeActionHelper;

    @Inject
    public DBPrimaryUpgradeActionFrom10To11(final ImageFileFormatUpgradeActionHelper upgradeActionHelper) {
        mUpgradeActionHelper = upgradeActionHelper;
    }

    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        // Nothing is caught here, so any error handling is left to the helper.
        mUpgradeActionHelper.applyUpgrade(writableDatabase,  ASIN_PRIMARY_TABLE_NAME, ASIN_PRIMARY_COLUMN_DATA);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Convert to new image identifiers";
    }
}
