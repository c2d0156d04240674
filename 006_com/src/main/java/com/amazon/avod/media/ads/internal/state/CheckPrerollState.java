package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * Playback starts: an unplayed pre-roll break plays first (BEGIN_AD_BREAK); otherwise the primary
 * content plays (PLAY).
 */
class CheckPrerollState extends AdEnabledPlaybackState {
    private final AdBreakSelector mBreakSelector;

    public CheckPrerollState(final AdEnabledPlaybackSharedContext context, final AdBreakSelector breakSelector) {
        super(AdEnabledPlayerStateType.CHECKING_PREROLL, context);
        mBreakSelector = Preconditions.checkNotNull(breakSelector, "breakSelector");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdBreak preroll = mBreakSelector.selectPrerollBreak(getContext().getPlan());
        if (preroll != null) {
            DLog.log("Playing the pre-roll ad break before the primary content");
            doTrigger(new AdBreakTrigger(preroll));
        } else {
            doTrigger(PlayerTriggers.PLAY);
        }
    }
}
