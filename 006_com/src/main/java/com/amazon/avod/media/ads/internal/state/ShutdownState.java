package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * Playback ended: the preloaded ad media is released. (The primary content and the URI proxy
 * are released by the state machine before it gets here.)
 */
class ShutdownState extends AdEnabledPlaybackState {
    public ShutdownState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.SHUTDOWN, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdPlan plan = getContext().getPlan();
        if (plan != null) {
            for (final AdBreak adBreak : plan.getBreaks()) {
                for (final AdClip clip : adBreak.getClips()) {
                    clip.clearPreloadedContent();
                }
            }
        }
    }
}
