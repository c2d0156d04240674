package com.amazon.avod.secondscreen.whispercache;

import javax.annotation.Nonnull;

/**
 * Sub entry points for whisper cache requests, telling whether the companion is in the detail
 * page, in playback or in companion mode.
 */
public enum SecondScreenWhisperCacheSubEntryPoint {
    /**
     * The short code, not the constant name, is what getSubEntryPoint returns for whisper cache
     * requests.
     */
    DETAIL_PAGE("dp"),
    COMPANION_MODE("cm"),
    PLAYBACK("pb");

    private final String mSubEntryPoint;

    private SecondScreenWhisperCacheSubEntryPoint(final @Nonnull String subEntryPoint) {
        mSubEntryPoint = subEntryPoint;
    }

    public @Nonnull String getSubEntryPoint() {
        return mSubEntryPoint;
    }
}
