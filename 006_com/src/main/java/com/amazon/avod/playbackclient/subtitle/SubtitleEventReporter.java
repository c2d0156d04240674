package com.amazon.avod.playbackclient.subtitle;

import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleReportingNoteBuilder;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Reports the subtitle feature's events of a playback session.
 */
public class SubtitleEventReporter {
    static final String SUBTITLE_PLUGIN_NAME = "Subtitles";
    static final String SUBTITLE_STATE_EVENT = "SubtitleState";
    static final String SUBTITLES_ENABLED = "Enabled";
    static final String SUBTITLES_DISABLED = "Disabled";

    private final MetricEventReporter mEventReporter;

    public SubtitleEventReporter(@Nonnull final MetricEventReporter eventReporter) {
        mEventReporter = Preconditions.checkNotNull(eventReporter, "eventReporter");
    }

    /**
     * Reports whether subtitles are available for the title.
     */
    public void reportPluginAvailability(final boolean isAvailable) {
        mEventReporter.reportPluginAvailability(SUBTITLE_PLUGIN_NAME, isAvailable);
    }

    /**
     * Reports the outcome of loading the subtitles of a language.
     */
    public void reportDataLoaded(@Nonnull final SubtitleLoadStatus loadStatus) {
        Preconditions.checkNotNull(loadStatus, "loadStatus");
        if (loadStatus.isLoaded()) {
            final long parseTimeMillis = loadStatus.getParseTimeMillis();
            final String note = parseTimeMillis > 0
                    ? SubtitleReportingNoteBuilder.newBuilderForLanguage(loadStatus.getLanguageCode())
                            .buildSuccessNote(parseTimeMillis)
                    : loadStatus.getLanguageCode();
            mEventReporter.reportPluginDownloadSuccessful(SUBTITLE_PLUGIN_NAME, loadStatus.getDownloadTime(), note);
        } else {
            DLog.warnf("Reporting subtitle load failure: %s", loadStatus);
            mEventReporter.reportPluginError(SUBTITLE_PLUGIN_NAME, loadStatus.getLoadingStatus().getErrorType(),
                    "Failed to parse subtitles for " + loadStatus.getLanguageCode(), loadStatus.getErrorMessage());
        }
    }

    /**
     * Reports that the user turned subtitles on or off.
     */
    public void sendSubtitleStateQosEvent(final boolean isEnabled) {
        mEventReporter.reportMetric(SUBTITLE_STATE_EVENT, isEnabled ? SUBTITLES_ENABLED : SUBTITLES_DISABLED, null, null);
    }
}
