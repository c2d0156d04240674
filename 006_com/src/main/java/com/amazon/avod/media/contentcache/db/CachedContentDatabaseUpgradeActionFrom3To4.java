package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

class CachedContentDatabaseUpgradeActionFrom3To4 implements UpgradeAction<SQLiteDatabase> {

    private static final String NEW_COLUMN = CachedContentTable.ColumnNames.FILESIZE_KB;


    @Override
    public void applyUpgrade(final SQLiteDatabase instance) {
        try {
            final String sqlStatement = DBSchemaUtils.addColumnStatement(CachedContentTable.TABLE_NAME, NEW_COLUMN, "INTEGER");
            DLog.log("Executing SQL statement: ", sqlStatement);
            instance.execSQL(sqlStatement);
        } catch (SQLException e) {
            DLog.exception(e, "Adding new v4 column: ", NEW_COLUMN);
        }

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
