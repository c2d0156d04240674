package com.amazon.avod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.upgrade.UpgradeManager;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Hands out the {@link DBOpenHelper} of a database, with the upgrade manager registered for the
 * database's name. Callers asking for the same database file get the same helper.
 */
@Singleton
public class DBOpenHelperFactory {
    /**
     * Picks the upgrade manager of a database by its name.
     */
    public interface UpgradeManagerTypeSelector {
        /**
         * @param databaseName the database's name
         * @return its upgrade manager, or null if none is registered
         */
        @Nullable
        UpgradeManager<SQLiteDatabase> getUpgradeManager(String databaseName);
    }

    private final Context mContext;
    private final UpgradeManagerTypeSelector mUpgradeManagerTypeSelector;
    private final StorageHelper mStorageHelper;

    @GuardedBy("mHelpers")
    private final Map<String, DBOpenHelper> mHelpers = Maps.newHashMap();

    @Inject
    public DBOpenHelperFactory(@Nonnull final Context context,
            @Nonnull final UpgradeManagerTypeSelector upgradeManagerTypeSelector) {
        this(context, upgradeManagerTypeSelector, StorageHelper.getInstance());
    }

    DBOpenHelperFactory(@Nonnull final Context context,
            @Nonnull final UpgradeManagerTypeSelector upgradeManagerTypeSelector,
            @Nonnull final StorageHelper storageHelper) {
        mContext = Preconditions.checkNotNull(context, "context");
        mUpgradeManagerTypeSelector = Preconditions.checkNotNull(upgradeManagerTypeSelector, "upgradeManagerTypeSelector");
        mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
    }

    /**
     * @param databaseInstance the database wanted
     * @return the helper of that database's file
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public DBOpenHelper getInstance(@Nonnull final ADatabaseInstance databaseInstance) {
        Preconditions.checkNotNull(databaseInstance, "databaseInstance");
        final String key = databaseInstance.getDBName() + "@" + databaseInstance.getFilePath(mStorageHelper);
        synchronized (mHelpers) {
            DBOpenHelper helper = mHelpers.get(key);
            if (helper == null) {
                UpgradeManager<SQLiteDatabase> upgradeManager =
                        mUpgradeManagerTypeSelector.getUpgradeManager(databaseInstance.getDBName());
                if (upgradeManager == null) {
                    DLog.warnf("No upgrade manager for database %s", databaseInstance.getDBName());
                    upgradeManager = new DBOpenHelperSupplier.NoUpgradeManager();
                }
                helper = new DBOpenHelper(mContext, databaseInstance, upgradeManager);
                mHelpers.put(key, helper);
            }
            return helper;
        }
    }
}
