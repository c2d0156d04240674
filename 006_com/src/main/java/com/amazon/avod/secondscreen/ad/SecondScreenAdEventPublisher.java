package com.amazon.avod.secondscreen.ad;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.messaging.event.internal.PlaybackAdBreakSubEvent;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Second screen ad events publisher. The publisher listens to ad events and publishes them to the device 
 */
public class SecondScreenAdEventPublisher {

    /** {@link SecondScreenPlaybackEventPublisher} instance associated with the second screen publisher */
    private final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher;

    /** {@link VideoClientPresentation} instance associated with the presentation */
    private final VideoClientPresentation mVideoClientPresentation;

    /** A {@link AdLifecycleListener} that listens to playback ad events and publish playback ad
     * events to the second screen device */
    private final AdLifecycleListener mAdsPlaybackEventListener;

    /**
     * Creates a new publisher
     *
     * @param secondScreenPlaybackEventPublisher The {@link SecondScreenPlaybackEventPublisher} instance.
     * @param clientVideoPresentation The {@link VideoClientPresentation} instance.
     */
    public SecondScreenAdEventPublisher(@Nonnull final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher,
            @Nonnull final VideoClientPresentation clientVideoPresentation) {

        mSecondScreenPlaybackEventPublisher = Preconditions.checkNotNull(secondScreenPlaybackEventPublisher);
        mVideoClientPresentation = Preconditions.checkNotNull(clientVideoPresentation);

        // The listener is built once and kept, so start and stop pass the same instance to add and
        // remove. A new listener in stop would not match the registered one.
        mAdsPlaybackEventListener = new BaseAdLifecycleListener() {
            @Override
            public void onBeginAdBreak(@Nonnull final AdBreak adBreak) {
                final String adBreakIdentifier = adBreak.getId();
                final long durationMillis = adBreak.getDuration().getTotalMilliseconds();
                final long startPositionMillis = adBreak.getStartTime().getTotalMilliseconds();
                // Begin and end events carry the same break ID, duration and start position in
                // milliseconds; only the event type differs.
                final PlaybackAdBreakSubEvent adBreakEvent = new PlaybackAdBreakSubEvent(adBreakIdentifier, durationMillis, startPositionMillis, PlaybackAdBreakSubEvent.EventType.AD_START);
                mSecondScreenPlaybackEventPublisher.publishPlaybackSubEvent(adBreakEvent);
            }

            @Override
            public void onEndAdBreak(@Nonnull final AdBreak adBreak) {
                final String adBreakIdentifier = adBreak.getId();
                final long durationMillis = adBreak.getDuration().getTotalMilliseconds();
                final long startPositionMillis = adBreak.getStartTime().getTotalMilliseconds();
                final PlaybackAdBreakSubEvent adBreakEvent = new PlaybackAdBreakSubEvent(adBreakIdentifier, durationMillis, startPositionMillis, PlaybackAdBreakSubEvent.EventType.AD_END);
                mSecondScreenPlaybackEventPublisher.publishPlaybackSubEvent(adBreakEvent);
            }

            // Individual ad clips publish nothing, so only break boundaries reach the device.
            @Override
            public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            }

            @Override
            public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
            }
        };
    }

    /**
     * Starts the second screen ad event publisher
     */
    public void start() {
        // Ad events reach the device only between start and stop.
        mVideoClientPresentation.addAdLifecycleListener(mAdsPlaybackEventListener);
    }

    /**
     * Stops the second screen ad event publisher
     */
    public void stop() {
        mVideoClientPresentation.removeAdLifecycleListener(mAdsPlaybackEventListener);
    }
}
