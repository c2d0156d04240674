/*
 * Relays playback state changes to the second screen as playing or paused events stamped with the
 * current play head in milliseconds. Start and resume both publish a playing event, pause
 * publishes a paused event, and stop, seek start and seek end are only logged. Every callback logs
 * first through the shared helper, then builds its event from the same context, so the publisher
 * sees the position that was logged. No state is kept besides the publisher given at construction.
 */
package com.amazon.avod.secondscreen.playback.listener;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenPausedEvent;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenPlayingEvent;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;
import com.amazon.avod.util.DLog;

/**
 * Listeners for Application playback state events that will notify 2nd screen application of playback events.
 */
public class SecondScreenPlaybackStateEventListener implements PlaybackStateEventListener {
    /**
     * Set once in the constructor and used by every publishing callback; it must be non-null
     * before start, resume or pause arrive.
     */
    private final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher;

    /**
     * Listener to receive and publish Application playback state events to 2nd screen application.
     * 
     * @param mSecondScreenPlaybackEventPublisher 2nd screen publisher for playback events.
     */
    public SecondScreenPlaybackStateEventListener(final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher) {
        // The this qualifier is required because the parameter has the same name as the field and
        // would otherwise shadow it.
        this.mSecondScreenPlaybackEventPublisher = mSecondScreenPlaybackEventPublisher;
    }

    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
        logEvent("OnStart", playbackEventContext);
        final SecondScreenPlayingEvent event = new SecondScreenPlayingEvent(playbackEventContext.getPlayHeadPositionInMillis());
        mSecondScreenPlaybackEventPublisher.publishPlayingEvent(event);
    }

    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
        logEvent("Stop", playbackEventContext);
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
        logEvent("Resume", playbackEventContext);
        final SecondScreenPlayingEvent event = new SecondScreenPlayingEvent(playbackEventContext.getPlayHeadPositionInMillis());
        mSecondScreenPlaybackEventPublisher.publishPlayingEvent(event);
    }

    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
        logEvent("Pause", playbackEventContext);
        final SecondScreenPausedEvent event = new SecondScreenPausedEvent(playbackEventContext.getPlayHeadPositionInMillis());
        mSecondScreenPlaybackEventPublisher.publishPausedEvent(event);
    }

    /**
     * The target seek time is ignored; only the current play head from the context is logged.
     */
    @Override
    public void onSeekStart(final TimeSpan targetSeekTime, final PlaybackEventContext playbackEventContext) {
        logEvent("Seek Start", playbackEventContext);
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
        logEvent("Seek End", playbackEventContext);
    }

    /**
     * Reads the play head from the context, so a null context fails here before any event is built
     * or published.
     */
    private void logEvent(final String event, final PlaybackEventContext context) {
        DLog.logf("%s with play head = %d", event, context.getPlayHeadPositionInMillis());
    }
}
