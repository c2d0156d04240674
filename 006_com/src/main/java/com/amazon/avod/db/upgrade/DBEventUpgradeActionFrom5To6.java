/*
 * Adds a STRING SessionId column to the events table as one step of the database upgrade, logging
 * each ALTER statement before it runs. A SQL failure is logged and swallowed, so the caller gets
 * no exception from this step.
 */
package com.amazon.avod.db.upgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.EventsTable;
import com.amazon.avod.db.util.DBSchemaUtils;
import com.amazon.avod.upgrade.UpgradeAction;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * <p>Upgrades the database from 5 to 6.</p>
 * <ol>
 *     <li>Adds the SessionId column to the events table</li>
 * </ol>
 */
public class DBEventUpgradeActionFrom5To6 implements UpgradeAction<SQLiteDatabase> {


    /**
     * Reuses the events table's own name constant, so this step and the schema definition always
     * target the same table.
     */
    public static final String TABLE_NAME = EventsTable.TABLE_NAME;

    /**
     * Maps column name to SQL type; the loop issues one ALTER statement per entry.
     */
    private static final Map<String, String> NEW_COLUMNS = ImmutableMap.of (
            EventsTable.SESSION_ID, "STRING");

    /**
     * Adds the new columns to the events table.
     */
    @Override
    public void applyUpgrade(final SQLiteDatabase writableDatabase) {
        try {
            for (String sessionIdColumn : NEW_COLUMNS.keySet()) {
                String statement = DBSchemaUtils.addColumnStatement(TABLE_NAME, sessionIdColumn, NEW_COLUMNS.get(sessionIdColumn));

                DLog.log("Executing SQL statement: ", statement);
                writableDatabase.execSQL(statement);
            }

        } catch (SQLException e) {
            // Reached, for example, when the column already exists and SQLite rejects the ALTER;
            // any entries not yet processed are skipped.
            DLog.exception(e, "Adding table");
        }

    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": Adding column \"session_id\"";
    }
}
