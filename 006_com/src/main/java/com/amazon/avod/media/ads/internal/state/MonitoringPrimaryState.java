package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Watches the primary content as it plays: each unplayed mid-roll break ahead is preloaded a
 * configured time before its start and begins (BEGIN_AD_BREAK) when playback reaches its start.
 */
class MonitoringPrimaryState extends AdEnabledPlaybackState {
    private final TimelineMonitor mTimelineMonitor;
    private final AdBreakSelector mBreakSelector;
    private final AdsConfig mAdsConfig;
    private VideoPlayer mMonitoredPlayer;

    public MonitoringPrimaryState(final AdEnabledPlaybackSharedContext context,
                                  final TimelineMonitor timelineMonitor,
                                  final AdBreakSelector breakSelector) {
        super(AdEnabledPlayerStateType.MONITORING_PRIMARY, context);
        mTimelineMonitor = Preconditions.checkNotNull(timelineMonitor, "timelineMonitor");
        mBreakSelector = Preconditions.checkNotNull(breakSelector, "breakSelector");
        mAdsConfig = AdsConfig.getInstance();
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        final MonitorTrigger monitorTrigger = CastUtils.castTo(trigger, MonitorTrigger.class);
        Preconditions.checkArgument(monitorTrigger != null, "Only MonitorTrigger triggers are handled.");
        final TimeSpan startTime = monitorTrigger.getStartTime();

        mMonitoredPlayer = getContext().getPrimaryPlayer();
        mTimelineMonitor.startMonitoring(mMonitoredPlayer);

        final List<AdBreak> upcoming = mBreakSelector.selectUpcomingBreaks(getContext().getPlan(), startTime);
        for (final AdBreak adBreak : upcoming) {
            final long leadMillis = mAdsConfig.getAdPreloadLeadTime().getTotalMilliseconds();
            final long preloadMillis = adBreak.getStartTime().getTotalMilliseconds() - leadMillis;
            final boolean isPersistent = getContext().shouldStoreInPersistentCache(adBreak.getAdPositionType());
            if (preloadMillis <= startTime.getTotalMilliseconds()) {
                adBreak.preload(startTime, isPersistent);
            } else {
                mTimelineMonitor.scheduleTask(mMonitoredPlayer, new TimelineMonitoringTask(new Runnable() {
                    @Override
                    public void run() {
                        adBreak.preload(TimeSpan.fromMilliseconds(preloadMillis), isPersistent);
                    }
                }, TimeSpan.fromMilliseconds(preloadMillis)));
            }
            mTimelineMonitor.scheduleTask(mMonitoredPlayer, new TimelineMonitoringTask(new Runnable() {
                @Override
                public void run() {
                    // Only while the primary content is still being watched (not after a seek or an
                    // earlier break has moved the machine on).
                    if (!adBreak.isPlayed() && getContext().getStateMachine().getCurrentState() == MonitoringPrimaryState.this) {
                        doTrigger(new AdBreakTrigger(adBreak));
                    }
                }
            }, adBreak.getStartTime()));
        }
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        if (mMonitoredPlayer != null) {
            mTimelineMonitor.stopMonitoring(mMonitoredPlayer);
            mMonitoredPlayer = null;
        }
    }
}
