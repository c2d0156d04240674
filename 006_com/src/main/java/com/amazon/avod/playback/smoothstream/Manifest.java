package com.amazon.avod.playback.smoothstream;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A parsed smooth streaming manifest: the presentation's duration, its streams and its protection.
 */
public final class Manifest {
    private final long mDuration;
    private final long mTimeScale;
    private final StreamIndex[] mStreams;
    private final String mProtectionSystemId;
    private final String mProtectionHeader;

    /**
     * @param duration the duration in ticks of the time scale
     * @param timeScale the ticks per second of the presentation's times
     * @param streams the streams
     * @param protectionSystemId the DRM system protecting the content, null if it is clear
     * @param protectionHeader the base64 protection header, null if the content is clear
     */
    public Manifest(final long duration, final long timeScale, @Nonnull final StreamIndex[] streams,
            @Nullable final String protectionSystemId, @Nullable final String protectionHeader) {
        mDuration = duration;
        mTimeScale = timeScale;
        mStreams = Preconditions.checkNotNull(streams, "streams").clone();
        mProtectionSystemId = protectionSystemId;
        mProtectionHeader = protectionHeader;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getTimeScale() {
        return mTimeScale;
    }

    @Nonnull
    public StreamIndex[] getStreams() {
        return mStreams;
    }

    @Nullable
    public String getProtectionSystemId() {
        return mProtectionSystemId;
    }

    @Nullable
    public String getProtectionHeader() {
        return mProtectionHeader;
    }
}
