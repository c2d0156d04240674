package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * Playback completed, ads included: the presentation's listener hears of it.
 */
class CompletedState extends AdEnabledPlaybackState {
    public CompletedState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.COMPLETED, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        getContext().getPresentationEventListener().onCompletion();
    }
}
