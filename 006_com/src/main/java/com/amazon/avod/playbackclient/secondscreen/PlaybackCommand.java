package com.amazon.avod.playbackclient.secondscreen;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum PlaybackCommand {
    PLAY("play"),
    PAUSE("pause"),
    SEEK("seek"),
    STOP("stop");

    private final String mName;

    private PlaybackCommand(final @Nonnull String name) {
        mName = name;
    }

    /**
     * @return string name of the command
     *
     */
    @Nonnull
    public String getName() {
        return mName;
    }

    /**
     * @param name string name of playback command
     *
     * @return playback command object associated with the name provided or
     * {@code null} if not found
     *
     */
    @Nullable
    public static PlaybackCommand fromName(@Nullable final String name) {
        // The match is exact and case-sensitive, so "Stop" finds nothing. A null or unknown name
        // returns null instead of throwing the way valueOf does.
        for (final PlaybackCommand playbackCommand : PlaybackCommand.values()) {
            if (playbackCommand.getName().equals(name)) {
                return playbackCommand;
            }
        }
        return null;
    }
}
