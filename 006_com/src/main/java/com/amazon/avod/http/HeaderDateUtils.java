/*
 * Turns a header value into an absolute Calendar time, accepting NEVER, delta seconds or an HTTP
 * date. When none of those parse it falls back to sixty seconds from now. For example, "120"
 * becomes now plus 120 seconds.
 */
package com.amazon.avod.http;

import com.amazon.avod.util.DLog;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.http.Header;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class HeaderDateUtils {
    // The time to wait if a date could not be parsed at all.
    private static final int PARSING_ERROR_FALLBACK_SECONDS = 60;

    private HeaderDateUtils() { }

    public static Calendar parseHeaderDate(final Header header) {
        String value = header.getValue();
        Calendar parsedDate = new GregorianCalendar();

        if (value.equalsIgnoreCase("NEVER")) {
            // NEVER maps to the largest time in milliseconds, so HTTPStateTracker.inServerBackOff
            // keeps returning true.
            parsedDate.setTimeInMillis(Long.MAX_VALUE);
        } else if (value.matches("^[0-9]+$")) {
            // delta-seconds
            parsedDate.add(Calendar.SECOND, Integer.valueOf(value));
        } else {
            try {
                parsedDate.setTime(DateUtils.parseDate(value));
            } catch (DateParseException e) {
                DLog.error("Unable to parse a date from HTTP header: ", header);
                // The failure is logged and a bounded wait is used, so callers always get a
                // non-null time.
                parsedDate.add(Calendar.SECOND, PARSING_ERROR_FALLBACK_SECONDS);
            }
        }

        return parsedDate;

    }
}
