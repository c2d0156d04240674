/*
 * Shows a speed icon while playback is speeding and hides it when speeding stops, choosing the
 * picture through the drawable's image level. Forward and rewind speeds share one level space,
 * with rewind levels offset by 100.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.view.View;
import android.widget.ImageView;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Passes levels down to the image as encoded in the supplied drawable.
 */

public class VideoSpeedIconController implements VideoSpeedController {
    @Nonnull
    private final ImageView mSpeedIcon;

    public VideoSpeedIconController(@Nonnull final ImageView speedIcon) {
        mSpeedIcon = Preconditions.checkNotNull(speedIcon);
    }

    @Override
    public void onSpeedDataChanged(final boolean isForwardDirection, final int speedLevel) {
        mSpeedIcon.setVisibility(View.VISIBLE);
        // Forward speed 2 maps to image level 2, and rewind speed 2 maps to 100 + 2 = 102.
        mSpeedIcon.setImageLevel(DrawableSpeedLevels.lookup(isForwardDirection, speedLevel));
    }

    @Override
    public void onStoppedSpeeding() {
        mSpeedIcon.setVisibility(View.GONE);
    }

    /**
     * Translates a speed direction and level to a level from the shared set of drawable levels.
     */
    @VisibleForTesting
    static class DrawableSpeedLevels {
        /**
         * Rewind levels start above this value, so valid speed levels run from 1 to 99 and the two
         * directions never overlap.
         */
        public static final int REWIND_START_LEVEL = 100;

        public static int lookup(final boolean isForwardDirection, final int speedLevel) {
            checkLevelRange(speedLevel);
            return isForwardDirection ? speedLevel : (REWIND_START_LEVEL + speedLevel);
        }

        private static int checkLevelRange(final int speedLevel) {
            // Out-of-range levels, including 0 and negatives, throw IllegalArgumentException
            // before any level is computed.
            Preconditions.checkArgument(speedLevel > 0 && speedLevel < REWIND_START_LEVEL,
                    "Speed level must in the [1, %s] range; was %s.", REWIND_START_LEVEL -  1, speedLevel);
            return speedLevel;
        }
    }
}
