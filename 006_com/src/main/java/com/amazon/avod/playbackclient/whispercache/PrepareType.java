package com.amazon.avod.playbackclient.whispercache;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Indicates the type of request to make during prepare.
 */
public enum PrepareType {
    /**
     * Only populate the content cache.
     */
    CONTENT_CACHE,
    /**
     * Start the initial phase of creating the Player Stack for the content so that it will be relatively
     * lightweight to initialize playback later on. Also populates the content cache.
     */
    PLAYER_STACK;

    /**
     * Return true if the provided prepareType includes {@link #CONTENT_CACHE} in its scope either by itself
     * or in combination with other enums;
     *
     * @param prepareType
     *  type to check against.
     * @return true if the provided prepareType includes {@link #CONTENT_CACHE} in its scope either by itself
     * or in combination with other enums.
     */
    public static boolean includesContentCache(@Nonnull final PrepareType prepareType) {
        // A null type throws NullPointerException instead of returning false.
        Preconditions.checkNotNull(prepareType);

        // PLAYER_STACK also fills the content cache, so both constants count here. A new constant
        // needs an explicit decision in both methods.
        return prepareType == CONTENT_CACHE || prepareType == PLAYER_STACK;
    }

    /**
     * Return true if the provided prepareType includes {@link #PLAYER_STACK} in its scope either by itself
     * or in combination with other enums;
     *
     * @param prepareType
     *  type to check against.
     * @return true if the provided prepareType includes {@link #PLAYER_STACK} in its scope either by itself
     * or in combination with other enums.
     */
    public static boolean includesPlayerStack(@Nonnull final PrepareType prepareType) {
        Preconditions.checkNotNull(prepareType);

        // Only PLAYER_STACK builds a player stack; CONTENT_CACHE never does.
        return prepareType == PLAYER_STACK;
    }
}
