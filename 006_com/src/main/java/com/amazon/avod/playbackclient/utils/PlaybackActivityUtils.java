package com.amazon.avod.playbackclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.amazon.avod.playbackclient.activity.ForegroundAwareActivity;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Activity helpers of the player screens.
 */
public final class PlaybackActivityUtils {
    private PlaybackActivityUtils() {
    }

    /**
     * @return true if the activity exists and is not finishing.
     */
    public static boolean isActivityAvailable(@Nullable final Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * @return true if the activity is available and, for an activity that tracks it, in the
     * foreground.
     */
    public static boolean isActivityInForeground(@Nullable final Activity activity) {
        if (!isActivityAvailable(activity)) {
            return false;
        }
        return !(activity instanceof ForegroundAwareActivity)
                || ((ForegroundAwareActivity) activity).isActivityInForeground();
    }

    /**
     * Opens the system's Wi-Fi settings.
     */
    public static void startWifiSettingsActivity(@Nonnull final Context context) {
        startSettingsActivity(context, Settings.ACTION_WIFI_SETTINGS);
    }

    /**
     * Opens the system's wireless and network settings.
     */
    public static void startWirelessSettingsActivity(@Nonnull final Context context) {
        startSettingsActivity(context, Settings.ACTION_WIRELESS_SETTINGS);
    }

    /**
     * Starts an activity of this app.
     *
     * @param context The context that starts it.
     * @param activityClass The activity.
     * @param flags The intent flags.
     */
    public static void startActivityWithClass(@Nonnull final Context context,
            @Nonnull final Class<? extends Activity> activityClass, final int flags) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(activityClass, "activityClass");
        final Intent intent = new Intent(context, activityClass);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    private static void startSettingsActivity(@Nonnull final Context context, @Nonnull final String action) {
        Preconditions.checkNotNull(context, "context");
        final Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
