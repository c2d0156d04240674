package com.amazon.avod.media.playback;

import com.amazon.avod.media.DataRate;
import com.amazon.avod.media.VideoResolution;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * What is known up front about a video file: its resolution and bitrate, where known.
 */
@Immutable
public final class VideoAttributes {
    private final VideoResolution mResolution;
    private final DataRate mBitrate;

    private VideoAttributes(@Nullable final VideoResolution resolution, @Nullable final DataRate bitrate) {
        mResolution = resolution;
        mBitrate = bitrate;
    }

    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * @return the resolution, null if unknown
     */
    @Nullable
    public VideoResolution getResolution() {
        return mResolution;
    }

    /**
     * @return the bitrate, null if unknown
     */
    @Nullable
    public DataRate getBitrate() {
        return mBitrate;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoAttributes)) {
            return false;
        }
        final VideoAttributes otherAttributes = (VideoAttributes) other;
        return Objects.equal(mResolution, otherAttributes.mResolution) && Objects.equal(mBitrate, otherAttributes.mBitrate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mResolution, mBitrate);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("resolution", mResolution).add("bitrate", mBitrate).toString();
    }

    /**
     * Builds {@link VideoAttributes}; attributes not set stay unknown.
     */
    public static final class Builder {
        private VideoResolution mResolution;
        private DataRate mBitrate;

        private Builder() {
        }

        @Nonnull
        public Builder setResolution(@Nullable final VideoResolution resolution) {
            mResolution = resolution;
            return this;
        }

        @Nonnull
        public Builder setBitrate(@Nullable final DataRate bitrate) {
            mBitrate = bitrate;
            return this;
        }

        @Nonnull
        public VideoAttributes build() {
            return new VideoAttributes(mResolution, mBitrate);
        }
    }
}
