package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdException;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * One clip of the ad break: the next unplayed clip gets a presentation, becomes the current clip
 * and is prepared (PREPARE_AD). A clip whose presentation can't be made is given up and the next
 * one tried; with no clip left, the break ends (NO_MORE_ADS).
 * <p>
 * When the clip is left, its presentation is released; a clip left because it completed is
 * reported complete and played, a skipped one is reported closed.
 */
class AdClipState extends AdEnabledPlaybackState {
    private final DiagnosticsOverlayToggler mDiagnosticsToggler;

    public AdClipState(final AdEnabledPlaybackSharedContext context, final DiagnosticsOverlayToggler diagnosticsToggler) {
        super(AdEnabledPlayerStateType.AD_CLIP, context);
        mDiagnosticsToggler = Preconditions.checkNotNull(diagnosticsToggler, "diagnosticsToggler");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final AdBreak adBreak = getContext().getCurrentAdBreak();
        Preconditions.checkState(adBreak != null, "No ad break in progress");

        AdManagerBasedAdClip clip = nextClip(adBreak);
        while (clip != null && !createPresentation(clip)) {
            clip = nextClip(adBreak);
        }

        if (clip == null) {
            doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.NO_MORE_ADS));
            return;
        }

        mDiagnosticsToggler.toggle(getContext().getPrimaryContent(), clip.getPresentation());
        getContext().setCurrentAdClip(clip);
        doTrigger(new PrepareClipTrigger(clip));
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        final AdManagerBasedAdClip clip = getContext().getCurrentAdClip();
        if (clip == null) {
            return;
        }

        final PlayerTriggerType type = (trigger == null) ? null : trigger.getType();
        if (type == StandardPlayerTriggerType.COMPLETED) {
            clip.sendCompleteEvent();
            clip.setPlayed(true);
        } else if (type == AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK) {
            clip.sendCloseEvent();
        }

        final VideoPresentation clipPresentation = clip.getPresentation();
        if (clipPresentation != null) {
            mDiagnosticsToggler.toggle(clipPresentation, getContext().getPrimaryContent());
            clip.releasePresentation();
        }
        clip.setPrepared(false);
        getContext().setCurrentAdClip(null);
    }

    private static AdManagerBasedAdClip nextClip(final AdBreak adBreak) {
        final AdClip next = adBreak.findNextUnplayedClip();
        return (next == null) ? null : CastUtils.castTo(next, AdManagerBasedAdClip.class);
    }

    /**
     * @return true if the clip got a presentation; false if it is given up (and marked played).
     */
    private boolean createPresentation(final AdManagerBasedAdClip clip) {
        final PlaybackEventReporter reporter = getContext().getPrimaryContent().getReporter();
        final String userWatchSessionId = (reporter == null) ? null : reporter.getUserWatchSessionId();
        try {
            if (clip.createPresentation(userWatchSessionId)) {
                return true;
            }
            DLog.logf("Skipping ad %s: it was not loaded in time", clip.getAdId());
        } catch (final AdException e) {
            DLog.exception(e, String.format("Ad %s cannot be played", clip.getAdId()));
            clip.sendError(AdInfoErrorCode.GENERAL_LINEAR_ERROR);
        }
        clip.setPlayed(true);
        return false;
    }
}
