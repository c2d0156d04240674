/*
 * Handles stopped status reports from a remote device. The base class's onStatusEventReceived
 * discards events for a different ASIN, then calls this informDelegates. It refreshes caption and
 * stream-quality state through the shared base logic and then reports the stop to the playback
 * delegate. getListeningClass gives StoppedDeviceStatusEvent as the subtype this listener expects.
 */
package com.amazon.avod.secondscreen.internal.status.listener;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.secondscreen.delegate.PlaybackTitleCheckRequestDelegate;
import com.amazon.avod.secondscreen.status.delegate.ClosedCaptioningRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.PlaybackRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.StreamQualityRemoteStatusDelegate;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class StoppedStatusEventListener extends BaseStatusEventListener {
    public StoppedStatusEventListener(final PlaybackRemoteStatusDelegate playbackRemoteStatusDelegate,
            final ClosedCaptioningRemoteStatusDelegate closedCaptioningRemoteStatusDelegate,
            final StreamQualityRemoteStatusDelegate streamQualityRemoteStatusDelegate,
            final PlaybackTitleCheckRequestDelegate playbackCurrentAsinDelegate) {
        super(playbackRemoteStatusDelegate, closedCaptioningRemoteStatusDelegate, streamQualityRemoteStatusDelegate,
                playbackCurrentAsinDelegate);
    }

    @Override
    protected void informDelegates(@Nonnull final ATVDeviceStatusEvent atvStatus, @Nonnull final PlaybackEventContext playbackEventContext) {
        // A wrong subtype throws IllegalArgumentException here, before any delegate is called, so
        // no delegate is left half-updated.
        Preconditions.checkArgument(atvStatus instanceof StoppedDeviceStatusEvent);
        
        // Even a stop pushes the event's caption flag and bitrates to their delegates before
        // onRemoteStopped.
        super.informDelegates(atvStatus, playbackEventContext);

        getPlaybackRemoteStatusDelegate().onRemoteStopped((StoppedDeviceStatusEvent) atvStatus);
    }
    
    @Override
    public Class<? extends ATVDeviceStatusEvent> getListeningClass() {
        return StoppedDeviceStatusEvent.class;
    }
}
