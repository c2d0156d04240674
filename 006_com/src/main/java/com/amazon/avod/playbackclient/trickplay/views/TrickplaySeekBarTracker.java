package com.amazon.avod.playbackclient.trickplay.views;

import android.graphics.Point;
import android.widget.SeekBar;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This attempts to use the seek bar progress to determine where the Trickplay window should be placed. The SeekBar does not provide an x/y
 * position of its thumb, so the logic translating progress to screen coordinates is here, with a thin wrapper callable externally to translate
 * the seek bar progress to coordinates pertinent for the trickplay flyout window.
 */
public class TrickplaySeekBarTracker {

    /**
     * -1 marks a coordinate that has not been fetched yet. hasSeekBarLocation treats -1 in either
     * slot as no location.
     */
    private static final int HOLDER_VALUE_NOT_FOUND = -1;
    private static final int HOLDER_X_INDEX = 0;
    private static final int HOLDER_Y_INDEX = 1;

    private final SeekBar mSeekBar;
    /**
     * This single Point is reused and returned on every call. Callers that need to keep a position
     * must copy it.
     */
    private final Point mPosition;

    /**
     * The last known SeekBar.getLeft(), used to detect when the seek bar has moved and its screen location must be fetched again.
     */
    private int mSeekBarPreviousLeftLocation = HOLDER_VALUE_NOT_FOUND;

    /**
     * Populated by SeekBar.getLocationOnScreen(int[]), with the y coordinate moved to the center of the seek bar.
     */
    private final int[] mSeekBarLocationHolder = new int[] { HOLDER_VALUE_NOT_FOUND, HOLDER_VALUE_NOT_FOUND };

    public TrickplaySeekBarTracker(@Nonnull final SeekBar seekBar) {
        mSeekBar = Preconditions.checkNotNull(seekBar);
        mPosition = new Point(HOLDER_VALUE_NOT_FOUND, HOLDER_VALUE_NOT_FOUND);
    }

    @Nullable
    public Point getThumbScreenCoords() {
        updateSeekBarLocationIfNecessary();

        Point point;
        if (hasSeekBarLocation()) {
            // Example: screen x 100, padding 10 on each side and width 620 give a visible width of
            // 600. At progress ratio 0.25 the thumb x is 150 + 110 = 260.
            final int xPos = findSeekBarThumbXLocation(mSeekBar, mSeekBarLocationHolder);
            final int yPos = mSeekBarLocationHolder[HOLDER_Y_INDEX];
            mPosition.set(xPos, yPos);
            point = mPosition;
        } else {
            point = null;
        }
        return point;
    }

    /**
     * Update the seekBar location such that it can easily be referenced, or recheck if it hasn't changed and is not valid.
     */
    private void updateSeekBarLocationIfNecessary() {
        // The location is fetched again when the left edge has moved or none is stored yet. Only
        // the left edge is compared.
        boolean missingLocationDetail =
                mSeekBar.getLeft() != mSeekBarPreviousLeftLocation
                        || !hasSeekBarLocation();

        if (missingLocationDetail) {
            // Update the tracked left location.
            mSeekBarPreviousLeftLocation = mSeekBar.getLeft();
            DLog.devf("New seekBar left [%d]", mSeekBarPreviousLeftLocation);

            final int[] seekBarLocationHolder = mSeekBarLocationHolder;

            // First the x/y coords for the seekBar are updated using information obtained from the seekBar.
            mSeekBar.getLocationOnScreen(seekBarLocationHolder);

            // Y must pull down to the center of the seek bar.
            seekBarLocationHolder[HOLDER_Y_INDEX] += mSeekBar.getHeight() / 2;
        }
    }

    private boolean hasSeekBarLocation() {
        return mSeekBarLocationHolder[HOLDER_X_INDEX] != HOLDER_VALUE_NOT_FOUND
                && mSeekBarLocationHolder[HOLDER_Y_INDEX] != HOLDER_VALUE_NOT_FOUND;
    }

    private static float getSeekbarProgressRatio(@Nonnull final SeekBar seekBar) {
        // The float cast prevents integer division. Example: progress 300 of max 1200 gives 0.25,
        // not 0.
        return (float) seekBar.getProgress() / seekBar.getMax();
    }

    /**
     * Determines the location on the screen of the Seekbar thumb.
     */
    private static int findSeekBarThumbXLocation(@Nonnull final SeekBar pSeekBar,
                                                 @Nonnull final int[] seekBarLocationHolder) {
        // This is the x coordinate where the visible part of the SeekBar begins, after its left padding.
        final int seekbarGlobalXOffset = seekBarLocationHolder[HOLDER_X_INDEX] + pSeekBar.getPaddingLeft();

        // Total padding on either side of the SeekBar.
        final int paddingRightPlusLeft = pSeekBar.getPaddingLeft() + pSeekBar.getPaddingRight();

        // Width of the asset minus its padding. The visible portion of the seek bar will always be the width minus padding.
        final int visiblePartOfSeekBarWidth = pSeekBar.getWidth() - paddingRightPlusLeft;

        // Ratio of the seek bar's progress against its maximum
        final float seekbarProgressRatio = TrickplaySeekBarTracker.getSeekbarProgressRatio(pSeekBar);

        // Translates the progressRatio to screen x and returns.
        return (int) (visiblePartOfSeekBarWidth * seekbarProgressRatio) + seekbarGlobalXOffset;
    }
}
