package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.ErrorTrigger;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * Prepares the primary content; its onPrepared callback (PREPARED) moves on to requesting the ad
 * plan.
 */
class PreparingState extends AdEnabledPlaybackState {
    public PreparingState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.PREPARING, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final PrepareTrigger prepareTrigger = CastUtils.castTo(trigger, PrepareTrigger.class);
        Preconditions.checkArgument(prepareTrigger != null, "Only PrepareTrigger triggers are handled.");

        final VideoPresentation primary = prepareTrigger.getPresentation();
        DLog.logf("Preparing primary content: %s", primary.getSpecification());
        // The primary content's callbacks reach the state machine.
        primary.setListener(getContext().getStateMachine());
        try {
            primary.prepareAsync();
        } catch (final MediaException e) {
            DLog.exception(e, "Primary content could not be prepared");
            doTrigger(new ErrorTrigger(e.getErrorCode().getExternalCode()));
        }
    }
}
