package com.amazon.avod.clickstream;

/**
 * A value that can be reported in a clickstream event.
 */
public interface ClickstreamParam {
    /**
     * @return the string that is reported for this value.
     */
    String getReportableString();
}
