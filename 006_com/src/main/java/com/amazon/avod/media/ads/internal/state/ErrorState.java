package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.ErrorTrigger;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.google.common.base.Preconditions;

/**
 * The primary content failed: an ad clip still playing is released and the presentation's
 * listener hears the error.
 */
class ErrorState extends AdEnabledPlaybackState {
    public ErrorState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.ERROR, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final ErrorTrigger errorTrigger = CastUtils.castTo(trigger, ErrorTrigger.class);
        Preconditions.checkArgument(errorTrigger != null, "Only ErrorTrigger triggers are handled.");

        final AdManagerBasedAdClip clip = getContext().getCurrentAdClip();
        if (clip != null && clip.getPresentation() != null) {
            clip.releasePresentation();
        }
        getContext().getPresentationEventListener().onError(errorTrigger.getErrorCode());
    }
}
