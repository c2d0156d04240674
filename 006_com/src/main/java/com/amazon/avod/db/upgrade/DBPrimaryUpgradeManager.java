package com.amazon.avod.db.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * The upgrade steps of the main database ("avod").
 */
public class DBPrimaryUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    /**
     * Each step is keyed by the version it starts from; the two steps that need collaborators come
     * from the injector.
     */
    @Inject
    public DBPrimaryUpgradeManager(@Nonnull final DBPrimaryUpgradeActionFrom10To11 upgradeFrom10To11,
            @Nonnull final DBPrimaryUpgradeActionFrom13To14 upgradeFrom13To14) {
        register(10, upgradeFrom10To11);
        register(11, new DBPrimaryUpgradeActionFrom11To12());
        register(12, new DBPrimaryUpgradeActionFrom12To13());
        register(13, upgradeFrom13To14);
        register(14, new DBPrimaryUpgradeActionFrom14To15());
        register(15, new DBPrimaryUpgradeActionFrom15To16());
        register(16, new DBPrimaryUpgradeActionFrom16To17());
    }
}
