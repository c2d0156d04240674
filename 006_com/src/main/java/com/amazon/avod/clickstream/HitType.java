package com.amazon.avod.clickstream;

/**
 * How a clickstream event counts: a new page, a touch on the current page, or data only.
 */
public enum HitType implements ClickstreamParam {
    /** The user reached a page. */
    PAGE_HIT("pageHit"),
    /** The user touched something on the current page. */
    PAGE_TOUCH("pageTouch"),
    /** Data reported without a user interaction, such as an impression. */
    DATA_ONLY("dataOnly");

    private final String mReportableString;

    private HitType(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
