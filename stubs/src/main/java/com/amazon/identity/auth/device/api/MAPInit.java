// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Starts the sign-in SDK.
 */
public class MAPInit {
    private static final MAPInit INSTANCE = new MAPInit();
    private volatile boolean mInitialized;

    private MAPInit() {
    }

    public static MAPInit getInstance(final Context context) {
        return INSTANCE;
    }

    public void initialize() {
        mInitialized = true;
    }

    boolean isInitialized() {
        return mInitialized;
    }
}
