package com.amazon.avod.playbackclient.windowshop;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import com.amazon.avod.playbackclient.activity.ForegroundAwareActivity;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Utility class to detect if the shopping application is in the foreground.
 */
class ShoppingApplicationMonitor {
    /**
     * Interval between polls in the wait methods, in milliseconds.
     */
    private static final int POLLING_FREQUENCY_MS = 300;

    private final Activity mActivity;
    private final ActivityManager mActivityManager;
    private final KeyguardManager mKeyguardManager;

    /**
     * Creates a monitor bound to the given calling activity.
     * @param activity The calling activity; must be a {@link ForegroundAwareActivity}
     */
    public ShoppingApplicationMonitor(@Nonnull final Activity activity) {
        this(
                activity,
                (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE),
                (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)
            );
    }

    @VisibleForTesting
    ShoppingApplicationMonitor(final Activity activity,
                               final ActivityManager activityManager,
                               final KeyguardManager keyguardManager) {
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        // The monitor needs a ForegroundAwareActivity; any other Activity throws
        // IllegalArgumentException.
        Preconditions.checkArgument(activity instanceof ForegroundAwareActivity, "Instance of activity must be foreground aware");
        mActivityManager = Preconditions.checkNotNull(activityManager, "Activity manager cannot be null");
        mKeyguardManager = Preconditions.checkNotNull(keyguardManager, "Keyguard manager cannot be null");
    }

    /**
     * Polls until the shopping application is visible or the calling activity is no longer visible
     * @return the result of {@link #isShoppingApplicationVisible()} after polling
     */
    public boolean waitForShoppingApplicationOpened() {
        // Blocks the calling thread in 300 ms steps with no upper bound. It ends once the shopping
        // application is visible or the calling activity leaves the foreground.
        while (!isShoppingApplicationVisible() && isCallingActivityVisible()) {
            sleep();
        }

        printState();

        // Checked again rather than reusing the loop result, since the loop can also end because
        // the calling activity left.
        return isShoppingApplicationVisible();
    }

    /**
     * Polls until {@link #isShoppingApplicationVisible()} returns false
     */
    public void waitForShoppingApplicationNotInForeground() {
        // Blocks with no upper bound for as long as the shopping application stays on top and
        // unlocked.
        while (isShoppingApplicationVisible()) {
            sleep();
        }

        printState();
    }

    /**
     * One fixed wait and then a single check, for callers that must not block indefinitely.
     */
    public boolean waitAndCheckShoppingApplicationInForeground() {
        sleep();
        printState();

        return isShoppingApplicationVisible();
    }

    /**
     * @return True if the shopping application is in foreground and there is no lock screen.
     */
    public boolean isShoppingApplicationVisible() {
        final String topActivityPkg = getTopActivityPackage();
        // The package name is compared ignoring case. A lock screen counts as not visible even
        // when the package is on top.
        return topActivityPkg.equalsIgnoreCase(ExternalStoreLauncher.getMShopPackageName()) && !mKeyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * @return true if the calling activity (the one that used this monitor) is in foreground
     */
    public boolean isCallingActivityVisible() {
        return PlaybackActivityUtils.isActivityInForeground(mActivity);
    }

    /**
     * @return the package name of the topmost activity
     */
    private String getTopActivityPackage() {
        // Assumes at least one running task; an empty list throws IndexOutOfBoundsException. This
        // call is the reason GET_TASKS is among ShoppingApplication's required permissions.
        final ActivityManager.RunningTaskInfo topTask = mActivityManager.getRunningTasks(1).get(0);
        return topTask.topActivity.getPackageName();
    }

    private void printState() {
        final ActivityManager.RunningTaskInfo topTask = mActivityManager.getRunningTasks(1).get(0);
        final boolean isLockscreenVisible = mKeyguardManager.inKeyguardRestrictedInputMode();

        DLog.logf("Topmost activity on the stack: %s. Lockscreen: %s",
                topTask.topActivity.flattenToString(), isLockscreenVisible );
    }

    private void sleep() {
        try {
            Thread.sleep(POLLING_FREQUENCY_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt status; the polling loops do not check it, so they keep
            // polling.
            Thread.currentThread().interrupt();
        }
    }
}
