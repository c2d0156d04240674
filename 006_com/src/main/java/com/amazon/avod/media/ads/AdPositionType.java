package com.amazon.avod.media.ads;

import com.amazon.avod.media.MediaApi;

/**
 * Where an {@link AdBreak} sits in the primary content.
 */
@MediaApi
public enum AdPositionType {
    /** Before the primary content starts. */
    PRE_ROLL,
    /** Within the primary content. */
    MID_ROLL,
    /** After the primary content ends. */
    POST_ROLL
}
