package com.amazon.avod.util.playback;

import com.google.common.base.Preconditions;

import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Formats and parses durations (not times of day: hours may exceed 23) with simple patterns.
 * Pattern letters: {@code H} hours, {@code m} minutes, {@code s} seconds, {@code S} milliseconds;
 * a doubled letter is zero-padded to two digits ({@code SSS} to three). Any other character is
 * written (or expected) as is.
 */
public final class DurationUtils {
    /** Pattern for durations of an hour or more. */
    public static final String FORMAT_HOURS = "HH:mm:ss";
    /** Pattern for durations under an hour. */
    public static final String FORMAT_MINUTES = "mm:ss";

    private DurationUtils() {
    }

    /**
     * @param durationMillis the total duration that will be shown
     * @return a pattern fit for durations up to that length
     */
    @Nonnull
    public static String getSuggestedFormat(final long durationMillis) {
        return durationMillis >= TimeUnit.HOURS.toMillis(1) ? FORMAT_HOURS : FORMAT_MINUTES;
    }

    /**
     * @param durationMillis the duration (negative counts as zero)
     * @param pattern the pattern, for example "HH:mm:ss"
     * @param builder a scratch buffer, cleared and reused
     * @param leadingZeroHour whether a doubled hour letter pads the hours to two digits
     * @return the formatted duration, for example "01:02:05"
     */
    @Nonnull
    public static String format(final long durationMillis, @Nonnull final String pattern,
            @Nullable final StringBuilder builder, final boolean leadingZeroHour) {
        Preconditions.checkNotNull(pattern, "pattern");
        final StringBuilder out = builder == null ? new StringBuilder() : builder;
        out.setLength(0);

        final long millis = Math.max(0, durationMillis);
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        final long milliseconds = millis % 1000;

        int i = 0;
        while (i < pattern.length()) {
            final char c = pattern.charAt(i);
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
                run++;
            }
            switch (c) {
                case 'H':
                    appendPadded(out, hours, run >= 2 && leadingZeroHour ? run : 1);
                    break;
                case 'm':
                    appendPadded(out, minutes, run);
                    break;
                case 's':
                    appendPadded(out, seconds, run);
                    break;
                case 'S':
                    appendPadded(out, milliseconds, run);
                    break;
                default:
                    for (int k = 0; k < run; k++) {
                        out.append(c);
                    }
                    break;
            }
            i += run;
        }
        return out.toString();
    }

    private static void appendPadded(final StringBuilder out, final long value, final int width) {
        final String digits = Long.toString(value);
        for (int k = digits.length(); k < width; k++) {
            out.append('0');
        }
        out.append(digits);
    }

    /**
     * @param pattern the pattern the text follows, for example "HH:mm:ss.SSS"
     * @param text the text, for example "00:01:02.500"
     * @return the duration in milliseconds, for example 62500
     * @throws ParseException if the text does not follow the pattern
     */
    public static long makeTimeInMillisFromString(@Nonnull final String pattern, @Nonnull final String text)
            throws ParseException {
        Preconditions.checkNotNull(pattern, "pattern");
        if (text == null) {
            throw new ParseException("No text to parse", 0);
        }
        long total = 0;
        int position = 0;
        int i = 0;
        while (i < pattern.length()) {
            final char c = pattern.charAt(i);
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
                run++;
            }
            if (c == 'H' || c == 'm' || c == 's' || c == 'S') {
                final int start = position;
                while (position < text.length() && Character.isDigit(text.charAt(position))) {
                    position++;
                }
                if (position == start) {
                    throw new ParseException(String.format("Expected digits for '%s' in \"%s\"", c, text), start);
                }
                final long value = Long.parseLong(text.substring(start, position));
                switch (c) {
                    case 'H':
                        total += TimeUnit.HOURS.toMillis(value);
                        break;
                    case 'm':
                        total += TimeUnit.MINUTES.toMillis(value);
                        break;
                    case 's':
                        total += TimeUnit.SECONDS.toMillis(value);
                        break;
                    default:
                        total += value;
                        break;
                }
            } else {
                for (int k = 0; k < run; k++) {
                    if (position >= text.length() || text.charAt(position) != c) {
                        throw new ParseException(String.format("Expected '%s' in \"%s\"", c, text), position);
                    }
                    position++;
                }
            }
            i += run;
        }
        if (position != text.length()) {
            throw new ParseException(String.format("Unexpected text after the pattern in \"%s\"", text), position);
        }
        return total;
    }
}
