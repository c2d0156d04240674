package com.amazon.avod.media.playback;

/**
 * Where a player's content comes from.
 */
public enum PlaybackDataSource {
    /** Streamed from the network. */
    STREAMING,
    /** Streamed, into a presentation that was prepared ahead of time. */
    STREAMING_PREINITIALIAZED,
    /** Played from a download. */
    DOWNLOADED,
    /** Played from a download, into a presentation that was prepared ahead of time. */
    DOWNLOADED_PREINITIALIZED,
    /** The start of the content is in the cache; the rest is streamed. */
    PARTIALLY_CACHED,
    /** The whole content is in the cache. */
    FULLY_CACHED
}
