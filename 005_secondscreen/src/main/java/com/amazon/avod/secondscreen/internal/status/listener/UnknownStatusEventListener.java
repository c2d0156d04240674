/*
 * Handles status reports that the remote labels as unknown. An event whose name parses as UNKNOWN
 * bypasses the base class's ASIN check and always reaches informDelegates. This override forwards
 * it only to the playback delegate's onRemoteUnknown. getListeningClass gives
 * UnknownDeviceStatusEvent as the subtype this listener expects.
 */
package com.amazon.avod.secondscreen.internal.status.listener;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.secondscreen.delegate.PlaybackTitleCheckRequestDelegate;
import com.amazon.avod.secondscreen.status.delegate.ClosedCaptioningRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.PlaybackRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.StreamQualityRemoteStatusDelegate;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class UnknownStatusEventListener extends BaseStatusEventListener {

    public UnknownStatusEventListener(final PlaybackRemoteStatusDelegate playbackRemoteStatusDelegate,
                                      final ClosedCaptioningRemoteStatusDelegate closedCaptioningRemoteStatusDelegate,
                                      final StreamQualityRemoteStatusDelegate streamQualityRemoteStatusDelegate,
                                      final PlaybackTitleCheckRequestDelegate playbackTitleCheckRequestDelegate) {
        super(playbackRemoteStatusDelegate, closedCaptioningRemoteStatusDelegate, streamQualityRemoteStatusDelegate,
                playbackTitleCheckRequestDelegate);
    }

    @Override
    protected void informDelegates(@Nonnull final ATVDeviceStatusEvent atvStatus, @Nonnull final PlaybackEventContext playbackEventContext) {
        // Any other subtype throws IllegalArgumentException before a delegate is called, which
        // keeps the cast below valid.
        Preconditions.checkArgument(atvStatus instanceof UnknownDeviceStatusEvent);

        // Like the idle listener, this skips super.informDelegates, so no caption or
        // stream-quality values are read from an unknown event.
        getPlaybackRemoteStatusDelegate().onRemoteUnknown((UnknownDeviceStatusEvent) atvStatus);
    }

    @Override
    public Class<? extends ATVDeviceStatusEvent> getListeningClass() {
        return UnknownDeviceStatusEvent.class;
    }
}
