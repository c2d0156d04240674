package com.amazon.avod.media.playback.support;

/**
 * Whether the device can play video, and play it without stalling.
 */
public enum PlaybackSupportInfo {
    /** The device plays video and keeps up with it. */
    SUPPORTED_AND_SUSTAINABLE(true, true),
    /** The device plays video but may not keep up with it. */
    SUPPORTED_NOT_SUSTAINABLE(true, false),
    /** The device cannot play video. */
    NOT_SUPPORTED(false, false);

    private final boolean mIsPlaybackSupported;
    private final boolean mIsPlaybackSustainable;

    PlaybackSupportInfo(final boolean isPlaybackSupported, final boolean isPlaybackSustainable) {
        mIsPlaybackSupported = isPlaybackSupported;
        mIsPlaybackSustainable = isPlaybackSustainable;
    }

    public boolean isPlaybackSupported() {
        return mIsPlaybackSupported;
    }

    public boolean isPlaybackSustainable() {
        return mIsPlaybackSustainable;
    }
}
