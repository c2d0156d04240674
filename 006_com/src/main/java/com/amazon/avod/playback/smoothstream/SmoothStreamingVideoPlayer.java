/*
 * Adapts a lifecycle state machine, its playback engine and its content session to a media-player
 * style API with prepare, start, pause, seek, terminate and track, quality and zoom controls.
 * Position, duration, buffered end, seekable end and language are read live from the engine or
 * session and copied into atomic caches. While a seek or restart is pending, or before a session
 * exists, the caches answer instead. Package-private callbacks (onPrepared, onSeekEnd,
 * onRestartBegin/End) drive the seeking, restarting and prepared flags. prepareAsync must come
 * first, since later calls read the stored specification.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.platform.power.CompositePowerManagementLock;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.internal.playback.smoothstream.fsm.PlayerLifecycleStateMachine;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.event.PlaybackLaunchedEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.player.states.PlaybackState;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * Smooth streaming video player built on {@link VideoPlayerBase} that drives playback
 * through a {@link PlayerLifecycleStateMachine}.
 */
public class SmoothStreamingVideoPlayer extends VideoPlayerBase implements PlaybackExperienceController {
    /**
     * Tag given to the Wi-Fi lock that onPrepared creates when content still has to be downloaded.
     */
    public static final String WIFI_LOCK_NAME = "VideoPlayerWifiLock";

    /**
     * Starts as the screen wake lock from the constructor; onPrepared may swap in a composite that
     * also holds a Wi-Fi lock, so every acquire and release goes through this reference.
     */
    private final AtomicReference<PowerManagementLockFactory.PowerManagementLock> mPowerLock = new AtomicReference<>(null);

    /**
     * True from seekTo until onSeekEnd or onPrepared; while set, position reads return the cached
     * seek target rather than the engine's position.
     */
    private volatile boolean mIsSeeking = false;
    /**
     * Set only by onPrepared and reported in the PlaybackLaunchedEvent posted from
     * setRenderingSettings.
     */
    private volatile boolean mIsPrepared = false;

    /**
     * True from changeAudioTrackId or onRestartBegin until onRestartEnd; while set, every
     * session-derived getter returns its cache instead of touching the session.
     */
    private final AtomicBoolean mIsRestarting = new AtomicBoolean(false);
    private final AtomicReference<TimeSpan> mCachedPosition = new AtomicReference<>(TimeSpan.ZERO);
    /**
     * MAX_VALUE until a session is read, so duration and buffered-end queries made before a
     * session exists return the maximum span.
     */
    private final AtomicReference<TimeSpan> mCachedContentDuration = new AtomicReference<>(TimeSpan.MAX_VALUE);
    private final AtomicReference<TimeSpan> mCachedLastAvailableTime = new AtomicReference<>(TimeSpan.MAX_VALUE);
    /**
     * ZERO until a session is read, so a seek made before then clamps to 0, e.g. seekTo(5000)
     * gives clampClosed(5000, 0, 0) = 0.
     */
    private final AtomicReference<TimeSpan> mCachedLastSeekablePosition = new AtomicReference<>(TimeSpan.ZERO);
    /**
     * Filled by getLanguage, which onPrepared calls once, so a language is available while a
     * restart hides the session.
     */
    private final AtomicReference<Optional<String>> mCachedLanguage = new AtomicReference<>(Optional.<String>absent());
    
    /**
     * Changed only after the engine accepts a new level in setZoomLevel.
     */
    private PlaybackZoomLevel mZoomLevel = PlaybackZoomLevel.NATIVE;

    /**
     * Null until prepareAsync; setRenderingSettings, changeAudioTrackId and getAudioTrackId
     * dereference it without a check, while toString tolerates null.
     */
    private final AtomicReference<VideoSpecification> mVideoSpecification = new AtomicReference<>(null);

    @VisibleForTesting
    final EventAdapter mClientEventAdapter;

    private final DiagnosticsController mDiagnosticController;
    private final PlayerLifecycleStateMachine mLifecycleStateMachine;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final PowerManagementLockFactory mPowerLockFactory;
    private final SmoothStreamingVideoPresentationEventReporter mEventReporter;
    private final TimelineUtils mTimelineUtils; 
    
    public SmoothStreamingVideoPlayer(final PlaybackEventTransport playbackEventTransport,
                                      final PlaybackListenerProxy listenerProxy,
                                      final DiagnosticsController diagController,
                                      final PlayerLifecycleStateMachine stateMachine,
                                      final PowerManagementLockFactory.PowerManagementLock screenWakeLock,
                                      final PowerManagementLockFactory powerLockFactory,
                                      final SmoothStreamingVideoPresentationEventReporter eventReporter,
                                      final TimelineUtils timelineUtils) {
        super(listenerProxy);
        mClientEventAdapter = new EventAdapter(listenerProxy, playbackEventTransport, this);
        mDiagnosticController = diagController;
        mLifecycleStateMachine = stateMachine;
        mPlaybackEventTransport = playbackEventTransport;
        // The wake lock is only stored here; it is first acquired in setRenderingSettings or
        // start.
        mPowerLock.set(screenWakeLock);
        mPowerLockFactory = powerLockFactory;
        mEventReporter = eventReporter;
        mTimelineUtils = timelineUtils;
    }

    @Override
    public void prepareAsync(@Nonnull final VideoSpecification spec) {
        Preconditions.checkNotNull(spec, "spec");
        DLog.logf("PrepareAsync %s", this);
        /*
         * Multitrack Support.
         * If a VideoSpecification is given to prepareAsync, we only want to select a single audio track.
         * Here, we create another new VideoSpecification to pass to the StateMachine which has a single audio track
         * id (the first one of the given specification).
         */        
        final ImmutableList<String> audioTrackId = spec.getAudioTrackIds().size() == 0 ? ImmutableList.<String>of()
                : ImmutableList.of(spec.getAudioTrackIds().get(0));
        VideoSpecification singleTrackSpecForEngine = VideoSpecification.newBuilder(spec).setAudioTrackIds(audioTrackId)
                .build();

        // The stored spec is the single-track copy, e.g. ids [a, b] become [a], so getAudioTrackId
        // reports the track actually handed to the engine.
        mVideoSpecification.set(singleTrackSpecForEngine);
        // Seeding the cache with the start time makes getCurrentPosition return it until the
        // engine reaches the Playing state.
        mCachedPosition.set(singleTrackSpecForEngine.getStartTime());
        mLifecycleStateMachine.prepareAsync(singleTrackSpecForEngine);
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings settings) {
        DLog.logf("SetRenderingSettings %s", this);
        // Grab the power locks now; they are released when the player is
        // paused or stopped via the terminatePlayback method.
        mPowerLock.get().acquire();
        // Requires prepareAsync to have run; the launched event carries the requested start time
        // and whether onPrepared has already fired.
        final VideoSpecification currentSpec = mVideoSpecification.get();
        mPlaybackEventTransport.postEvent(new PlaybackLaunchedEvent(currentSpec.getStartTime(),
                mIsPrepared));
        mLifecycleStateMachine.makeActiveAsync(settings);
    }

    @Override
    public void terminatePlayback() {
        DLog.logf("Terminate %s", this);

        // Release the power locks held for playback.
        mPowerLock.get().release();

        // The lock is released before the state machine is told to terminate.
        mLifecycleStateMachine.terminate();
    }

    @Override
    public int getBufferPercentage() {
        final long lastDownloadedTime = getLastAvailableTime().getTotalNanoSeconds();
        final long duration = getContentDuration().getTotalNanoSeconds();

        // Percentage is buffered end over duration, e.g. 30 s of 120 s gives 100 * 30e9 / 120e9 =
        // 25; max(duration, 1) keeps a zero duration from dividing by zero.
        return (int) (100L * lastDownloadedTime / Math.max(duration, 1L));
    }
    
    @Override
    public int getCurrentPosition() {
        // Milliseconds are narrowed to int for the media-player style API.
        return (int) getCurrentPositionAsTimeSpan().getTotalMilliseconds();
    }

    @Nonnull
    private TimeSpan getCurrentPositionAsTimeSpan() {
        final VideoPlaybackEngine player = mLifecycleStateMachine.getPlayer();
        final TimeSpan currentPosition;

        // The engine is asked only when nothing is pending, an engine exists and it is Playing;
        // otherwise the cache holds the start time, the seek target or the last position seen
        // while playing.
        if (mIsRestarting.get() || mIsSeeking || null == player
                || PlaybackState.Playing != player.getPlaybackState()) {
            currentPosition = mCachedPosition.get();
        } else {
            currentPosition = player.getCurrentPosition();
            // Refreshing the cache on each playing read lets a paused player keep reporting where
            // playback stopped.
            mCachedPosition.set(currentPosition);
        }

        return currentPosition;
    }

    @Override
    public int getDuration() {
        return (int) getContentDuration().getTotalMilliseconds();
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return this;
    }

    public DiagnosticsController getDiagnosticController() {
        return mDiagnosticController;
    }

    /**
     * The lower bound is applied before the upper, so when min exceeds max the result is max; e.g.
     * (-5, 0, 100) gives 0 and (150, 0, 100) gives 100.
     */
    private long clampClosed(final long value, final long min, final long max) {
        long result = value;
        if (value < min) {
            result = min;
        }
        if (result > max) {
            result = max;
        }
        return result;
    }

    @Override
    public void seekTo(final int position) {
        // Anything below 0 gets rounded up, and anything above the maximum
        // seekable position gets rounded down.
        final TimeSpan adjustedPosition =
                TimeSpan.fromMilliseconds(clampClosed(position, 0L,
                                                      getLastSeekablePosition().getTotalMilliseconds()));
        // The target is cached and mIsSeeking set before the engine call, so position reads during
        // the seek return the target at once.
        mCachedPosition.set(adjustedPosition);
        mIsSeeking = true;

        DLog.logf("Seek %s to position: %s, adjusted to %s", this, TimeSpan.fromMilliseconds(position),
              adjustedPosition);
        // Assumes the state machine already has an engine; a null player here throws.
        mLifecycleStateMachine.getPlayer().seekTo(adjustedPosition);
    }

    @Override
    public void pause() {
        DLog.logf("Pause %s", this);
        // Release power locks while the player is paused.
        mPowerLock.get().release();
        // The lock is released before the engine pauses, matching the acquire in start.
        mLifecycleStateMachine.getPlayer().pause();
    }

    @Override
    public void start() {
        DLog.logf("Start %s", this);
        // Start (or resume after a pause) reacquires the power locks.
        mPowerLock.get().acquire();
        mLifecycleStateMachine.getPlayer().resume();
    }

    @Override
    public void changeAudioTrackId(@Nonnull final Optional<String> audioTrackId) {
        // Only one track change may be pending; a second call before onRestartEnd throws
        // IllegalStateException.
        Preconditions.checkState(!mIsRestarting.get(),
                "changeAudioTrackId must not be called during audio track change.");
        final VideoSpecification currentSpec = mVideoSpecification.get();
        // Other spec fields are kept; the audio list becomes the given id or empty, and the
        // restart begins at the current position, which is the cached value if a seek is pending.
        final VideoSpecification newSpec = VideoSpecification
                .newBuilder(currentSpec)
                .setAudioTrackIds(
                        audioTrackId.isPresent() ? ImmutableList.of(audioTrackId.get()) : ImmutableList.<String> of())
                .setStartTime(getCurrentPositionAsTimeSpan()).build();
        mVideoSpecification.set(newSpec);
        // The flag is raised before restartAsync so getters switch to caches immediately instead
        // of waiting for onRestartBegin.
        mIsRestarting.getAndSet(true);

        mLifecycleStateMachine.restartAsync(newSpec);
    }

    @Override
    @Nonnull
    public Optional<String> getAudioTrackId() {
        final VideoSpecification vs = mVideoSpecification.get();
        final List<String> tracks = vs.getAudioTrackIds();
        return tracks.size() == 0 ? Optional.<String> absent() : Optional.of(tracks.get(0));
    }

    @Override
    @Nonnull
    public Optional<String> getLanguage() {
        final Optional<String> result;
        
        final ContentSession session = mLifecycleStateMachine.getSession();
        // The language comes from the session's selected audio stream and is cached; a null
        // language becomes absent.
        if (!mIsRestarting.get() && null != session) {
            final String language = session.getContext()
                                           .getStreamSelections()
                                           .getAudioStream()
                                           .getLanguage();
            result = Optional.fromNullable(language);
            mCachedLanguage.set(result);
        } else {
            result = mCachedLanguage.get();
        }

        return result;
    }

    @Override
    public void changeMediaQuality(final MediaQuality option) {
        final ContentSession session = mLifecycleStateMachine.getSession();
        // Throws IllegalStateException when the state machine has no session yet.
        Preconditions.checkState(null != session, "Session should not be null (we waited until player was active)!");
        session.setMediaQuality(option);
    }

    @Override
    public void setRestrictPlaybackToBufferedContent(final boolean isRestricted) {
        final ContentSession session = mLifecycleStateMachine.getSession();
        Preconditions.checkState(null != session, "Session should not be null (we waited until player was active)!");
        session.setPlaybackRestrictedToBufferedContent(isRestricted);
    }

    @Override
    public void setZoomLevel(final PlaybackZoomLevel zoomLevel) {
        DLog.logf("Set zoom level %s %s", zoomLevel, this);
        try {
            // The engine is told to update only when both the old and the new level are visible;
            // any change to or from INVISIBLE passes false.
            final boolean updateNeeded = zoomLevel != PlaybackZoomLevel.INVISIBLE
                && mZoomLevel != PlaybackZoomLevel.INVISIBLE;
            mLifecycleStateMachine.getPlayer().setZoomLevel(zoomLevel,updateNeeded);
            // Stored only after the engine succeeds; on PlaybackException the old level stays and
            // a fatal error event goes to the client adapter.
            mZoomLevel = zoomLevel;
        } catch (final PlaybackException e) {
            // Basically means a runtime error, there should be no recovery
            mClientEventAdapter.handleErrorEvent(new FatalPlaybackErrorEvent(TimeSpan.now(), e));
        }
    }
    
    /**
     * Package-private bridge to the base class notifier, passing the state machine's data source.
     */
    void notifyPreparedHelper() {
        notifyPrepared(mLifecycleStateMachine.getDataSource());
    }

    /**
     * Package-private bridge that forwards the error code to the base class notifier.
     */
    void notifyErrorHelper(final MediaErrorCode errorCode) {
        notifyError(errorCode);
    }

    /**
     * Package-private bridge to the base class completion notifier.
     */
    void notifyCompletedHelper() {
        notifyCompleted();
    }

    @Nonnull
    public SmoothStreamingVideoPresentationEventReporter getEventReporter() {
        return mEventReporter;
    }

    /**
     * Follows the same live-or-cached pattern as getLastAvailableTime and getLastSeekablePosition:
     * read the session when allowed, otherwise use the last value stored.
     */
    private TimeSpan getContentDuration() {
        final TimeSpan duration;
        
        final ContentSession session = mLifecycleStateMachine.getSession();
        if (!mIsRestarting.get() && null != session) {
            // Duration is taken from the session manifest.
            duration = session.getContext().getManifest().getDuration();
            mCachedContentDuration.set(duration);
        } else {
            duration = mCachedContentDuration.get();
        }
        
        return duration;
    }

    private TimeSpan getLastAvailableTime() {
        final ContentSession session = mLifecycleStateMachine.getSession();
        final TimeSpan lastAvailableTime;
        
        if (!mIsRestarting.get() && null != session) {
            // Buffered end comes from the session and feeds getBufferPercentage.
            lastAvailableTime = session.getLastAvailableTime();
            mCachedLastAvailableTime.set(lastAvailableTime);
        } else {
            lastAvailableTime = mCachedLastAvailableTime.get();
        }
        
        return lastAvailableTime;
    }

    @VisibleForTesting
    TimeSpan getLastSeekablePosition() {
        final ContentSession session = mLifecycleStateMachine.getSession();
        final TimeSpan lastSeekablePosition;
        
        if (!mIsRestarting.get() && null != session) {
            // TimelineUtils derives the upper seek bound from the session; seekTo clamps against
            // this value.
            lastSeekablePosition = mTimelineUtils.getLastSeekablePosition(session);
            mCachedLastSeekablePosition.set(lastSeekablePosition);
        } else {
            lastSeekablePosition = mCachedLastSeekablePosition.get();
        }
        
        return lastSeekablePosition;
    }
    
    @Override
    public void scaleVolume(final float volumeScale) {
        // Volume scaling is not supported, so every call throws.
        throw new UnsupportedOperationException(
                "scaleVolume is not implemeted for SmoothStreamingVideoPlayer");
    }

    @Override
    @Nonnull
    public PlaybackZoomLevel getZoomLevel() {
        return mZoomLevel;
    }

    @Override
    public String toString() {
        VideoSpecification vs = mVideoSpecification.get();
        // Falls back to a placeholder before prepareAsync has stored a spec.
        String contentName = vs == null ? "(Unspecified content)" : vs.toString();
        
        return String.format("[SmoothStreamingVideoPlayer for %s]", contentName);
    }
    
    void onPrepared() {
        // Preparation clears any pending seek, so position reads go back to the engine once it
        // plays.
        mIsPrepared = true;
        mIsSeeking = false;

        // If we aren't fully downloaded, acquire a Wifi lock
        if (!mLifecycleStateMachine.getSession().isFullyDownloadedFrom(TimeSpan.ZERO)) {
            // When content is not fully downloaded from zero, the current lock is wrapped with a
            // new Wi-Fi lock, and later acquire and release calls cover both.
            mPowerLock.set(new CompositePowerManagementLock(mPowerLock.get(), 
                                                            mPowerLockFactory.newWifiLock(WIFI_LOCK_NAME)));
        }

        // Initialize the current language cache
        getLanguage();
    }

    void onSeekEnd() {
        // Ends the seek window opened by seekTo.
        mIsSeeking = false;
    }
    
    void onRestartBegin() {
        // Also set by changeAudioTrackId, so setting it again here is harmless.
        mIsRestarting.set(true);
    }
    
    void onRestartEnd(boolean restartSuccess) {
        // The flag is cleared whether or not the restart succeeded, so getters resume reading the
        // session either way.
        mIsRestarting.set(false);
    }
}
