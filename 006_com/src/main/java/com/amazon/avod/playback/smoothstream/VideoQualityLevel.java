package com.amazon.avod.playback.smoothstream;

import javax.annotation.Nullable;

/**
 * A video quality level: a {@link QualityLevel} with its largest picture size.
 */
public class VideoQualityLevel extends QualityLevel {
    private final int mMaxWidth;
    private final int mMaxHeight;

    public VideoQualityLevel(final int bitrate, @Nullable final String fourCC, @Nullable final String codecPrivateData,
            final int maxWidth, final int maxHeight) {
        super(bitrate, fourCC, codecPrivateData);
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }
}
