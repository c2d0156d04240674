/*
 * Trigger that asks the state machine for a standard PREPARE transition and carries the video
 * presentation to prepare. The constructor rejects a null presentation, so getPresentation can be
 * marked nonnull.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

class PrepareTrigger implements Trigger<PlayerTriggerType> {
    private final VideoPresentation mPresentation;

    public PrepareTrigger(VideoPresentation presentation) {
        mPresentation = Preconditions.checkNotNull(presentation);
    }

    @Nonnull
    public VideoPresentation getPresentation() {
        return mPresentation;
    }

    @Override
    public PlayerTriggerType getType() {
        return StandardPlayerTriggerType.PREPARE;
    }

    @Override
    public String toString() {
        // The logged text names the trigger and the specification of the presentation it carries.
        return String.format("PrepareTrigger:%s", mPresentation.getSpecification());
    }
}
