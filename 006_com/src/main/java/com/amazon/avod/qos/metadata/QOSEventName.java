package com.amazon.avod.qos.metadata;

/**
 * Defines the event name
 */
public enum QOSEventName {
    /**
     * If the client encounters an undocumented application clash
     */
    Crash,
    /**
     * Client app load
     */
    AppLoad,
    /**
     * When client tries to connect
     */
    TryConnection,
    /**
     * When client retries to connect
     */
    RetryConnection,
    /**
     * Start of predictive caching request
     */
    StartDownload,
    /**
     * Ready to watch state
     */
    ReadyToWatch,
    /**
     * Pause of predictive caching request
     */
    PauseDownload,
    /**
     * Cancellation of predictive caching request
     */
    CancelDownload,
    /**
     * Stop of predictive caching request
     */
    StopDownload,
    /**
     * Amount of data downloaded
     */
    AmountDownloaded,
    /**
     * Amount of data streamed
     */
    AmountStreamed,
    /**
     * HttpCondition error detected
     */
    HTTPError,
    /**
     * HttpCondition timeout
     */
    HTTPTimeout,
    /**
     * Fatal error condition
     */
    Error,
    /**
     * When playback starts
     */
    StartPlayback,
    /**
     * Stopping playback
     */
    StopPlayback,
    /**
     * Buffering occurring with session during playback
     */
    Buffering,
    /**
     * When download session starts.
     * Can happen multiple times during a consumption sessions
     * for predictive caching requests
     */
    DownloadSession,
    /**
     * Playback session has started
     */
    PlaybackSession,
    /**
     * DRM license require for streaming
     */
    DRMLicense,
    /**
     * During playback change in streaming bitrate when it occurs
     */
    StreamingBitrateChange,
    /**
     * During playback indicate that a NON-bitrate related action occurred, such as seeking video.
     */
    SmoothStream,
    /**
     * Indicates update of predictive caching metrics
     */
    ReachedEndOfDownloadedRegion,
    /**
     * Timed text and subtitles related playback information
     */
    TimedText,
    /**
     * Trick play related playback information
     */
    TrickPlay,
    /**
     * Whisper sync playback information
     */
    WhisperCache,
    /**
     * CDN Switch related information
     */

    CDNSwitch,
    /**
     * Health metric events
     */
    Metric,
    /**
     * Multi track Audio
     */
    MultiTrackAudio,
    /**
     * Stream Switch information
     */
    StreamSwitch,
}
