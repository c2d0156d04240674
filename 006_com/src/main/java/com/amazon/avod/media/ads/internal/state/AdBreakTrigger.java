package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * PlayerTrigger specifically for the AdEnabled workflow, of initiating the beginning of an AdBreak. It provides an
 * additional link to the relevant AdBreak.
 */
class AdBreakTrigger implements Trigger<PlayerTriggerType> {
    private final AdBreak mAdBreak;


    public AdBreakTrigger(final AdBreak adBreak) {
       // Fails fast on a null break, which is what lets getBreak promise a non-null result.
       mAdBreak = Preconditions.checkNotNull(adBreak);
    }


    /**
     * @return The AdBreak targeted by the trigger. Always non-null.
     */
    public @Nonnull AdBreak getBreak() {
        return mAdBreak;
    }


    @Override
    public PlayerTriggerType getType() {
        // Always the same type, since this trigger exists only to begin an ad break.
        return AdEnabledPlayerTriggerType.BEGIN_AD_BREAK;
    }
}
