package com.amazon.avod.content.exceptions;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.media.framework.error.MediaException;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Raised when a fragment that was read cannot be parsed. It names the fragment, so a reader can
 * skip past it, and carries the parser's failure as its cause.
 */
public class CorruptDataStreamException extends ContentException {
    private static final long serialVersionUID = 2934069163853416744L;

    private final SmoothStreamingURI mUri;

    public CorruptDataStreamException(final String message, @Nonnull final MediaException cause,
            @Nonnull final SmoothStreamingURI uri) {
        super(ContentError.CDN_ERROR, message, Preconditions.checkNotNull(cause, "cause"));
        mUri = Preconditions.checkNotNull(uri, "uri");
    }

    /**
     * @return The fragment that could not be parsed.
     */
    @Nonnull
    public SmoothStreamingURI getURI() {
        return mUri;
    }

    /**
     * @return The parser's failure.
     */
    @Override
    @Nonnull
    public synchronized MediaException getCause() {
        return (MediaException) super.getCause();
    }
}
