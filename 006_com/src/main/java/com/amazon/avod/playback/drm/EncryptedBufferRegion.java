package com.amazon.avod.playback.drm;

import com.google.common.base.Preconditions;

/**
 * A region of a sample's bytes that is encrypted: its offset from the start of the sample and its
 * length, both in bytes.
 */
public class EncryptedBufferRegion {
    private int mOffset;
    private int mLength;

    public EncryptedBufferRegion(final int offset, final int length) {
        set(offset, length);
    }

    /**
     * Changes the region. Used by pooled subclasses that are reused for another region.
     */
    protected final void set(final int offset, final int length) {
        Preconditions.checkArgument(offset >= 0, "offset must not be negative");
        Preconditions.checkArgument(length >= 0, "length must not be negative");
        mOffset = offset;
        mLength = length;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mLength;
    }

    @Override
    public String toString() {
        return String.format("EncryptedBufferRegion[offset=%d, length=%d]", mOffset, mLength);
    }
}
