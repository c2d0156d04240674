/*
 * Declares read access to one stream of a smooth streaming manifest: its type, language and URL,
 * its quality levels found by position, sorted order or bitrate, and its chunks, whose numbers,
 * raw timestamps, time scale and durations can be turned into time spans and back.
 */
package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.media.TimeSpan;

/**
 * Provides stream level access information and functionality.
 */
public interface SmoothStreamingStreamIndex {

    String getLanguage();

    int getIndex();

    boolean isAudio();

    boolean isVideo();

    SmoothStreamingQualityLevel[] getSortedQualityLevels();

    SmoothStreamingQualityLevel getQualityLevel(int index);

    SmoothStreamingQualityLevel getQualityLevelLessThanEqual(int bitrate);

    SmoothStreamingQualityLevel getQualityLevelGreaterThanEqual(int bitrate);

    SmoothStreamingQualityLevel getClosestQualityLevel(int bitrate);

    TimeSpan getChunkTime(int chunk);

    int getChunkIndex(TimeSpan time);

    TimeSpan getChunksDuration(int startChunkIndex, int endChunkIndex);

    TimeSpan getChunkDuration(int chunkIndex);

    boolean isLastChunk(int chunk);

    int getNumChunks();

    /**
     * Gives the stored timestamp as a raw long, while getChunkTime gives a TimeSpan for the same
     * chunk number.
     */
    long getChunkTimestamp(int chunk);

    long getTimeScale();

    String getUrl();

    SmoothStreamingStreamType getType();

    TimeSpan getStreamDuration();
}
