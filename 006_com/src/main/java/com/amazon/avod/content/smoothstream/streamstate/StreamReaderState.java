package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines the state related calls used by reader proxies in relation to a stream state.
 */
public interface StreamReaderState {

    /**
     * @return a fragment object holding the given URI's byte payload, read into the given buffer. If NULL is
     * returned, no data was set to the given buffer.
     */
    @Nullable
    FragmentStreamRequestResult getFragment(final GrowableBuffer buffer, final SmoothStreamingURI uri);

    /**
     * @return the earliest URI known to exist, or NULL if no such state exists.
     */
    @Nullable
    SmoothStreamingURI getEarliestExistingUri();

    /**
     * @return the latest URI known to exist, or NULL if no such state exists.
     */
    @Nullable
    SmoothStreamingURI getLatestExistingUri();

    /**
     * Informs the state that the passed in URI cannot be downloaded.
     */
    void markAsErrored(final SmoothStreamingURI uriToMarkAs);

    /**
     * Informs the stream state that the user requested a seek to the given time.
     */
    void onSeek(final TimeSpan targetTimeMs);

    /**
     * Registers the given observer.
     */
    void registerObserver(final StreamStateObserver streamStateObserver);

    /**
     * Restricts the state to the given quality level from the given target time.
     */
    void restrictToQuality(final SmoothStreamingQualityLevel unavailableQualityLevel, final TimeSpan targetTimeMs);

    /**
     * @return the duration of content available after the given position.
     */
    @Nonnull
    TimeSpan getDurationAfterPosition(final TimeSpan containingTargetTimeSma);
}
