package com.amazon.avod.content.smoothstream;

import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A fragment read into a buffer: the buffer, how many of its bytes are the fragment, and the URI
 * of the fragment that was actually read (which may be another quality of the requested chunk).
 */
@Immutable
public class FragmentStreamRequestResult {
    private final SmoothStreamingURI mResponseUri;
    private final GrowableBuffer mBuffer;
    private final int mFragmentLength;

    public FragmentStreamRequestResult(@Nonnull final SmoothStreamingURI responseUri,
            @Nonnull final GrowableBuffer buffer, final int fragmentLength) {
        mResponseUri = Preconditions.checkNotNull(responseUri, "responseUri");
        mBuffer = Preconditions.checkNotNull(buffer, "buffer");
        Preconditions.checkArgument(fragmentLength >= 0 && fragmentLength <= buffer.getSize(),
                "fragmentLength %s does not fit the buffer", fragmentLength);
        mFragmentLength = fragmentLength;
    }

    /**
     * @return The URI of the fragment held in the buffer.
     */
    @Nonnull
    public SmoothStreamingURI getResponseURI() {
        return mResponseUri;
    }

    /**
     * @return The buffer holding the fragment from index 0.
     */
    @Nonnull
    public GrowableBuffer getGrowableBuffer() {
        return mBuffer;
    }

    /**
     * @return The length of the fragment in bytes.
     */
    public int getFragmentLength() {
        return mFragmentLength;
    }
}
