package com.amazon.avod.drm.event;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Posted on a content session's event bus when a license acquisition starts.
 */
@Immutable
public class LicenseAcquisitionStartEvent {
    private final TimeSpan mTime;
    private final String mNotes;

    /**
     * @param time When it happened, as time since the epoch.
     * @param notes Free-form detail.
     */
    public LicenseAcquisitionStartEvent(@Nonnull final TimeSpan time, @Nullable final String notes) {
        mTime = Preconditions.checkNotNull(time, "time");
        mNotes = notes;
    }

    @Nonnull
    public TimeSpan getTime() {
        return mTime;
    }

    @Nullable
    public String getNotes() {
        return mNotes;
    }
}
