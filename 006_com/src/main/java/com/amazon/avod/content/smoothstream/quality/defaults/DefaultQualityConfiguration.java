package com.amazon.avod.content.smoothstream.quality.defaults;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;

import javax.annotation.Nonnull;

/**
 * Determines which quality is used for a session's streams when nothing is known yet to base a
 * choice on.
 */
public interface DefaultQualityConfiguration {
    /**
     * @return The starting quality of the session's audio stream.
     */
    @Nonnull
    SmoothStreamingAudioQualityLevel getAudioQuality(@Nonnull ContentSessionContext sessionContext);

    /**
     * @return The starting quality of the session's video stream.
     */
    @Nonnull
    SmoothStreamingVideoQualityLevel getVideoQuality(@Nonnull ContentSessionContext sessionContext);

    /**
     * @return The starting quality of the given stream of the session.
     */
    @Nonnull
    SmoothStreamingQualityLevel getDefaultQualityLevel(@Nonnull ContentSessionContext sessionContext,
            @Nonnull SmoothStreamingStreamIndex stream);
}
