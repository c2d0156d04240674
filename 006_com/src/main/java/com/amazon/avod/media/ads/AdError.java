package com.amazon.avod.media.ads;

import com.amazon.avod.media.MediaApi;

/**
 * Why an ad break or ad clip could not be presented.
 */
@MediaApi
public enum AdError {
    /** The ad's media could not be loaded or prepared. */
    FILE_NOT_AVAILABLE,
    /** The ad's player failed while playing it. */
    PLAYBACK_ERROR
}
