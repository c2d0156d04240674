package com.amazon.avod.playback.player.states;

import com.amazon.avod.drm.DecryptionContext;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.util.DLog;

/**
 * The last state: playback stops, and the protocol, decryption and renderer are released.
 */
public class ShutdownState extends PlaybackEngineState {
    public ShutdownState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Shutdown;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        final TimeSpan stopTime = getPlaybackTime();
        // Every release is attempted even if an earlier one fails.
        try {
            getRenderer().pause();
        } catch (final MediaException e) {
            DLog.exception(e, "Pausing the renderer on shutdown");
        }

        final PlaybackSessionProtocol protocol = getPlaybackSessionProtocol();
        mPlaybackStateDependencies.getDataForwarder().setProtocol(null);
        if (protocol != null) {
            protocol.stop();
            mPlaybackStateContext.setProtocol(null);
        }

        final DecryptionContext decryptionContext = mPlaybackStateContext.getDecryptionContext();
        if (decryptionContext != null) {
            decryptionContext.shutdown();
            mPlaybackStateContext.setDecryptionContext(null);
        }

        getRenderer().dispose();
        postEvent(new PlaybackStopEvent(stopTime));
    }

    @Override
    public void onExecute() throws MediaException {
        // The state machine stops once it is in this state.
    }

    @Override
    public void onExit() throws MediaException {
        // nothing left to release
    }
}
