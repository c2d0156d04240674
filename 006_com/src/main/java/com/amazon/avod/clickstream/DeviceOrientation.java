package com.amazon.avod.clickstream;

/**
 * The orientation of the display when a clickstream event happened. The reported strings are at
 * most {@link ClickstreamConstants.LengthLimits#DEVICE_ORIENTATION} characters long.
 */
public enum DeviceOrientation implements ClickstreamParam {
    HORIZONTAL("H"),
    VERTICAL("V");

    private final String mReportableString;

    private DeviceOrientation(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
