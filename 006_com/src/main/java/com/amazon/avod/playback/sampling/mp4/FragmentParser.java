package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parses the movie fragments (ISO/IEC 14496-12 moof + mdat, with the PIFF extensions smooth
 * streaming uses) that a smooth streaming server returns for each chunk of a track.
 *
 * The parser keeps no state between calls, so one instance can serve every stream of every session.
 */
public class FragmentParser {
    private static final int TFHD_BASE_DATA_OFFSET_PRESENT = 0x1;
    private static final int TFHD_SAMPLE_DESCRIPTION_INDEX_PRESENT = 0x2;
    private static final int TFHD_DEFAULT_SAMPLE_DURATION_PRESENT = 0x8;
    private static final int TFHD_DEFAULT_SAMPLE_SIZE_PRESENT = 0x10;
    private static final int TFHD_DEFAULT_SAMPLE_FLAGS_PRESENT = 0x20;

    private static final int TRUN_DATA_OFFSET_PRESENT = 0x1;
    private static final int TRUN_FIRST_SAMPLE_FLAGS_PRESENT = 0x4;
    private static final int TRUN_SAMPLE_DURATION_PRESENT = 0x100;
    private static final int TRUN_SAMPLE_SIZE_PRESENT = 0x200;
    private static final int TRUN_SAMPLE_FLAGS_PRESENT = 0x400;
    private static final int TRUN_SAMPLE_COMPOSITION_TIME_OFFSET_PRESENT = 0x800;

    private static final int SENC_OVERRIDE_TRACK_ENCRYPTION_BOX_PARAMETERS = 0x1;
    private static final int SENC_USE_SUBSAMPLE_ENCRYPTION = 0x2;

    /** PIFF SampleEncryptionBox. */
    private static final byte[] UUID_PIFF_SAMPLE_ENCRYPTION = uuid("a2394f525a9b4f14a2446c427c648df4");
    /** Smooth streaming TfxdBox: the fragment's absolute time and duration. */
    private static final byte[] UUID_TFXD = uuid("6d1d9b0542d544e680e2141daff757b2");

    /** Initialization vector sizes that sample encryption may use, the PIFF default first. */
    private static final int[] CANDIDATE_IV_SIZES = {8, 16};

    /**
     * Parses one fragment.
     *
     * @param data the buffer holding the fragment
     * @param offset where the fragment starts in the buffer
     * @param length the length of the fragment in bytes
     * @return the fragment, which holds its own copy of the sample data
     * @throws ContentException if the bytes are not a valid fragment
     */
    @Nonnull
    public Fragment parse(@Nonnull final byte[] data, final int offset, final int length) throws ContentException {
        try {
            return parseFragment(data, offset, length);
        } catch (final ParseException e) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    "Invalid fragment: " + e.getMessage());
        }
    }

    /**
     * Checks that the bytes are a valid fragment.
     *
     * @param iterateSamples whether every sample must also lie within the fragment's data
     * @return true if the fragment is valid
     */
    public boolean validate(@Nonnull final byte[] data, final int offset, final int length, final boolean iterateSamples) {
        try {
            final Fragment fragment = parseFragment(data, offset, length);
            if (iterateSamples) {
                for (int i = 0; i < fragment.getSampleCount(); i++) {
                    fragment.getSampleData(i);
                }
            }
            fragment.release();
            return true;
        } catch (final ParseException | IndexOutOfBoundsException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Releases what the parser holds between parses. This parser holds nothing, so it stays usable
     * for the other sessions that share it.
     */
    public void release() {
        // nothing is held between parses
    }

    @Nonnull
    private Fragment parseFragment(@Nonnull final byte[] data, final int offset, final int length) throws ParseException {
        Preconditions.checkNotNull(data, "data");
        Preconditions.checkPositionIndexes(offset, offset + length, data.length);
        final Reader reader = new Reader(data, offset, offset + length);

        Box moof = null;
        Box mdat = null;
        while (reader.remaining() > 0) {
            final Box box = reader.readBox();
            if ("moof".equals(box.mType) && moof == null) {
                moof = box;
            } else if ("mdat".equals(box.mType) && mdat == null) {
                mdat = box;
            }
            reader.seek(box.mEnd);
        }
        if (moof == null) {
            throw new ParseException("no moof box");
        }
        if (mdat == null) {
            throw new ParseException("no mdat box");
        }

        final TrackFragment track = parseMoof(reader, moof, mdat);
        final int count = track.mSizes.size();
        final long[] sizes = new long[count];
        final long[] durations = new long[count];
        final long[] compositionOffsets = new long[count];
        final int[] flags = new int[count];
        final int[] dataOffsets = new int[count];
        for (int i = 0; i < count; i++) {
            sizes[i] = track.mSizes.get(i);
            durations[i] = track.mDurations.get(i);
            compositionOffsets[i] = track.mCompositionOffsets.get(i);
            flags[i] = track.mFlags.get(i);
            final long sampleStart = track.mDataOffsets.get(i);
            if (sampleStart < mdat.mPayloadStart || sampleStart + sizes[i] > mdat.mEnd) {
                throw new ParseException(String.format("sample %d lies outside the mdat box", i));
            }
            dataOffsets[i] = (int) (sampleStart - mdat.mPayloadStart);
        }
        SampleEncryptionInfo[] encryption = null;
        if (track.mEncryptionBox != null) {
            encryption = parseSampleEncryption(reader, track.mEncryptionBox, count);
        }
        final byte[] sampleData = Arrays.copyOfRange(data, (int) mdat.mPayloadStart, (int) mdat.mEnd);
        return new Fragment(sizes, durations, compositionOffsets, flags, dataOffsets, encryption,
                track.mAbsoluteTime, sampleData);
    }

    @Nonnull
    private TrackFragment parseMoof(@Nonnull final Reader reader, @Nonnull final Box moof, @Nonnull final Box mdat)
            throws ParseException {
        TrackFragment track = null;
        reader.seek(moof.mPayloadStart);
        while (reader.position() < moof.mEnd) {
            final Box box = reader.readBox(moof.mEnd);
            if ("traf".equals(box.mType)) {
                if (track != null) {
                    throw new ParseException("more than one track fragment");
                }
                track = parseTraf(reader, box, moof, mdat);
            }
            reader.seek(box.mEnd);
        }
        if (track == null) {
            throw new ParseException("no traf box");
        }
        return track;
    }

    @Nonnull
    private TrackFragment parseTraf(@Nonnull final Reader reader, @Nonnull final Box traf, @Nonnull final Box moof,
            @Nonnull final Box mdat) throws ParseException {
        final TrackFragment track = new TrackFragment();
        long baseDataOffset = moof.mStart;
        boolean haveHeader = false;
        long nextDataOffset = mdat.mPayloadStart;

        reader.seek(traf.mPayloadStart);
        while (reader.position() < traf.mEnd) {
            final Box box = reader.readBox(traf.mEnd);
            if ("tfhd".equals(box.mType)) {
                final int flags = reader.readInt() & 0xFFFFFF;
                reader.readInt(); // track_ID
                if ((flags & TFHD_BASE_DATA_OFFSET_PRESENT) != 0) {
                    // The stated offset counts from the start of the fragment's bytes.
                    baseDataOffset = reader.mStart + reader.readLong();
                }
                if ((flags & TFHD_SAMPLE_DESCRIPTION_INDEX_PRESENT) != 0) {
                    reader.readInt();
                }
                if ((flags & TFHD_DEFAULT_SAMPLE_DURATION_PRESENT) != 0) {
                    track.mDefaultDuration = reader.readUnsignedInt();
                }
                if ((flags & TFHD_DEFAULT_SAMPLE_SIZE_PRESENT) != 0) {
                    track.mDefaultSize = reader.readUnsignedInt();
                }
                if ((flags & TFHD_DEFAULT_SAMPLE_FLAGS_PRESENT) != 0) {
                    track.mDefaultFlags = reader.readInt();
                }
                haveHeader = true;
            } else if ("trun".equals(box.mType)) {
                if (!haveHeader) {
                    throw new ParseException("trun before tfhd");
                }
                nextDataOffset = parseTrun(reader, track, baseDataOffset, nextDataOffset);
            } else if ("senc".equals(box.mType)) {
                track.mEncryptionBox = box;
            } else if ("uuid".equals(box.mType)) {
                final byte[] userType = reader.readBytes(16);
                if (Arrays.equals(userType, UUID_PIFF_SAMPLE_ENCRYPTION)) {
                    track.mEncryptionBox = new Box("uuid", box.mStart, reader.position(), box.mEnd);
                } else if (Arrays.equals(userType, UUID_TFXD)) {
                    final int version = reader.readUnsignedByte();
                    reader.readBytes(3); // flags
                    track.mAbsoluteTime = version == 1 ? reader.readLong() : reader.readUnsignedInt();
                }
            }
            reader.seek(box.mEnd);
        }
        if (!haveHeader) {
            throw new ParseException("no tfhd box");
        }
        return track;
    }

    /**
     * @return where the data of a following track run starts when that run states no offset
     */
    private long parseTrun(@Nonnull final Reader reader, @Nonnull final TrackFragment track, final long baseDataOffset,
            final long nextDataOffset) throws ParseException {
        final int versionAndFlags = reader.readInt();
        final int version = versionAndFlags >>> 24;
        final int flags = versionAndFlags & 0xFFFFFF;
        final long sampleCount = reader.readUnsignedInt();
        if (sampleCount > reader.remaining()) {
            throw new ParseException("implausible sample count " + sampleCount);
        }
        long dataOffset = nextDataOffset;
        if ((flags & TRUN_DATA_OFFSET_PRESENT) != 0) {
            dataOffset = baseDataOffset + reader.readInt();
        }
        Integer firstSampleFlags = null;
        if ((flags & TRUN_FIRST_SAMPLE_FLAGS_PRESENT) != 0) {
            firstSampleFlags = reader.readInt();
        }
        for (long i = 0; i < sampleCount; i++) {
            final long duration = (flags & TRUN_SAMPLE_DURATION_PRESENT) != 0 ? reader.readUnsignedInt()
                    : required(track.mDefaultDuration, "sample duration");
            final long size = (flags & TRUN_SAMPLE_SIZE_PRESENT) != 0 ? reader.readUnsignedInt()
                    : required(track.mDefaultSize, "sample size");
            int sampleFlags = track.mDefaultFlags;
            if ((flags & TRUN_SAMPLE_FLAGS_PRESENT) != 0) {
                sampleFlags = reader.readInt();
            } else if (i == 0 && firstSampleFlags != null) {
                sampleFlags = firstSampleFlags;
            }
            long compositionOffset = 0;
            if ((flags & TRUN_SAMPLE_COMPOSITION_TIME_OFFSET_PRESENT) != 0) {
                compositionOffset = version == 0 ? reader.readUnsignedInt() : reader.readInt();
            }
            track.mDurations.add(duration);
            track.mSizes.add(size);
            track.mFlags.add(sampleFlags);
            track.mCompositionOffsets.add(compositionOffset);
            track.mDataOffsets.add(dataOffset);
            dataOffset += size;
        }
        return dataOffset;
    }

    @Nonnull
    private SampleEncryptionInfo[] parseSampleEncryption(@Nonnull final Reader reader, @Nonnull final Box box,
            final int sampleCount) throws ParseException {
        reader.seek(box.mPayloadStart);
        final int flags = reader.readInt() & 0xFFFFFF;
        int[] ivSizes = CANDIDATE_IV_SIZES;
        if ((flags & SENC_OVERRIDE_TRACK_ENCRYPTION_BOX_PARAMETERS) != 0) {
            reader.readBytes(3); // AlgorithmID
            ivSizes = new int[] {reader.readUnsignedByte()};
            reader.readBytes(16); // KID
        }
        final long entries = reader.readUnsignedInt();
        if (entries != sampleCount) {
            throw new ParseException(String.format("sample encryption lists %d samples, the fragment has %d",
                    entries, sampleCount));
        }
        final long entriesStart = reader.position();
        ParseException lastFailure = null;
        for (final int ivSize : ivSizes) {
            reader.seek(entriesStart);
            try {
                final SampleEncryptionInfo[] result = readEncryptionEntries(reader, box.mEnd, sampleCount, ivSize,
                        (flags & SENC_USE_SUBSAMPLE_ENCRYPTION) != 0);
                if (reader.position() == box.mEnd || ivSizes.length == 1) {
                    return result;
                }
                lastFailure = new ParseException("sample encryption entries do not fill their box");
            } catch (final ParseException e) {
                lastFailure = e;
            }
        }
        throw lastFailure;
    }

    @Nonnull
    private SampleEncryptionInfo[] readEncryptionEntries(@Nonnull final Reader reader, final long end,
            final int sampleCount, final int ivSize, final boolean hasSubsamples) throws ParseException {
        final SampleEncryptionInfo[] result = new SampleEncryptionInfo[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            final byte[] iv = reader.readBytes(ivSize, end);
            EncryptedBufferRegion[] regions = new EncryptedBufferRegion[0];
            if (hasSubsamples) {
                final int subsampleCount = reader.readUnsignedShort(end);
                final List<EncryptedBufferRegion> encrypted = new ArrayList<>(subsampleCount);
                int position = 0;
                for (int j = 0; j < subsampleCount; j++) {
                    final int clearBytes = reader.readUnsignedShort(end);
                    final long encryptedBytes = reader.readUnsignedInt(end);
                    position += clearBytes;
                    if (encryptedBytes > 0) {
                        encrypted.add(new EncryptedBufferRegion(position, (int) encryptedBytes));
                    }
                    position += (int) encryptedBytes;
                }
                regions = encrypted.toArray(regions);
            }
            result[i] = new SampleEncryptionInfo(regions, iv, ivSize);
        }
        return result;
    }

    private static long required(@Nullable final Long value, @Nonnull final String what) throws ParseException {
        if (value == null) {
            throw new ParseException("no " + what + " given and no default");
        }
        return value;
    }

    private static byte[] uuid(@Nonnull final String hex) {
        final byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * What the parser gathers from a track fragment.
     */
    private static final class TrackFragment {
        private Long mDefaultDuration;
        private Long mDefaultSize;
        private int mDefaultFlags = 0;
        private long mAbsoluteTime = -1;
        private Box mEncryptionBox;
        private final List<Long> mSizes = new ArrayList<>();
        private final List<Long> mDurations = new ArrayList<>();
        private final List<Long> mCompositionOffsets = new ArrayList<>();
        private final List<Integer> mFlags = new ArrayList<>();
        private final List<Long> mDataOffsets = new ArrayList<>();
    }

    /**
     * A box: its type and where its header, payload and end are in the buffer.
     */
    private static final class Box {
        private final String mType;
        private final long mStart;
        private final long mPayloadStart;
        private final long mEnd;

        Box(final String type, final long start, final long payloadStart, final long end) {
            mType = type;
            mStart = start;
            mPayloadStart = payloadStart;
            mEnd = end;
        }
    }

    /**
     * Reads big-endian values from a range of a buffer.
     */
    private static final class Reader {
        private final byte[] mData;
        private final int mStart;
        private final int mEnd;
        private int mPosition;

        Reader(final byte[] data, final int start, final int end) {
            mData = data;
            mStart = start;
            mEnd = end;
            mPosition = start;
        }

        int position() {
            return mPosition;
        }

        long remaining() {
            return mEnd - mPosition;
        }

        void seek(final long position) throws ParseException {
            if (position < mStart || position > mEnd) {
                throw new ParseException("position out of range");
            }
            mPosition = (int) position;
        }

        Box readBox() throws ParseException {
            return readBox(mEnd);
        }

        Box readBox(final long parentEnd) throws ParseException {
            final int start = mPosition;
            long size = readUnsignedInt(parentEnd);
            final String type = new String(readBytes(4, parentEnd), java.nio.charset.StandardCharsets.US_ASCII);
            if (size == 1) {
                size = readLong(parentEnd);
            } else if (size == 0) {
                size = parentEnd - start;
            }
            final long end = start + size;
            if (size < mPosition - start || end > parentEnd) {
                throw new ParseException(String.format("box %s of size %d does not fit", type, size));
            }
            return new Box(type, start, mPosition, end);
        }

        byte[] readBytes(final int count) throws ParseException {
            return readBytes(count, mEnd);
        }

        byte[] readBytes(final int count, final long end) throws ParseException {
            need(count, end);
            final byte[] bytes = Arrays.copyOfRange(mData, mPosition, mPosition + count);
            mPosition += count;
            return bytes;
        }

        int readUnsignedByte() throws ParseException {
            need(1, mEnd);
            return mData[mPosition++] & 0xFF;
        }

        int readUnsignedShort(final long end) throws ParseException {
            need(2, end);
            final int value = ((mData[mPosition] & 0xFF) << 8) | (mData[mPosition + 1] & 0xFF);
            mPosition += 2;
            return value;
        }

        int readInt() throws ParseException {
            return (int) readUnsignedInt(mEnd);
        }

        long readUnsignedInt() throws ParseException {
            return readUnsignedInt(mEnd);
        }

        long readUnsignedInt(final long end) throws ParseException {
            need(4, end);
            long value = 0;
            for (int i = 0; i < 4; i++) {
                value = (value << 8) | (mData[mPosition + i] & 0xFF);
            }
            mPosition += 4;
            return value;
        }

        long readLong() throws ParseException {
            return readLong(mEnd);
        }

        long readLong(final long end) throws ParseException {
            final long high = readUnsignedInt(end);
            final long low = readUnsignedInt(end);
            return (high << 32) | low;
        }

        private void need(final int count, final long end) throws ParseException {
            if (count < 0 || mPosition + (long) count > Math.min(end, mEnd)) {
                throw new ParseException("fragment ends early");
            }
        }
    }

    /**
     * The bytes are not a valid fragment.
     */
    private static final class ParseException extends Exception {
        private static final long serialVersionUID = 1L;

        ParseException(final String message) {
            super(message);
        }
    }
}
