/*
 * Implements the client presentation for companion mode, holding only the media player context,
 * playback controller and event reporter passed to the constructor. The ad plan and the experience
 * controller come back as null, the ads treatment is absent, ad-break skipping does nothing, and
 * asking for diagnostics throws UnsupportedOperationException. Ad begin and end events arrive
 * through the listener returned by getSubEventListener and are forwarded to a proxy that holds the
 * ad lifecycle listeners registered here.
 */
package com.amazon.avod.playback.secondscreen;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.AdLifecycleListenerProxy;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.secondscreen.remote.subevent.PlaybackSubEventListener;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class SecondScreenVideoClientPresentation implements VideoClientPresentation {

    private final MediaPlayerContext mMediaPlayerContext;
    private final PlaybackController mPlaybackController;
    private final PlaybackEventReporter mPlaybackEventReporter;
    /**
     * Collects the listeners added through this class and receives ad-break events from the
     * sub-event listener below.
     */
    private final AdLifecycleListenerProxy mAdLifecycleListenerProxy = new AdLifecycleListenerProxy();

    public SecondScreenVideoClientPresentation(
            @Nonnull final MediaPlayerContext mediaPlayerContext,
            @Nonnull final PlaybackController playbackController,
            @Nonnull final PlaybackEventReporter playbackEventReporter) {
        // Fails fast with NullPointerException on any null argument.
        mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext);
        mPlaybackController = Preconditions.checkNotNull(playbackController);
        mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter);
    }

    /**
     * @return The MediaPlayerContext
     */
    @Nonnull
    @Override
    public MediaPlayerContext getMediaPlayerContext() {
        return mMediaPlayerContext;
    }

    /**
     * @return A reference to the PlaybackController owned by the ClientPresentation
     */
    @Nonnull
    @Override
    public PlaybackController getPlaybackController() {
        return mPlaybackController;
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        // Returns null rather than throwing, so callers must check the result before using it.
        return null;
    }

    @Override
    public DiagnosticsController getDiagnosticsController() {
        // Throws on every call, so code in companion mode must not ask for diagnostics.
        throw new UnsupportedOperationException("Can not invoke getDiagnosticsController() while in companion mode");
    }

    /**
     * @return A reference to the PlaybackEventReporter for the current playback session
     */
    @Nonnull
    @Override
    public PlaybackEventReporter getReporter() {
        return mPlaybackEventReporter;
    }

    /**
     * Disables the playback controller.
     */
    @Override
    public void terminate() {
        // Only disables the controller; registered listeners and the reporter are left untouched.
        mPlaybackController.setEnabled(false);
    }

    /**
     * @return always null, no ads are played here
     */
    @Override
    public AdPlan getAdPlan() {
        return null;
    }

    /**
     * No-op, consistent with getAdPlan returning null.
     */
    @Override
    public void skipCurrentAdBreak() {
        // do nothing
    }

    /**
     * @return always Optional.absent()
     */
    @Override
    public Optional<String> getAdsTreatment() {
        return Optional.absent();
    }

    @Override
    public void addAdLifecycleListener(final AdLifecycleListener listener) {
        // Added listeners hear ad-break events only through the sub-event listener, which the
        // caller of getSubEventListener must attach to an event source.
        mAdLifecycleListenerProxy.addListener(listener);
    }

    @Override
    public void removeAdLifecycleListener(final AdLifecycleListener listener) {
        mAdLifecycleListenerProxy.removeListener(listener);
    }

    /**
     * Forwards ad-break begin and end events to the proxy; it is held in a field so that every
     * call to getSubEventListener returns the same instance.
     */
    private final PlaybackSubEventListener mPlaybackSubEventListener = new PlaybackSubEventListener() {
        public void onEndAdBreak(final AdBreak adBreak) {
            mAdLifecycleListenerProxy.onEndAdBreak(adBreak);
        }

        public void onBeginAdBreak(final AdBreak adBreak) {
            mAdLifecycleListenerProxy.onBeginAdBreak(adBreak);
        }
    };

    @Nonnull
    public PlaybackSubEventListener getSubEventListener() {
        return mPlaybackSubEventListener;
    }
}
