/*
 * Copies audio or video samples, codec configuration data and end-of-stream markers into a
 * transfer buffer allocated by the native renderer, then tells the native side where each one
 * lies. initialize must run first: it picks the audio or video cyclic buffer and resets the frame
 * counter. Each submit asks the native wrapper for a writable offset, writes bytes at that offset,
 * and passes the offset, padded size, real size, flags and timestamp to submitSample, which checks
 * bounds before the native call. Encrypted samples get a little-endian metadata block after the
 * padded sample bytes, built in a reusable growable buffer.
 */
package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.renderer.BufferFlags;
import com.amazon.avod.playback.renderer.StreamHandlerBase;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NativeStreamHandler extends StreamHandlerBase {
    /**
     * Sizes handed to the native side are rounded up to multiples of this, and each submit checks
     * that the returned offset is a multiple of it.
     */
    private static final int BUFFER_ALIGNMENT = 4; // bytes
    /**
     * Size of the terminating block written after the per-region blocks: five 4-byte ints.
     */
    private static final int DRMMETADATABLOCK_FOOTER_SIZE = 20; // bytes
    /**
     * Bytes counted per encrypted region in the metadata length; with the footer, two regions give
     * 2 * 48 + 20 = 116 bytes, a multiple of four.
     */
    private static final int DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE = 48; // bytes
    // The smallest frame size
    private static final int MINIMUM_FRAME_SIZE = 4; //bytes
    /**
     * Starting capacity of the reusable metadata buffer; ensureCapacity is asked for more when a
     * sample has many regions.
     */
    private static final int INITIAL_ENCRYPTION_METADATA_SIZE = 1024; // bytes

    private NativeRendererJniBase mNativeWrapper;
    // single buffer shared with the native renderer, used to publish sample data
    
    private ByteBuffer mTransferBuffer;
    /**
     * Passed as the unique id of each submission; sample content and codec data advance it,
     * end-of-stream does not, and flush resets it to zero.
     */
    private long mFrameIndex = 0;
        
    /**
     * Shared by all encrypted samples; each sample's metadata is built here and then copied into
     * the transfer buffer.
     */
    private final GrowableBuffer mEncryptionMetaData = new DoublingGrowableBuffer(INITIAL_ENCRYPTION_METADATA_SIZE);

    public void initialize(final SampleType sampleType, final NativeRendererJniBase nativeWrapper) {
        super.initialize(sampleType);
        mNativeWrapper = nativeWrapper;

        // allocate transfer buffer
        if (!isVideo()) {
            mTransferBuffer = nativeWrapper.allocateCyclicAudioBuffer(getBufferSize());
        } else {
            mTransferBuffer = nativeWrapper.allocateCyclicVideoBuffer(getBufferSize());
        }
        // Resets the frame counter so ids start at zero for the newly allocated buffer.
        flush();
    }
    
    @Override
    public synchronized void flush() {
        super.flush();
        mFrameIndex = 0;
    }

    @Override
    public void submitEos(final TimeSpan time) throws PlaybackException {
        // Reserves the smallest frame slot; nothing is written into it before it is submitted with
        // the END_OF_STREAM flag and the given time.
        final int offset = getWritableRegion(MINIMUM_FRAME_SIZE);
        submitSample(isVideo(), offset, MINIMUM_FRAME_SIZE, MINIMUM_FRAME_SIZE, 
                BufferFlags.END_OF_STREAM, time.getTotalMicroseconds(), mFrameIndex, 0);
    }
    
    @Override
    public void submitSampleContent(final Sample sample) throws PlaybackException {
        int size = sample.getSize();
        // Rounds up so that any metadata that follows begins on a 4-byte boundary; for example 13
        // becomes 16.
        size = alignToFour(size);
        
        byte[] encryptionMeta = null;
        int metaesimated = 0;
        final SampleEncryptionInfo encryptionInfo = sample.getEncryptionInfo();
        if (encryptionInfo != null) {
            encryptionMeta = getEncryptionMetadata(encryptionInfo, 0);
            // Added to the padded size so that the reserved region holds sample bytes, padding and
            // metadata; a 13-byte sample with two regions needs 16 + 116 = 132 bytes.
            metaesimated = getEncryptionMetadataLength(encryptionInfo);
            size += metaesimated;
        }

        final int targetOffset = getWritableRegion(size);
        Preconditions.checkState(targetOffset % BUFFER_ALIGNMENT == 0, "Target offset not %d-byte-aligned", BUFFER_ALIGNMENT);

        ((Buffer) mTransferBuffer).position(targetOffset);
        mTransferBuffer.put(sample.getData(), 0, sample.getSize());

        if (encryptionMeta != null) {
            // Writes zero padding from the end of the sample data up to the aligned size, for
            // example bytes 13, 14 and 15 of a 13-byte sample, so the metadata starts at offset 16
            // within the slot.
            for (int i = sample.getSize(); i % BUFFER_ALIGNMENT != 0; ++i) {
                mTransferBuffer.put((byte) 0);
            }
            // Copies only the computed length, because the backing array can be larger than the
            // metadata written into it.
            mTransferBuffer.put(encryptionMeta, 0, metaesimated);
        }

        // Flags depend only on whether metadata was attached; the unpadded sample size goes
        // separately as originalSize.
        int flags = BufferFlags.getFlags(encryptionMeta!=null);
        submitSample(isVideo(), targetOffset, size, sample.getSize(), flags,
                sample.getPresentationTime().getTotalMicroseconds(), mFrameIndex,
                sample.getBitrate());
        // Reached only after a successful submit, so an exception leaves the counter unchanged.
        mFrameIndex++;
    }

    /**
     * Returns zero when there is no info or no regions; otherwise 48 bytes per region plus the
     * 20-byte footer.
     */
    private int getEncryptionMetadataLength(final SampleEncryptionInfo encryptionInfo) {
        int metaEstimated = 0;
        if (encryptionInfo != null) {
            final EncryptedBufferRegion[] encryptedRegions = encryptionInfo.getEncryptedRegions();
            if (encryptedRegions != null && encryptedRegions.length != 0) {
                metaEstimated = encryptedRegions.length * DRMMETADATABLOCK_PER_ENCRYPTED_REGION_STRUCTURE_SIZE
                        + DRMMETADATABLOCK_FOOTER_SIZE;
                // Holds for any region count as long as both constants stay multiples of four.
                Preconditions.checkState(metaEstimated % BUFFER_ALIGNMENT == 0, "Encryption region length not %d-byte-aligned", BUFFER_ALIGNMENT);
            }
        }

        return metaEstimated;
    }

    /**
     * Returns null when there are no regions, so a sample with encryption info but an empty region
     * list is submitted with no metadata and a size of zero for it.
     */
    private byte[] getEncryptionMetadata(final SampleEncryptionInfo encryptionInfo, final int clear) {
        byte[] encryptionMeta = null;
        
        if (encryptionInfo != null) {
            final EncryptedBufferRegion[] encryptedRegions = encryptionInfo.getEncryptedRegions();
            if (encryptedRegions != null && encryptedRegions.length != 0) {
                final byte[] iv = encryptionInfo.getInitializationVector();
                
                final int estimated = getEncryptionMetadataLength(encryptionInfo);
                
                mEncryptionMetaData.ensureCapacity(estimated);
                
                final ByteBuffer metaBuffer = mEncryptionMetaData.getByteBuffer();
                // Every int in the blocks is written little-endian.
                metaBuffer.order(ByteOrder.LITTLE_ENDIAN);

                // One block per region: header ints, the region's offset and length, the IV bytes,
                // then zeroed trailing fields.
                for (EncryptedBufferRegion region : encryptedRegions) {
                    metaBuffer.putInt(NativeDrmTypes.SIZEOF_DRM_METADATA_BLOCK);
                    metaBuffer.putInt(1);
                    metaBuffer.putInt(clear);
                    metaBuffer.putInt(NativeDrmTypes.EXTRA_DATA_FLAG_IV_DATA);
                    metaBuffer.putInt(NativeDrmTypes.SIZEOF_AIVEXT_ENCRYPTION_METADATA);
                    metaBuffer.putInt(region.getOffset());
                    metaBuffer.putInt(region.getLength());
                    metaBuffer.put(iv);
                    
                    // zeroed trailing fields
                    metaBuffer.putLong(0);
                    metaBuffer.putInt(0);
                }
                // terminating EXTRA_DATA_FLAG_NONE block - 20 bytes total
                metaBuffer.putInt(0);
                metaBuffer.putInt(1);
                metaBuffer.putInt(clear);
                metaBuffer.putInt(NativeDrmTypes.EXTRA_DATA_FLAG_NONE);  // flags
                metaBuffer.putInt(0);

                // Returns the whole backing array; the caller copies only
                // getEncryptionMetadataLength bytes from it.
                encryptionMeta = metaBuffer.array();
            }
        }

        return encryptionMeta;
    }

    @Override
    public void submitCodecData(final SampleCodecData codecData, final TimeSpan time) throws PlaybackException {
        // Pads codec data the same way as samples; the unpadded length is passed as originalSize.
        final int size = alignToFour(codecData.getRawBytes().length);
        final int targetOffset = getWritableRegion(size);
        Preconditions.checkState(targetOffset % BUFFER_ALIGNMENT == 0, "Target offset not %d-byte-aligned", BUFFER_ALIGNMENT);
        ((Buffer) mTransferBuffer).position(targetOffset);
        mTransferBuffer.put(codecData.getRawBytes(), 0, codecData.getRawBytes().length);
        submitSample(isVideo(), targetOffset, size, codecData.getRawBytes().length, 
                BufferFlags.CODEC_CONFIG, time.getTotalMicroseconds(), mFrameIndex, 0);
        mFrameIndex++;
    }
    
    private void submitSample(final boolean isVideo, final int targetOffset, final int size,
            final int originalSize, final int flags, final long timeStamp, final long uniqueId,
            final int bitrate) throws PlaybackException {

        // Rejects regions that overrun the transfer buffer or start at a negative offset, and
        // padded sizes smaller than the real data, throwing IllegalStateException before the
        // native call.
        Preconditions.checkState(targetOffset + size <= getBufferSize(),
                "Target offset %s + size %s > buffer size %s", targetOffset, size, getBufferSize());
        Preconditions.checkState(targetOffset >= 0, "Target offset < 0");
        Preconditions.checkState(size >= originalSize,
                "Buffer size %s < frame size %s", size, originalSize);

        mNativeWrapper.submitSample(isVideo, targetOffset, size, originalSize, flags, timeStamp, uniqueId, bitrate);
    }

    /**
     * Align size to four bytes.
     *
     * @param size Size to align.
     */
    private static int alignToFour(final int size) {
        return alignToWidth(size, BUFFER_ALIGNMENT);
    }

    @VisibleForTesting
    static int alignToWidth(final int size, final int width) {
        Preconditions.checkArgument(size >= 0);
        Preconditions.checkArgument(width > 0);
        // Rounds up to the next multiple: (13 + 3) / 4 * 4 = 16, while 16 stays 16 and 0 stays 0.
        return (size + width - 1) / width * width;
    }

    /**
     * Get the next writable region of the sample buffer.
     */
    private int getWritableRegion(final int size) throws PlaybackException {
        // The offset comes from the native wrapper's cyclic buffer for this handler's media type;
        // size must already include padding and metadata.
        return isVideo() ? mNativeWrapper.getWritableVideoRegion(size) : mNativeWrapper.getWritableAudioRegion(size);
    }
}
