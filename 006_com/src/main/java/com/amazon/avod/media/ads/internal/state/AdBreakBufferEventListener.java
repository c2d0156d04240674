package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.StateMachine;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

/**
 * Watches the buffering of the playing ad clip: once the clips of the current ad break have
 * buffered longer than the configured limit in all, the rest of the break is skipped, so that the
 * viewer does not wait on ads.
 */
class AdBreakBufferEventListener implements PlaybackSessionBufferEventListener {
    private final AdEnabledPlaybackSharedContext mContext;
    private final AdsConfig mAdsConfig;
    private final StateMachine<?, PlayerTriggerType> mStateMachine;
    private Timer mTimer;
    private long mBufferStartMillis = -1;

    AdBreakBufferEventListener(@Nonnull final AdEnabledPlaybackSharedContext context,
                               @Nonnull final AdsConfig adsConfig,
                               @Nonnull final StateMachine<?, PlayerTriggerType> stateMachine) {
        mContext = Preconditions.checkNotNull(context, "context");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
        mStateMachine = Preconditions.checkNotNull(stateMachine, "stateMachine");
    }

    /**
     * A clip of the break starts playing.
     */
    public synchronized void onStartingClip() {
        mBufferStartMillis = -1;
    }

    /**
     * The clip stopped playing; buffering still in progress is counted.
     */
    public synchronized void onEndingClip() {
        endBuffering();
    }

    @Override
    public synchronized void onBufferStart(final PlaybackBufferEventType type, final PlaybackEventContext playbackEventContext) {
        if (mBufferStartMillis >= 0) {
            return;
        }
        mBufferStartMillis = System.currentTimeMillis();
        final TimeSpan limit = mAdsConfig.getAdBreakBufferingTimeout();
        final TimeSpan used = mContext.getAdBreakBufferContext().getTotalBufferingTime();
        final long remainingMillis = Math.max(0, limit.getTotalMilliseconds() - used.getTotalMilliseconds());
        mTimer = new Timer("AIV.Ads.BufferTimeout", true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DLog.warnf("Ad break buffered for more than %s; skipping it", limit);
                mStateMachine.doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK));
            }
        }, remainingMillis);
    }

    @Override
    public void onBufferProgress(final float bufferPercent) {
        // Only the time spent buffering counts.
    }

    @Override
    public synchronized void onBufferEnd(final PlaybackBufferEventType type, final PlaybackEventContext playbackEventContext) {
        endBuffering();
    }

    private void endBuffering() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mBufferStartMillis >= 0) {
            mContext.getAdBreakBufferContext().addBufferingTime(
                    TimeSpan.fromMilliseconds(System.currentTimeMillis() - mBufferStartMillis));
            mBufferStartMillis = -1;
        }
    }
}
