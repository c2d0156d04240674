/*
 * Adapts one Adroit StreamIndex to the SmoothStreamingStreamIndex interface for its owning
 * manifest. At construction it wraps each quality level in a typed wrapper, choosing video, audio
 * or plain by stream type, and keeps the wrappers both in manifest order and sorted by bitrate.
 * Bitrate lookups search the raw Adroit levels through ManifestUtil and map the resulting position
 * back to the wrapper at that position. Chunk time lookups pass the owning manifest's Adroit
 * object and the wrapped stream to ManifestUtil.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamType;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.smoothstream.AudioQualityLevel;
import com.amazon.avod.playback.smoothstream.Chunk;
import com.amazon.avod.playback.smoothstream.StreamIndex;
import com.amazon.avod.playback.smoothstream.VideoQualityLevel;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Implementation of {@link SmoothStreamingStreamIndex} backed by an Adroit {@link StreamIndex}.
 */
public class SmoothStreamingStreamIndexAdroit implements SmoothStreamingStreamIndex {
    /**
     * Orders wrappers by bitrate, lowest first.
     */
    private static final AdroitQualityLevelComparator ADROIT_QUALITY_LEVEL_COMPARATOR = new AdroitQualityLevelComparator();

    private final SmoothStreamingManifestAdroit mManifest;
    private final StreamIndex mStream;
    private final int mIndex;
    private final SmoothStreamingStreamType mType;
    private final SmoothStreamingQualityLevelAdroit[] mQualityLevels;
    /**
     * Holds the same wrapper objects as mQualityLevels, but sorted by bitrate instead of kept in
     * manifest order.
     */
    private final SmoothStreamingQualityLevelAdroit[] mSortedQualityLevels;

    /**
     * Constructs a new {@link SmoothStreamingStreamIndexAdroit} instance.
     * @param manifest The {@link SmoothStreamingManifestAdroit} the stream index belongs to.
     * @param stream The "wrapped" {@link StreamIndex}
     * @param index The index number to assign to this instance.
     */
    public SmoothStreamingStreamIndexAdroit(final SmoothStreamingManifestAdroit manifest, final StreamIndex stream, final int index) {
        mManifest = manifest;
        mStream = stream;
        mIndex = index;

        // Must come before the loop, because newTypedQualityLevel reads mType through isVideo and
        // isAudio.
        mType = SmoothStreamingStreamType.fromString(mStream.getType());
        mQualityLevels = new SmoothStreamingQualityLevelAdroit[stream.getQualityLevels().length];
        mSortedQualityLevels = new SmoothStreamingQualityLevelAdroit[stream.getQualityLevels().length];
        // Position i in mQualityLevels matches position i in the raw Adroit array. The bitrate
        // lookups below rely on this to map an index back to its wrapper.
        for (int i = 0; i < mQualityLevels.length; i++) {
            this.mQualityLevels[i] = newTypedQualityLevel(i);
            mSortedQualityLevels[i] = mQualityLevels[i];
        }

        // Arrays.sort on objects is stable, so levels with equal bitrates keep their manifest
        // order.
        Arrays.sort(mSortedQualityLevels, ADROIT_QUALITY_LEVEL_COMPARATOR);
    }

    @Override
    public String getLanguage() {
        return mStream.getLanguage();
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public boolean isAudio() {
        return mType == SmoothStreamingStreamType.AUDIO;
    }

    @Override
    public boolean isVideo() {
        return mType == SmoothStreamingStreamType.VIDEO;
    }

    @Override
    public SmoothStreamingQualityLevelAdroit[] getSortedQualityLevels() {
        return mSortedQualityLevels;
    }

    @Override
    public SmoothStreamingQualityLevelAdroit getQualityLevel(final int index) {
        return mQualityLevels[index];
    }

    @Override
    public SmoothStreamingQualityLevelAdroit getQualityLevelLessThanEqual(final int bitrate) {
        final int index = ManifestUtil.getQualityLevelIndexLessThanEqual(this.mStream.getQualityLevels(), bitrate);
        // ManifestUtil.NO_QUALITY_LEVEL becomes null here, so callers must handle a null result
        // when no level meets the bound.
        return index == ManifestUtil.NO_QUALITY_LEVEL ? null : getQualityLevel(index);
    }

    @Override
    public SmoothStreamingQualityLevelAdroit getQualityLevelGreaterThanEqual(final int bitrate) {
        final int index = ManifestUtil.getQualityLevelIndexGreaterThanEqual(this.mStream.getQualityLevels(), bitrate);
        return index == ManifestUtil.NO_QUALITY_LEVEL ? null : getQualityLevel(index);
    }

    @Override
    public SmoothStreamingQualityLevelAdroit getClosestQualityLevel(final int bitrate) {
        // The index is passed straight to getQualityLevel with no NO_QUALITY_LEVEL check.
        final int index = ManifestUtil.findClosestQualityIndex(this.mStream.getQualityLevels(), bitrate);
        return getQualityLevel(index);
    }

    @Override
    public TimeSpan getChunkTime(final int chunk) {
        return ManifestUtil.getChunkTimeStamp(mManifest.getAdroitManifest(), mStream, chunk);
    }

    @Override
    public int getChunkIndex(final TimeSpan time) {
        return ManifestUtil.getChunkIndex(mManifest.getAdroitManifest(), mStream, time);
    }

    @Override
    public TimeSpan getChunksDuration(final int startChunkIndex, final int endChunkIndex) {
        return ManifestUtil.getChunksDuration(mManifest.getAdroitManifest(), mStream, startChunkIndex, endChunkIndex);
    }

    @Override
    public TimeSpan getChunkDuration(final int chunkIndex) {
        // A single chunk's duration is requested as the range that starts and ends at the same
        // chunk.
        return getChunksDuration(chunkIndex, chunkIndex);
    }

    @Override
    public boolean isLastChunk(final int chunk) {
        return ManifestUtil.isLastChunk(mStream, chunk);
    }

    @Override
    public int getNumChunks() {
        return mStream.getChunks().length;
    }

    @Override
    public long getChunkTimestamp(final int chunk) {
        // Gives the stored tick value with no time scale applied. An out-of-range chunk throws
        // ArrayIndexOutOfBoundsException.
        return mStream.getChunks()[chunk].getTimeStamp();
    }

    @Override
    public String getUrl() {
        return mStream.getUrl();
    }

    @Override
    public SmoothStreamingStreamType getType() {
        return mType;
    }

    @Override
    public long getTimeScale() {
        return mStream.getTimeScale();
    }

    @Override
    public String toString() {
        // Gives only the stream type, so two streams of the same type print alike.
        return mType.toString();
    }

    private SmoothStreamingQualityLevelAdroit newTypedQualityLevel(final int index) {
        // The casts assume that video streams hold VideoQualityLevel objects and audio streams
        // hold AudioQualityLevel objects. Any other type gets the plain wrapper.
        return isVideo()
                ? new SmoothStreamingVideoQualityLevelAdroit((VideoQualityLevel) mStream.getQualityLevels()[index], index)
                : isAudio()
                    ? new SmoothStreamingAudioQualityLevelAdroit((AudioQualityLevel) mStream.getQualityLevels()[index], index)
                    : new SmoothStreamingQualityLevelAdroit(mStream.getQualityLevels()[index], index);
    }

    @Override
    public TimeSpan getStreamDuration() {
        final Chunk[] chunks = mStream.getChunks();
        // With an empty chunk array the index is -1, and this throws
        // ArrayIndexOutOfBoundsException.
        final Chunk lastChunk = chunks[chunks.length - 1];
        // The end is the last chunk's start plus its duration, in stream ticks. For example, a
        // start of 580,000,000 plus a duration of 20,000,000 gives 600,000,000, which is paired
        // with the stream's time scale.
        return new TimeSpan(lastChunk.getTimeStamp() + lastChunk.getDuration(), mStream.getTimeScale());
    }

    private static class AdroitQualityLevelComparator implements Comparator<SmoothStreamingQualityLevelAdroit>, Serializable {
		private static final long serialVersionUID = -4437524495377289245L;

		@Override
        public int compare(final SmoothStreamingQualityLevelAdroit o1, final SmoothStreamingQualityLevelAdroit o2) {
            // Integer comparison sorts ascending, and equal bitrates compare as 0.
            return Integer.valueOf(o1.getBitrate()).compareTo(o2.getBitrate());
        }
    }
}
