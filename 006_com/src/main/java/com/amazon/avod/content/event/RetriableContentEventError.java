package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Posted when an attempt to get content failed and will be tried again.
 */
public class RetriableContentEventError extends ContentEventErrorBase {
    private final int mRetryCount;

    /**
     * @param smoothStreamingUri The fragment that failed, or null if it was not a fragment.
     * @param retryCount How many tries have failed so far.
     */
    public RetriableContentEventError(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final ContentException error, @Nullable final SmoothStreamingURI smoothStreamingUri, final int retryCount) {
        super(content, sessionType, error, smoothStreamingUri);
        mRetryCount = retryCount;
    }

    public RetriableContentEventError(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final ContentException error, final int retryCount) {
        this(content, sessionType, error, null, retryCount);
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public boolean isRetriable() {
        return true;
    }
}
