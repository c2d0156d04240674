package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Posted when a player is told to launch playback (its rendering settings are given).
 */
public class PlaybackLaunchedEvent extends PlaybackEvent {
    private final boolean mWasPreparedAtLaunch;

    /**
     * @param startTime the content time playback launches at
     * @param wasPreparedAtLaunch whether the player had already been prepared when it was launched
     */
    public PlaybackLaunchedEvent(@Nonnull final TimeSpan startTime, final boolean wasPreparedAtLaunch) {
        super(startTime);
        mWasPreparedAtLaunch = wasPreparedAtLaunch;
    }

    public boolean wasPreparedAtLaunch() {
        return mWasPreparedAtLaunch;
    }
}
