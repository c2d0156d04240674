package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * An ad clip failed: the ad server and the listeners hear of it, the clip counts as played, and
 * the error goes on (AD_CLIP_ERROR) to fail the ad break.
 */
class ClipErrorState extends AdEnabledPlaybackState {
    public ClipErrorState(final AdEnabledPlaybackSharedContext context) {
        super(AdEnabledPlayerStateType.AD_CLIP_ERROR, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final ClipErrorTrigger clipError = CastUtils.castTo(trigger, ClipErrorTrigger.class);
        Preconditions.checkArgument(clipError != null, "Only ClipErrorTrigger triggers are handled.");

        final AdManagerBasedAdClip clip = clipError.getClip();
        DLog.warnf("Ad %s failed: %s", clip.getAdId(), clipError.getMessage());
        clip.sendError(clipError.getError() == AdError.FILE_NOT_AVAILABLE
                ? AdInfoErrorCode.MEDIA_FILE_NOT_FOUND
                : AdInfoErrorCode.MEDIA_FILE_DISPLAY_PROBLEM);
        if (clip == getContext().getCurrentAdClip()) {
            getContext().getListener().onAdClipError(clip, clipError.getError());
        }
        clip.setPlayed(true);

        doTrigger(trigger);
    }
}
