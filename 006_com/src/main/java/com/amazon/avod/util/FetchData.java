package com.amazon.avod.util;

import android.os.SystemClock;

/**
 * A set of properties that should be tracked for the last fetch time of a {@link DataManagerItemList}
 */
public class FetchData {

    /**
     * Marks that no fetch time is set, so {@link #isExpired(long)} returns true.
     */
    private static final int UNFETCHED_TIME = -1;

    /**
     * Prevent modifying the current state of this object while another thread is inspecting it.
     */
    final Object mLock = new Object();

    /**
     * True if we are currently fetching data
     */
    boolean mIsFetchingData = false;

    /**
     * Time that {@link #mLastFetchedData} was fetched. Uses {@link SystemClock#elapsedRealtime()} timebase.
     */
    private long mLastFetchTimeMillis = UNFETCHED_TIME;

    /**
     * Content that was last fetched. If you change this, set the fetch time.
     */
    DataManagerItemList mLastFetchedData;

    /**
     * Create an instance with an unfetched DataManagerItemList representing the specified {@code key}
     */
    public FetchData(final DataManagerListKey key) {
        // Starts unfetched: the time is UNFETCHED_TIME, so isExpired returns true until touch is
        // called.
        mLastFetchedData = new DataManagerItemList(key, null, null);
    }

    /**
     * Set the last fetch time to now
     */
    void touch() {
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes do
        // not affect expiry.
        mLastFetchTimeMillis = SystemClock.elapsedRealtime();
    }

    /**
     * Clears the last fetch time, such that calls to {@link FetchData#isExpired(long)} return true.
     */
    void clearFetchTime() {
        mLastFetchTimeMillis = UNFETCHED_TIME;
    }

    /**
     * Determines whether or not this request has expired before or not.
     */
    boolean isExpired(final long expiryTimeMillis) {
        // Example: fetched at 10 000 ms with an expiry of 5 000 ms, this is expired from 15 000 ms
        // on. An expiry of 0 or less is always expired.
        return mLastFetchTimeMillis == UNFETCHED_TIME || (SystemClock.elapsedRealtime() - mLastFetchTimeMillis) >= expiryTimeMillis;
    }
}
