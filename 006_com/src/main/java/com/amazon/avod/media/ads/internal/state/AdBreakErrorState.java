package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;

/**
 * A clip of the ad break failed, so the whole break fails: its listeners and the ad server hear of
 * the error, and the break ends (the clip error goes on to the ad break, which returns to the
 * primary content).
 */
class AdBreakErrorState extends AdEnabledPlaybackState {
    public AdBreakErrorState(final AdEnabledPlaybackSharedContext context) {
        super(AdEnabledPlayerStateType.AD_BREAK_ERROR, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdBreak adBreak = getContext().getCurrentAdBreak();
        final ClipErrorTrigger clipError = CastUtils.castTo(trigger, ClipErrorTrigger.class);
        final AdError error = (clipError != null) ? clipError.getError() : AdError.PLAYBACK_ERROR;
        final String message = (clipError != null) ? clipError.getMessage() : "Ad break failed";

        if (adBreak != null) {
            DLog.warnf("Ad break at %s failed: %s", adBreak.getStartTime(), message);
            adBreak.sendError(AdBreakErrorCode.UNDEFINED_ERROR, message);
            getContext().getListener().onAdBreakError(adBreak, error);
        }
        doTrigger(trigger);
    }
}
