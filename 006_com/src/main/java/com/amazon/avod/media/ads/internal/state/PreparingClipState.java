/*
 * Puts the clip from a PrepareClipTrigger into preparation. enter limits primary playback to
 * buffered content unless the clip is preloaded. It then wires the clip's presentation to the
 * state machine, starts an asynchronous prepare, tags reporting with the ad id and starts a
 * timeout. The outcome of the prepare arrives later as triggers from the state machine. If the
 * timeout fires first, or if setup throws a MediaException, a ClipErrorTrigger with
 * FILE_NOT_AVAILABLE is raised instead. exit stops the timer.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.TimerTask;
import java.util.UUID;

class PreparingClipState extends AdEnabledPlaybackState {
    private static final String AD_ID_QOS_TAG = "AdId";
    // Triggers for subsequent state transitions will be sent by the state machine
    // when it receives callbacks from the clip's VideoPresentation.
    final private AdEnabledPlaybackTimer mTimer;

    /**
     * Wraps the given timeout in a new timer owned by this state.
     */
    public PreparingClipState(final AdEnabledPlaybackSharedContext context, final TimeSpan timeoutValue) {
        this(context, new AdEnabledPlaybackTimer(timeoutValue));
    }

    @VisibleForTesting
    PreparingClipState(final AdEnabledPlaybackSharedContext context, final AdEnabledPlaybackTimer timer) {
        super(AdEnabledPlayerStateType.PREPARING_AD, context);
        mTimer = timer;
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final PrepareClipTrigger prepTrigger = CastUtils.castTo(trigger, PrepareClipTrigger.class);
        // Any other trigger type is rejected with IllegalArgumentException before anything is
        // touched.
        Preconditions.checkArgument(prepTrigger != null, "Only PrepareClipTrigger triggers are handled.");

        final AdManagerBasedAdClip clip = prepTrigger.getClip();
        final VideoPresentation clipPresentation = clip.getPresentation();
        final VideoSpecification clipSpec = clipPresentation.getSpecification();
        
        DLog.logf("Beginning to prepare clip: %s", clipSpec);
        
        // Restrict primary playback to buffered content unless the clip is preloaded
        if (!clip.isPreloaded()) {
            getContext().getPrimaryPlayer().getPlaybackExperienceController().setRestrictPlaybackToBufferedContent(true);
        }
        try {
            clipPresentation.setRenderingSettings(getContext().getRenderingSettings());
            // The listener is set before prepareAsync, so callbacks from the prepare reach the
            // state machine.
            clipPresentation.setListener(getContext().getStateMachine());
            clipPresentation.prepareAsync();
            
            //tag all the ad reports with ad data now that we're processing a clip and in case one of them wants to report
            String clipId = clip.getAdId();
            if (clipId != null) {
                // Each clip entry gets a fresh random UUID alongside its ad id; a null ad id skips
                // tagging.
                clipPresentation.getReporter().appendReportingTag(AD_ID_QOS_TAG, clip.getAdId(), UUID.randomUUID().toString());
            }
                       
            // Started only after prepareAsync was called; the task fires a clip error unless exit
            // stops the timer first.
            mTimer.start(new TimerTask() {
                @Override
                public void run() {
                    final String errorMessage = String.format("Ad video player preparing timed out after %s",
                                                              mTimer.getTimeout());
                    doTrigger(new ClipErrorTrigger(clip, AdError.FILE_NOT_AVAILABLE, errorMessage));
                }
            });
        } catch (final MediaException e) {
            // A MediaException anywhere in the try skips the remaining steps, including the timer,
            // and is reported as the same error a timeout gives.
            final String errorMessage = String.format("Ad presentation prepareAsync threw exception %s", e);
            DLog.exception(e);
            doTrigger(new ClipErrorTrigger(clip, AdError.FILE_NOT_AVAILABLE, errorMessage));
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // Stops the preparation timeout whichever trigger moved the machine on.
        mTimer.stop();
    }
}
