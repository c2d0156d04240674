package com.amazon.avod.drm.event;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Posted on a content session's event bus when a license acquisition failed.
 */
@Immutable
public class LicenseAcquisitionErrorEvent {
    private final TimeSpan mTime;
    private final boolean mIsRetryable;
    private final String mErrorMessage;
    private final String mNotes;

    /**
     * @param time When it failed, as time since the epoch.
     * @param isRetryable Whether trying again may succeed.
     * @param errorMessage What went wrong.
     * @param notes Free-form detail.
     */
    public LicenseAcquisitionErrorEvent(@Nonnull final TimeSpan time, final boolean isRetryable,
                                        @Nullable final String errorMessage, @Nullable final String notes) {
        mTime = Preconditions.checkNotNull(time, "time");
        mIsRetryable = isRetryable;
        mErrorMessage = errorMessage;
        mNotes = notes;
    }

    @Nonnull
    public TimeSpan getTime() {
        return mTime;
    }

    public boolean isRetryable() {
        return mIsRetryable;
    }

    @Nullable
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Nullable
    public String getNotes() {
        return mNotes;
    }
}
