package com.amazon.avod.media.downloadservice;

/**
 * Tiers of download requests, most urgent first.
 */
public enum PriorityTier {
    /** Content being played. */
    PRIMARY,
    /** Small extras needed soon, such as ads and plugin files. */
    AUXILIARY,
    /** Content fetched ahead of need. */
    BACKGROUND
}
