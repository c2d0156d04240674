package com.amazon.avod.drm.db;

import com.amazon.avod.db.ADatabaseInstance;

/**
 * The database of the DRM content registry ("drm"): the license record of each title and the
 * accounts that own it. It is global, shared by every account of the device, like the license
 * store it mirrors.
 */
class DrmContentDatabase extends ADatabaseInstance {
    /** Database name. */
    static final String DATABASE_NAME = "drm";
    /** Database version. */
    static final int DATABASE_VERSION = 1;

    DrmContentDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, Scope.GLOBAL);
        addTable(new DrmContentTable());
        addTable(new DrmOwnerTable());
    }
}
