/*
 * Keeps the back-off deadline a server sets through the x-adp-call-after header and answers
 * whether it is still ahead. The deadline lives in an AtomicLong, so responses can be reported on
 * one thread while others query it.
 */
package com.amazon.avod.http;

import com.amazon.avod.util.DLog;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Tracks the back off period requested by a service through the x-adp-call-after header.
 */
public class HTTPStateTracker {

    /** Means that the resource is not in back off **/
    public static final int NOT_IN_BACKOFF = -1;

    private AtomicLong mBackOffDate = new AtomicLong(NOT_IN_BACKOFF);

    public void reportRequest(final HttpResponse response, final int retries) {
        Header[] headers = response.getHeaders("x-adp-call-after");
        if (headers.length > 0) {
            if (headers.length > 1) {
                DLog.error("Multiple call after headers in an http response");
            }
            Calendar calendar = HeaderDateUtils.parseHeaderDate(headers[0]);
            // A later header overwrites the stored deadline even if it is earlier, and responses
            // without the header leave it unchanged.
            mBackOffDate.set(calendar.getTimeInMillis());
        }
    }

    public boolean inServerBackOff() {
        long backOffUntil = mBackOffDate.get();
        // A past deadline reads as no back-off but is not reset to NOT_IN_BACKOFF.
        if (backOffUntil == NOT_IN_BACKOFF || backOffUntil < System.currentTimeMillis()) {
            return false;
        } else {
            return true;
        }
    }

    public long getEndOfBackOff() {
        return mBackOffDate.get();
    }
}
