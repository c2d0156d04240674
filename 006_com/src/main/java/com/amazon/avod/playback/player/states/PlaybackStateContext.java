package com.amazon.avod.playback.player.states;

import com.amazon.avod.drm.DecryptionContext;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackSessionProtocol;

import javax.annotation.Nullable;

/**
 * Context object that is used to track important objects together throughout the lifecycle of a play session.
 */
class PlaybackStateContext {
    /**
     * All three fields start null and are filled only through the setters below, which is why the
     * getters are marked Nullable.
     */
    private PlaybackSessionProtocol mProtocol;
    private DecryptionContext mDecryptionContext;
    private VideoSpecification mVideoSpec;

    /**
     * Set the protocol that is to be used for the current playback session.
     *
     * @param protocol The protocol to use for the current playback stream.
     */
    public void setProtocol(final PlaybackSessionProtocol protocol) {
        // Overwrites any earlier value without checks. Every state sharing this context sees the
        // new protocol on its next read.
        this.mProtocol = protocol;
    }

    /**
     * Get the protocol that is being used for the current playback session.
     *
     * @return The protocol being used with the current playback session.
     */
    @Nullable
    public PlaybackSessionProtocol getProtocol() {
        return mProtocol;
    }

    /**
     * Set the decryption context which is to be used by the current playback session.
     *
     * @param context The decryption context to use for the current playback stream.
     */
    public void setDecryptionContext(final DecryptionContext context) {
        this.mDecryptionContext = context;
    }

    /**
     * Get the decryption context that is being used for the current playback session.
     *
     * @return The decryption context being used with the current playback session.
     */
    @Nullable
    public DecryptionContext getDecryptionContext() {
        // Null if no decryption context has been set, because this class never creates one itself.
        return mDecryptionContext;
    }

    /**
     * Set the VideoSpecification that is being used for the current playback session.
     *
     * @param spec The video specification that should be used for the current playback stream.
     */
    public void setSpecification(final VideoSpecification spec) {
        // Set together with the protocol by PlaybackStateFactory.initializeStates.
        this.mVideoSpec = spec;
    }

    /**
     * Get the VideoSpecification for the current playback session.
     *
     * @return The video specification that is currently being used.
     */
    @Nullable
    public VideoSpecification getSpecification() {
        return mVideoSpec;
    }
}
