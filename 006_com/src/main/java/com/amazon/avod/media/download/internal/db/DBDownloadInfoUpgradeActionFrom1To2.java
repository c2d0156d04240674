package com.amazon.avod.media.download.internal.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Adds the manifest URL and session id columns, so a download can resume from its cached
 * content URL. A SQL failure is logged and applyUpgrade returns normally.
 */
class DBDownloadInfoUpgradeActionFrom1To2 implements UpgradeAction<SQLiteDatabase> {

    private static final Map<String, String> NEW_COLUMNS = ImmutableMap.of(
            DBDownloadInfoMetadata.DOWNLOAD_MANIFEST_URL, "STRING",
            DBDownloadInfoMetadata.DOWNLOAD_SESSION_ID, "STRING");

    @Override
    public void applyUpgrade(final SQLiteDatabase instance) {
        try {
            for (final Map.Entry<String, String> column : NEW_COLUMNS.entrySet()) {
                final String sqlStatement = DBSchemaUtils.addColumnStatement(
                        DownloadInfoTable.getInstance().getTableName(), column.getKey(), column.getValue());
                DLog.log("Executing SQL statement: ", sqlStatement);
                instance.execSQL(sqlStatement);
            }
        } catch (final SQLException e) {
            DLog.exception(e, this.toString());
        }
    }

    @Override
    public String toString() {
        return String.format("%s: adding columns %s", getClass().getSimpleName(), Joiner.on(",").join(NEW_COLUMNS.keySet()));
    }
}
