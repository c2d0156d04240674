package com.amazon.avod.playback.sampling;

import com.amazon.avod.playback.drm.EncryptedBufferRegion;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * How one sample is encrypted: its initialization vector and the regions of its bytes that are
 * encrypted (the bytes outside them are clear).
 */
public class SampleEncryptionInfo {
    private static final EncryptedBufferRegion[] NO_REGIONS = new EncryptedBufferRegion[0];

    private final EncryptedBufferRegion[] mEncryptedRegions;
    private final byte[] mInitializationVector;

    /**
     * @param encryptedRegions the encrypted regions; null or empty when no region is listed
     * @param initializationVector a buffer whose first {@code initializationVectorLength} bytes are
     *                             the initialization vector; the bytes are copied
     * @param initializationVectorLength the length of the initialization vector in bytes
     */
    public SampleEncryptionInfo(@Nullable final EncryptedBufferRegion[] encryptedRegions,
            @Nullable final byte[] initializationVector, final int initializationVectorLength) {
        mEncryptedRegions = encryptedRegions == null ? NO_REGIONS : encryptedRegions.clone();
        mInitializationVector = (initializationVector == null || initializationVectorLength <= 0)
                ? new byte[0]
                : Arrays.copyOf(initializationVector, initializationVectorLength);
    }

    /**
     * @return the encrypted regions, empty when none are listed
     */
    @Nonnull
    public EncryptedBufferRegion[] getEncryptedRegions() {
        return mEncryptedRegions;
    }

    /**
     * @return a copy of the initialization vector
     */
    @Nonnull
    public byte[] getInitializationVector() {
        return mInitializationVector.clone();
    }

    /**
     * @return the initialization vector in a buffer positioned at 0 whose limit is its length
     */
    @Nonnull
    public ByteBuffer getInitializationVectorByteBuffer() {
        return ByteBuffer.wrap(getInitializationVector());
    }

    public int getInitializationVectorLength() {
        return mInitializationVector.length;
    }

    public boolean hasInitializationVector() {
        return getInitializationVectorLength() > 0;
    }
}
