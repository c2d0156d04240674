package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * A seek in the primary content: the content moves to the target; if the seek skipped over
 * unplayed mid-roll breaks, the one nearest the target plays first (BEGIN_AD_BREAK), otherwise
 * the content plays on from the target (MONITOR_PRIMARY_CONTENT).
 */
class SeekState extends AdEnabledPlaybackState {
    private final AdBreakSelector mBreakSelector;

    public SeekState(final AdEnabledPlaybackSharedContext context, final AdBreakSelector breakSelector) {
        super(StandardPlayerStateType.SEEKING, context);
        mBreakSelector = Preconditions.checkNotNull(breakSelector, "breakSelector");
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final SeekTrigger seekTrigger = CastUtils.castTo(trigger, SeekTrigger.class);
        Preconditions.checkArgument(seekTrigger != null, "Only SeekTrigger triggers are handled.");

        final VideoPlayer primaryPlayer = getContext().getPrimaryPlayer();
        final TimeSpan from = TimeSpan.fromMilliseconds(Math.max(0, primaryPlayer.getCurrentPosition()));
        final TimeSpan to = seekTrigger.getSeekTime();
        primaryPlayer.seekTo((int) to.getTotalMilliseconds());

        final AdBreak skippedBreak = mBreakSelector.selectBreakForSeek(getContext().getPlan(), from, to);
        if (skippedBreak != null) {
            DLog.logf("Seek from %s to %s skipped the ad break at %s; playing it first", from, to, skippedBreak.getStartTime());
            doTrigger(new AdBreakTrigger(skippedBreak));
        } else {
            doTrigger(new MonitorTrigger(to));
        }
    }
}
