package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.util.CastUtils;
import com.google.common.base.Preconditions;

/**
 * A seek before playback started: the primary content is moved to the target and playback is
 * prepared again. No ad break plays for it; the pre-roll still plays when playback starts.
 */
class PreparedSeekingState extends AdEnabledPlaybackState {
    public PreparedSeekingState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.SEEKING, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final SeekTrigger seekTrigger = CastUtils.castTo(trigger, SeekTrigger.class);
        Preconditions.checkArgument(seekTrigger != null, "Only SeekTrigger triggers are handled.");

        getContext().getPrimaryPlayer().seekTo((int) seekTrigger.getSeekTime().getTotalMilliseconds());
        doTrigger(PlayerTriggers.PREPARED);
    }
}
