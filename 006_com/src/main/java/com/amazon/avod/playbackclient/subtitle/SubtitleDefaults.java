package com.amazon.avod.playbackclient.subtitle;

import android.graphics.Color;

import com.google.common.base.Preconditions;

/**
 * The default subtitle colors (white text on a half opaque gray background, no window, as in
 * {@link SubtitlePreset#DEFAULT}) and color helpers.
 */
public final class SubtitleDefaults {
    /**
     * Opaque white.
     */
    public static final int TEXT_ARGB_COLOR = toArgbColor(Color.WHITE, 1.0f);
    /**
     * Gray at half opacity.
     */
    public static final int BACKGROUND_ARGB_COLOR = toArgbColor(Color.GRAY, 0.5f);
    /**
     * Fully transparent.
     */
    public static final int WINDOW_ARGB_COLOR = toArgbColor(Color.GRAY, 0.0f);

    private SubtitleDefaults() {
    }

    /**
     * @param color A color; its alpha is ignored.
     * @param opacity The opacity, from 0 (transparent) to 1 (opaque).
     * @return The color with that opacity as its alpha.
     */
    public static int toArgbColor(final int color, final float opacity) {
        Preconditions.checkArgument(opacity >= 0 && opacity <= 1, "opacity %s is not between 0 and 1", opacity);
        final int alpha = Math.round(opacity * 255);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
}
