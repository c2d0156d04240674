package com.amazon.avod.secondscreen.playback.listener;

import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenBufferEvent;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;

/**
 * Listeners for Application buffer events that will convert and notify 2nd screen application of buffering events.
 */
public class SecondScreenPlaybackSessionBufferEventListener implements PlaybackSessionBufferEventListener {
    private final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher;

    /**
     * Listener to receive Application's buffer events that will be published to 2nd screen application.
     * 
     * @param secondScreenPlaybackEventPublisher 2nd screen publisher for playback events.
     */
    public SecondScreenPlaybackSessionBufferEventListener(final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher) {
        mSecondScreenPlaybackEventPublisher = secondScreenPlaybackEventPublisher;
    }

    /**
     * Only buffer starts are forwarded. The application event type is passed on unconverted, with
     * the play head read at this moment.
     */
    @Override
    public void onBufferStart(final PlaybackBufferEventType eventType, final PlaybackEventContext playbackEventContext) {
        final SecondScreenBufferEvent event = new SecondScreenBufferEvent(playbackEventContext.getPlayHeadPositionInMillis(),
                                                                          eventType);
        mSecondScreenPlaybackEventPublisher.publishBufferEvent(event);
    }

    /**
     * Progress percentages are not forwarded.
     */
    @Override
    public void onBufferProgress(final float bufferPercent) {
        // noop
    }

    /**
     * Buffer end publishes nothing, so this listener sends no event when buffering finishes.
     */
    @Override
    public void onBufferEnd(final PlaybackBufferEventType eventType, final PlaybackEventContext playbackEventContext) {
        // noop
    }
}
