package com.amazon.avod.media.framework.platform;

import android.os.Process;

/**
 * Tells whether the app runs as the device's owner, the first user of a multi-user device.
 */
public class AndroidOwnerChecker {
    /**
     * Each Android user gets its own range of this many uids; the owner's range starts at 0.
     */
    private static final int PER_USER_UID_RANGE = 100000;

    /**
     * @return true if the current process belongs to the device owner.
     */
    public boolean isUserDeviceOwner() {
        return Process.myUid() / PER_USER_UID_RANGE == 0;
    }
}
