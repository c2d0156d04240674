package com.amazon.avod.playbackclient.reporting;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Reports the player screen's metrics, errors and plugin results for one playback session through
 * the session's {@link PlaybackEventReporter}. Once {@link #shutdown()} has been called the session
 * is over and later reports are dropped.
 */
@ThreadSafe
public class MetricEventReporter {
    /**
     * Event type of a plugin's successful download; the plugin name is the subtype.
     */
    static final String PLUGIN_DOWNLOAD_EVENT = "PluginDownload";
    /**
     * Prefix of the error subtype of a plugin's error.
     */
    static final String PLUGIN_ERROR_PREFIX = "PluginError:";

    private final PlaybackEventReporter mEventReporter;
    private volatile boolean mIsShutdown = false;

    /**
     * @param eventReporter The reporter of the playback session.
     */
    public MetricEventReporter(@Nonnull final PlaybackEventReporter eventReporter) {
        mEventReporter = Preconditions.checkNotNull(eventReporter, "eventReporter");
    }

    /**
     * Reports a metric.
     *
     * @param eventType The metric's type.
     * @param eventSubType The metric's subtype, if any.
     * @param duration The duration measured, if any.
     * @param metadata Free text, if any.
     */
    public void reportMetric(@Nonnull final String eventType, @Nullable final String eventSubType,
            @Nullable final TimeSpan duration, @Nullable final String metadata) {
        Preconditions.checkNotNull(eventType, "eventType");
        if (isOpen(eventType)) {
            mEventReporter.reportMetric(eventType, eventSubType, duration, metadata);
        }
    }

    /**
     * Reports an error.
     *
     * @param errorName The error's name.
     * @param message The error's message.
     * @param description More about the error, if any.
     */
    public void reportError(@Nonnull final String errorName, @Nonnull final String message,
            @Nullable final String description) {
        Preconditions.checkNotNull(errorName, "errorName");
        Preconditions.checkNotNull(message, "message");
        if (isOpen(errorName)) {
            mEventReporter.reportError(errorName, message, description);
        }
    }

    /**
     * Reports whether a plugin's data is available for the title.
     */
    public void reportPluginAvailability(@Nonnull final String pluginName, final boolean isAvailable) {
        Preconditions.checkNotNull(pluginName, "pluginName");
        if (isOpen(pluginName)) {
            mEventReporter.reportFeatureAvailability(pluginName, isAvailable);
        }
    }

    /**
     * Reports a plugin's successful download and the time it took.
     */
    public void reportPluginDownloadSuccessful(@Nonnull final String pluginName, @Nullable final TimeSpan downloadTime,
            @Nullable final String note) {
        reportMetric(PLUGIN_DOWNLOAD_EVENT, Preconditions.checkNotNull(pluginName, "pluginName"), downloadTime, note);
    }

    /**
     * Reports a plugin's error.
     *
     * @param pluginName The plugin.
     * @param errorType The kind of error, if known.
     * @param additionalNote What failed, if known.
     * @param note The plugin's state, if known.
     */
    public void reportPluginError(@Nonnull final String pluginName, @Nullable final PluginErrorType errorType,
            @Nullable final String additionalNote, @Nullable final String note) {
        Preconditions.checkNotNull(pluginName, "pluginName");
        final String message = String.format("%s%s", errorType == null ? "UNKNOWN" : errorType,
                additionalNote == null ? "" : " - " + additionalNote);
        reportError(PLUGIN_ERROR_PREFIX + pluginName, message, note);
    }

    /**
     * Ends the session's reporting; later reports are dropped.
     */
    public void shutdown() {
        mIsShutdown = true;
    }

    private boolean isOpen(@Nonnull final String what) {
        if (mIsShutdown) {
            DLog.devf("Dropping report %s made after the reporter was shut down", what);
            return false;
        }
        return true;
    }
}
