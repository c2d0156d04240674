package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This event is published to the EventBus to notify the internals of the SmoothStreamingVideoPlayer that the stream
 * is about to be restarted with a new specification and that no further downlevel playback events should be
 * forwarded until the new stream has started.
 */
public class RestartBeginEvent {

    @Nonnull
    public final VideoSpecification mOldSpec;
    @Nonnull
    public final VideoSpecification mNewSpec;
    @Nonnull
    public final String mLanguage;

    /**
     * EventAdapter reads both specifications for their first audio track ids, and either list may
     * be empty.
     */
    public RestartBeginEvent(@Nonnull final VideoSpecification oldSpecification,
                             @Nonnull final VideoSpecification newSpecification,
                             @Nonnull final String language) {
        // Guava's checkNotNull throws NullPointerException with the given message, so an event
        // never holds a null specification or language.
        mOldSpec = Preconditions.checkNotNull(oldSpecification, "oldSpec");
        mNewSpec = Preconditions.checkNotNull(newSpecification, "newSpec");
        mLanguage = Preconditions.checkNotNull(language, "language");

    }

    /**
     * @return The original specification
     */
    @Nonnull
    public final VideoSpecification getOldSpec() {
        return mOldSpec;
    }

    /**
     * @return The new specification
     */
    @Nonnull
    public final VideoSpecification getNewSpec() {
        return mNewSpec;
    }

    /**
     * @return The language
     */
    @Nonnull
    public final String getLanguage() {
        return mLanguage;
    }

}
