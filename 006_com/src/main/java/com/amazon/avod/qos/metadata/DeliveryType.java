package com.amazon.avod.qos.metadata;

import javax.annotation.Nonnull;

/**
 * How the content of a session reaches the device.
 */
public enum DeliveryType {
    STREAMING("Streaming"),
    DOWNLOAD("Download"),
    PRECACHE("Precache");

    private final String mReportingName;

    DeliveryType(@Nonnull final String reportingName) {
        mReportingName = reportingName;
    }

    /**
     * @return the name reported in the deliveryType metric.
     */
    @Nonnull
    public String getReportingName() {
        return mReportingName;
    }
}
