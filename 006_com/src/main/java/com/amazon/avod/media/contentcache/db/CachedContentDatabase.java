package com.amazon.avod.media.contentcache.db;

import com.amazon.avod.db.ADatabaseInstance;

/**
 * Cache database stores the record of assets stored in the cache.
 */
class CachedContentDatabase extends ADatabaseInstance {
    public static final String DATABASE_NAME = "dbcachedcontent";
    /**
     * Matches the last step in CachedContentDatabaseUpgradeManager, 7 to 8. A higher version needs
     * a new step there.
     */
    public static final int DATABASE_VERSION = 8;

    public CachedContentDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, Scope.GLOBAL);

        addTable(new CachedContentTable());
    }
}
