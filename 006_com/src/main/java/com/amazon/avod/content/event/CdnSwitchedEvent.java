package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Event describing a switch from one content URL to another.
 */
public class CdnSwitchedEvent {

    private final ContentUrl mOldContentUrl;
    private final ContentUrl mNewContentUrl;

    private final TimeSpan mEventTimeStamp;

    //reason why we switched the CDN
    private final ContentException mFailureCause;

    /**
     * Constructor
     * @param oldContentUrl  url we were using before we switched CDN's
     * @param newContentUrl  url we will use after switching to a new CDN
     * @param eventTimeStamp presentation time at which the CDN switch was done
     * @param failureCause  exception that caused the switch
     */
    public CdnSwitchedEvent(@Nonnull final ContentUrl oldContentUrl, @Nonnull final ContentUrl newContentUrl,
            @Nonnull final TimeSpan eventTimeStamp,
            @Nonnull final ContentException failureCause) {
        // All four values are required. A null throws NullPointerException at construction, so the
        // getters never return null and the event cannot change after creation.
        mOldContentUrl = Preconditions.checkNotNull(oldContentUrl);
        mNewContentUrl = Preconditions.checkNotNull(newContentUrl);
        mEventTimeStamp = Preconditions.checkNotNull(eventTimeStamp);
        mFailureCause = Preconditions.checkNotNull(failureCause);
    }

    @Nonnull
    public ContentUrl getOldContentUrl() {
        return mOldContentUrl;
    }

    @Nonnull
    public ContentUrl getNewContentUrl() {
        return mNewContentUrl;
    }

    @Nonnull
    public TimeSpan getEventTimeStamp() {
        return mEventTimeStamp;
    }

    @Nonnull
    public ContentException getFailureCause() {
        return mFailureCause;
    }

}
