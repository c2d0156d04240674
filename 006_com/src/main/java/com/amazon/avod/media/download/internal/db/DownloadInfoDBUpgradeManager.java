package com.amazon.avod.media.download.internal.db;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

/**
 * Manages upgrades needed to move to a new client version of the database.
 */
class DownloadInfoDBUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {

    /**
     * Each action is keyed by the version it upgrades from; the last, from 3, reaches version 4.
     */
    public DownloadInfoDBUpgradeManager() { 
        register(1, new DBDownloadInfoUpgradeActionFrom1To2());
        register(2, new DBDownloadInfoUpgradeActionFrom2To3());
        register(3, new DBDownloadInfoUpgradeActionFrom3To4());
    }
}
