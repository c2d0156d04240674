/*
 * Holds the state common to content error events: the session's content and type via the parent, a
 * required ContentException and an optional Smooth Streaming URI. Subclasses decide whether the
 * error allows a retry.
 */
package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for all content error events.
 */
public abstract class ContentEventErrorBase extends ContentEventBase {

    private final ContentException mContentException;
    private final SmoothStreamingURI mSmoothStreamingUri;

    protected ContentEventErrorBase(
            final PlayableContent content,
            final ContentSessionType sessionType,
            final ContentException error,
            @Nullable final SmoothStreamingURI smoothStreamingUri) {
        super(content, sessionType);
        // A null exception fails here with NullPointerException; the URI may be null, and
        // getSmoothStreamingUri then returns null.
        mContentException = Preconditions.checkNotNull(error);
        mSmoothStreamingUri = smoothStreamingUri;
    }

    @Nonnull
    public ContentException getException() {
        return mContentException;
    }

    @Nonnull
    public ContentException.ContentError getErrorCode() {
        // Delegates to the stored exception, so the code always matches getException().
        return mContentException.getErrorCode();
    }

    @Nullable
    public SmoothStreamingURI getSmoothStreamingUri() {
        return mSmoothStreamingUri;
    }

    /**
     * @return true if playing the content should be retried.
     */
    abstract public boolean isRetriable();
}
