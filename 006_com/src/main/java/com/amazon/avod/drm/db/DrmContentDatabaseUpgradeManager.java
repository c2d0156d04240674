package com.amazon.avod.drm.db;

import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.upgrade.SequentialUpgradeManager;

/**
 * The upgrade steps of the DRM content database ("drm"). No version of it needs a step yet.
 */
class DrmContentDatabaseUpgradeManager extends SequentialUpgradeManager<SQLiteDatabase> {
    DrmContentDatabaseUpgradeManager() {
    }
}
