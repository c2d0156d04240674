package com.amazon.avod.settings;

/**
 * The streaming quality the user allows over a mobile network. The value is what the settings
 * store persists.
 */
public enum MobileStreamingQuality {
    /** No streaming over a mobile network. */
    OFF(0),
    GOOD(1),
    BETTER(2),
    BEST(3);

    private final int mValue;

    private MobileStreamingQuality(final int value) {
        mValue = value;
    }

    /**
     * @return the number stored for this quality.
     */
    public int getValue() {
        return mValue;
    }
}
