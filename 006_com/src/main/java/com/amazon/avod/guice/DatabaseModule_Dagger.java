package com.amazon.avod.guice;

import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.amazon.avod.db.DBOpenHelperFactory.UpgradeManagerTypeSelector;
import com.amazon.avod.db.upgrade.DBEventUpgradeManager;
import com.amazon.avod.db.upgrade.DBPrimaryUpgradeManager;
import com.amazon.avod.db.upgrade.DBUserActivityHistoryUpgradeManager;
import com.amazon.avod.upgrade.UpgradeManager;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Maps;

import dagger.Provides;

import java.util.Map;
import java.util.Set;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Dagger module providing the database upgrade managers, keyed by database name.
 */
@dagger.Module(complete = false, library = true)
public class DatabaseModule_Dagger {
    /**
     * Pair of Database Name and DatabaseUpgradeManager Provider
     */
    public static class UpgradePair extends Pair<String, Provider<? extends UpgradeManager<SQLiteDatabase>>> {
        public UpgradePair(String string,
                           Provider<? extends UpgradeManager<SQLiteDatabase>> provider) {
            super(string, provider);
        }
    }

    /**
     * Destination DB is "avod"
     * @param upgradeManager DBPrimaryUpgradeManager
     * @return Database Upgrade Pair
     */
    @Provides(type=Provides.Type.SET)
    public UpgradePair provideDBPrimaryUpgradeManager(final Provider<DBPrimaryUpgradeManager> upgradeManager) {
        // The key must equal the database name callers pass to getUpgradeManager. A provider is
        // stored rather than an instance, so the manager is built only when it is looked up.
        return new UpgradePair("avod", upgradeManager);
    }

    /**
     * Destination DB is "event"
     * @param upgradeManager DBEventUpgradeManager
     * @return Database Upgrade Pair
     */
    @Provides(type=Provides.Type.SET)
    public UpgradePair provideDBEventUpgradeManager(final Provider<DBEventUpgradeManager> upgradeManager) {
        return new UpgradePair("event", upgradeManager);
    }

    /**
     * Destination DB is "dbplaybackhistory"
     * @param upgradeManager DBUserActivityHistoryUpgradeManager
     * @return Database Upgrade Pair
     */
    @Provides(type=Provides.Type.SET)
    public UpgradePair provideDBUserActivityHistoryUpgradeManager(final Provider<DBUserActivityHistoryUpgradeManager> upgradeManager) {
        return new UpgradePair("dbplaybackhistory", upgradeManager);
    }

    /**
     * Map of UpgradePairs for easy searching by key
     * @param upgradePairs Set of all injected UpgradePairs
     * @return Type Selector that will return an UpgradeManager when called with a dest
     */
    @Provides
    @Singleton
    public UpgradeManagerTypeSelector provideUpgradeManagerTypeSelector(
            final Set<UpgradePair> upgradePairs) {
        // The selector is @Singleton, so this map is built once and reflects the set contents at
        // first injection.
        final Map<String, Provider<? extends UpgradeManager<SQLiteDatabase>>> upgradeManagers = Maps.newHashMap();
        for (final UpgradePair pair : upgradePairs) {
            // A duplicate name is only logged, and put() keeps the later pair. Set iteration order
            // is not fixed, so which manager wins is unpredictable.
            if (upgradeManagers.containsKey(pair.first)) {
                DLog.errorf("Key Collision - Multiple upgrade managers for key: %s", pair.first);
            }
            upgradeManagers.put(pair.first, pair.second);
        }

        return new UpgradeManagerTypeSelector() {

            @Override
            public UpgradeManager<SQLiteDatabase> getUpgradeManager(String databaseName) {
                Provider<? extends UpgradeManager<SQLiteDatabase>> provider = upgradeManagers.get(databaseName);
                // An unknown name yields null rather than an exception, so callers must handle a
                // database with no upgrade manager.
                return provider == null ? null : provider.get();
            }
        };
    }
}
