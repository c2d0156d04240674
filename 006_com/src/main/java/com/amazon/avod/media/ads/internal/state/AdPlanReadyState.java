package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * The ad plan request finished: its plan (the empty plan after an error) becomes the plan of the
 * playback, and, the primary content being prepared already, the presentation is prepared.
 */
class AdPlanReadyState extends AdEnabledPlaybackState {
    public AdPlanReadyState(final AdEnabledPlaybackSharedContext context) {
        super(AdEnabledPlayerStateType.AD_PLAN_READY, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdPlanTrigger planTrigger = CastUtils.castTo(trigger, AdPlanTrigger.class);
        Preconditions.checkArgument(planTrigger != null, "Only AdPlanTrigger triggers are handled.");

        final AdPlan plan = planTrigger.getPlan();
        if (planTrigger.getErrorMessage() != null) {
            DLog.warnf("No ad plan; playing without ads: %s", planTrigger.getErrorMessage());
            getContext().getPrimaryContent().getReporter().reportError("AdPlanError", planTrigger.getErrorMessage(), null);
        } else {
            DLog.logf("Ad plan ready with %d ad breaks", plan.getBreaks().size());
        }
        getContext().setPlan(plan);

        doTrigger(PlayerTriggers.PREPARED);
    }
}
