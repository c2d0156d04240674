package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * The primary content is paused (still watched for ad breaks, which cannot begin while it does
 * not move).
 */
class PausedState extends AdEnabledPlaybackState {
    public PausedState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.PAUSED, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        getContext().getPrimaryPlayer().pause();
    }
}
