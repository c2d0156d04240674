package com.amazon.avod.playbackclient.whispercache;

/**
 * The parts of the whisper cache list, each filled by another source. The list sent to the cache
 * manager takes them in this order of priority: reactive, user history, predictive.
 */
public enum WhisperCacheSegment {
    /**
     * Titles the user is about to play (detail page, next episode, SDK requests).
     */
    REACTIVE,
    /**
     * Titles the user has been watching.
     */
    USER_HISTORY,
    /**
     * Titles the user is likely to play.
     */
    PREDICTIVE
}
