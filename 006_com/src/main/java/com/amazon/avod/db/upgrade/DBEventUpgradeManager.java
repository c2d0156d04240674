package com.amazon.avod.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

import javax.inject.Inject;

/**
 * The upgrade steps of the event database ("event").
 */
public class DBEventUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    @Inject
    public DBEventUpgradeManager() {
        register(5, new DBEventUpgradeActionFrom5To6());
    }
}
