/*
 * Counter names that the SDK service's binder methods pass to Profiler.incrementCounter, with each
 * counted method using its own name so every kind of incoming client call is tallied separately.
 */
package com.amazon.avod.playbackclient.sdk;

/**
 * Metric-related constants for tracking third party use of the SDK service.
 */
class PlaybackSdkMetrics {
    static final String FEATURE_SUPPORT_SERVICE_COUNTER = "PlaybackSdk-Service-featuresupport";
    static final String PLAYBACK_UHD_SERVICE_COUNTER = "PlaybackSdk-Service-uhdsupported";
    static final String WHISPER_CACHE_SERVICE_COUNTER = "PlaybackSdk-Service-whispercache";
    static final String PLAYBACK_SUPPORTED_SERVICE_COUNTER = "PlaybackSdk-Service-playbacksupported";
    static final String PLAYBACK_SUSTAINABLE_SERVICE_COUNTER = "PlaybackSdk-Service-playbacksustainable";
    static final String PLAYBACK_DOLBI_SERVICE_COUNTER = "PlaybackSdk-Service-dolbidigitalplussupported";
    static final String PREPARE_VIDEO_SERVICE_COUNTER = "PlaybackSdk-Service-preparevideo";
    static final String TEARDOWN_VIDEO_SERVICE_COUNTER = "PlaybackSdk-Service-teardownvideo";
    static final String PLAY_VIDEO_SERVICE_COUNTER = "PlaybackSdk-Service-startplayback";
    /**
     * A format pattern whose %s is filled with a value to form a counter name under the
     * PlaybackSdk-Intent prefix.
     */
    static final String INTENT_COUNTER_FORMAT = "PlaybackSdk-Intent-%s";
}
