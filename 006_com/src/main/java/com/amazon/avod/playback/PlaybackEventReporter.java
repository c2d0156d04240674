/*
 * Declares how playback code reports feature availability, timed metrics and errors, and how it
 * attaches name/value tags to reports, either globally or for a named sub-monitor. It also exposes
 * two non-null session identifiers.
 */
package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface PlaybackEventReporter {
    void reportFeatureAvailability(@Nonnull String featureName, boolean available);

    /**
     * Only eventType is required; subtype, duration and metadata may each be null.
     */
    void reportMetric(@Nonnull String eventType, @Nullable String eventSubType,
                     @Nullable TimeSpan duration, @Nullable String metadata);

    /**
     * Unlike reportMetric, an error needs both a subtype and metadata, and only the URL path may
     * be null.
     */
    void reportError(@Nonnull String eventSubType, @Nonnull String metadata,
                     @Nullable String urlPath);

    void appendReportingTag(@Nonnull String name, @Nonnull String value, @Nonnull String subMonitorName);

    void appendReportingTag(@Nonnull String name, @Nonnull String value);

    @Nonnull String getUserWatchSessionId();

    @Nonnull String getPrimitiveSessionId();
}
