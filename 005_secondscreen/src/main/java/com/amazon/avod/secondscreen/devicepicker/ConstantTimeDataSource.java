package com.amazon.avod.secondscreen.devicepicker;

import com.google.common.base.Preconditions;

/**
 * TimeDataSource with a static current time.
 */
public class ConstantTimeDataSource implements TimeDataSource {
    private final int mTimeCode;

    /**
     * @param timeCode The time code that this data source should provide for time queries.
     */
    public ConstantTimeDataSource(final int timeCode) {
        // Negative time codes throw IllegalArgumentException; zero is allowed.
        Preconditions.checkArgument(timeCode >= 0);
        mTimeCode = timeCode;
    }

    @Override
    public int getCurrentTime() {
        return mTimeCode;
    }
}
