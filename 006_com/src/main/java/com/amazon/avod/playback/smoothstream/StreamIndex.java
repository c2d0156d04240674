package com.amazon.avod.playback.smoothstream;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One stream (StreamIndex element) of a smooth streaming manifest: its type, the URL pattern of its
 * fragments, its quality levels and its chunks.
 */
public final class StreamIndex {
    private final String mType;
    private final String mName;
    private final String mLanguage;
    private final String mUrl;
    private final long mTimeScale;
    private final QualityLevel[] mQualityLevels;
    private final Chunk[] mChunks;

    /**
     * @param type the stream type ("video", "audio", "text")
     * @param name the stream's name, null if none
     * @param language the stream's language, null if none
     * @param url the URL pattern of the stream's fragments
     * @param timeScale the ticks per second of the stream's times
     * @param qualityLevels the quality levels, in manifest order
     * @param chunks the chunks, in time order
     */
    public StreamIndex(@Nonnull final String type, @Nullable final String name, @Nullable final String language,
            @Nonnull final String url, final long timeScale, @Nonnull final QualityLevel[] qualityLevels,
            @Nonnull final Chunk[] chunks) {
        mType = Preconditions.checkNotNull(type, "type");
        mName = name;
        mLanguage = language;
        mUrl = Preconditions.checkNotNull(url, "url");
        mTimeScale = timeScale;
        mQualityLevels = Preconditions.checkNotNull(qualityLevels, "qualityLevels").clone();
        mChunks = Preconditions.checkNotNull(chunks, "chunks").clone();
    }

    @Nonnull
    public String getType() {
        return mType;
    }

    @Nullable
    public String getName() {
        return mName;
    }

    @Nullable
    public String getLanguage() {
        return mLanguage;
    }

    @Nonnull
    public String getUrl() {
        return mUrl;
    }

    public long getTimeScale() {
        return mTimeScale;
    }

    @Nonnull
    public QualityLevel[] getQualityLevels() {
        return mQualityLevels;
    }

    @Nonnull
    public Chunk[] getChunks() {
        return mChunks;
    }

    @Override
    public String toString() {
        return String.format("StreamIndex[%s %s, %d levels, %d chunks]", mType, mLanguage, mQualityLevels.length,
                mChunks.length);
    }
}
