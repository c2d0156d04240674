package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.google.common.base.Preconditions;

/**
 * The primary content completed: an unplayed post-roll break plays (BEGIN_AD_BREAK); then, or
 * without one, playback completes (COMPLETED).
 */
class PostPrimaryContentState extends AdEnabledPlaybackState {
    private final AdBreakSelector mBreakSelector;

    public PostPrimaryContentState(final AdEnabledPlaybackSharedContext context, final AdBreakSelector breakSelector) {
        super(AdEnabledPlayerStateType.POST_PRIMARY_CONTENT, context);
        mBreakSelector = Preconditions.checkNotNull(breakSelector, "breakSelector");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        getContext().setPrimaryContentComplete(true);

        final AdBreak postroll = mBreakSelector.selectPostrollBreak(getContext().getPlan());
        if (postroll != null) {
            doTrigger(new AdBreakTrigger(postroll));
        } else {
            doTrigger(PlayerTriggers.COMPLETED);
        }
    }
}
