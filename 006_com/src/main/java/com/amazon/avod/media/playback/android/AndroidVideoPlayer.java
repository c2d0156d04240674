/*
 * Plays a video URL through a state-tracking wrapper around the Android MediaPlayer and turns its
 * state transitions into playback events for listeners. The public methods forward prepare, start,
 * pause, seek and stop to the wrapped player. Each state change is handed to a background executor
 * and mapped to start, pause, resume, seek, buffer, completion, error or stop events. A one-permit
 * semaphore ties surface creation to preparation: setRenderingSettings takes the permit, the
 * surface callback returns it, and the PREPARED handler waits for it before sizing the surface and
 * reporting readiness. Size changes, zoom changes and preparation all resize the surface through
 * one method, which crops the size for zoom levels.
 */
package com.amazon.avod.media.playback.android;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerState;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerStateTracker;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.media.playback.util.AspectRatio;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Video player built on the Android {@link MediaPlayer} API.
 */
public class AndroidVideoPlayer extends VideoPlayerBase {
    /**
     * Upper bound on how long the PREPARED handler blocks the callback thread waiting for the
     * surface permit; after that it sizes the surface and reports prepared regardless.
     */
    private static final int SURFACE_CREATION_TIMEOUT_SECONDS = 5;
    /**
     * Target of the latest seekTo call, read later by the SEEKING callback so onSeekStart reports
     * where the seek is headed; it stays null until the first seek.
     */
    private TimeSpan mSeekToPosition;
    /**
     * Set by the controller and read by applyVideoDimensions; NO_ZOOM means the surface gets the
     * raw content size with no cropping.
     */
    private PlaybackZoomLevel mZoomLevel = PlaybackZoomLevel.NO_ZOOM;


    @VisibleForTesting
    protected final PlaybackExperienceController mExperienceController = new PlaybackExperienceController() {

        @Override
        public void changeAudioTrackId(@Nonnull final Optional<String> languageCode) {
            DLog.warn("changeAudioTrackId is unimplemented.");

            // Report the change as started and then failed, so listeners still get both callbacks.
            getEventProxy().onAudioTrackChangeStarted(Optional.absent(), languageCode);
            getEventProxy().onAudioTrackChangeCompleted(AudioTrackChangeListener.Status.FAILURE);
        }

        @Nonnull
        @Override
        public Optional<String> getAudioTrackId() {
            DLog.warn("getAudioTrackId is unimplemented.");
            return Optional.absent();
        }

        @Nonnull
        @Override
        public Optional<String> getLanguage() {
            DLog.warn("getLanguage is unimplemented.");
            return Optional.absent();
        }

        @Override
        public void changeMediaQuality(final MediaQuality option) {
            DLog.warn("changeMediaQuality not implemented for AndroidVideoPlayer");
        }

        @Override
        public void setRestrictPlaybackToBufferedContent(final boolean restrict) {
            DLog.warn("setRestrictPlaybackToBufferedContent not implemented for AndroidVideoPlayer");
        }

        @Override
        public void setZoomLevel(final PlaybackZoomLevel zoomLevel) {
            // The level is stored first so applyVideoDimensions resizes with it; outside playback
            // states the resize is skipped and the level takes effect at the next PREPARED state
            // or size change.
            mZoomLevel = zoomLevel;
            applyVideoDimensions();
        }

        @Override
        public void scaleVolume(final float pLevel) {
            // Clamps to the 0 to 1 range, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0; the same
            // level goes to both the left and right channels.
            final float level = Math.max(0.0f, Math.min(1.0f, pLevel));
            DLog.logf("Scaling volume to %s", level);
            mMediaPlayer.setVolume(level, level);

        }

        @Nonnull
        @Override
        public PlaybackZoomLevel getZoomLevel() {
            return mZoomLevel;
        }
    };

    /**
     * This State Change Listener will be posted onto the {@link #mCallbackExecutor}.
     */
    @VisibleForTesting
    protected final GenericVideoPlayerStateTracker.StateChangeListener mStateChangeListener =
            new GenericVideoPlayerStateTracker.StateChangeListener() {

        @Override
        public void onStateChange(final GenericVideoPlayerState oldState,
                final GenericVideoPlayerState newState) {
            // The position is read when the callback runs on the executor, so it may lag the
            // moment the transition happened.
            final PlaybackEventContext context = new PlaybackEventContext(getCurrentPosition());

            if (newState == GenericVideoPlayerState.COMPLETED) {
                notifyCompleted();
            } else if (newState == GenericVideoPlayerState.PREPARING) {
                getEventProxy().sendBufferStartEvent(PlaybackBufferEventType.INITIAL_LOADING, context);
            } else if (newState == GenericVideoPlayerState.PREPARED) {
                // Wait for the surface to be created before proceeding.
                try {
                    // The permit is held only while a surface is being created, so if no surface
                    // is pending this returns at once; releasing right after keeps the permit free
                    // for the next wait.
                    if (mSurfaceSemaphore.tryAcquire(SURFACE_CREATION_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                        mSurfaceSemaphore.release();
                    } else {
                        // On timeout, proceed anyway.
                        DLog.warnf("Timed out while waiting for surface (%s seconds)", SURFACE_CREATION_TIMEOUT_SECONDS);
                    }
                } catch (final InterruptedException e) {
                    DLog.warnf("Interrupted while waiting for surface");
                }

                // Sizing comes before notifyPrepared so the surface already has its final size
                // when readiness is reported.
                applyVideoDimensions();
                notifyPrepared(mMediaPlayer.getDataSource());
            } else if (newState == GenericVideoPlayerState.PLAYING) {
                // The event depends on the previous state: PREPARED means first start and the end
                // of initial loading, PAUSED means resume, BUFFERING ends an unexpected stall,
                // SEEKING ends a seek, and any other previous state sends nothing.
                if (oldState == GenericVideoPlayerState.PREPARED) {
                    getEventProxy().onStart(context);
                    getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.INITIAL_LOADING, context);
                } else if (oldState == GenericVideoPlayerState.PAUSED) {
                    getEventProxy().onResume(context);
                } else if (oldState == GenericVideoPlayerState.BUFFERING) {
                    getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, context);
                } else if (oldState == GenericVideoPlayerState.SEEKING) {
                    getEventProxy().onSeekEnd(context);
                }
            } else if (newState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                // onPause is sent on entry here, which is why the PAUSED branch below ends the
                // buffer event instead of pausing a second time.
                getEventProxy().onPause(context);
            } else if (newState == GenericVideoPlayerState.PAUSED) {
                // Moving from PAUSED_DURING_BUFFERING to PAUSED means buffering finished while
                // paused; onPause was already sent, so only the buffer end is reported.
                if (oldState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                    getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, context);
                } else {
                    getEventProxy().onPause(context);
                }
            } else if (newState == GenericVideoPlayerState.SEEKING) {
                getEventProxy().onSeekStart(mSeekToPosition, context);
            } else if (newState == GenericVideoPlayerState.BUFFERING) {
                // Coming from PAUSED_DURING_BUFFERING, playback resumes while still buffering, so
                // onStart is sent before the new unexpected buffer start.
                if (oldState == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                    getEventProxy().onStart(context);
                }
                getEventProxy().sendBufferStartEvent(PlaybackBufferEventType.UNEXPECTED, context);
            } else if (newState == GenericVideoPlayerState.TERMINATED) {
                getEventProxy().onStop(context);
            } else if (newState == GenericVideoPlayerState.ERRORED) {
                notifyError(StandardErrorCode.ANDROID_MEDIAPLAYER_ERROR);
            }
        }

    };

    @VisibleForTesting
    protected final MediaPlayer.OnVideoSizeChangedListener mSizeChangeListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
            DLog.logf("onVideoSizeChanged invoked: w:%d, h:%d", width, height);
            // The resize only takes effect in playback states; in other states
            // applyVideoDimensions returns without reading the size.
            applyVideoDimensions();
        }
    };

    @VisibleForTesting
    protected final AndroidVideoSurface.CreationListener mSurfaceCreationListener =
            new AndroidVideoSurface.CreationListener() {
        @Override
        public void onCreated(final SurfaceHolder holder) {
            // Returns the permit taken in setRenderingSettings, which unblocks a PREPARED handler
            // waiting on it, then attaches the new surface to the player.
            mSurfaceSemaphore.release();
            mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void onDestroyed(final SurfaceHolder holder) {
            // Detaches the display so the player stops rendering to the destroyed surface.
            mMediaPlayer.setDisplay(null);
        }
    };

    private final StatefulAndroidMediaPlayer mMediaPlayer;
    private final AndroidVideoSurface mSurface;
    private final ZoomCalculator mZoomCalculator;

    // Runs the State Change Listener callbacks in the background.
    private final ExecutorService mCallbackExecutor;

    /**
     * The injected constructor gives it one permit; setRenderingSettings takes it and onCreated
     * returns it, and the PREPARED branch waits on it.
     */
    private final Semaphore mSurfaceSemaphore;

    /**
     * Takes every collaborator so tests can supply their own; both constructors end here, which
     * registers the size listener and wraps the state listener so its callbacks run on the
     * executor rather than the caller's thread.
     */
    @VisibleForTesting
    AndroidVideoPlayer(@Nonnull final PlaybackListenerProxy listenerProxy,
            @Nonnull final StatefulAndroidMediaPlayer mediaPlayer,
            @Nonnull final AndroidVideoSurface surface,
            @Nonnull final ExecutorService executorService,
            @Nonnull final ZoomCalculator zoomCalculator,
            @Nonnull final Semaphore surfaceSempahore) {
        super(listenerProxy);
        mMediaPlayer = mediaPlayer;
        mSurface = surface;
        mZoomCalculator = zoomCalculator;
        mCallbackExecutor = executorService;
        mSurfaceSemaphore = surfaceSempahore;

        mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangeListener);
        mMediaPlayer.setStateChangeListener(
                new GenericVideoPlayerStateTracker.AsynchronousStateChangeListenerDelegate(mCallbackExecutor,
                        mStateChangeListener));
    }

    @Inject
    public AndroidVideoPlayer(@Nonnull final MediaSystemSharedContext sharedContext) {
        // Semaphore(1) starts with a free permit, so preparation does not wait when no surface was
        // requested; the single-thread executor runs state callbacks one at a time in submission
        // order.
        this(new PlaybackListenerProxy(),
             new StatefulAndroidMediaPlayer(sharedContext.getAppContext()),
             new AndroidVideoSurface(sharedContext.getAppContext()),
             NamedExecutors.newSingleThreadExecutor("AndroidVideoPlayer", Profiler.TRACE_LV_3),
             new ZoomCalculator(sharedContext.getDeviceConfiguration()),
             new Semaphore(1));
    }

    @Override
    public void prepareAsync(@Nonnull final VideoSpecification spec) throws MediaException {
        final Uri uri = Uri.parse(spec.getUrl());
        // Preparation is asynchronous; readiness arrives later as the PREPARED transition that
        // mStateChangeListener handles.
        mMediaPlayer.prepareAsync(uri);
    }

    @Override
    public void terminatePlayback() {
        mMediaPlayer.stop();
        mSurface.destroy();

        // Runs last: shutdown lets callbacks already queued finish but rejects new submissions.
        mCallbackExecutor.shutdown();
    }

    /**
     * Get the current playback head position in milliseconds.
     */
    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    /**
     * Get the total length of the queued content in milliseconds.
     */
    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * Gets the percentage of content that has been buffered.
     *
     * @return
     *     The percent value of already buffered content.
     */
    @Override
    public int getBufferPercentage() {
        return mMediaPlayer.getBufferPercentage();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    /**
     * Seeks to the specified absolute media position.
     * @param positionMillis
     *      the position in milliseconds.
     */
    @Override
    public void seekTo(final int positionMillis) {
        // The target is recorded before seeking so the SEEKING callback, which may run as soon as
        // the player changes state, reads this target and not the previous one.
        mSeekToPosition = TimeSpan.fromMilliseconds(positionMillis);
        mMediaPlayer.seekTo(positionMillis);
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mExperienceController;
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        Preconditions.checkNotNull(settings);
        try {
            // Blocks until an earlier surface creation has returned the permit; the permit stays
            // taken until onCreated gives it back. If the wait is interrupted, the exception is
            // logged and creation goes ahead without the permit.
            mSurfaceSemaphore.acquire();
        } catch (final InterruptedException e) {
            DLog.exception(e);
        }
        mSurface.createAsync(settings.getParentViewGroup(), mSurfaceCreationListener);
    }

    private void applyVideoDimensions() {
        // For example, a zoom change before preparation only stores the level, and the surface is
        // sized later from the PREPARED branch.
        if (!mMediaPlayer.getState().isPlayback()) {
            // The video width/height can only be retrieved during playback states.
            return;
        }

        int width = mMediaPlayer.getVideoWidth();
        int height = mMediaPlayer.getVideoHeight();
        DLog.logf("MediaPlayer content width=%d height=%d", width, height);

        if (mZoomLevel != PlaybackZoomLevel.NO_ZOOM) {
            // Adjust the crop region for the current zoom mode.
            mZoomCalculator.setAspectRatio(new AspectRatio(width, height));
            final VideoRegion cropRegion = mZoomCalculator.getVideoRegion(mZoomLevel);
            width = cropRegion.getWidth();
            height = cropRegion.getHeight();
            DLog.logf("MediaPlayer zoomed to width=%d height=%d", width, height);
        }

        // With NO_ZOOM the surface gets the raw content width and height.
        mSurface.setDimensions(width, height);
    }
}
