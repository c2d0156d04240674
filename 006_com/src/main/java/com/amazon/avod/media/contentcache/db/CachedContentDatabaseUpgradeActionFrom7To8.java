/*
 * Adds the audio track ids column to the cached content table during a schema upgrade, with an
 * empty JSON array as its default value. A failing statement is logged and not rethrown.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

class CachedContentDatabaseUpgradeActionFrom7To8 implements UpgradeAction<SQLiteDatabase> {

    private static final String NEW_COLUMN = CachedContentTable.ColumnNames.AUDIO_TRACK_IDS;
    // Corresponds to an empty json array
    private static final String DEFAULT_AUDIO_TRACK_IDS_VALUE = "[]";


    @Override
    public void applyUpgrade(final SQLiteDatabase instance) {
        try {
            // The fourth argument passes the default value to DBSchemaUtils. The column is also
            // part of the table's UNIQUE constraint.
            final String sqlStatement = DBSchemaUtils.addColumnStatement(CachedContentTable.TABLE_NAME, NEW_COLUMN, "STRING", DEFAULT_AUDIO_TRACK_IDS_VALUE);
            DLog.log("Executing SQL statement: ", sqlStatement);
            instance.execSQL(sqlStatement);
        } catch (SQLException e) {
            DLog.exception(e, "Adding new v8 column: ", NEW_COLUMN);
        }

    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ": adding column " + NEW_COLUMN;
    }
}
