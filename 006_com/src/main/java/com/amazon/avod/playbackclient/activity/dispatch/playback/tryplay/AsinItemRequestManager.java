package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.text.TextUtils;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Stores the last asin requested and how many consecutive requests have been made for that asin.
 * It exposes a function letting callers know whether a new request for that asin should be serviced.
 */
@NotThreadSafe
public class AsinItemRequestManager { 
    
    /**
     * The empty string stands for "no asin seen yet", so the first real asin always counts as a
     * change and resets the count.
     */
    private static final String NO_LAST_ASIN = "";

    /*
     * The number of consecutive requests allowed for the same Asin.
     */
    private static final int NUMBER_OF_CONSECUTIVE_REQUESTS_ALLOWED = 3;

    private String mLastAsinRequest;
    private int mNumberOfConsecutiveSameAsinRequests;

    public AsinItemRequestManager() {
        mLastAsinRequest = NO_LAST_ASIN;
        mNumberOfConsecutiveSameAsinRequests = 0;
    }

    /**
     * Checks if an item call for the given {@code asin} is allowed.
     *
     * @return {@code false} if the given {@code asin} has been requested too many times in a row and
     *         a new item request for it should not be made, {@code true} otherwise.
     */
    public boolean isItemRequestValid(final String asin) { 
        // TextUtils.equals treats two nulls as equal. A new asin leaves the count at 0, so the
        // first request and the next three repeats pass; the fifth in a row gives count 4 > 3 and
        // returns false, and so does every later repeat.
        if (!TextUtils.equals(mLastAsinRequest, asin)) {
            reset();
            mLastAsinRequest = asin;
        } else {
            mLastAsinRequest = asin;
            ++mNumberOfConsecutiveSameAsinRequests;
            if (mNumberOfConsecutiveSameAsinRequests > NUMBER_OF_CONSECUTIVE_REQUESTS_ALLOWED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the manager for a new asin request
     */
    public void reset() {
        mNumberOfConsecutiveSameAsinRequests = 0;
        mLastAsinRequest = NO_LAST_ASIN;
    }
}
