package com.amazon.avod.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

import javax.inject.Inject;

/**
 * The upgrade steps of the playback history database ("dbplaybackhistory"). No version of it
 * needs a step yet.
 */
public class DBUserActivityHistoryUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    @Inject
    public DBUserActivityHistoryUpgradeManager() {
    }
}
