package com.amazon.avod.secondscreen.internal.status.listener;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.secondscreen.delegate.PlaybackTitleCheckRequestDelegate;
import com.amazon.avod.secondscreen.status.delegate.ClosedCaptioningRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.PlaybackRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.StreamQualityRemoteStatusDelegate;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.StatusEventListener;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base class for StatusEventListeners.
 */
public abstract class BaseStatusEventListener implements StatusEventListener {

    private final PlaybackRemoteStatusDelegate mPlaybackRemoteStatusDelegate;

    private final ClosedCaptioningRemoteStatusDelegate mClosedCaptioningRemoteStatusDelegate;

    private final StreamQualityRemoteStatusDelegate mStreamQualityRemoteStatusDelegate;

    private final PlaybackTitleCheckRequestDelegate mPlaybackTitleCheckRequestDelegate;

    /**
     * @param playbackRemoteStatusDelegate The delegate for handling remote status events associated with different playback events.
     * @param closedCaptioningRemoteStatusDelegate The delegate for handling remote status events relating to CC.
     * @param streamQualityRemoteStatusDelegate The delegate for handling remote status events relating to stream quality.
     * @param playbackTitleCheckRequestDelegate The delegate for querying whether the playing title is the same as what's on the remote device.
     */
    public BaseStatusEventListener(
            final PlaybackRemoteStatusDelegate playbackRemoteStatusDelegate,
            final ClosedCaptioningRemoteStatusDelegate closedCaptioningRemoteStatusDelegate,
            final StreamQualityRemoteStatusDelegate streamQualityRemoteStatusDelegate,
            final PlaybackTitleCheckRequestDelegate playbackTitleCheckRequestDelegate) {
        // Every delegate is checked once here, so later event handling never dereferences a null;
        // a null argument throws NullPointerException at construction.
        mPlaybackRemoteStatusDelegate = Preconditions.checkNotNull(playbackRemoteStatusDelegate);
        mClosedCaptioningRemoteStatusDelegate = Preconditions.checkNotNull(closedCaptioningRemoteStatusDelegate);
        mStreamQualityRemoteStatusDelegate = Preconditions.checkNotNull(streamQualityRemoteStatusDelegate);
        mPlaybackTitleCheckRequestDelegate = Preconditions.checkNotNull(playbackTitleCheckRequestDelegate);
    }

    protected PlaybackRemoteStatusDelegate getPlaybackRemoteStatusDelegate() {
        return mPlaybackRemoteStatusDelegate;
    }

    protected ClosedCaptioningRemoteStatusDelegate getClosedCaptioningRemoteStatusDelegate() {
        return mClosedCaptioningRemoteStatusDelegate;
    }

    protected StreamQualityRemoteStatusDelegate getStreamQualityRemoteStatusDelegate() {
        return mStreamQualityRemoteStatusDelegate;
    }

    @Override
    public void onStatusEventReceived(@Nonnull final RemoteDevice device, @Nonnull final DeviceStatusEvent status) {
        // Status events of any other type are dropped without a log line or any delegate call.
        if (status instanceof ATVDeviceStatusEvent) {
            final ATVDeviceStatusEvent atvStatus = (ATVDeviceStatusEvent) status;

            // One context is built per event, so every delegate call below sees the same timecode.
            final PlaybackEventContext playbackEventContext = new PlaybackEventContext(atvStatus.getTimecode());

            // IDLE and UNKNOWN are exempt from the title check, so those delegates can fire even
            // when the remote reports a different ASIN or none at all.
            final StatusEventName eventName = StatusEventName.fromString(atvStatus.getEventName());
            // If the remote is reporting a playback stream that isn't the one running on this device, it shouldn't be
            // displayed.
            // Idle and unknown events are always passed on, regardless of their ASIN.
            final boolean isStatusRelevant = (eventName == StatusEventName.IDLE) ||
                    (eventName == StatusEventName.UNKNOWN) ||
                    (mPlaybackTitleCheckRequestDelegate.isSameTitleForAsin(atvStatus.getAsin()));
            // An irrelevant event reaches no delegate at all, including closed captioning and
            // stream quality; only the log line records it.
            if (isStatusRelevant) {
                informDelegates(atvStatus, playbackEventContext);
            } else {
                DLog.logf("Ignoring status event (%s) due to incorrect ASIN (event ASIN: %s)",
                        atvStatus.getEventName(), atvStatus.getAsin());
            }
        }
    }

    /**
     * Shared updates for every relevant event: caption state, audio quality, then video quality.
     * Subclasses that override this without calling super skip all three.
     */
    protected void informDelegates(@Nonnull final ATVDeviceStatusEvent atvStatus, @Nonnull final PlaybackEventContext playbackEventContext) {
        mClosedCaptioningRemoteStatusDelegate.onRemoteCaptionChanged(atvStatus.getIsClosedCaptioningEnabled(), playbackEventContext);

        mStreamQualityRemoteStatusDelegate.onRemoteAudioQualityChanged(atvStatus.getAudioBitrate(), atvStatus.getIsSurroundSound(), playbackEventContext);
        mStreamQualityRemoteStatusDelegate.onRemoteVideoQualityChanged(atvStatus.getVideoBitrate(), atvStatus.getCurrentResolution(), atvStatus.getAvailableResolution(),
                playbackEventContext);
    }

    /**
     * The concrete event type this listener handles. Each subclass's informDelegates rejects any
     * other type.
     */
    public abstract Class<? extends ATVDeviceStatusEvent> getListeningClass();
}
