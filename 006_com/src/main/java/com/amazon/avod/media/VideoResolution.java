package com.amazon.avod.media;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.concurrent.Immutable;

/**
 * Represents Width X Height attributes of a video resolution.
 */
@Immutable
public class VideoResolution {
    // Defines of 480p/720p/1080p/4K should be that minimum resolution that a stream could be to
    // be considered of that resolution
    private static final int MIN_4K_WIDTH = 4096;
    private static final int MIN_4K_HEIGHT = 2160;
    /**
     * 2160p UHD is narrower than true 4K; both need at least 2160 lines.
     */
    private static final int MIN_2160P_WIDTH = 3840;
    private static final int MIN_2160P_HEIGHT = 2160;
    private static final int MIN_1080P_WIDTH = 1920;
    private static final int MIN_1080P_HEIGHT = 1080;
    private static final int MIN_720P_WIDTH = 1280;
    private static final int MIN_720P_HEIGHT = 720;
    private static final int MIN_480P_WIDTH = 640;
    private static final int MIN_480P_HEIGHT = 480;

    private final int mWidth;
    private final int mHeight;

    public VideoResolution(@Nonnegative final int width, @Nonnegative final int height) {
        Preconditions.checkArgument(width >= 0, "width must be non-negative!");
        Preconditions.checkArgument(height >= 0, "height must be non-negative!");
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the resolution height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return the resolution width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Return true if the stream is below SD (Standard Definition) resolution.
     * @return true if the resolution is considered lower than SD
     */
    public boolean isSubSD() {
        // Falling short in either dimension is enough, so 1920×400 is sub-SD.
        return mWidth < MIN_480P_WIDTH || mHeight < MIN_480P_HEIGHT;
    }

    /**
     * Return true if the stream is considered SD (Standard Defintion).
     * @return true if the resolution is considered SD
     */
    public boolean isSD() {
        // isSubSD, isSD, isHD, isHD1080p and isUltraHD never overlap and together cover every
        // size. Each tier needs both of its minimums and must miss at least one minimum of the
        // next tier, so 1280×700 is SD.
        return mWidth >= MIN_480P_WIDTH && mHeight >= MIN_480P_HEIGHT
                && (mWidth < MIN_720P_WIDTH || mHeight < MIN_720P_HEIGHT);
    }

    /**
     * Return true if the stream is considered HD (High Defintion), but lower than 1080p (e.g., 720p).
     * @return true if the resolution is considered HD.
     */
    public boolean isHD() {
        return mWidth >= MIN_720P_WIDTH && mHeight >= MIN_720P_HEIGHT
                && (mWidth < MIN_1080P_WIDTH || mHeight < MIN_1080P_HEIGHT);
    }

    /**
     * Return true if the stream is considered 1080p HD (High Defintion), but lower than UHD.
     * @return true if the resolution is considered 1080pHD.
     */
    public boolean isHD1080p() {
        return mWidth >= MIN_1080P_WIDTH && mHeight >= MIN_1080P_HEIGHT
                && (mWidth < MIN_2160P_WIDTH || mHeight < MIN_2160P_HEIGHT);
    }

    /**
     * @return true if the stream is considered UHD (4K)
     */
    public boolean isUltraHD() {
        return mWidth >= MIN_2160P_WIDTH && mHeight >= MIN_2160P_HEIGHT;
    }

    /**
     * @return true if the stream is considered truly UHD (i.e., 4096x2160 resolution)
     */
    public boolean isTrue4K() {
        // A subset of isUltraHD: 3840×2160 is UltraHD but not true 4K.
        return mWidth >= MIN_4K_WIDTH && mHeight >= MIN_4K_HEIGHT;
    }

    /**
     * Return true if the stream is considered HD or higher.
     * @return true if the stream is 720p or higher.
     */
    @Deprecated
    public boolean isHDOrHigher() {
        // The same as isHD() || isHD1080p() || isUltraHD().
        return mWidth >= MIN_720P_WIDTH && mHeight >= MIN_720P_HEIGHT;
    }

    /**
     * Return true if the stream is considered HD 1080p or higher.
     * @return true if the stream is 1080p or higher.
     */
    @Deprecated
    public boolean isHD1080pOrHigher() {
        // The same as isHD1080p() || isUltraHD().
        return mWidth >= MIN_1080P_WIDTH && mHeight >= MIN_1080P_HEIGHT;
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this.getClass())
                .add("Height", getHeight())
                .add("Width", getWidth())
                .toString();
    }

    @Override
    public boolean equals(final Object other) {
        if (other != null && other instanceof VideoResolution) {
            final VideoResolution otherResolution = (VideoResolution) other;
            // Width and height must both match; the tier queries above play no part in equality.
            return Objects.equal(getWidth(), otherResolution.getWidth())
                    && Objects.equal(getHeight(), otherResolution.getHeight());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getWidth(), getHeight());
    }

}
