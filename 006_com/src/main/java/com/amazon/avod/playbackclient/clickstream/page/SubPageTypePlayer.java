package com.amazon.avod.playbackclient.clickstream.page;

import com.amazon.avod.clickstream.SubPageType;

/**
 * Used for reporting what the player plays.
 */
public enum SubPageTypePlayer implements SubPageType {
    MOVIE("Movie"),
    EPISODE("Episode"),
    TRAILER("Trailer");

    private final String mReportableString;

    SubPageTypePlayer(final String reportableString) {
        mReportableString = reportableString;
    }

    @Override
    public String getReportableString() {
        return mReportableString;
    }
}
