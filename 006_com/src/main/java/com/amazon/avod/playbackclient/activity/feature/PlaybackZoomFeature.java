/*
 * Shows a zoom toggle during playback and applies the chosen zoom level through the playback
 * experience controller. prepareForPlayback gathers the media context, controller and zoom
 * presenter from the playback context and subscribes to playback state events. When playback
 * starts, onPlaybackStarting shows the presenter and installs a listener that maps zoom-in to a
 * content-dependent level and zoom-out to NATIVE. initialize must come before prepareForPlayback
 * because it loads the strings passed to the presenter, and reset removes both listeners.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.views.playback.VideoZoomController;
import com.amazon.avod.playbackclient.views.playback.VideoZoomIconController;
import com.amazon.avod.util.Config;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Provider;

/**
 * PlaybackFeature implementation that enables the video zoom presenter.
 */
public class PlaybackZoomFeature implements PlaybackFeature {
    public static final Provider<PlaybackZoomFeature> PROVIDER = new Provider<PlaybackZoomFeature>() {
        @Override
        public PlaybackZoomFeature get() {
            // Each get returns a new instance that reads the shared Config singleton.
            return new PlaybackZoomFeature();
        }
    };

    private final Config mConfig;

    private MediaPlayerContext mMediaPlayerContext;
    private PlaybackExperienceController mPlaybackExperienceController;
    private VideoZoomController mZoomController;
    private String mZoomOutText;
    private String mZoomInText;
    private PlaybackEventDispatch mPlaybackEventDispatch;
    private final PlaybackStateEventListener mPlaybackStartListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(PlaybackEventContext playbackEventContext) {
            onPlaybackStarting();
        }
    };

    public PlaybackZoomFeature() {
        this(Config.getInstance());
    }

    @VisibleForTesting
    PlaybackZoomFeature(@Nonnull Config config) {
        // Tests can pass their own Config to control the custom resize-ratio settings.
        mConfig = Preconditions.checkNotNull(config);
    }

    @Override
    public void initialize(final Activity activity) {
        this.mZoomOutText = activity.getString(R.string.zoom);
        this.mZoomInText = activity.getString(R.string.zoom);
    }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        this.mMediaPlayerContext = playbackContext.getMediaPlayerContext();
        this.mPlaybackExperienceController = playbackContext.getPlaybackExperienceController();

        final PlaybackPresenters playbackPresenters = playbackContext.getPlaybackPresenters();
        this.mZoomController = playbackPresenters.getVideoZoomPresenter();

        // The start listener registered here is removed in reset, so reset requires a prior
        // prepareForPlayback.
        mPlaybackEventDispatch = playbackContext.getPlaybackController().getEventDispatch();
        mPlaybackEventDispatch.addPlaybackStateEventListener(mPlaybackStartListener);
        // The zoom presenter must be a VideoZoomIconController; any other VideoZoomController
        // makes this cast throw ClassCastException.
        final VideoZoomIconController zoomController = (VideoZoomIconController) mZoomController;
        zoomController.setZoomStrings(mZoomInText, mZoomOutText);
    }

    private void onPlaybackStarting() {
        // The zoom-in level is computed once per playback start and captured by the listener, so
        // config changes take effect only at the next start.
        final PlaybackZoomLevel zoomInLevel = getZoomInLevel(mMediaPlayerContext);
        final PlaybackZoomLevel zoomOutLevel = PlaybackZoomLevel.NATIVE;

        this.mZoomController.show();
        this.mZoomController.setOnZoomSelectedListener(new VideoZoomController.OnZoomSelectedListener() {
            @Override
            public void onZoomSelected(final VideoZoomController.VideoZoom videoZoom) {
                // With a null controller a selection does nothing, and no profiler marker fires.
                if (mPlaybackExperienceController != null) {
                    final PlaybackZoomLevel zoomLevel;
                    if (videoZoom == VideoZoomController.VideoZoom.ZOOM_IN) {
                        zoomLevel = zoomInLevel;
                    } else {
                        zoomLevel = zoomOutLevel;
                    }

                    mPlaybackExperienceController.setZoomLevel(zoomLevel);
                    // Fires the profiler marker that matches the selection just applied.
                    if (videoZoom == VideoZoomController.VideoZoom.ZOOM_IN) {
                        Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_ZOOMED_IN);
                    } else {
                        Profiler.trigger(Marker.PLAYSTATE_CHANGED_TO_ZOOMED_OUT);
                    }
                }
            }
        });
    }

    @Override
    public void reset() {
        // Clearing the zoom listener stops later selections from reaching the controller once the
        // session ends.
        this.mZoomController.setOnZoomSelectedListener(null);
        mPlaybackEventDispatch.removePlaybackStateEventListener(mPlaybackStartListener);
    }

    @Override
    public void destroy() {
        // do nothing
    }

    private PlaybackZoomLevel getZoomInLevel(final MediaPlayerContext mediaPlayerContext) {
        final PlaybackZoomLevel zoomInLevel;
        // Only movies with the custom-ratio flag on use the configured ratio. For example, a movie
        // with the flag on gets a new PlaybackZoomLevel built from getCustomMovieResizeRatio,
        // while an episode or a flag-off movie gets FULL_SCREEN.
        final boolean shouldUseCustomResizeRatio = ContentType.isMovie(mediaPlayerContext.getContentType())
                && mConfig.getShouldUseCustomResizeRatio();

        if (shouldUseCustomResizeRatio) {
            zoomInLevel = new PlaybackZoomLevel(mConfig.getCustomMovieResizeRatio());
        } else {
            zoomInLevel = PlaybackZoomLevel.FULL_SCREEN;
        }
        return zoomInLevel;
    }
}
