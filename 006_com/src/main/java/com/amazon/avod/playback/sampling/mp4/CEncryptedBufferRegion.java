package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.playback.drm.EncryptedBufferRegion;

/**
 * An {@link EncryptedBufferRegion} that {@link SspkPool} hands out and takes back, so that sample
 * encryption read from native memory does not allocate a region per sample.
 */
final class CEncryptedBufferRegion extends EncryptedBufferRegion {
    CEncryptedBufferRegion() {
        super(0, 0);
    }

    /**
     * Points this pooled region at another part of a sample.
     */
    void reset(final int offset, final int length) {
        set(offset, length);
    }
}
