/*
 * Registers each schema upgrade action under the version it starts from, keys 1 to 7, so the last
 * step reaches version 8. That matches DATABASE_VERSION in CachedContentDatabase.
 */
package com.amazon.avod.media.contentcache.db;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

class CachedContentDatabaseUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {

    /**
     * Keys must stay consecutive. When the schema changes again, register the new action under 8
     * together with a higher DATABASE_VERSION.
     */
    public CachedContentDatabaseUpgradeManager() {
        register(1, new CachedContentDatabaseUpgradeActionFrom1To2());
        register(2, new CachedContentDatabaseUpgradeActionFrom2To3());
        register(3, new CachedContentDatabaseUpgradeActionFrom3To4());
        register(4, new CachedContentDatabaseUpgradeActionFrom4To5());
        register(5, new CachedContentDatabaseUpgradeActionFrom5To6());
        register(6, new CachedContentDatabaseUpgradeActionFrom6To7());
        register(7, new CachedContentDatabaseUpgradeActionFrom7To8());
    }
}
