package com.amazon.sics;

/**
 * The states of an image that the cache reports to its users, from least to most loaded.
 */
public enum SicsImageState {
    /** Neither on disk nor in memory. */
    NotLoaded,
    /** The image file is in the download cache (or is a local file), not decoded. */
    Downloaded,
    /** The image is decoded in memory and has a drawable. */
    Available
}
