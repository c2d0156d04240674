/*
 * Decides whether background caching may run by reading the foreground task through
 * ActivityManager and checking it against CacheConfig. When blocking is off, or no task is
 * reported, caching is allowed; otherwise the top activity's package must start with a whitelisted
 * prefix.
 */
package com.amazon.avod.media.contentcache.internal;

import android.app.ActivityManager;
import android.content.Context;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Determines whether the system is in a state in which caching is permitted, based on the
 * application currently in the foreground.
 */
class CacheApplicationMonitor {
    private final ActivityManager mActivityManager;
    private final CacheConfig mCacheConfig;

    public CacheApplicationMonitor(@Nonnull final Context appContext) {
        this((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE),
             CacheConfig.INSTANCE);
    }

    @VisibleForTesting
    CacheApplicationMonitor(@Nonnull final ActivityManager activityManager,
                            @Nonnull final CacheConfig cacheConfig) {
        // Both dependencies are required, so a null fails here rather than at the first check.
        mActivityManager = Preconditions.checkNotNull(activityManager);
        mCacheConfig = Preconditions.checkNotNull(cacheConfig);
    }

    public boolean isCachingPermitted() {
        if (!mCacheConfig.shouldBlockCachingOnForegroundApplication()) {
            return true;
        }

        // Requests at most one task, the most recent, whose top activity is taken as the
        // foreground app.
        final List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        if (runningTasks.isEmpty()) {
            return true;
        }

        final ActivityManager.RunningTaskInfo topActivity = runningTasks.get(0);
        final String currentPackage = topActivity.topActivity.getPackageName();

        /*
         * Determine if the topmost activity in the current task is part of the prefix whitelist.
         */
        for (final String whitelistedPackage : mCacheConfig.getForegroundApplicationPrefixWhitelist()) {
            // Plain prefix match: with the default whitelist "com.amazon", a package
            // "com.amazon.avod" permits caching.
            if (currentPackage.startsWith(whitelistedPackage)) {
                DLog.logf("Foreground application is %s, permitting caching", currentPackage);
                return true;
            }
        }

        // Reached when no prefix matches, including when the whitelist is empty.
        DLog.logf("Foreground application is %s, preventing caching", currentPackage);
        return false;
    }
}
