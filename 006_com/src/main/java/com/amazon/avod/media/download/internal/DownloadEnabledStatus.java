package com.amazon.avod.media.download.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Whether downloads are enabled. The flag is kept in the app's preferences, so it survives a
 * restart; downloads are enabled until it is first cleared.
 */
public class DownloadEnabledStatus {
    private static final String PREFERENCES_NAME = "aiv.downloadEnabledStatus";
    private static final String DOWNLOAD_ENABLED_KEY = "isDownloadEnabled";

    private final SharedPreferences mPreferences;

    public DownloadEnabledStatus(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isDownloadEnabled() {
        return mPreferences.getBoolean(DOWNLOAD_ENABLED_KEY, true);
    }

    public void setDownloadEnabledFlag(final boolean isEnabled) {
        mPreferences.edit().putBoolean(DOWNLOAD_ENABLED_KEY, isEnabled).apply();
    }
}
