package com.amazon.avod.drm.playready;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Converts the dates of PlayReady rights to Java dates.
 * <p>
 * A PlayReady date is a FILETIME: the number of 100-nanosecond intervals since
 * 1601-01-01 00:00 UTC, written as a hexadecimal number (like the other numbers of the rights).
 * An Android time stamp is the number of milliseconds since the Unix epoch, written as a decimal
 * number.
 */
public final class PlayReadyDate {
    /** 100-nanosecond intervals between 1601-01-01 and 1970-01-01. */
    private static final long FILETIME_UNIX_EPOCH_OFFSET = 116444736000000000L;

    /** 100-nanosecond intervals per millisecond. */
    private static final long FILETIME_TICKS_PER_MILLISECOND = 10000L;

    private PlayReadyDate() {
    }

    /**
     * @param playReadyDate A FILETIME in hexadecimal, with or without a "0x" prefix.
     * @throws NumberFormatException if the string is no hexadecimal number.
     */
    @Nonnull
    public static Date javaDateFromPlayReadyDate(@Nonnull final String playReadyDate) {
        String hex = playReadyDate.trim();
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        final long fileTime = Long.parseLong(hex, 16);
        return new Date((fileTime - FILETIME_UNIX_EPOCH_OFFSET) / FILETIME_TICKS_PER_MILLISECOND);
    }

    /**
     * @param androidTimeStamp Milliseconds since the Unix epoch, in decimal.
     * @throws NumberFormatException if the string is no decimal number.
     */
    @Nonnull
    public static Date javaDateFromAndroidTimeStamp(@Nonnull final String androidTimeStamp) {
        return new Date(Long.parseLong(androidTimeStamp.trim()));
    }

    /**
     * @param remainingSeconds Seconds from now.
     * @return The moment that many seconds from now, in seconds since the Unix epoch.
     */
    public static long convertToAbsoluteUnixEraSeconds(final long remainingSeconds) {
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + remainingSeconds;
    }
}
