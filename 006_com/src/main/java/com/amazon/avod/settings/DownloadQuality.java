package com.amazon.avod.settings;

/**
 * The download quality the user prefers. The value is what the settings store persists.
 */
public enum DownloadQuality {
    /** Ask each time a download starts. */
    ALWAYS_ASK(0),
    GOOD(1),
    BETTER(2),
    BEST(3);

    private final int mValue;

    private DownloadQuality(final int value) {
        mValue = value;
    }

    /**
     * @return the number stored for this quality.
     */
    public int getValue() {
        return mValue;
    }
}
