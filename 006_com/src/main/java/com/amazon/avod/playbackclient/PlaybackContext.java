/*
 * PlaybackContext gathers the playback client's shared views, controllers and reporters into one
 * object whose fields are all set once and null-checked at construction. Most getters return the
 * stored references. The media player context, playback controller and experience controller
 * getters instead ask the VideoClientPresentation on every call, so they reflect whatever it holds
 * at that moment. The public constructor derives the MetricEventReporter from the presentation's
 * reporter, while the package-private one accepts an injected reporter. The nested SessionContext
 * reads session ids on demand from that same presentation reporter.
 */
package com.amazon.avod.playbackclient;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager;
import com.amazon.avod.playbackclient.buffering.BufferingSpinnerController;
import com.amazon.avod.playbackclient.control.PlaybackBackgroundController;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.fadeout.FadeoutContext;
import com.amazon.avod.playbackclient.nextup.NextupLaunchManager;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.windows.FullscreenCoordinator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A helper class for centralizing components managed by the playback client.
 */
public class PlaybackContext {
    /**
     * Several getters delegate to this presentation rather than keeping their own copies, so it is
     * the single source for the media player context, playback controller and experience
     * controller.
     */
    private final VideoClientPresentation mVideoPresentation;
    private final PlaybackPresenters mPlaybackPresenters;
    private final ViewGroup mRootView;
    private final ViewGroup mUserControlsView;
    private final NextupLaunchManager mNextupLaunchManager;
    private final FullscreenCoordinator mFullscreenCoordinator;
    private final FadeoutContext mFadeoutContext;
    private final PlaybackFeatureFocusManager mPlaybackFeatureFocusManager;
    private final PlaybackContentPluginManager mPlaybackContentPluginManager;
    private final BufferingSpinnerController mBufferingSpinnerController;
    private final PlaybackBackgroundController mBackgroundController;
    private final MetricEventReporter mMetricReporter;
    private final SessionContext mSessionContext;
    /**
     * The Optional itself is never null. Absent means no popup window was supplied, and callers
     * should test isPresent() before calling get().
     */
    private final Optional<PopupWindow> mPopupWindow;

    /**
     * Delegates to the package-private constructor, wrapping the presentation's reporter in a new
     * MetricEventReporter. Because getReporter() is called in the argument list, a null
     * presentation fails with a NullPointerException at that call, before the delegated
     * checkNotNull can attach its message.
     */
    public PlaybackContext(@Nonnull final VideoClientPresentation videoClientPresentation,
                           @Nonnull final PlaybackPresenters playbackPresenters,
                           @Nonnull final ViewGroup rootView,
                           @Nonnull final ViewGroup userControlsView,
                           @Nonnull final NextupLaunchManager nextupLaunchManager,
                           @Nonnull final FullscreenCoordinator fullscreenCoordinator,
                           @Nonnull final FadeoutContext fadeoutContext,
                           @Nonnull final PlaybackFeatureFocusManager playbackFeatureFocusManager,
                           @Nonnull final PlaybackContentPluginManager playbackContentPluginManager,
                           @Nonnull final BufferingSpinnerController bufferingSpinnerController,
                           @Nonnull final PlaybackBackgroundController backgroundController,
                           @Nonnull final Optional<PopupWindow> popupWindow)
    {
        this(videoClientPresentation, playbackPresenters, rootView, userControlsView, nextupLaunchManager,
             fullscreenCoordinator, fadeoutContext, playbackFeatureFocusManager, playbackContentPluginManager,
             bufferingSpinnerController, backgroundController,
             new MetricEventReporter(videoClientPresentation.getReporter()), popupWindow);
    }

    /**
     * Takes the MetricEventReporter as a parameter instead of building it, so a test can supply
     * its own reporter while every other argument stays the same.
     */
    @VisibleForTesting
    PlaybackContext(@Nonnull final VideoClientPresentation videoClientPresentation,
                    @Nonnull final PlaybackPresenters playbackPresenters,
                    @Nonnull final ViewGroup rootView,
                    @Nonnull final ViewGroup userControlsView,
                    @Nonnull final NextupLaunchManager nextupLaunchManager,
                    @Nonnull final FullscreenCoordinator fullscreenCoordinator,
                    @Nonnull final FadeoutContext fadeoutContext,
                    @Nonnull final PlaybackFeatureFocusManager playbackFeatureFocusManager,
                    @Nonnull final PlaybackContentPluginManager playbackContentPluginManager,
                    @Nonnull final BufferingSpinnerController bufferingSpinnerController,
                    @Nonnull final PlaybackBackgroundController backgroundController,
                    @Nonnull final MetricEventReporter metricReporter,
                    @Nonnull final Optional<PopupWindow> popupWindow) {
        // Each checkNotNull throws NullPointerException with its message when the argument is
        // null. The checks run in field order, so the first null argument decides which message
        // appears.
        mVideoPresentation = Preconditions.checkNotNull(videoClientPresentation, "VideoPresentation cannot be null");
        mPlaybackPresenters = Preconditions.checkNotNull(playbackPresenters, "PlaybackPresenters cannot be null");
        mRootView = Preconditions.checkNotNull(rootView, "Root UI view cannot be null");
        mUserControlsView = Preconditions.checkNotNull(userControlsView, "User controls view cannot be null");
        mNextupLaunchManager = Preconditions.checkNotNull(nextupLaunchManager, "NextupLaunchManager cannot be null");
        mFullscreenCoordinator = Preconditions.checkNotNull(fullscreenCoordinator, "FullscreenCoordinator cannot be null");
        mFadeoutContext = Preconditions.checkNotNull(fadeoutContext, "FadeoutContext cannot be null");
        mPlaybackFeatureFocusManager = Preconditions.checkNotNull(playbackFeatureFocusManager, "PlaybackPresenterManager cannot be null");
        mPlaybackContentPluginManager = Preconditions.checkNotNull(playbackContentPluginManager, "Playback plugin Manager cannot be null");
        mBufferingSpinnerController = Preconditions.checkNotNull(bufferingSpinnerController, "BufferingSpinnerController cannot be null");
        mBackgroundController = Preconditions.checkNotNull(backgroundController, "PlaybackBackgroundController cannot be null");
        mMetricReporter = Preconditions.checkNotNull(metricReporter, "Metric reporter cannot be null");
        // SessionContext is built from the presentation's reporter, not from metricReporter, so an
        // injected test reporter does not change where session ids come from. If getReporter()
        // returns null, the SessionContext constructor throws "Event reporter cannot be null".
        mSessionContext = new SessionContext(mVideoPresentation.getReporter());
        // No message is given, so a null Optional fails with a bare NullPointerException;
        // Optional.absent() passes the check.
        mPopupWindow = Preconditions.checkNotNull(popupWindow);
    }

    @Nonnull
    public VideoClientPresentation getVideoPresentation() {
        return mVideoPresentation;
    }

    @Nonnull
    public MediaPlayerContext getMediaPlayerContext() {
        // Nothing is cached here, so two calls can return different objects if the presentation's
        // context changes between them.
        return mVideoPresentation.getMediaPlayerContext();
    }

    @Nonnull
    public PlaybackController getPlaybackController() {
        return mVideoPresentation.getPlaybackController();
    }

    @Nonnull
    public NextupLaunchManager getNextupLaunchManager() {
        return mNextupLaunchManager;
    }

    @Nonnull
    public FullscreenCoordinator getFullscreenCoordinator() {
        return mFullscreenCoordinator;
    }

    @Nonnull
    public FadeoutContext getFadeoutContext() {
        return mFadeoutContext;
    }

    @Nonnull
    public PlaybackFeatureFocusManager getPlaybackFeatureFocusManager() {
        return mPlaybackFeatureFocusManager;
    }

    @Nonnull
    public PlaybackContentPluginManager getPlaybackContentPluginManager() {
        return mPlaybackContentPluginManager;
    }

    @Nonnull
    public BufferingSpinnerController getBufferingSpinnerController() {
        return mBufferingSpinnerController;
    }

    @Nonnull
    public PlaybackBackgroundController getBackgroundController() {
        return mBackgroundController;
    }

    /**
     * Unlike the other getters this may return null, because the presentation may not have an
     * experience controller; callers must check before use.
     */
    @Nullable
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mVideoPresentation.getPlaybackExperienceController();
    }

    @Nonnull
    public PlaybackPresenters getPlaybackPresenters() {
        return mPlaybackPresenters;
    }

    @Nonnull
    public SessionContext getSessionContext() {
        // Returns the single SessionContext created during construction; it lives as long as this
        // PlaybackContext.
        return mSessionContext;
    }

    @Nonnull
    public MetricEventReporter getPlaybackMetricReporter() {
        return mMetricReporter;
    }

    /**
     * Gets the root {@link ViewGroup} in which playback will be rendered. Callers should use
     * caution when modifying properties of this view i.e. Visibility, Dimensions, etc., as it can
     * break assumptions about the physical layout of specific feature's UI elements.
     */
    @Nonnull
    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Gets the {@link ViewGroup} in which play/pause and all other user controls will appear.
     */
    @Nonnull
    public ViewGroup getUserControlsView() {
        return mUserControlsView;
    }

    public Optional<PopupWindow> getPopupWindow() {
        return mPopupWindow;
    }

    /** A class that represents the context of the current playback session. */
    public static class SessionContext {
        /**
         * Every session id is read from this reporter at call time; none is stored in
         * SessionContext itself.
         */
        private final PlaybackEventReporter mPlaybackEventReporter;

        public SessionContext(@Nonnull final PlaybackEventReporter playbackEventReporter) {
            // Rejects a null reporter here, so both id getters below can call it without a null
            // check.
            mPlaybackEventReporter = Preconditions.checkNotNull(playbackEventReporter, "Event reporter cannot be null");
        }

        /** @return the user watch session id. */
        @Nonnull
        public String getUserWatchSessionId() {
            // Delegates on each call, so the value tracks the reporter's current user watch
            // session rather than a snapshot taken at construction.
            return mPlaybackEventReporter.getUserWatchSessionId();
        }

        /** @return the primitive session id. */
        @Nonnull
        public String getPrimitiveSessionId() {
            // Also delegates on each call; this id and the user watch session id come from the
            // same reporter and may differ from each other.
            return mPlaybackEventReporter.getPrimitiveSessionId();
        }
    }
}
