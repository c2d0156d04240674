package com.amazon.avod.content.smoothstream.quality.timeout;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelectionState;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Component which determines the fragment download timeout duration.
 */
public interface FragmentTimeoutSelector {

    /**
     * The largest TimeSpan, used to mean the fragment request never times out.
     */
    TimeSpan NO_TIMEOUT = TimeSpan.MAX_VALUE;

    /**
     * Select the amount of time the player should wait for the fragment to download before failing the network request.
     *
     * @param state - The current selection state.
     *
     * @param currentLevel - The quality level
     *
     */
    @Nonnull
    TimeSpan getFragmentTimeoutDuration(@Nonnull StreamingBitrateSelectionState state, @Nonnull final SmoothStreamingQualityLevel currentLevel);
}
