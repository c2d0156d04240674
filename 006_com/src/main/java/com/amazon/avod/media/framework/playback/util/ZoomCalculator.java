package com.amazon.avod.media.framework.playback.util;

import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.playback.util.AspectRatio;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Works out where on the screen the video is drawn for a zoom level, given the video's aspect
 * ratio. Regions are centered on the screen; a region larger than the screen is cropped by it.
 */
public class ZoomCalculator {
    private final DeviceConfiguration mDeviceConfiguration;
    private AspectRatio mAspectRatio;
    private VideoRegion mLastRegion;

    public ZoomCalculator(@Nonnull final DeviceConfiguration deviceConfiguration) {
        mDeviceConfiguration = Preconditions.checkNotNull(deviceConfiguration, "deviceConfiguration");
    }

    /**
     * Sets the aspect ratio of the video being played.
     */
    public synchronized void setAspectRatio(@Nonnull final AspectRatio aspectRatio) {
        mAspectRatio = Preconditions.checkNotNull(aspectRatio, "aspectRatio");
    }

    /**
     * @param zoomLevel The zoom level to draw the video at.
     * @return The region of the screen the video covers at that zoom level.
     */
    @Nonnull
    public synchronized VideoRegion getVideoRegion(@Nonnull final PlaybackZoomLevel zoomLevel) {
        Preconditions.checkNotNull(zoomLevel, "zoomLevel");
        final int screenWidth = mDeviceConfiguration.getScreenWidth();
        final int screenHeight = mDeviceConfiguration.getScreenHeight();

        final VideoRegion region;
        switch (zoomLevel.getZoomLevel()) {
            case INVISIBLE:
                region = new VideoRegion(0, 0, 0, 0);
                break;
            case NO_ZOOM:
                region = mLastRegion != null ? mLastRegion : scaledRegion(screenWidth, screenHeight, fitScale(screenWidth, screenHeight));
                break;
            case FULL_SCREEN:
                region = scaledRegion(screenWidth, screenHeight, fillScale(screenWidth, screenHeight));
                break;
            case CUSTOM:
                region = scaledRegion(screenWidth, screenHeight, fitScale(screenWidth, screenHeight) * zoomLevel.getZoomRatio());
                break;
            case NATIVE:
            default:
                region = scaledRegion(screenWidth, screenHeight, fitScale(screenWidth, screenHeight));
                break;
        }
        mLastRegion = region;
        return region;
    }

    /**
     * The scale at which the whole video fits the screen (letter-boxed).
     */
    private float fitScale(final int screenWidth, final int screenHeight) {
        if (!hasVideoSize()) {
            return 1.0f;
        }
        return Math.min((float) screenWidth / mAspectRatio.getWidth(), (float) screenHeight / mAspectRatio.getHeight());
    }

    /**
     * The scale at which the video covers the whole screen (cropped).
     */
    private float fillScale(final int screenWidth, final int screenHeight) {
        if (!hasVideoSize()) {
            return 1.0f;
        }
        return Math.max((float) screenWidth / mAspectRatio.getWidth(), (float) screenHeight / mAspectRatio.getHeight());
    }

    private VideoRegion scaledRegion(final int screenWidth, final int screenHeight, final float scale) {
        final int width;
        final int height;
        if (hasVideoSize()) {
            width = Math.round(mAspectRatio.getWidth() * scale);
            height = Math.round(mAspectRatio.getHeight() * scale);
        } else {
            // Without a video size the video fills the screen.
            width = Math.round(screenWidth * scale);
            height = Math.round(screenHeight * scale);
        }
        return new VideoRegion((screenWidth - width) / 2, (screenHeight - height) / 2, width, height);
    }

    private boolean hasVideoSize() {
        return mAspectRatio != null && mAspectRatio.getWidth() > 0 && mAspectRatio.getHeight() > 0;
    }
}
