package com.amazon.avod.perf;

import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.playbackclient.perf.PlaybackExtras;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Metric that measures the time delta from app start and first frame of video.
 */
final class ReadyToWatchMetric extends BaseMetric {
    private static String METRIC_NAME = "ReadyToWatch-FirstFrame";
    // Extras that we expect to see if we're happily making our way to playback
    private static Set<Extra> EXPECTED_ACTIVITY_EXTRAS =  Sets.newHashSet(
            ActivityExtras.CMS_DISPATCH,
            ActivityExtras.PLAYBACK);
    // Markers that would mean we're starting playback
    private static Set<Marker> PLAYBACK_STARTING_MARKERS = Sets.newHashSet(
            ActivityMarkers.ACTIVITY_ONCREATE,
            ActivityMarkers.ACTIVITY_ONRESTART,
            ActivityMarkers.ACTIVITY_ONRESUME);
    private static ImmutableList<String> BASE_TYPE_LIST = ImmutableList.of("Metric");

    // Map of content states to corresponding subtype
    private static ImmutableMap<PlaybackDataSource, String> CONTENT_STATE_SUBTYPE_MAP = new ImmutableMap.Builder<PlaybackDataSource, String>()
            .put(PlaybackDataSource.DOWNLOADED_PREINITIALIZED, "Preinit")
            .put(PlaybackDataSource.STREAMING_PREINITIALIAZED, "Preinit")
            .put(PlaybackDataSource.FULLY_CACHED, "FullCacheHit")
            .put(PlaybackDataSource.PARTIALLY_CACHED, "PartialCacheHit")
            .put(PlaybackDataSource.STREAMING, "CacheMiss")
            .put(PlaybackDataSource.DOWNLOADED, "CacheMiss")
            .build();

    // State that will be tracked internally to this metric
    private ApplicationState mApplicationState = ApplicationState.WARM;
    /**
     * Default used when PLAYBACK_ONPREPARED was not seen before the stop. It reports as
     * "Streaming" and "CacheMiss".
     */
    private PlaybackDataSource mContentState = PlaybackDataSource.STREAMING;
    private boolean mIsAdEnabled = false;
    private boolean mIsContinuousPlay = false;

    /**
     * Default constructor
     */
    public ReadyToWatchMetric() {
        super(METRIC_NAME, BASE_TYPE_LIST);
    }

    @Override
    public boolean onMarker() {
        // State updates run first, then start, then reset, then stop. A reset on the same marker
        // therefore discards the state that marker just set.
        boolean stopped = false;
        // These are the static current marker/extra for triggering the metric
        Marker marker = Profiler.mCurrentMarker;
        Extra extra = Profiler.mCurrentExtra;

        // These are the states that are needed to change the new metric type based on app usage
        updateApplicationState(marker);
        updateContentState(marker, extra);
        updateAdState(marker);
        updateContinuousPlayState(marker);

        // Distinguishes markers which start an activity that will start taking us to playback,
        // so that we get accurate figures if we fail to make it to playback,
        // or we take longer than we expect
        boolean isIntentStart = marker == ActivityMarkers.START_ACTIVITY_INTENT
                && extra == ActivityExtras.PLAYBACK;
        // An ONRESUME carrying PLAYBACK both starts the timer here and avoids the reset below,
        // because PLAYBACK is in EXPECTED_ACTIVITY_EXTRAS.
        boolean isPlaybackStart = PLAYBACK_STARTING_MARKERS.contains(marker)
                && extra == ActivityExtras.PLAYBACK;
        if (isIntentStart || isPlaybackStart) {
            startIfNotRunning();
        }

        // Resets the timer if we see an unexpected resume or pause
        boolean isAnotherActivityResume = marker == ActivityMarkers.ACTIVITY_ONRESUME
                && !EXPECTED_ACTIVITY_EXTRAS.contains(extra);
        boolean pausedDuringPlayback = marker == ActivityMarkers.ACTIVITY_ONPAUSE
                && extra == ActivityExtras.PLAYBACK;
        // reset() also clears application, content, ad and continuous-play state, not just the
        // timer.
        if (isAnotherActivityResume || pausedDuringPlayback) {
            reset();
        }

        if (marker == PlaybackMarkers.PLAYBACK_START
                || marker == AdsMarkers.ADS_CLIP_START) {
            // Whichever comes first, playback start or an ad clip, ends the measurement. Profiler
            // then reports this metric and calls reset().
            stopped = stopIfRunning();
        }

        return stopped;
    }

    private void updateApplicationState(Marker marker) {
        if (marker == Marker.APPLICATION_CREATION) {
            // APPLICATION_CREATION both marks the app COOL and starts the timer. COLD is only
            // reachable from COOL, and reset() returns to WARM, so an expired config after a reset
            // is still reported as warm.
            mApplicationState = ApplicationState.COOL;
            startIfNotRunning();
        } else if (mApplicationState == ApplicationState.COOL
                && marker == ServiceClientMarkers.EXPIRED_SERVER_CONFIG) {
            mApplicationState = ApplicationState.COLD;
            startIfNotRunning();
        }
    }

    private void updateContentState(Marker marker, Extra extra) {
        if (marker == PlaybackMarkers.PLAYBACK_ONPREPARED) {
            // PLAYBACK_ONPREPARED must carry a PlaybackPreparedExtra. Anything else, including
            // null, throws IllegalStateException out of Profiler.trigger.
            Preconditions.checkState(extra instanceof PlaybackExtras.PlaybackPreparedExtra);
            PlaybackExtras.PlaybackPreparedExtra preparedExtra = (PlaybackExtras.PlaybackPreparedExtra) extra;
            mContentState = preparedExtra.getDataSource();
        }
    }

    private void updateAdState(Marker marker) {
        if (marker == PlaybackMarkers.PLAYBACK_AD_PRESENTATION_CREATED) {
            mIsAdEnabled = true;
        }
    }

    private void updateContinuousPlayState(Marker marker) {
        if (marker == PlaybackMarkers.PLAYBACK_IS_CONTINUOUS_PLAY) {
            mIsContinuousPlay = true;
        }
    }

    @Override
    public void reset() {
        // The base reset runs first, then this metric's own state returns to the same defaults as
        // the field initializers.
        super.reset();
        mApplicationState = ApplicationState.WARM;
        mContentState = PlaybackDataSource.STREAMING;
        mIsAdEnabled = false;
        mIsContinuousPlay = false;
    }

    @Override
    public ImmutableList<String> getTypeList() {
        // Example: DOWNLOADED, COOL, no ads, not continuous gives the subtypes Download,
        // CacheMiss, AppCool, NonAdEnabled, NonContinuous. The combined type is
        // "Download-CacheMiss-AppCool-NonAdEnabled-NonContinuous".
        String downloadSubtype = isDownload(mContentState) ? "Download" : "Streaming";
        // A data source missing from the map yields null here, which the ImmutableList builder
        // rejects with a NullPointerException.
        String contentStateSubtype = CONTENT_STATE_SUBTYPE_MAP.get(mContentState);
        String appStateSubtype = mApplicationState.mType;
        String adEnabledSubtype = mIsAdEnabled ? "AdEnabled" : "NonAdEnabled";
        String continuousPlaySubtype = mIsContinuousPlay ? "Continuous" : "NonContinuous";
        String specificType = String.format("%s-%s-%s-%s-%s", downloadSubtype, contentStateSubtype, appStateSubtype,
                adEnabledSubtype, continuousPlaySubtype);

        return new ImmutableList.Builder<String>()
                .addAll(super.getTypeList())
                .add(downloadSubtype)
                .add(contentStateSubtype)
                .add(appStateSubtype)
                .add(adEnabledSubtype)
                .add(continuousPlaySubtype)
                .add(specificType)
                .build();
    }

    private static boolean isDownload(PlaybackDataSource dataSource) {
        // Preinitialized downloads count as downloads too, matching their "Preinit" content
        // subtype.
        return dataSource == PlaybackDataSource.DOWNLOADED
                || dataSource == PlaybackDataSource.DOWNLOADED_PREINITIALIZED;
    }

    /**
     * The current class of the application.
     * Warm - the application was already set up in memory
     * Cool - the application was created
     * Cold - the application was created AND our service configuration had expired
     */
    private enum ApplicationState {
        WARM("AppWarm"),
        COOL("AppCool"),
        COLD("AppCold");

        private final String mType;
        ApplicationState(final String name) {
            mType = name;
        }
    }
}
