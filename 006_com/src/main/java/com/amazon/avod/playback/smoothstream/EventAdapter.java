package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.event.AudioQualityChangeEvent;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.event.VideoQualityChangeEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStatusEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.InitialLoadingEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackCompletedEvent;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.SeekEndEvent;
import com.amazon.avod.playback.event.playback.SeekStartEvent;
import com.amazon.avod.playback.event.playback.SeekUpdateEvent;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The event adapter is responsible for receiving events from the downlevel playback layer and translating them into
 * events and callbacks at the Media Framework layer or above. It uses the Guava EventBus framework to subscribe to
 * events that are transmitted by a PlaybackEventTransport.
 *
 * The events are then used to update the owning player's state and invoke whatever callbacks are appropriate for the
 * event.
 *
 * The event context passed to the listener callbacks carries the timestamp of the originating event.
 */
class EventAdapter {

    private final PlaybackListenerProxy mListenerProxy;
    private final PlaybackEventTransport mPlaybackEventTransport;
    private final SmoothStreamingVideoPlayer mOwner;
    /**
     * False from a RestartBeginEvent until the next PlaybackStartEvent. While it is false, most
     * downlevel events are dropped, and the flag also marks a restart as in progress.
     */
    private boolean mForwardPlaybackEvents;


    EventAdapter(@Nonnull final PlaybackListenerProxy listenerProxy,
                 @Nonnull final PlaybackEventTransport playbackEventTransport,
                 @Nonnull final SmoothStreamingVideoPlayer owner){

        mListenerProxy = listenerProxy;
        mPlaybackEventTransport = playbackEventTransport;
        mPlaybackEventTransport.registerEventBusHandler(this);
        mOwner = owner;
        // Starts true: no restart is in progress, so events are forwarded from the very first one.
        mForwardPlaybackEvents = true;
    }

    /*
     * A restart of the stream begins: playback events are no longer forwarded until it ends, the owner is notified
     * and listeners are told that the audio track is changing.
     */

    @Subscribe
    public void handleRestartBeginEvent(@Nonnull final RestartBeginEvent event) {
        DLog.log("Event adapter received RestartBeginEvent.");

        // Cleared before anything else, so the start and error handlers later see a restart in
        // progress and close it with onRestartEnd.
        mForwardPlaybackEvents = false;
        mOwner.onRestartBegin();

        final List<String> oldLanguages = event.getOldSpec().getAudioTrackIds();
        final List<String> newLanguages = event.getNewSpec().getAudioTrackIds();

        final Optional<String> oldLanguage;
        final Optional<String> newLanguage;

        // Only the first audio track id of each specification is reported. An empty list becomes
        // absent instead of failing on get(0).
        if (oldLanguages.size() == 0) {
            oldLanguage = Optional.absent();
        } else {
            oldLanguage = Optional.of(oldLanguages.get(0));
        }

        if (newLanguages.size() == 0) {
            newLanguage = Optional.absent();
        } else {
            newLanguage = Optional.of(newLanguages.get(0));
        }

        mListenerProxy.onAudioTrackChangeStarted(oldLanguage, newLanguage);
    }

    /*
     * The InitialLoadingEvent starts a buffer operation with a BufferType of INITIAL_LOADING.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleInitialLoadingEvent(@Nonnull final InitialLoadingEvent event) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.INITIAL_LOADING, getEventContext(event));
        }
    }
    /*
     * When playback actually begins, the initial loading buffer operation ends and clients are notified. If a
     * restart was in progress, it has now completed successfully.
     */
    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final PlaybackStartEvent event) {
        // During a restart, the new stream's start is not shown to listeners as a start. It only
        // ends the restart below.
        if (mForwardPlaybackEvents) {
            final PlaybackEventContext eventContext = getEventContext(event);

            // Categorically end the buffering event when playback starts happening.
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.INITIAL_LOADING, eventContext);
            mListenerProxy.onStart(eventContext);
        }

        // The flag must be read here, before it is set back to true below. Swapping the order
        // would skip onRestartEnd.
        if (!mForwardPlaybackEvents) {
            onRestartEnd(true);
        }

        mForwardPlaybackEvents = true;
    }

    /**
     * Closes a restart begun in handleRestartBeginEvent. It notifies the owner first, then posts a
     * RestartEndEvent on the same transport, then completes the audio track change. It leaves
     * mForwardPlaybackEvents to the caller.
     */
    private void onRestartEnd(final boolean wasSuccess) {
        mOwner.onRestartEnd(wasSuccess);

        mPlaybackEventTransport.postEvent(new RestartEndEvent(wasSuccess));

        final AudioTrackChangeListener.Status audioTrackChangeStatus;
        if (wasSuccess) {
            audioTrackChangeStatus = AudioTrackChangeListener.Status.SUCCESS;
        } else {
            audioTrackChangeStatus = AudioTrackChangeListener.Status.FAILURE;
        }

        mListenerProxy.onAudioTrackChangeCompleted(audioTrackChangeStatus);
    }

    /*
     * When playback stops, listeners are notified.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handlePlaybackStopEvent(@Nonnull final PlaybackStopEvent event) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onStop(getEventContext(event));
        }
    }

    /*
     * When a seek starts into an uncached region, a seek buffer operation is started as well.
     */
    @Subscribe
    public void handleSeekStartEvent(@Nonnull final SeekStartEvent seekStart){

        // Seek, pause and resume events ignore mForwardPlaybackEvents and reach listeners even
        // during a restart.
        PlaybackEventContext eventContext = getEventContext(seekStart);

        // A seek buffer starts only for an uncached target. It is ended by handleSeekUpdateEvent
        // or handleSeekEndEvent.
        if (!seekStart.isInCachedRegion()) {
            // We are currently seeking to an uncached region of the video.
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.SEEK, eventContext);
        }

        mListenerProxy.onSeekStart(seekStart.getTargetTime(), eventContext);
    }

    /*
     * While a seek is occurring, SeekUpdateEvents are sent. During these updates we want to check if the seek
     * has dragged us from a cached region to an uncached region (or vice versa).
     */
    @Subscribe
    public void handleSeekUpdateEvent(@Nonnull final SeekUpdateEvent seekUpdate){

        PlaybackEventContext eventContext = getEventContext(seekUpdate);

        // Only a change of region sends anything, so starts and ends alternate. A start in an
        // uncached region sends a start, an update into a cached region sends an end, and a
        // further update inside cached regions sends nothing.
        if (seekUpdate.wasInCachedRegion() && !seekUpdate.isNowInCachedRegion()) {
            // If we were in a cached region and now we are in an uncached region, then we must start a seek buffer.
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.SEEK, eventContext);
        } else if (!seekUpdate.wasInCachedRegion() && seekUpdate.isNowInCachedRegion()) {
            // If we were in an uncached region and are now in a cached region, then we must end the seek buffer.
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.SEEK, eventContext);
        }
    }

    /*
     * At the end of a seek, the owner is notified, any seek buffer operation for an uncached region is ended and
     * then the listeners are told that the seek has ended.
     */
    @Subscribe
    public void handleSeekEndEvent(@Nonnull final SeekEndEvent seekEnd){

        // The owner learns of the seek end before the listeners, whatever the forwarding state.
        mOwner.onSeekEnd();

        PlaybackEventContext eventContext = getEventContext(seekEnd);

        // Landing in a cached region sends no end: either no seek buffer was started, or the last
        // update into a cached region already ended it.
        if (!seekEnd.isInCachedRegion()) {
            // If we are landing in an uncached region then we must end this seeking related buffer operation.
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.SEEK, eventContext);
        }
        mListenerProxy.onSeekEnd(eventContext);
    }


    /**
     *Simple pause event forwarding.
     */
    @Subscribe
    public void handlePauseEvent(@Nonnull final PauseEvent pauseEvent) {
        final PlaybackEventContext eventContext = getEventContext(pauseEvent);
        mListenerProxy.onPause(eventContext);
    }

    /**
     * Simple resume eventForwarding
     * @param resumeEvent resume event to forward.
     */
    @Subscribe
    public void handleResumeEvent(@Nonnull final ResumeEvent resumeEvent) {
        final PlaybackEventContext eventContext = getEventContext(resumeEvent);
        mListenerProxy.onResume(eventContext);
    }

    /*
     * Buffering operations are forwarded as unexpected buffer events.
     */

    @Subscribe
    public void handleBufferStartEvent(@Nonnull final BufferStartEvent bufferEvent) {
        if (mForwardPlaybackEvents) {
            // Downlevel buffering is always reported as UNEXPECTED, apart from the INITIAL_LOADING
            // and SEEK buffers sent elsewhere.
            mListenerProxy.sendBufferStartEvent(PlaybackBufferEventType.UNEXPECTED, getEventContext(bufferEvent));
        }
    }

    @Subscribe
    public void handleBufferStopEvent(@Nonnull final BufferStopEvent bufferEvent) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.sendBufferEndEvent(PlaybackBufferEventType.UNEXPECTED, getEventContext(bufferEvent));
        }
    }

    @Subscribe
    public void handleBufferStatusEvent(@Nonnull final BufferStatusEvent event) {
        if (mForwardPlaybackEvents) {
            // The percentage is passed through unchanged, without an event context.
            mListenerProxy.onBufferProgress(event.getProgressPercent());
        }
    }

    /*
     * Audio and video quality changes during playback are forwarded to the listeners.
     */
    @Subscribe
    public void handleAudioQualityChangeEvent(@Nonnull final AudioQualityChangeEvent event) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onAudioQualityChanged(event.getBitrate(), event.isDolbyDigitalPlusStream(),
                    getEventContext(event));
        }
    }

    @Subscribe
    public void handleVideoQualityChangeEvent(@Nonnull final VideoQualityChangeEvent event) {
        if (mForwardPlaybackEvents) {
            mListenerProxy.onVideoQualityChanged(event.getBitrate(),
                                                 event.getResolution(),
                                                 event.getAvailableResolutions(),
                                                 getEventContext(event));
        }
    }

    /*
     * This event occurs when the stream has loaded.
     */
    @Subscribe
    public void handlePreparedEvent(@Nonnull final PlaybackLoadedEvent event) {

        // This notification allows us to update the Smooth Streaming Player's state.
        mOwner.onPrepared();

        // The player's callback listeners are only told that the stream is prepared when no restart is in progress.
        if (mForwardPlaybackEvents) {
            mOwner.notifyPreparedHelper();
        }
    }

    /*
     * This event occurs when a playback session has ended with an error
     */

    @Subscribe
    public void handleErrorEvent(@Nonnull final FatalPlaybackErrorEvent event) {
        final MediaException mediaException = event.getPlaybackException();
        DLog.error("MediaException caught: ", mediaException);

        // An error during a restart ends it as a failure before the player is terminated. The flag
        // stays false afterwards, so gated events are still dropped.
        if (!mForwardPlaybackEvents) {
            // If we were in the middle of a stream reconfiguration when we received the error, it has failed.
            onRestartEnd(false);
        }

        mOwner.terminate();
        // Listeners get the external code of the error, not the exception itself.
        mOwner.notifyErrorHelper(mediaException.getErrorCode().getExternalCode());
    }

    /*
     * This event occurs when playback reaches the end of the video
     */
    @Subscribe
    public void handleCompletedEventEvent(@Nonnull final PlaybackCompletedEvent event) {
        if (mForwardPlaybackEvents) {
            mOwner.notifyCompletedHelper();
        }
    }

    /*
     * Create an event context from the timestamp of the given event.
     */
    private PlaybackEventContext getEventContext(@Nonnull final PlaybackEvent event) {
        // Only the total milliseconds of the event timestamp are kept; for example, a timestamp of
        // 12.5 s gives 12500.
        return new PlaybackEventContext(event.getEventTimeStamp().getTotalMilliseconds());
    }
}
