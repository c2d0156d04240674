/*
 * Merges the separate video and audio quality callbacks from playback into one combined stream
 * quality event for the second screen. Each callback stores its own half of the quality state in
 * fields, records the latest event context, and then publishes an event built from all stored
 * fields. So every published event carries the newest values from the triggering callback plus
 * whatever the other callback last reported. Until the other kind of callback has fired, its half
 * is sent with default values: zero bitrate, a false surround flag, or null resolutions.
 */
package com.amazon.avod.secondscreen.playback.listener;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.secondscreen.internal.event.impl.SecondScreenStreamQualityChangedEvent;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;
import com.amazon.avod.util.DLog;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * Listener to receive notifications when the playback quality is changed.
 */
@SuppressWarnings(value = "EI_EXPOSE_REP", justification = "Using resolution array to be consistent with playback events")
public class SecondScreenPlaybackQualityChangedEventListener implements PlaybackQualityChangedEventListener {

    private final SecondScreenPlaybackEventPublisher mSecondScreenPlaybackEventPublisher;

    /**
     * Audio and video fields keep their last values across calls; they are only ever overwritten,
     * never reset, so a video-only update still republishes the previous audio state.
     */
    private int mVideoBitrate;
    private int mAudioBitrate;
    private boolean mIsSurroundSound;
    private VideoResolution mCurrentResolution;
    /**
     * Holds the caller's array itself rather than a copy, which is what the suppressed exposure
     * warning on the class refers to.
     */
    private VideoResolution[] mAvailableResolutions;
    private PlaybackEventContext mPlaybackEventContext;

    /**
     * Listener for Application video and audio quality change.
     * 
     * @param secondScreenPlaybackEventPublisher 2nd screen publisher for playback events.
     */
    public SecondScreenPlaybackQualityChangedEventListener(final SecondScreenPlaybackEventPublisher secondScreenPlaybackEventPublisher) {
        mSecondScreenPlaybackEventPublisher = secondScreenPlaybackEventPublisher;
    }

    @Override
    public void onVideoQualityChanged(final int videoBitrate, final VideoResolution videoResolution, final VideoResolution[] availableResolutionsForCurrentSession,
            final PlaybackEventContext playbackEventContext) {

        // isHD() is called here before any field is assigned, so videoResolution must be non-null
        // for the state update and publish to happen.
        DLog.logf("birate = %d,  isQualityHd = %b", videoBitrate, videoResolution.isHD());
        mVideoBitrate = videoBitrate;
        mCurrentResolution = videoResolution;
        mAvailableResolutions = availableResolutionsForCurrentSession;
        mPlaybackEventContext = playbackEventContext;
        publishQualityChangedEvent();
    }

    @Override
    public void onAudioQualityChanged(final int audioBitrate, final boolean isSurroundSound, final PlaybackEventContext playbackEventContext) {
        DLog.logf("birate = %d, isSurroundSound = %b", audioBitrate, isSurroundSound);
        mAudioBitrate = audioBitrate;
        mIsSurroundSound = isSurroundSound;
        mPlaybackEventContext = playbackEventContext;
        publishQualityChangedEvent();
    }

    /**
     * Converts Application's video and audio quality information to 2nd screen stream quality change event and
     * publishes to the app.
     */
    private void publishQualityChangedEvent() {
        // The play head comes from whichever callback ran last, since both assign
        // mPlaybackEventContext just before calling this method. For example, an audio update
        // arriving first yields an event with video bitrate 0 and null resolutions.
        final SecondScreenStreamQualityChangedEvent event = new SecondScreenStreamQualityChangedEvent(mPlaybackEventContext.getPlayHeadPositionInMillis(),
                                                                                                      mAudioBitrate, mIsSurroundSound, mVideoBitrate, mCurrentResolution,
                                                                                                      mAvailableResolutions);
        mSecondScreenPlaybackEventPublisher.publishStreamQualityChangedEvent(event);
    }
}
