package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * An ad break: it begins (listeners and the ad server hear of it, the primary content pauses) and
 * plays its clips one by one (PLAY_AD) until none is left (NO_MORE_ADS). When it ends, its media is
 * released and the primary content plays on unrestricted. A skipped or failed break counts as
 * played, so it never plays again.
 */
class AdBreakState extends AdEnabledPlaybackState {
    public AdBreakState(final AdEnabledPlaybackSharedContext context) {
        super(AdEnabledPlayerStateType.AD_BREAK, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdBreakTrigger breakTrigger = CastUtils.castTo(trigger, AdBreakTrigger.class);
        Preconditions.checkArgument(breakTrigger != null, "Only AdBreakTrigger triggers are handled.");
        final AdBreak adBreak = breakTrigger.getBreak();
        DLog.logf("Beginning %s ad break at %s with %d clips", adBreak.getAdPositionType(), adBreak.getStartTime(),
                adBreak.getClips().size());

        if (getContext().isPrimaryContentStarted()) {
            getContext().getPrimaryPlayer().pause();
        }
        getContext().getAdBreakBufferContext().reset();
        // Clips not preloaded yet start loading now, to play as soon as possible.
        adBreak.preload(adBreak.getStartTime(), getContext().shouldStoreInPersistentCache(adBreak.getAdPositionType()));
        getContext().setCurrentAdBreak(adBreak);
        adBreak.sendAdBreakStart();

        if (adBreak.findNextUnplayedClip() != null) {
            doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.PLAY_AD));
        } else {
            doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.NO_MORE_ADS));
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        final AdBreak adBreak = getContext().getCurrentAdBreak();
        if (adBreak == null) {
            return;
        }
        if (trigger == null || trigger.getType() != AdEnabledPlayerTriggerType.NO_MORE_ADS) {
            // Skipped, failed or cut off: the clips not played are given up.
            markAllClipsPlayed(adBreak);
        }
        adBreak.sendAdBreakEnd();
        for (final AdClip clip : adBreak.getClips()) {
            clip.clearPreloadedContent();
        }
        getContext().setCurrentAdBreak(null);

        final VideoPlayer primaryPlayer = getContext().getPrimaryPlayer();
        final PlaybackExperienceController controller = primaryPlayer.getPlaybackExperienceController();
        if (controller != null) {
            controller.setRestrictPlaybackToBufferedContent(false);
        }
    }

    private static void markAllClipsPlayed(final AdBreak adBreak) {
        for (final AdClip clip : adBreak.getClips()) {
            final AdManagerBasedAdClip adManagerClip = CastUtils.castTo(clip, AdManagerBasedAdClip.class);
            if (adManagerClip != null) {
                adManagerClip.setPlayed(true);
            }
        }
    }
}
