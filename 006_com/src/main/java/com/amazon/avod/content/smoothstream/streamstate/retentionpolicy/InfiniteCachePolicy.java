package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Keeps every fragment, as a download does.
 */
public class InfiniteCachePolicy implements RetentionPolicy {
    @Override
    public boolean shouldRetain(@Nonnull final SmoothStreamingURI targetFragment, @Nonnull final TimeSpan playPosition) {
        return true;
    }
}
