package com.amazon.avod.media.framework.platform;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Fixed properties of the device the media framework runs on.
 */
public class DeviceConfiguration {
    private final int mScreenWidth;
    private final int mScreenHeight;

    /**
     * Reads the screen size from the given context's display metrics.
     */
    public DeviceConfiguration(@Nonnull final Context context) {
        this(Preconditions.checkNotNull(context, "context").getResources().getDisplayMetrics());
    }

    private DeviceConfiguration(@Nonnull final DisplayMetrics metrics) {
        this(metrics.widthPixels, metrics.heightPixels);
    }

    public DeviceConfiguration(final int screenWidth, final int screenHeight) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    /**
     * @return The screen width in pixels.
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * @return The screen height in pixels.
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }

    @Override
    public String toString() {
        return String.format("DeviceConfiguration(screen %dx%d)", mScreenWidth, mScreenHeight);
    }
}
