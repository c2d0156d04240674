package com.amazon.avod.playbackclient.activity.dispatch.playback;

import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Every method builds a new state object. Nothing is cached or shared between calls.
 */
public class VideoDispatchStateFactory {
    private final Provider<VideoPlayStateFactory> mVideoPlayStateFactoryProvider;
    private final Provider<PlaybackManager> mPlaybackManagerProvider;
    private final Provider<ParentalControls> mParentalControlsProvider;
    private final Provider<FSKControls> mFSKControlsProvider;
    /**
     * Null until setExecutor is called. newTryPlayState passes the current value as it stands, so
     * the executor must be set before try-play states are created.
     */
    protected ExecutorService mExecutor;
            
    @Inject
    public VideoDispatchStateFactory(final Provider<VideoPlayStateFactory> videoPlayStateFactoryProvider,
            final Provider<PlaybackManager> playbackManagerProvider,
            final Provider<ParentalControls> parentalControlsProvider,
            final Provider<FSKControls> fSKControlsProvider) {
        mVideoPlayStateFactoryProvider = videoPlayStateFactoryProvider;
        mPlaybackManagerProvider = playbackManagerProvider;
        mParentalControlsProvider = parentalControlsProvider;
        mFSKControlsProvider = fSKControlsProvider;
    }
    
    /** Sets the executor service passed to newly created try-play states. */
    public void setExecutor(final ExecutorService executor) {
        mExecutor = executor;
    }
    
    /**
     * Returns a state implementation that attempts playback.
     */
    public VideoDispatchState newTryPlayState() {
        // Providers are passed instead of resolved instances, so TryPlayState decides when to
        // obtain the play-state factory and playback manager.
        return new TryPlayState(
            mExecutor,
            mVideoPlayStateFactoryProvider,
            mPlaybackManagerProvider
        );
    }
    
    /**
     * Returns a parental controls PIN entry state.
     */
    public VideoDispatchState newPinEntryState() {
        return new ParentalPinEntryState(mParentalControlsProvider);
    }
    
    /**
     * Returns an FSK PIN entry state.
     * @param pinLength indicates the length of the FSK PIN needed.
     */
    public VideoDispatchState newFSKPinEntryState(final int pinLength) {
        // pinLength is handed through without checks. FSKPinEntryState applies it.
        return new FSKPinEntryState(mFSKControlsProvider, pinLength);
    }
    
    /**
     * @return a state that represents the PIN entry failing.
     */
    public VideoDispatchState newPinEntryFailedState() {
        return new PinEntryFailedState();
    }
    
    /**
     * @return a state that represents cancelling the current dispatch.
     */
    public VideoDispatchState newCancelDispatchState() {
        return new CancelDispatchState();
    }
}
