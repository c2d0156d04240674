package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * Parent of every state of a running ad-enabled playback. Leaving it (for shutdown) ends the ad
 * transitions.
 */
class ActiveState extends AdEnabledPlaybackState {
    public ActiveState(final AdEnabledPlaybackSharedContext context) {
        super(AdEnabledPlayerStateType.ACTIVE, context);
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        getContext().getAdTransitioner().terminate();
    }
}
