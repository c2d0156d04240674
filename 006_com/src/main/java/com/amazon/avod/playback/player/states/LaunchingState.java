package com.amazon.avod.playback.player.states;

import com.amazon.avod.drm.DecryptionContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.player.actions.Action;
import com.amazon.avod.playback.player.actions.LaunchAction;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * Sets up rendering into the display and, for encrypted content, decryption (which needs the
 * title's licence), then keeps the renderer filled until playing is requested.
 */
public class LaunchingState extends BufferFillingState {
    private boolean mIsReady;

    public LaunchingState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    @Override
    public PlaybackState getState() {
        return PlaybackState.Launching;
    }

    @Override
    public void onEnter(final Action action) throws MediaException {
        Preconditions.checkArgument(action instanceof LaunchAction, "Can only accept LaunchAction in LaunchingState!");
        mIsReady = false;
        resetProgress();

        final MediaProfiler profiler = getProfiler();
        profiler.start(ProfilerTags.LAUNCH);
        getRenderer().configureOutputDisplay(((LaunchAction) action).getDisplaySettings());

        final PlaybackSessionProtocol protocol = getPlaybackSessionProtocol();
        if (protocol.isEncryptedContent()) {
            setUpDecryption(protocol);
        }
        profiler.stop(ProfilerTags.LAUNCH);
    }

    private void setUpDecryption(final PlaybackSessionProtocol protocol) throws MediaException {
        final DecryptionContext decryptionContext = mPlaybackStateDependencies.getDecryptionContextFactory()
                .newDecryptionContext(mPlaybackStateContext.getSpecification(), protocol.getEncodedEncryptionHeader());
        mPlaybackStateContext.setDecryptionContext(decryptionContext);
        try {
            decryptionContext.initialize();
        } catch (final MediaException e) {
            DLog.warnf("Decryption could not be initialized (%s); trying to repair it", e);
            // Rethrows when the failure cannot be repaired.
            decryptionContext.repairDecryptionInitializationFailure(e);
        }
        getRenderer().configureDecryption(protocol.getEncryptionInitializationData());
    }

    @Override
    public void onExecute() throws MediaException {
        if (mIsReady) {
            waitForNextAction();
        } else {
            mIsReady = fillRenderer();
        }
    }

    @Override
    public void onExit() throws MediaException {
        // nothing to clean up
    }

    private static class ProfilerTags {
        public static final String LAUNCH = "PlaybackEngine.launch";
    }
}
