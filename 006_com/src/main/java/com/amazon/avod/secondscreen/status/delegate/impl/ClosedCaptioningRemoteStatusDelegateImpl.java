/*
 * Applies caption on/off changes reported by a remote device to the local subtitle button
 * controller. Each change is posted to the UI thread instead of being applied on the calling
 * thread, so the controller is only updated there.
 */
package com.amazon.avod.secondscreen.status.delegate.impl;

import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.secondscreen.status.delegate.ClosedCaptioningRemoteStatusDelegate;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Listener for closed captioning change event from a remote device.
 */
public class ClosedCaptioningRemoteStatusDelegateImpl implements ClosedCaptioningRemoteStatusDelegate {

    private final SubtitleButtonController mSubtitleController;

    public ClosedCaptioningRemoteStatusDelegateImpl(
            @Nonnull final SubtitleButtonController subtitleController) {
        // A null controller fails here at construction, rather than later inside a posted
        // runnable.
        mSubtitleController = Preconditions.checkNotNull(subtitleController);
    }

    @Override
    public void onRemoteCaptionChanged(final boolean isOn, final PlaybackEventContext playbackEventContext) {
        // setIsSubtitlesOn runs later, after this method has returned, using the captured isOn
        // value.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mSubtitleController.setIsSubtitlesOn(isOn);
            }
        });
    }
}
