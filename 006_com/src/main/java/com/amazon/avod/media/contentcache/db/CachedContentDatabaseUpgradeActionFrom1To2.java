/*
 * Adds the trailer flag and target duration columns to the cached content table, as one step of a
 * schema upgrade on an SQLite database. Errors are logged and not rethrown, so a failure does not
 * stop the calling upgrade sequence.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

class CachedContentDatabaseUpgradeActionFrom1To2 implements UpgradeAction<SQLiteDatabase> {

    /**
     * ImmutableMap keeps insertion order, so IS_TRAILER is added before TARGET_DURATION.
     */
    private static final Map<String, String> NEW_COLUMNS = new ImmutableMap.Builder<String, String>()
            .put(CachedContentTable.ColumnNames.IS_TRAILER, "TEXT")
            .put(CachedContentTable.ColumnNames.TARGET_DURATION, "INTEGER")
            .build();

    @Override
    public void applyUpgrade(final SQLiteDatabase instance) {
        // The try wraps the whole loop. If adding IS_TRAILER throws, TARGET_DURATION is never
        // attempted.
        try {
            for (final String newColumnName : NEW_COLUMNS.keySet()) {
                final String sqlStatement = DBSchemaUtils.addColumnStatement(CachedContentTable.TABLE_NAME, newColumnName, NEW_COLUMNS.get(newColumnName));
                DLog.log("Executing SQL statement: ", sqlStatement);
                instance.execSQL(sqlStatement);
            }
        } catch (SQLException e) {
            DLog.exception(e, this.toString());
        }

    }

    @Override
    public String toString() {
        final Joiner joiner = Joiner.on(",");
        // Gives, for example, "CachedContentDatabaseUpgradeActionFrom1To2 : Adding columns
        // is_trailer,target_duration".
        return String.format("%s : Adding columns %s", getClass().getSimpleName(), joiner.join(NEW_COLUMNS.keySet()));
    }
}
