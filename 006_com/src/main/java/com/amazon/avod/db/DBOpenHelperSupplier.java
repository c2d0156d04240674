package com.amazon.avod.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.UpgradeManager;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * A resource factory for {@link DBOpenHelper}s. One must be provided per
 * database in order to ensure that callers share an implicitly canonical {@link DBOpenHelper}
 * instance provided on a per-database basis.
 */
public class DBOpenHelperSupplier {
    /**
     * Weak keys let an unreferenced supplier be garbage collected and drop out of the set. All
     * access synchronizes on the set itself.
     */
    @GuardedBy("SHARED_SUPPLIERS")
    private static final Set<DBOpenHelperSupplier> SHARED_SUPPLIERS = Collections.newSetFromMap(new WeakHashMap<DBOpenHelperSupplier, Boolean>());

    private final Object mLock = new Object();

    /**
     * volatile is needed for double-checked locking, so a thread that sees a non-null value also
     * sees the fully built helper.
     */
    private volatile DBOpenHelper mDBOpenHelper = null;
    private final ADatabaseInstance mADatabaseInstance;
    private final Context mContext;
    private final UpgradeManager<SQLiteDatabase> mUpgradeManager;
    private final DBOpenHelperFactory mDBOpenHelperFactory;

    /**
     * Instantiate a new DBOpenHelperSupplier for the provided ADatabaseInstance.
     *
     * @param context Application Context
     * @param upgradeManager The UpgradeManager responsible for this database's upgrade steps.
     * @param aDatabaseInstance An implementation of ADatabaseInstance describing this database
     */
    public DBOpenHelperSupplier(@Nonnull final Context context,
                                @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager,
                                @Nonnull final ADatabaseInstance aDatabaseInstance) {
        this(context, upgradeManager, null, aDatabaseInstance);
    }

    /**
     * Instantiate a new DBOpenHelperSupplier for the provided ADatabaseInstance.
     *
     * @param dbOpenHelperFactory Database factory for creating a {@link DBOpenHelper}.
     * @param aDatabaseInstance An implementation of ADatabaseInstance describing this database
     */
    public DBOpenHelperSupplier(@Nonnull final DBOpenHelperFactory dbOpenHelperFactory,
                                @Nonnull final ADatabaseInstance aDatabaseInstance) {
        this(null, null, dbOpenHelperFactory, aDatabaseInstance);
    }

    /**
     * A non-null factory wins, and context and upgradeManager are ignored. Otherwise both context
     * and upgradeManager are required.
     */
    private DBOpenHelperSupplier(@Nullable final Context context,
                                 @Nullable final UpgradeManager<SQLiteDatabase> upgradeManager,
                                 @Nullable final DBOpenHelperFactory dbOpenHelperFactory,
                                 @Nonnull final ADatabaseInstance aDatabaseInstance) {
        mADatabaseInstance = Preconditions.checkNotNull(aDatabaseInstance, "aDatabaseInstance");
        if (dbOpenHelperFactory != null) {
            mDBOpenHelperFactory = Preconditions.checkNotNull(dbOpenHelperFactory, "dbOpenHelperFactory");
            mContext = null;
            mUpgradeManager = null;
        } else {
            mDBOpenHelperFactory = null;
            mContext = Preconditions.checkNotNull(context, "context");
            mUpgradeManager = Preconditions.checkNotNull(upgradeManager, "upgradeManager");
        }

        // Only shared-scope databases take part in resetAllSharedDatabases.
        if (mADatabaseInstance.requiresSharedFilePermissions()) {
            synchronized (SHARED_SUPPLIERS) {
                SHARED_SUPPLIERS.add(this);
            }
        }
    }

    /**
     * Returns the DBOpenHelper of this database, creating it on first use.
     */
    public DBOpenHelper get() {
        // Use a double-checked locking pattern
        DBOpenHelper dbOpenHelperRef = mDBOpenHelper;
        // The fast path needs no lock once a helper exists. The second check under mLock stops two
        // threads from building two helpers.
        if (dbOpenHelperRef == null) {
            synchronized (mLock) {
                if (mDBOpenHelper != null) {
                    dbOpenHelperRef = mDBOpenHelper;
                } else {
                    if (mDBOpenHelperFactory != null) {
                        mDBOpenHelper = mDBOpenHelperFactory.getInstance(mADatabaseInstance);
                    } else {
                        mDBOpenHelper = new DBOpenHelper(mContext, mADatabaseInstance, mUpgradeManager);
                    }
                    dbOpenHelperRef = mDBOpenHelper;
                }
            }
        }
        return dbOpenHelperRef;
    }

    /**
     * Drops the cached helper so the next get() builds a new one. The old helper is not closed
     * here.
     */
    private void reset() {
        synchronized (mLock) {
            mDBOpenHelper = null;
        }
    }

    /**
     * Resets every live shared-scope supplier. Their next get() resolves the file path again.
     */
    public static void resetAllSharedDatabases() {
        synchronized (SHARED_SUPPLIERS) {
            for (final DBOpenHelperSupplier supplier : SHARED_SUPPLIERS) {
                supplier.reset();
            }
        }
    }

    /**
     * Class used to replace UpgradeManager when one can not or should not be provided.
     *
     * NOTE: Do not use for new database versions.
     */
    @Deprecated
    public static class NoUpgradeManager implements UpgradeManager {
        /**
         * Any upgrade attempt throws, so this only fits a database whose version never changes.
         */
        @Override
        public void upgrade(final Object instance, final int fromVersion, final int toVersion) {
            throw new UnsupportedOperationException(String.format("No upgrade manager provided, cannot upgrade %s from %s to %s", instance, fromVersion, toVersion));
        }
    }
}
