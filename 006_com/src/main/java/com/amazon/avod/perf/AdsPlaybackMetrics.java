package com.amazon.avod.perf;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * This static class contains all of the metrics surrounding an AdsPlaybackSession.
 * There are multiple metrics that form our KPI around Ads. We define a few KPIs :
 *
 * - AdsLoadTime : this KPI is the time to the first frame of an ads clip. This occurs for the Pre-Roll, Mid-Roll and Post-Roll
 * - NextAdsClip: this KPI is the time between 2 ads clip for each Ads Break. This is a good indicator of the quality of the ad clip fetching mechanism
 * - PlaybackResume: this KPI is the time between the end of an Ad Break and the resuming of the feature clip (the feature clip is resuming and not start as
 *                   they were already transient states where the feature clip was playing and paused)
 * - In there we also measure the clicking on the "Learn More" button and what follows (because its user initiated and then it could not be measured if cut into
 *   the PlaybackResume KPI)
 */
public final class AdsPlaybackMetrics {

    /**
     * These strings are also the suffixes of the metric names, for example "AdsLoadTime-PreRoll".
     */
    private static final String PRE_ROLL = "PreRoll";
    private static final String MID_ROLL  = "MidRoll";
    private static final String POST_ROLL = "PostRoll";

    /**
     * Each roll metric only starts on ADS_BREAK_START with its own extra. The three therefore
     * share the same stop marker (ADS_CLIP_BEGIN) and the same reset condition.
     */
    private static final MarkerMetric PRE_ROLL_START =
            new AdsLoadTimeMetric(PRE_ROLL,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.ADS_BREAK_START, AdsExtras.PRE_ROLL),
                                    Conditional.is(AdsMarkers.ADS_CLIP_BEGIN)),
                            resetAdsConditional()));

    private static final MarkerMetric MID_ROLL_START =
            new AdsLoadTimeMetric(MID_ROLL,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.ADS_BREAK_START, AdsExtras.MID_ROLL),
                                    Conditional.is(AdsMarkers.ADS_CLIP_BEGIN)),
                            resetAdsConditional()));

    private static final MarkerMetric POST_ROLL_START =
            new AdsLoadTimeMetric(POST_ROLL,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.ADS_BREAK_START, AdsExtras.POST_ROLL),
                                    Conditional.is(AdsMarkers.ADS_CLIP_BEGIN)),
                            resetAdsConditional()));

    /**
     * Reset condition of the Pre-Roll, Mid-Roll and Post-Roll load time metrics:
     * the metric is reset when an ad break starts or when playback resumes.
     */
    private static Conditional resetAdsConditional() {
        // This is a static method rather than a field, so it can be called from the field
        // initializers above.
        return Conditional.or(
                Conditional.is(AdsMarkers.ADS_BREAK_START),
                Conditional.is(PlaybackMarkers.PLAYBACK_RESUME));
    }

    /**
     * These strings are compile-time constants, so the metric fields can use them before this
     * point.
     */
    private static final String WEB_VIEW_LAUNCH = "WebViewLaunch";
    private static final String ADS_PAUSE       = "AdsPause";
    private static final String WEB_VIEW_HIDE   = "WebViewHide";
    private static final String ADS_RESUME      = "AdsResume";
    private static final String PLAYBACK_RESUME = "PlaybackResume";
    private static final String NEXT_ADS_CLIP   = "NextAdsClip";

    /**
     * Metric that defines the time between the end of an ads clip and the start of the next one in an Ads Break.
     *
     * The start marker is {@link AdsMarkers#ADS_CLIP_END}.
     * The stop marker is {@link AdsMarkers#ADS_CLIP_BEGIN}.
     * The reset marker is {@link AdsMarkers#ADS_BREAK_START}, {@link AdsMarkers#ADS_CLIP_END} or {@link PlaybackMarkers#PLAYBACK_RESUME}.
     */
    private static final MarkerMetric NEXT_ADS_CLIP_START =
            new AdsLoadTimeMetric(NEXT_ADS_CLIP,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.ADS_CLIP_END),
                                    Conditional.is(AdsMarkers.ADS_CLIP_BEGIN)),
                            resetNextClipConditional()));

    /**
     * Each learn-more metric resets on the same marker that begins its sequence, like
     * LEARN_MORE_BUTTON_CLICK here.
     */
    private static final MarkerMetric WEB_VIEW_LAUNCHED =
            new AdsLoadTimeMetric(WEB_VIEW_LAUNCH,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.LEARN_MORE_BUTTON_CLICK),
                                    Conditional.is(AdsMarkers.WEBVEW_PAGE_LAUNCH)),
                            Conditional.is(AdsMarkers.LEARN_MORE_BUTTON_CLICK)));

    private static final MarkerMetric ADS_PAUSED_BY_LEARN_MORE =
            new AdsLoadTimeMetric(ADS_PAUSE,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.LEARN_MORE_BUTTON_CLICK),
                                    Conditional.is(AdsMarkers.ADS_CLIP_PAUSE)),
                            Conditional.is(AdsMarkers.LEARN_MORE_BUTTON_CLICK)));

    private static final MarkerMetric DISMISS_WEB_VIEW =
            new AdsLoadTimeMetric(WEB_VIEW_HIDE,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.RESUME_BUTTON_CLICK),
                                    Conditional.is(AdsMarkers.WEBVIEW_PAGE_GONE)),
                            Conditional.is(AdsMarkers.RESUME_BUTTON_CLICK)));

    /**
     * ADS_RESUME and WEB_VIEW_HIDE both start from RESUME_BUTTON_CLICK. They differ only in the
     * marker that stops them.
     */
    private static final MarkerMetric ADS_RESUME_BY_RESUME_BUTTON =
            new AdsLoadTimeMetric(ADS_RESUME,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.RESUME_BUTTON_CLICK),
                                    Conditional.is(AdsMarkers.ADS_CLIP_RESUME)),
                            Conditional.is(AdsMarkers.RESUME_BUTTON_CLICK)));

    /**
     * The metric fields must stay above METRICS. Static initializers run in source order, and the
     * ImmutableList builder throws NullPointerException on a null entry.
     */
    private static final MarkerMetric PLAYBACK_RESUME_AFTER_ADS =
            new AdsLoadTimeMetric(PLAYBACK_RESUME,
                    Conditional.reset(
                            Conditional.sequence(
                                    Conditional.is(AdsMarkers.ADS_BREAK_STOP),
                                    Conditional.is(PlaybackMarkers.PLAYBACK_RESUME)),
                            Conditional.is(AdsMarkers.ADS_BREAK_STOP)));

    /**
     * Reset condition of the NextAdsClip metric: the metric is reset when an ad break starts,
     * an ads clip ends or playback resumes.
     */
    private static Conditional resetNextClipConditional() {
        // ADS_CLIP_END is both the first step of NEXT_ADS_CLIP_START and one of its reset markers.
        // Change the two together.
        return Conditional.or(
                Conditional.is(AdsMarkers.ADS_BREAK_START),
                Conditional.is(AdsMarkers.ADS_CLIP_END),
                Conditional.is(PlaybackMarkers.PLAYBACK_RESUME));
    }

    /** The collection of all the Ads Loadtime metrics for customer Ads Playback */
    public static final List<MarkerMetric> METRICS = ImmutableList.<MarkerMetric>builder()
        .add(PRE_ROLL_START)
        .add(MID_ROLL_START)
        .add(POST_ROLL_START)
        .add(NEXT_ADS_CLIP_START)
        .add(WEB_VIEW_LAUNCHED)
        .add(DISMISS_WEB_VIEW)
        .add(ADS_PAUSED_BY_LEARN_MORE)
        .add(ADS_RESUME_BY_RESUME_BUTTON)
        .add(PLAYBACK_RESUME_AFTER_ADS)
        .build();

    /**
     * A {@link StateMachineMetric} extension to name the metrics with the same prefix
     */
    private static class AdsLoadTimeMetric extends StateMachineMetric {
        private static final String ADS_LOADTIME = "AdsLoadTime-";

        AdsLoadTimeMetric(final String type, final Conditional conditional) {
            // For example, type "MidRoll" gives the name "AdsLoadTime-MidRoll".
            super(ADS_LOADTIME + type, conditional);
        }
    }
}
