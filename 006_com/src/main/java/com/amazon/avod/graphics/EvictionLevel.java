package com.amazon.avod.graphics;

/**
 * How far images are dropped from the cache when they are no longer shown.
 */
public enum EvictionLevel {
    /** Images stay decoded in memory. */
    KEEP_IN_MEMORY,
    /** Images are dropped from memory but their downloaded files are kept. */
    EVICT_TO_DISK,
    /** Images are dropped from memory and their downloaded files deleted. */
    EVICT_TO_NETWORK
}
