package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.EmptyAdPlan;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Delivers the results from the AdPlanFactory
 * to the state machine:
 */
class AdPlanTrigger implements Trigger<PlayerTriggerType> {

    private final AdEnabledPlayerTriggerType mType;
    private final AdPlan mAdPlan;
    private final String mErrorMessage;

    /**
     * Creates an ad plan error trigger that contains the error message and a prebuilt empty ad plan.
     */
    public static AdPlanTrigger newErrorTrigger(@Nonnull final String errorMessage) {
        // An error still carries a plan, EmptyAdPlan.INSTANCE, so getPlan never returns null. Both
        // outcomes lead to the same ad plan results state.
        return new AdPlanTrigger(AdEnabledPlayerTriggerType.AD_PLAN_ERROR, EmptyAdPlan.INSTANCE, errorMessage);
    }

    /**
     * Creates an ad plan success trigger that contains the complete ad plan.
     */
    public static AdPlanTrigger newSuccessTrigger(@Nonnull final AdPlan plan){
        // A success trigger has no error message.
        return new AdPlanTrigger(AdEnabledPlayerTriggerType.AD_PLAN_READY, plan, null);
    }

    private AdPlanTrigger(
            @Nonnull final AdEnabledPlayerTriggerType type,
            @Nonnull final AdPlan plan,
            @Nullable final String errorMessage){
        mType = Preconditions.checkNotNull(type);
        // A null type or plan is rejected with NullPointerException; only the message may be null.
        mAdPlan = Preconditions.checkNotNull(plan);
        mErrorMessage = errorMessage;
    }

    @Nonnull
    public AdPlan getPlan(){
        return mAdPlan;
    }

    /**
     * Returns null for success triggers and a non-null message for error triggers.
     */
    public String getErrorMessage(){
        return mErrorMessage;
    }

    @Override
    public PlayerTriggerType getType() {
        return mType;
    }
}
