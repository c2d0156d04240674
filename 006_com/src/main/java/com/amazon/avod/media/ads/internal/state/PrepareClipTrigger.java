package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Carries the ad clip into PreparingClipState, which accepts only this trigger type. Its type is
 * PREPARE_AD.
 */
class PrepareClipTrigger implements Trigger<PlayerTriggerType> {
    private final AdManagerBasedAdClip mClip;

    public PrepareClipTrigger(final AdManagerBasedAdClip clip) {
        // A null clip is rejected here, so getClip never returns null.
        mClip = Preconditions.checkNotNull(clip);
    }

    @Nonnull
    public AdManagerBasedAdClip getClip() {
        return mClip;
    }

    @Override
    public PlayerTriggerType getType() {
        return AdEnabledPlayerTriggerType.PREPARE_AD;
    }

    @Override
    public String toString() {
        // A clip that fails while it is prepared is left, its presentation released, before the machine logs this
        // trigger: the clip is named by its ad.
        return String.format("PrepareClipTrigger:%s", getClip().getAdId());
    }
}
