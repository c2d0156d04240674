package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.smoothstream.Chunk;
import com.amazon.avod.playback.smoothstream.Manifest;
import com.amazon.avod.playback.smoothstream.QualityLevel;
import com.amazon.avod.playback.smoothstream.StreamIndex;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Lookups over the Adroit manifest model: quality levels by bitrate, and chunks by time. Quality
 * level indexes are positions in the stream's level array in manifest order; chunk times are in
 * the stream's time scale.
 */
public final class ManifestUtil {
    /**
     * Returned by the quality level lookups when no level qualifies.
     */
    public static final int NO_QUALITY_LEVEL = -1;

    private static final long NANOS_PER_SECOND = 1000000000L;

    private ManifestUtil() {
    }

    /**
     * @return The index of the highest bitrate at or below {@code bitrate}, or
     *         {@link #NO_QUALITY_LEVEL} if every level is above it.
     */
    public static int getQualityLevelIndexLessThanEqual(@Nonnull final QualityLevel[] levels, final int bitrate) {
        int bestIndex = NO_QUALITY_LEVEL;
        for (int i = 0; i < levels.length; i++) {
            final int levelBitrate = levels[i].getBitrate();
            if (levelBitrate <= bitrate && (bestIndex == NO_QUALITY_LEVEL || levelBitrate > levels[bestIndex].getBitrate())) {
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * @return The index of the lowest bitrate at or above {@code bitrate}, or
     *         {@link #NO_QUALITY_LEVEL} if every level is below it.
     */
    public static int getQualityLevelIndexGreaterThanEqual(@Nonnull final QualityLevel[] levels, final int bitrate) {
        int bestIndex = NO_QUALITY_LEVEL;
        for (int i = 0; i < levels.length; i++) {
            final int levelBitrate = levels[i].getBitrate();
            if (levelBitrate >= bitrate && (bestIndex == NO_QUALITY_LEVEL || levelBitrate < levels[bestIndex].getBitrate())) {
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * @return The index of the level whose bitrate is nearest to {@code bitrate}; of two equally
     *         near, the lower one.
     */
    public static int findClosestQualityIndex(@Nonnull final QualityLevel[] levels, final int bitrate) {
        Preconditions.checkArgument(levels.length > 0, "The stream has no quality levels");
        int bestIndex = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < levels.length; i++) {
            final long distance = Math.abs((long) levels[i].getBitrate() - bitrate);
            if (distance < bestDistance
                    || (distance == bestDistance && levels[i].getBitrate() < levels[bestIndex].getBitrate())) {
                bestIndex = i;
                bestDistance = distance;
            }
        }
        return bestIndex;
    }

    /**
     * @return The start time of the chunk.
     */
    @Nonnull
    public static TimeSpan getChunkTimeStamp(@Nonnull final Manifest manifest, @Nonnull final StreamIndex stream, final int chunk) {
        final Chunk[] chunks = stream.getChunks();
        Preconditions.checkElementIndex(chunk, chunks.length, "chunk");
        return new TimeSpan(chunks[chunk].getTimeStamp(), getTimeScale(manifest, stream));
    }

    /**
     * @return The index of the chunk that holds the given time: the last chunk starting at or
     *         before it. Times before the first chunk give 0, times past the end the last chunk.
     */
    public static int getChunkIndex(@Nonnull final Manifest manifest, @Nonnull final StreamIndex stream, @Nonnull final TimeSpan time) {
        final Chunk[] chunks = stream.getChunks();
        Preconditions.checkState(chunks.length > 0, "The stream has no chunks");
        final long timeScale = getTimeScale(manifest, stream);
        // The inverse of TimeSpan(ticks, timeScale), which counts a whole number of nanoseconds
        // per tick.
        final long nanosPerTick = Math.max(1L, NANOS_PER_SECOND / timeScale);
        final long ticks = time.getTotalNanoSeconds() / nanosPerTick;

        int low = 0;
        int high = chunks.length - 1;
        while (low < high) {
            final int middle = (low + high + 1) >>> 1;
            if (chunks[middle].getTimeStamp() <= ticks) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    /**
     * @return The time from the start of {@code startChunkIndex} to the end of
     *         {@code endChunkIndex}, both included.
     */
    @Nonnull
    public static TimeSpan getChunksDuration(@Nonnull final Manifest manifest, @Nonnull final StreamIndex stream,
            final int startChunkIndex, final int endChunkIndex) {
        final Chunk[] chunks = stream.getChunks();
        Preconditions.checkElementIndex(startChunkIndex, chunks.length, "startChunkIndex");
        Preconditions.checkElementIndex(endChunkIndex, chunks.length, "endChunkIndex");
        Preconditions.checkArgument(startChunkIndex <= endChunkIndex, "startChunkIndex is after endChunkIndex");
        final Chunk last = chunks[endChunkIndex];
        final long ticks = last.getTimeStamp() + last.getDuration() - chunks[startChunkIndex].getTimeStamp();
        return new TimeSpan(ticks, getTimeScale(manifest, stream));
    }

    /**
     * @return true if the chunk is the stream's last (or past it).
     */
    public static boolean isLastChunk(@Nonnull final StreamIndex stream, final int chunk) {
        return chunk >= stream.getChunks().length - 1;
    }

    private static long getTimeScale(final Manifest manifest, final StreamIndex stream) {
        // A stream without a time scale of its own counts in the manifest's.
        return stream.getTimeScale() > 0 ? stream.getTimeScale() : manifest.getTimeScale();
    }
}
