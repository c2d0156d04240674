package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Starts the primary content playing and checks for
 * clip playback timeCodes.
 */
class MonitorTrigger implements Trigger<PlayerTriggerType> {

    private final TimeSpan mStartTime;

    /**
     * Begins playback at the specified {@code TimeCode} in the primary content and monitors for
     * timeCodes at the start and end of each ad clip.
     */
    public MonitorTrigger(
            @Nonnull final TimeSpan startTime){
        // A null start time is rejected when the trigger is created.
        mStartTime = Preconditions.checkNotNull(startTime);
    }

    /**
     * Returns the time in the primary presentation to start playing content.
     */
    @Nonnull
    public TimeSpan getStartTime(){
        return mStartTime;
    }

    @Override
    public PlayerTriggerType getType() {
        // Accepted from PrimaryContentState and SeekState, and both lead to the monitoring state.
        // Other states ignore it.
        return AdEnabledPlayerTriggerType.MONITOR_PRIMARY_CONTENT;
    }

    @Override
    public String toString(){
        // This text is what appears in the state machine's transition log for this trigger.
        return String.format("MonitorTrigger:%s", mStartTime);
    }

}
