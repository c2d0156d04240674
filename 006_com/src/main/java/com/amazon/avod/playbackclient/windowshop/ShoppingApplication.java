package com.amazon.avod.playbackclient.windowshop;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Factory to create a new shopping session.
 *
 * Creating a new shopping session will check if launching shopping is possible. If it's not, meaning that it
 * is not enabled, not available, or does not have the required permissions, a shopping session will not be started.
 */
public class ShoppingApplication {
    /**
     * Every entry must be granted, or isAvailable() is always false for this instance.
     */
    @VisibleForTesting
    static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.GET_TASKS",
            "com.amazon.STORE_ACCESS"
    };

    private final Activity mActivity;
    private final ShoppingConfig mConfig;
    private final ExternalStoreLauncher mStoreLauncher;
    private final ExternalStoreLauncher.ExternalStoreResolver mStoreResolver;
    private final boolean mHasRequiredPermissions;

    public ShoppingApplication(@Nonnull final Activity activity, @Nonnull final ExternalStoreLauncher storeLauncher) {
        this(activity, storeLauncher, new ExternalStoreLauncher.ExternalStoreResolver(activity), ShoppingConfig.getInstance());
    }

    @VisibleForTesting
    public ShoppingApplication(@Nonnull final Activity activity, @Nonnull final ExternalStoreLauncher storeLauncher,
                               @Nonnull final ExternalStoreLauncher.ExternalStoreResolver storeResolver, @Nonnull final ShoppingConfig config) {
        mStoreLauncher = Preconditions.checkNotNull(storeLauncher);
        mStoreResolver = Preconditions.checkNotNull(storeResolver);
        mActivity = Preconditions.checkNotNull(activity);
        mConfig = Preconditions.checkNotNull(config);
        // Permissions are checked once at construction, so a later grant or revocation is not seen
        // by this instance.
        mHasRequiredPermissions = checkPermissions();
    }

    /**
     * Creates a new instance of the class to handle a shopping session.
     *
     * @param clickthroughUrl The clickthrough url to launch
     * @param refMarker The refMarker
     * @param listener The listener for the shopping session
     * @return The new shopping session
     */
    public ShoppingSession newShoppingSession(@Nonnull final String clickthroughUrl,
                                              @Nonnull final String refMarker,
                                              @Nonnull final ShoppingSession.ShoppingSessionListener listener) {
        // Throws IllegalStateException when unavailable, so callers are expected to check
        // isAvailable() first.
        Preconditions.checkState(isAvailable(), "The shopping application is not available.");
        return new ShoppingSession(mActivity, mStoreLauncher, clickthroughUrl, refMarker, listener);
    }

    /**
     * @return true if the application is available for use on the device.
     */
    public boolean isAvailable() {
        // Read on every call, so server config changes take effect without a new instance.
        final boolean shouldCheckVersion = mConfig.shouldCheckMShopVersion();
        final int minimumRequiredVersion = mConfig.getMinimumMShopVersion();

        // Short-circuits: the store resolver is queried only when permissions and the popup flag
        // both pass.
        return mHasRequiredPermissions && mConfig.shouldUseShopAnywherePopup() &&
               mStoreResolver.isMShopAvailable(shouldCheckVersion, minimumRequiredVersion);
    }

    /**
     * Sanity-check that the requested permissions are available.
     *
     * @return true if all permissions are granted, false otherwise
     */
    private boolean checkPermissions() {
        for (final String permission : REQUIRED_PERMISSIONS) {
            // Outside an IPC call this checks this app's own permissions.
            final int result = mActivity.checkCallingOrSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                DLog.warnf("Permission %s missing for shopping application.", permission);
                // Stops at the first missing permission, so only that one is logged.
                return false;
            }
        }
        return true;
    }
}
