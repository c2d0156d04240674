/*
 * Upgrades the download info database from version 3 to 4 by adding the audio track ids column.
 * Existing rows get an empty JSON list as the default.
 */
package com.amazon.avod.media.download.internal.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;

class DBDownloadInfoUpgradeActionFrom3To4 implements UpgradeAction<SQLiteDatabase> {

    private final String DEFAULT_AUDIO_TRACK_IDS_VALUE = "[]";

    @Override
    public void applyUpgrade(final SQLiteDatabase instance) {
        try {
            DLog.error("ADDING TABLE COLUMN FOR " + DBDownloadInfoMetadata.AUDIO_TRACK_IDS);
            final String sqlStatement =
                DBSchemaUtils.addColumnStatement(DownloadInfoTable.getInstance().getTableName(), 
                                                       DBDownloadInfoMetadata.AUDIO_TRACK_IDS,
                                                       "STRING", DEFAULT_AUDIO_TRACK_IDS_VALUE);
            DLog.log("Executing SQL statement: ", sqlStatement);
            // An SQL failure is logged and not rethrown, so the upgrade run goes on even if the
            // column was not added.
            instance.execSQL(sqlStatement);
        } catch (final SQLException e) {
            DLog.exception(e, String.format("Adding '%s' column", DBDownloadInfoMetadata.AUDIO_TRACK_IDS));
        }
    }

    @Override
    public String toString() {
        // Names this step and the column it adds, for logs.
        return String.format("%s: adding %s column", getClass().getSimpleName(), DBDownloadInfoMetadata.AUDIO_TRACK_IDS);
    }
}
