package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.playback.state.PlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * The primary content and the ad plan are ready: the presentation's listener hears that it is
 * prepared (once), and, if configured, the pre-roll ads start preloading right away.
 */
class PreparedState extends AdEnabledPlaybackState {
    private final boolean mPreloadOnPrepared;
    private boolean mHasNotifiedPrepared = false;

    /**
     * @param preloadOnPrepared true to preload the pre-roll break as soon as playback is prepared.
     */
    public PreparedState(final PlayerStateType stateType, final AdEnabledPlaybackSharedContext context,
                         final boolean preloadOnPrepared) {
        super(stateType, context);
        mPreloadOnPrepared = preloadOnPrepared;
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        if (mHasNotifiedPrepared) {
            // Back from a seek before playback started.
            return;
        }
        mHasNotifiedPrepared = true;

        if (mPreloadOnPrepared && getContext().getPlan() != null) {
            for (final AdBreak adBreak : getContext().getPlan().getBreaks()) {
                if (adBreak.getAdPositionType() == AdPositionType.PRE_ROLL && !adBreak.isPlayed()) {
                    adBreak.preload(TimeSpan.ZERO, getContext().shouldStoreInPersistentCache(adBreak.getAdPositionType()));
                }
            }
        }

        getContext().getPresentationEventListener().onPrepared(getContext().getPrimaryPresentationDataSource());
    }
}
