/*
 * Implements PlaybackEventReporter so that every report and tag call is discarded. The two
 * session-id getters still return fixed non-null strings, so callers that rely on the @Nonnull
 * contract get a value without any real session.
 */
package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * This is an implementation of a {@link PlaybackEventReporter} that does nothing.
 */
@Immutable
public class NoopPlaybackEventReporter implements PlaybackEventReporter {
    /**
     * One shared instance is enough because the class holds no state.
     */
    public static final NoopPlaybackEventReporter INSTANCE = new NoopPlaybackEventReporter();

    @Nonnull
    @Override
    public String getUserWatchSessionId() {
        // A constant string meets the @Nonnull return without a session behind it.
        return "NoopUserWatchSessionId";
    }

    @Nonnull
    @Override
    public String getPrimitiveSessionId() {
        return "NoopPrimitiveSessionId";
    }

    /**
     * Each report and tag method from here down has an empty body and ignores its arguments.
     */
    @Override
    public void reportFeatureAvailability(final String featureName, final boolean available) {
    }

    @Override
    public void reportMetric(final String eventType, final String eventSubType, final TimeSpan duration,
                             final String metadata) {
    }

    @Override
    public void reportError(final String eventSubType, final String metadata, final String urlPath) {
    }

    @Override
    public void appendReportingTag(final String tagName, final String tagValue, final String eventType) {
    }

    @Override
    public void appendReportingTag(final String tagName, final String tagValue) {
    }
}
