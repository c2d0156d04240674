/*
 * Holds subtitle name strings, three subtitle markers, and two timing metrics gathered into
 * METRICS. Unlike the client and next-up classes, both metrics are plain StateMachineMetric
 * instances built from a bare Conditional.sequence, with no reset wrapper and no name prefix.
 */
package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Contains Metrics (represent a duration of time between two events) related to the subtitles
 * reported during playback in Amazon Video.
 */
public class PlaybackSubtitleMetrics {

    //Subtitle Cpt Metrics
    public static final String SUBTITLE_ON_PRESETS_SOURCE_DEVICE = "Subtitle-Enabled-Presets-Device";
    public static final String SUBTITLE_ON_PRESETS_SOURCE_AIV_SERVICE = "Subtitle-Enabled-Presets-AIVService";
    public static final String SUBTITLE_OFF_PRESETS = "Subtitle-Disabled";
    public static final String SUBTITLE_FONT_MISSING = "Subtitle-MissingFont";

    /**
     * BEGIN_SUBTITLE_DOWNLOAD_TASK and END_SUBTITLE_DOWNLOAD_TASK mark the two ends of the
     * SUBTITLE_DOWNLOADTIME sequence.
     */
    public static final Marker BEGIN_SUBTITLE_DOWNLOAD_TASK
            = new Marker("BEGIN_SUBTITLE_DOWNLOAD_TASK");

    public static final Marker END_SUBTITLE_DOWNLOAD_TASK
            = new Marker("END_SUBTITLE_DOWNLOAD_TASK");

    /**
     * Closes the render-time sequence below.
     */
    public static final Marker SUBTITLE_DATA_LOADED
            = new Marker("SUBTITLE_DATA_LOADED");

    /**
     * Runs from the begin download marker to the end download marker, under the name
     * "Subtitle-DownloadTime".
     */
    private static final MarkerMetric SUBTITLE_DOWNLOADTIME =
            new StateMachineMetric("Subtitle-DownloadTime", Conditional.sequence(
                    Conditional.is(BEGIN_SUBTITLE_DOWNLOAD_TASK),
                    Conditional.is(END_SUBTITLE_DOWNLOAD_TASK)));

    /**
     * Starts on PlaybackMarkers.PLAYBACK_START from another class, so this span runs from playback
     * start to subtitle data loaded, not from the download markers.
     */
    private static final MarkerMetric SUBTITLE_RENDERTIME =
            new StateMachineMetric("Subtitle-RenderTime", Conditional.sequence(
                    Conditional.is(PlaybackMarkers.PLAYBACK_START),
                    Conditional.is(PlaybackSubtitleMetrics.SUBTITLE_DATA_LOADED)));

    /**
     * Declared after both metrics because static fields initialize in source order, so the builder
     * never receives null.
     */
    public static final List<MarkerMetric> METRICS = new ImmutableList.Builder<MarkerMetric>()
        .add(SUBTITLE_DOWNLOADTIME)
        .add(SUBTITLE_RENDERTIME)
        .build();
}
