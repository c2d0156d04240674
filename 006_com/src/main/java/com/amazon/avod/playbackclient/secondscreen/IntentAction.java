package com.amazon.avod.playbackclient.secondscreen;

import javax.annotation.Nonnull;

/**
 * Intent actions used by the component to communicate with the other part of the system via
 * intents.
 */
public enum IntentAction {
    /**
     * Broadcast senders must use this action string, because PlaybackControlFeature registers its
     * IntentFilter with it.
     */
    PLAYBACK_COMMAND("secondscreen.action.playbackcommand");

    private final String mName;

    private IntentAction(@Nonnull final String name) {
        mName = name;
    }

    /**
     * @return the string form of the action.
     */
    @Nonnull
    public String getName() {
        return mName;
    }
}
