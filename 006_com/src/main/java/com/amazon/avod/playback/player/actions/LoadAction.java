package com.amazon.avod.playback.player.actions;

import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An action that signifies that we should load a piece of content as defined by the given a {@link VideoSpecification} using the given {@link PlaybackSessionProtocol}.
 */
public class LoadAction extends Action {
    private final VideoSpecification mVideoSpec;
    private final PlaybackSessionProtocol mProtocol;

    /**
     * Both arguments are checked in order, so a null spec fails before the protocol is looked at.
     * Neither getter can return null afterwards.
     */
    public LoadAction(@Nonnull final VideoSpecification videoSpec,
                      @Nonnull final PlaybackSessionProtocol protocol) {
        this.mVideoSpec = Preconditions.checkNotNull(videoSpec);
        this.mProtocol = Preconditions.checkNotNull(protocol);
    }

    @Override
    public ActionType getActionType() {
        // The transition table sees this action as InitialLoad, not under a type named after the
        // class.
        return ActionType.InitialLoad;
    }

    /**
     * Get the specification to load.
     *
     * @return the specification to load.
     */
    @Nonnull
    public VideoSpecification getSpec() {
        return mVideoSpec;
    }

    /**
     * Get the protocol that is to be used during this load operation.
     *
     * @return the protocol that is to be used during this load operation.
     */
    @Nonnull
    public PlaybackSessionProtocol getProtocol() {
        return mProtocol;
    }
}
