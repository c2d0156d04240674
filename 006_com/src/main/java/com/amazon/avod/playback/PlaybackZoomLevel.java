package com.amazon.avod.playback;

import com.google.common.base.Preconditions;

/**
 * How the video is scaled into its surface: one of the standard levels, or a custom zoom ratio.
 */
public final class PlaybackZoomLevel {
    /**
     * The kinds of zoom level.
     */
    public enum ZoomLevel {
        /** The video fills as much of the surface as it can without cropping (letter-boxed). */
        NATIVE,
        /** The video fills the whole surface, cropping what overflows. */
        FULL_SCREEN,
        /** The zoom level stays as it is. */
        NO_ZOOM,
        /** The video is hidden. */
        INVISIBLE,
        /** The video is zoomed by a custom ratio between native and full screen. */
        CUSTOM
    }

    public static final PlaybackZoomLevel NATIVE = new PlaybackZoomLevel(ZoomLevel.NATIVE, 1.0f);
    public static final PlaybackZoomLevel FULL_SCREEN = new PlaybackZoomLevel(ZoomLevel.FULL_SCREEN, 1.0f);
    public static final PlaybackZoomLevel NO_ZOOM = new PlaybackZoomLevel(ZoomLevel.NO_ZOOM, 1.0f);
    public static final PlaybackZoomLevel INVISIBLE = new PlaybackZoomLevel(ZoomLevel.INVISIBLE, 0.0f);

    private final ZoomLevel mZoomLevel;
    private final float mZoomRatio;

    /**
     * Creates a custom zoom level.
     *
     * @param zoomRatio the ratio by which the native picture is enlarged (1.0 is native)
     */
    public PlaybackZoomLevel(final float zoomRatio) {
        this(ZoomLevel.CUSTOM, zoomRatio);
    }

    private PlaybackZoomLevel(final ZoomLevel zoomLevel, final float zoomRatio) {
        Preconditions.checkArgument(zoomRatio >= 0, "zoomRatio must not be negative");
        mZoomLevel = zoomLevel;
        mZoomRatio = zoomRatio;
    }

    public ZoomLevel getZoomLevel() {
        return mZoomLevel;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PlaybackZoomLevel)) {
            return false;
        }
        final PlaybackZoomLevel otherLevel = (PlaybackZoomLevel) other;
        return mZoomLevel == otherLevel.mZoomLevel && Float.compare(mZoomRatio, otherLevel.mZoomRatio) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * mZoomLevel.hashCode() + Float.floatToIntBits(mZoomRatio);
    }

    @Override
    public String toString() {
        return mZoomLevel == ZoomLevel.CUSTOM ? String.format("CUSTOM(%.2f)", mZoomRatio) : mZoomLevel.name();
    }
}
