package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when a fragment download is requested, with the quality chosen for it.
 */
public class ContentEventFragmentRequested extends ContentEventBase {
    private final SmoothStreamingURI mRequestedUri;

    public ContentEventFragmentRequested(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final SmoothStreamingURI requestedUri) {
        super(content, sessionType);
        mRequestedUri = Preconditions.checkNotNull(requestedUri, "requestedUri");
    }

    @Nonnull
    public SmoothStreamingURI getRequestedUri() {
        return mRequestedUri;
    }
}
