package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Decides which fragments a session keeps (and fetches) relative to the play position.
 */
public interface RetentionPolicy {
    /**
     * @param targetFragment The fragment.
     * @param playPosition The current play position.
     * @return true if the fragment should be kept.
     */
    boolean shouldRetain(@Nonnull SmoothStreamingURI targetFragment, @Nonnull TimeSpan playPosition);
}
