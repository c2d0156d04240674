package com.amazon.avod.qos;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Counts the fragments of a download session that came over a WAN (mobile) connection.
 */
@NotThreadSafe
public class WanFragmentDownloadCounter {
    private int mTotalFragments = 0;
    private int mWanFragments = 0;

    /**
     * @param isOverWan true if the fragment was downloaded over a WAN connection.
     */
    public void onFragmentDownloaded(final boolean isOverWan) {
        ++mTotalFragments;
        if (isOverWan) {
            ++mWanFragments;
        }
    }

    /**
     * @return the counts as a note, e.g. "WanFragments: 3/20".
     */
    public String getNotes() {
        return String.format("WanFragments: %d/%d", mWanFragments, mTotalFragments);
    }
}
