package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;

/**
 * Used for reporting which kind of title a detail page shows.
 */
public enum SubPageTypeDetail implements SubPageType {
    MOVIE("Movie"),
    SEASON("Season"),
    EPISODE("Episode"),
    ADULT_MOVIE("AdultMovie"),
    ADULT_SEASON("AdultSeason");

    private final String mReportableString;

    private SubPageTypeDetail(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
