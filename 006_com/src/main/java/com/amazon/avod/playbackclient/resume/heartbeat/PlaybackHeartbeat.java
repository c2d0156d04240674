package com.amazon.avod.playbackclient.resume.heartbeat;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.heartbeat.UpdateStreamResponse;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;
import com.amazon.avod.playbackclient.resume.internal.BookmarkEventModelFactory;
import com.amazon.avod.playbackclient.resume.internal.BookmarkKey;
import com.amazon.avod.service.UpdateStreamServiceClient;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for sending periodic heartbeat events to Service and Storage which
 * indicates that video playback is taking place and indicating at what timecode position that
 * the playback is at.
 * <p>
 * Following the usage of this class, an instance should be used to attach to a player, which will
 * then result in the class associating itself with the lifecycle events of the player.  When
 * the player is stopped, the last known position of the player will be persisted to the bookmark
 * store and the server will be informed that the stream has stopped.
 */
public final class PlaybackHeartbeat {
    
    
    private static final String UPDATE_PLAY = "PLAY";
    
    private static final String UPDATE_STOP = "STOP";
    
    /**
     * One worker thread runs every server update, persistence update and the stop task one at a
     * time, so none of them ever overlaps another.
     */
    private final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);

    /**
     * Volatile because attach and detach write this field on the player's callback thread while
     * the executor thread reads it to get the current position.
     */
    private volatile VideoPlayer mVideoPlayer;
    
    /**
     * Guards mPlaybackComplete and both futures, so that a stop cannot interleave with a
     * reschedule.
     */
    private final Object mSchedulingMutex = new Object();
    
    /** Set to true once the stream stops. Once true, no additional updates will be scheduled. */
    private boolean mPlaybackComplete = false;
    
    private final PlaybackStateEventListener mVideoPlayerListener = new PlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // Sends a PLAY update and persists a bookmark right away, then lets each task restart
            // its own cycle.
            updateNowAndSchedule();
        }

        @Override
        public void onStop(final PlaybackEventContext playbackEventContext) {
            // The stop timecode is captured here, before detaching, because StopRunnable never
            // reads the player, which is set to null by detachFromPlayer.
            onPlaybackStop(playbackEventContext.getPlayHeadPositionInMillis());
            detachFromPlayer();
        }

        // Nothing to do on resume: pausing does not stop the cycle, since both tasks keep
        // rescheduling themselves while paused.
        @Override
        public void onResume(final PlaybackEventContext playbackEventContext) {
        }

        @Override
        public void onPause(final PlaybackEventContext playbackEventContext) {
            updateNowAndSchedule();
        }

        // Only the end of a seek matters, because that is when the new position can be reported.
        @Override
        public void onSeekStart(final TimeSpan targetSeekTime, final PlaybackEventContext playbackEventContext) {
        }

        @Override
        public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
            updateNowAndSchedule();
        }

        // Zero delay runs both tasks at once; holding the mutex keeps a concurrent stop from
        // slipping in between the two reschedules.
        private void updateNowAndSchedule() {
            synchronized (mSchedulingMutex) {
                scheduleServerUpdate(0);
                schedulePersistenceUpdate(0);
            }
        }
        
        /**
         * Marks the playback as complete, clears any scheduled server and persistence updates and
         * hands the stop timecode to a {@link StopRunnable} on the executor.
         */
        private void onPlaybackStop(final long timecodeMs) {
            synchronized (mSchedulingMutex) {
                // Set before anything else so that a task still running cannot reschedule itself
                // afterwards, which would otherwise hit the executor that StopRunnable shuts down.
                mPlaybackComplete = true;
                clearScheduledServerUpdates();
                clearScheduledPersistenceUpdates();
                
                DLog.devf("Scheduling UpdateStream %s request", UPDATE_STOP);
                // Runs on the same single thread, so it starts only after any task in progress has
                // finished.
                mExecutor.execute(new StopRunnable(PlaybackHeartbeat.this, timecodeMs));
            }
        }
    };

    private final DataConnection mDataConnection;
    private final BookmarkCacheProxy mBookmarkCacheProxy;
    private final EventManager mEventManager;
    private final UpdateStreamServiceClient mUpdateStreamServiceClient;
    /**
     * Public so the static nested runnables can read it through their heartbeat reference.
     */
    public final int mDefaultServerUpdateIntervalSeconds;
    public final long mPersistenceUpdateIntervalMillis;
    private final BookmarkKey mBookmarkKey;
    private final String mUserWatchSessionId;
    private final String mApplicationSessionId;

    private final Runnable mServerUpdateRunnable;
    private final Runnable mPersistanceUpdateRunnable;
    private ScheduledFuture<?> mPersistenceUpdateFuture;
    private ScheduledFuture<?> mServerUpdateFuture;
    
    /**
     * Constructor for testing.
     */
    @VisibleForTesting
    PlaybackHeartbeat(@Nonnull final DataConnection dataConnection,
            @Nonnull final BookmarkCacheProxy bookmarkProxy,
            @Nonnull final EventManager eventManager,
            @Nonnull final UpdateStreamServiceClient updateStreamServiceClient,
            @Nonnull  final PlaybackConfig config,
            @Nonnull final BookmarkKey key,
            @Nonnull final String userWatchSessionId,
            @Nullable final String applicationSessionId,
            final boolean isDownload) {
        mDataConnection = Preconditions.checkNotNull(dataConnection, "null dataConnection");
        mBookmarkCacheProxy = Preconditions.checkNotNull(bookmarkProxy, "null bookmarkProxy");
        mEventManager = Preconditions.checkNotNull(eventManager, "null eventManager");
        mUpdateStreamServiceClient = Preconditions.checkNotNull(updateStreamServiceClient,
                "null updateStreamServiceClient");
        // Truncates to whole seconds, for example 90500 ms gives 90 s. A value under 1000 ms gives
        // 0, which makes a failed PLAY update retry with no delay.
        mDefaultServerUpdateIntervalSeconds =
                (int)TimeUnit.MILLISECONDS.toSeconds(config.getUpdateStreamDefaultDurationMillis());
        mPersistenceUpdateIntervalMillis = config.getPlaybackPersistenceUpdateIntervalMillis();
        mBookmarkKey = Preconditions.checkNotNull(key, "null key");
        mUserWatchSessionId = Preconditions.checkNotNull(userWatchSessionId, "null userWatchSessionId");
        mApplicationSessionId = applicationSessionId;

        // Downloads only log instead of sending PLAY updates to the server.
        if (isDownload) {
            // This runnable never reschedules itself, so downloads log once per start, pause or
            // seek end instead of looping.
            mServerUpdateRunnable = new LoggingRunnable(
                    "Download playback does not contribute to concurrency; not sending playback updates");
        } else {
            mServerUpdateRunnable = new StreamingUpdateRunnable(this);
        }
        // Bookmarks are persisted for downloads and streams alike.
        mPersistanceUpdateRunnable = new PersistenceUpdateRunnable(this);
    }

    /**
     * Constructs a PlaybackHeartbeat object to send stream updates on to the service, using the
     * current {@link PlaybackConfig} for the default update interval and persistence update interval.
     * 
     * @param key The unique identifier for the playback "resource"
     * @param userWatchSessionId The unique identifier of the "session".
     * @param applicationSessionId The ID of the current application session; may be null.
     * @param isDownload True if this is a download.
     */
    PlaybackHeartbeat(@Nonnull final DataConnection dataConnection,
            @Nonnull final BookmarkCacheProxy bookmarkProxy,
            @Nonnull final EventManager eventManager,
            @Nonnull final UpdateStreamServiceClient updateStreamServiceClient,
            @Nonnull final BookmarkKey key,
            @Nonnull final String userWatchSessionId,
            @Nullable final String applicationSessionId,
            final boolean isDownload) {
        this(dataConnection, bookmarkProxy, eventManager, updateStreamServiceClient,
             PlaybackConfig.getInstance(), key, userWatchSessionId, applicationSessionId, isDownload);
    }

    /**
     * Attaches the PlaybackHeartbeat instance to a media player, invoking playback lifecycle
     * callbacks to initiate and clear scheduled heartbeats.
     *
     * @param videoPlayer The media player to which this instance gets attached.
     */
    public void attachToPlayer(@Nonnull final VideoPlayer videoPlayer) {
        mVideoPlayer = Preconditions.checkNotNull(videoPlayer);
        mVideoPlayer.addListener(mVideoPlayerListener);
    }

    /**
     * Detaches the PlaybackHeartbeat instance from the media player, removing the listener that initiates
     * and clears the scheduled heartbeats.
     */
    private void detachFromPlayer() {
        // Reached only from onStop. After this call, getCurrentTimecodeMillis has no player to
        // read.
        mVideoPlayer.removeListener(mVideoPlayerListener);
        mVideoPlayer = null;
    }

    /**
     * @return The current timecode of the media player.
     */
    private long getCurrentTimecodeMillis() {
        return mVideoPlayer.getCurrentPosition();
    }
    
    /**
     * Stops any outstanding scheduled server update. Does nothing if none are scheduled.
     */
    private void clearScheduledServerUpdates() {
        synchronized (mSchedulingMutex) {
            mExecutor.remove(mServerUpdateRunnable);
    
            if (mServerUpdateFuture != null) {
                mServerUpdateFuture.cancel(false);
                mServerUpdateFuture = null;
            }
            
            /*
             * Purge is done after the removal to avoid having any limbo instances of this
             * runnable in the queue. Removal removes the runnable if in the queue and then purge
             * cleans up any of the cancelled tasks.
             */
            mExecutor.purge();
        }
    }
    
    /**
     * Stops any outstanding scheduled persistence updates. Does nothing if none are scheduled.
     */
    private void clearScheduledPersistenceUpdates() {
        synchronized (mSchedulingMutex) {
            mExecutor.remove(mPersistanceUpdateRunnable);
    
            if (mPersistenceUpdateFuture != null) {
                mPersistenceUpdateFuture.cancel(true);
                mPersistenceUpdateFuture = null;
            }
            
            /*
             * Purge is done after the removal to avoid having any limbo instances of this
             * Runnable in the queue. Removal removes the Runnable if in the queue and then purge
             * cleans up any of the cancelled tasks.
             */
            mExecutor.purge();
        }
    }
    
    /**
     * Clears currently scheduled server updates and schedules the next update after
     * {@code delayInSeconds} have elapsed.
     * 
     * Nothing is scheduled if {@link #mPlaybackComplete} is true.
     * 
     * @param delayInSeconds The delay in seconds.
     */
    private void scheduleServerUpdate(final int delayInSeconds) {
        synchronized (mSchedulingMutex) {
            // Checked under the mutex; once a stop has been processed, every later reschedule,
            // including one made from inside a running task, is dropped here.
            if (!mPlaybackComplete) {
                clearScheduledServerUpdates();
                DLog.devf("Scheduling UpdateStream %s request delay to %ds", UPDATE_PLAY, delayInSeconds);
        
                // Scheduled as a one-shot task. The repeating cycle comes from the task
                // rescheduling itself, which lets the server change the interval on each response.
                mServerUpdateFuture = mExecutor.schedule(mServerUpdateRunnable,
                        delayInSeconds, TimeUnit.SECONDS);
            }
        }
    }
    
    /**
     * Clears currently scheduled persistence updates and schedules the next update after
     * {@code delayInMilliseconds} have elapsed.
     * 
     * Nothing is scheduled if {@link #mPlaybackComplete} is true.
     * 
     * @param delayInMilliseconds The delay interval in milliseconds
     */
    private void schedulePersistenceUpdate(final long delayInMilliseconds) {
        synchronized (mSchedulingMutex) {
            if (!mPlaybackComplete) {
                clearScheduledPersistenceUpdates();
                DLog.devf("Scheduling persistence update for interval of %dms", delayInMilliseconds);
                
                mPersistenceUpdateFuture = mExecutor.schedule(mPersistanceUpdateRunnable,
                        delayInMilliseconds, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void shutdownExecutor() {
        mExecutor.shutdown();
    }
    
    /**
     * Flushes Storage by persisting the timecode to the bookmark store.
     */
    private void persistTimecode(final long timecodeMillis) {
        // A negative timecode is never written to the store; it is only reported through the
        // assertion.
        if (timecodeMillis < 0){
            Assertions.checkf(false, "Cannot save bookmark with negative timecode = %d", timecodeMillis);
        } else {
            final Bookmark bookmark = Bookmark.forTimecode(timecodeMillis);
            DLog.logf("Updating database: %s --> %s", mBookmarkKey, bookmark);
            mBookmarkCacheProxy.setBookmark(mBookmarkKey, bookmark);
        }
    }
    
    /**
     * Queues an event to notify the service that the playback has stopped if no data connection is available, or 
     * makes the network call to the Service if the connection is available.
     */
    private void processStopEvent(final long timecodeMillis) {
        // Connectivity is checked once, at stop time. Without a connection, the STOP is handed to
        // the event manager instead of being dropped.
        if (mDataConnection.hasDataConnection()) {
            sendStopEvent(timecodeMillis);
        } else {
            queueStopEvent(timecodeMillis);
        } 
    }

    private void sendStopEvent(final long timecodeMillis) {
        
        final String asin = mBookmarkKey.getAsin();
        // The cast drops the fraction, for example 125999 ms gives 125 s.
        final int timecodeSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(timecodeMillis);
        
        DLog.logf("Making UpdateStream %s request for %s at timecode %ds (%dms)",
                UPDATE_STOP, asin, timecodeSeconds, timecodeMillis);
        
        mUpdateStreamServiceClient.updateStream(asin, timecodeSeconds, UPDATE_STOP,
                true, mUserWatchSessionId);
    }
    
    
    private void queueStopEvent(final long timecodeMillis) {
        
        final String asin = mBookmarkKey.getAsin();
        final int timecodeSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(timecodeMillis);
        
        DLog.logf("Queueing UpdateStream %s request for %s at timecode %ds (%dms)",
                UPDATE_STOP, asin, timecodeSeconds, timecodeMillis);
        
        // Carries the same asin, whole-second timecode, session ID and STOP event that
        // sendStopEvent would pass directly.
        final Map<String, String> params = Maps.newHashMap();
        params.put("asin", asin);
        params.put("timecode", String.valueOf(timecodeSeconds));
        params.put("userWatchSessionId", mUserWatchSessionId);
        params.put("event", "STOP");
        
        // mApplicationSessionId may be null here.
        final EventData stopEventData = BookmarkEventModelFactory.createBookmarkEventData(mApplicationSessionId, asin, params);
        mEventManager.queueEvent(stopEventData);
        
    }

    /**
     * Sends a "PLAY" update to the server and reschedules the update at the interval returned by
     * the server, or at the default interval if the request was unsuccessful.
     */
    private static final class StreamingUpdateRunnable  implements Runnable {
        /**
         * Weak, so a queued task does not keep the heartbeat alive. Once the heartbeat has been
         * collected the task returns without rescheduling, which ends the loop.
         */
        private final WeakReference<PlaybackHeartbeat> mHeartbeat;

        public StreamingUpdateRunnable(final PlaybackHeartbeat heartbeat) {
            mHeartbeat = new WeakReference<PlaybackHeartbeat>(heartbeat);
        }

        @Override
        public void run() {
            final PlaybackHeartbeat heartbeat = mHeartbeat.get();
            
            // Object has been GC'ed, don't run.
            if (heartbeat == null) {
                return;
            }
            
            final ScheduledFuture<?> ownFuture;
            synchronized (heartbeat.mSchedulingMutex) {
                ownFuture = heartbeat.mServerUpdateFuture;
            }
            
            final String asin = heartbeat.mBookmarkKey.getAsin();
            final String userWatchSessionId = heartbeat.mUserWatchSessionId;
            
            final long timecodeMillis = heartbeat.getCurrentTimecodeMillis();
            final int timecodeSeconds = (int)TimeUnit.MILLISECONDS.toSeconds(timecodeMillis);
            DLog.devf("Making UpdateStream %s request for %s at timecode %dms",
                    UPDATE_PLAY, asin, timecodeMillis);
            
            // Do the update.
            final UpdateStreamResponse res = heartbeat.mUpdateStreamServiceClient.updateStream(
                    asin, timecodeSeconds, UPDATE_PLAY, false, userWatchSessionId);
            
            // If successful, get the suggested update stream interval, else use default
            final ServiceResponseStatus status = res.getStatus();
            // Any status other than SUCCESS falls back to the configured default interval.
            int callbackIntervalInSeconds = heartbeat.mDefaultServerUpdateIntervalSeconds;
            if (status == ServiceResponseStatus.SUCCESS) {
                callbackIntervalInSeconds = res.getCallbackIntervalInSeconds();

                DLog.logf("Sent UpdateStream %s request for %s at timecode %ds (%dms). Received callback interval %ds.",
                        UPDATE_PLAY, asin, timecodeSeconds, timecodeMillis, callbackIntervalInSeconds);
            } else {
                DLog.warnf("Sent UpdateStream %s request for %s at timecode %ds (%dms). Unsuccessful; rescheduling at default period %ds.",
                        UPDATE_PLAY, asin, timecodeSeconds, timecodeMillis, callbackIntervalInSeconds);
            }
            
            // Reschedules on failure as well, so the update is retried at the default interval.
            // Skipped when a newer update was scheduled while this one was running.
            synchronized (heartbeat.mSchedulingMutex) {
                if (heartbeat.mServerUpdateFuture == ownFuture) {
                    heartbeat.scheduleServerUpdate(callbackIntervalInSeconds);
                }
            }
        }
    }

    /**
     * Persists the current timecode of the player to the bookmark store and reschedules the next
     * persistence update at the configured persistence update interval.
     */
    private static final class PersistenceUpdateRunnable implements Runnable {
        
        private final WeakReference<PlaybackHeartbeat> mHeartbeat;

        public PersistenceUpdateRunnable(final PlaybackHeartbeat heartbeat) {
            mHeartbeat = new WeakReference<PlaybackHeartbeat>(heartbeat);
        }

        @Override
        public void run() {
            final PlaybackHeartbeat heartbeat = mHeartbeat.get();
            
            // Object has been GC'ed, don't run.
            if (heartbeat == null) {
                return;
            }
            
            final long timecodeMillis = heartbeat.getCurrentTimecodeMillis();
            heartbeat.persistTimecode(timecodeMillis);
            // Reschedules only after persisting, so persistence updates never overlap.
            heartbeat.schedulePersistenceUpdate(heartbeat.mPersistenceUpdateIntervalMillis);
        }
    }

    /**
     * Simple runnable that logs to DLog.
     */
    private static final class LoggingRunnable implements Runnable {
        private final String mMessage;

        public LoggingRunnable(final String message) {
            mMessage = message;
        }

        @Override
        public void run() {
            DLog.dev(mMessage);
        }
    }

    /**
     * Persists the stop timecode and sends the "STOP" event to the server before shutting down the
     * executor service. Additional events should not be sent after this runnable has run.
     */
    private static final class StopRunnable implements Runnable {
        /**
         * Strong, unlike the other runnables, so the stop work still runs even when nothing else
         * holds the heartbeat.
         */
        private final PlaybackHeartbeat mHeartbeat;
        private final long mStopTimecodeMillis;

        public StopRunnable(@Nonnull final PlaybackHeartbeat heartbeat,
                final long stopTimecodeMillis) {
            mHeartbeat = Preconditions.checkNotNull(heartbeat);
            mStopTimecodeMillis = stopTimecodeMillis;
        }

        @Override
        public void run() {
            // The local bookmark is written before the network call, so it is saved even if the
            // STOP request fails. Shutdown comes last so that both steps run first.
            mHeartbeat.persistTimecode(mStopTimecodeMillis);
            mHeartbeat.processStopEvent(mStopTimecodeMillis);
            // After this, the executor rejects any new schedule call; mPlaybackComplete makes sure
            // none is made.
            mHeartbeat.shutdownExecutor();
        }
    }
}
