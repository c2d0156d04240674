package com.amazon.avod.playbackclient.secondscreen;

import javax.annotation.Nonnull;

/**
 * Intent action keys used by the component to get additional information related
 * to event associated with an intent action.
 */
public enum IntentKey {
    /**
     * Names of the Intent extras read by PlaybackControlFeature. Senders must use these exact,
     * case-sensitive strings.
     */
    PLAYBACK_COMMAND("PlaybackCommand"),
    ASIN("ASIN");

    private final String mName;

    private IntentKey(@Nonnull final String name) {
        mName = name;
    }

    /**
     * @return the string form of the key.
     */
    @Nonnull
    public String getName() {
        return mName;
    }

}
