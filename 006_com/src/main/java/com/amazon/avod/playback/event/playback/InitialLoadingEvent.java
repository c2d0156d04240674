package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Posted when a player starts loading a title, before playback first starts.
 */
public class InitialLoadingEvent extends PlaybackEvent {
    private final String mTitleId;
    private final String mUniqueIdentifier;

    /**
     * @param startTime the content time playback will start at
     * @param titleId the title being loaded
     * @param uniqueIdentifier the identifier of the content being loaded
     */
    public InitialLoadingEvent(@Nonnull final TimeSpan startTime, @Nullable final String titleId,
            @Nullable final String uniqueIdentifier) {
        super(startTime);
        mTitleId = titleId;
        mUniqueIdentifier = uniqueIdentifier;
    }

    @Nullable
    public String getTitleId() {
        return mTitleId;
    }

    @Nullable
    public String getUniqueIdentifier() {
        return mUniqueIdentifier;
    }
}
