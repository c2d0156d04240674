package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;

/**
 * The primary content plays (again): it is shown (launched into the display the first time) and
 * started, and then watched for ad breaks. If it had already completed (coming back from a
 * post-roll break), playback completes.
 */
class PrimaryContentState extends AdEnabledPlaybackState {
    public PrimaryContentState(final AdEnabledPlaybackSharedContext context) {
        super(StandardPlayerStateType.PLAYING, context);
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        if (getContext().isPrimaryContentComplete()) {
            doTrigger(PlayerTriggers.COMPLETED);
            return;
        }

        getContext().showPrimaryContent();
        final VideoRenderingSettings renderingSettings = getContext().getRenderingSettings();
        if (!getContext().isPrimaryContentStarted() && renderingSettings != null) {
            // The primary content launches into the consumer's display when it first plays.
            getContext().getPrimaryContent().setRenderingSettings(renderingSettings);
        }
        final VideoPlayer primaryPlayer = getContext().getPrimaryPlayer();
        primaryPlayer.start();
        getContext().setPrimaryContentStarted(true);

        doTrigger(new MonitorTrigger(TimeSpan.fromMilliseconds(Math.max(0, primaryPlayer.getCurrentPosition()))));
    }
}
