package com.amazon.avod.config;

import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import android.app.ActivityManager;
import android.content.Context;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * How much image memory the image widgets may use: each widget's images are downloaded at its
 * resolution factor (1.0 is full size). Devices with a small memory budget get half of it.
 */
public class ImageMemoryConfig extends ServerConfigBase {
    /** Memory class (MB) below which a device counts as low on memory. */
    private static final int LOW_MEMORY_CLASS_MB = 64;
    private static final float LOW_MEMORY_SCALE = 0.5f;

    /**
     * The widgets that show images.
     */
    public enum ImageWidget {
        CAROUSEL,
        GRID,
        HERO_CAROUSEL,
        LIBRARY_GRID,
        SEARCH_RESULT;
    }

    private static class SingletonHolder {
        private static final ImageMemoryConfig INSTANCE = new ImageMemoryConfig();
    }

    public static ImageMemoryConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private final ImmutableMap<ImageWidget, ConfigurationValue<Float>> mResolutionFactors;
    private volatile float mDeviceScale = 1.0f;

    ImageMemoryConfig() {
        final ImmutableMap.Builder<ImageWidget, ConfigurationValue<Float>> builder = ImmutableMap.builder();
        for (final ImageWidget widget : ImageWidget.values()) {
            builder.put(widget, newFloatConfigValue(
                    String.format(Locale.US, "imageResolutionFactor_%s", widget.name()), 1.0f));
        }
        mResolutionFactors = builder.build();
    }

    /**
     * Reads the device's memory budget.
     *
     * @param context any context of the app
     */
    public void initialize(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager == null ? Integer.MAX_VALUE : activityManager.getMemoryClass();
        mDeviceScale = memoryClass < LOW_MEMORY_CLASS_MB ? LOW_MEMORY_SCALE : 1.0f;
        DLog.devf("Memory class %d MB; image scale %s", memoryClass, mDeviceScale);
    }

    /**
     * @param widget the widget
     * @return the factor the widget's image sizes are multiplied by
     */
    public float getImageResolutionFactor(@Nonnull final ImageWidget widget) {
        return mResolutionFactors.get(Preconditions.checkNotNull(widget, "widget")).getValue() * mDeviceScale;
    }
}
