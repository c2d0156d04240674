package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;

/**
 * Used for reporting which help page is shown.
 */
public enum SubPageTypeHelp implements SubPageType {
    WAN_LEARN_MORE("WanLearnMore");

    private final String mReportableString;

    private SubPageTypeHelp(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
