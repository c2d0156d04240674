package com.amazon.avod.media;

import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.primitives.Longs;

import java.math.BigInteger;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable class representing a time stamp, used for media playback.
 * Nanoseconds are internal representation.
 */
@Immutable
public final class TimeSpan implements Comparable<TimeSpan>  {
    /**
     * Multipliers from each unit down to nanoseconds, the internal base unit.
     */
    private static final long SECONDS_TO_NANO_FACTOR = 1_000_000_000L;
    private static final long MILLIS_TO_NANO_FACTOR = 1_000_000L;
    private static final long MICRO_TO_NANO_FACTOR = 1_000L;

    /**
     * The maximum value which can be represented by a TimeSpan object.
     */
    public static final TimeSpan MAX_VALUE = new TimeSpan(0, 0, Integer.MAX_VALUE, 0, 0);

    /**
     * Zero of the TimeSpan.
     */
    public static final TimeSpan ZERO = new TimeSpan(0, 0, 0, 0, 0);

    /* Reference time, internal representation is in nanoseconds. */
    private final long mTimeNanoSeconds;

    /**
     * Constructor expects total time in nanoseconds.
     * @param nanoSeconds
     * @throws IllegalArgumentException if {@param nanoSeconds} is < 0.
     */
    public TimeSpan(final long nanoSeconds) {
        // Every constructor and factory funnels through this check. A sum that overflows long
        // turns negative and is rejected here too.
        Preconditions.checkArgument(nanoSeconds >= 0, "Cannot construct negative TimeSpan!");
        this.mTimeNanoSeconds = nanoSeconds;
    }

    /**
     * Constructs a time span from the given {@link Stopwatch}
     * @param stopwatch the timer to get time from
     * @throws NullPointerException if {@param stopwatch is null}
     */
    public TimeSpan(@Nonnull final Stopwatch stopwatch) {
        // Reads the stopwatch's elapsed time at this moment; later ticks do not change the span.
        this(stopwatch.elapsed(TimeUnit.NANOSECONDS));
    }

    /**
     * Constructor expects time expressed in units of 1/timeScale seconds.
     * @param time
     * @param timeScale
     */
    public TimeSpan(final long time, final long timeScale) {
        // Multiplies before dividing, in arbitrary precision, so the result is truncated only once
        // and does not drift with time. A timeScale of 0 throws ArithmeticException.
        this(BigInteger.valueOf(time).multiply(BigInteger.valueOf(SECONDS_TO_NANO_FACTOR))
                .divide(BigInteger.valueOf(timeScale)).longValue());
    }

    /**
     * Copy constructor.
     * @param other
     */
    public TimeSpan(@Nonnull final TimeSpan other) {
        this(other.mTimeNanoSeconds);
    }

    /**
     * Constructor expects time split in different 'chunks'.
     * @param hours
     * @param minutes
     * @param seconds
     * @param milliseconds
     * @param microseconds
     */
    public TimeSpan(final long hours, final long minutes, final long seconds, final long milliseconds, final long microseconds) {
        // Parts are summed as given and need not be normalized: 0 h 90 min equals 1 h 30 min. A
        // negative part is accepted as long as the total is not negative.
        this(
                    hours * 60 * 60 * SECONDS_TO_NANO_FACTOR
                +   minutes * 60 * SECONDS_TO_NANO_FACTOR
                +   seconds * SECONDS_TO_NANO_FACTOR
                +   milliseconds * MILLIS_TO_NANO_FACTOR
                +   microseconds * MICRO_TO_NANO_FACTOR
        );
    }

    /**
     * Get total amount of nanoseconds.
     * @return
     */
    public long getTotalNanoSeconds() {
        return mTimeNanoSeconds;
    }

    /*
     * Get amount of microseconds, remainder when dividing total microseconds by 1000.
     * NOTE: SHOULD NOT BE EXPOSED TO THE OUTSIDE
     */
    private long getMicroseconds() {
        // Sub-millisecond part, 0 to 999, used only by toString.
        return getTotalMicroseconds() % 1000;
    }

    /**
     * Get total amount of microseconds.
     */
    public long getTotalMicroseconds() {
        return mTimeNanoSeconds / MICRO_TO_NANO_FACTOR;
    }

    /*
     * Get amount of milliseconds, remainder when dividing total milliseconds by 1000.
     * NOTE: SHOULD NOT BE EXPOSED TO THE OUTSIDE
     */
    private long getMilliseconds() {
        return getTotalMilliseconds() % 1000;
    }

    /**
     * Get total amount of milliseconds.
     */
    public long getTotalMilliseconds() {
        return mTimeNanoSeconds / MILLIS_TO_NANO_FACTOR;
    }

    /**
     * Get total amount of seconds truncated to int.
     */
    public int getTotalSeconds() {
        // Exact up to MAX_VALUE, which is Integer.MAX_VALUE seconds (about 2.1e18 ns, below
        // Long.MAX_VALUE).
        return (int) (mTimeNanoSeconds / SECONDS_TO_NANO_FACTOR);
    }

    /*
     * Get amount of seconds, remainder when dividing total seconds by 60.
     * NOTE: SHOULD NOT BE EXPOSED TO THE OUTSIDE
     */
    private int getSeconds() {
        return getTotalSeconds() % 60;
    }

    /**
     * Get total amount of minutes truncated to int.
     */
    public int getTotalMinutes() {
        return getTotalSeconds() / 60;
    }

    /*
     * Get amount of minutes, remainder when dividing total minutes by 60;
     * NOTE: SHOULD NOT BE EXPOSED TO THE OUTSIDE
     */
    private int getMinutes() {
        return getTotalMinutes() % 60;
    }

    /**
     * Get total amount of hours truncated to int.
     */
    public int getTotalHours() {
        return getTotalMinutes() / 60;
    }

    /*
     * Get amount of hours, remainder when dividing total hours by 60.
     * NOTE: SHOULD NOT BE EXPOSED TO THE OUTSIDE
     */
    private int getHours() {
        return getTotalHours() % 60;
    }

    /**
     * Returns a TimeSpan object that is the result of the sum of the two arguments.
     * @param first summand
     * @param second summand
     * @return sum of the two input instants.
     * @throws NullPointerException if {@param first} or {@param second} is null
     */
    public static TimeSpan add(final TimeSpan first, final TimeSpan second) {
        // Both operands are non-negative, so overflow can only show up as a negative total, which
        // the constructor rejects.
        return new TimeSpan(first.mTimeNanoSeconds + second.mTimeNanoSeconds);
    }

    /**
     * Returns an TimeSpan object that is the absolute value of the difference of the two arguments.
     * @param first minuend
     * @param second subtrahend
     * @return difference of the two input instants.
     * @throws NullPointerException if {@param first} or {@param second} is null
     */
    public static TimeSpan difference(final TimeSpan first, final TimeSpan second) {
        // Argument order does not matter. Both values are non-negative, so the subtraction cannot
        // overflow and the result is never negative.
        return new TimeSpan(Math.abs(first.mTimeNanoSeconds - second.mTimeNanoSeconds));
    }

    /**
     * Returns the smaller of the two arguments. If they are the same, will return the second
     * @param first the first argument
     * @param second the second argument
     * @return first if first < second, second otherwise
     * @throws NullPointerException if {@param first } or {@param second} is null.
     */
    public static TimeSpan min(final TimeSpan first, final TimeSpan second) {
        // On a tie the second argument is returned; max returns the first. This only matters to
        // callers comparing by identity.
        return first.compareTo(second) >= 0 ? second : first;
    }

    /**
     * Returns the larger of two arguments. If they are the same, will return first
     * @param first the first argument
     * @param second the second argument
     * @return first if first > second, second otherwise
     * @throws NullPointerException if {@param first} or {@param second} is null.
     */
    public static TimeSpan max(final TimeSpan first, final TimeSpan second) {
        return first.compareTo(second) >= 0 ? first : second;
    }

    /**
     * Return the current time as a {@link TimeSpan} from the epoch
     * @return
     */
    public static TimeSpan now() {
        // Wall-clock milliseconds since the epoch. Sub-millisecond parts are always zero, and the
        // value can move backwards if the clock is changed.
        return fromMilliseconds(System.currentTimeMillis());
    }

    /**
     * Convert to TimeSpan from given milliseconds.
     */
    public static final TimeSpan fromMilliseconds(final long millis) {
        return new TimeSpan(0, 0, 0, millis, 0);
    }

    /**
     * Convert to TimeSpan from given microseconds.
     */
    public static final TimeSpan fromMicroseconds(final long micros) {
        return new TimeSpan(0, 0, 0, 0, micros);
    }

    /**
     * Convert to TimeSpan from given seconds.
     * @param seconds the number of seconds to be converted.
     *        Note this is truncated at the microsecond level.
     * @return new TimeSpan from given seconds.
     */
    public static TimeSpan fromSeconds(final double seconds) {
        // The cast truncates toward zero: 1.5 s gives 1,500,000 µs, and 1.0000005 s gives
        // 1,000,000 µs.
        long microseconds = (long) (seconds * 1e6);
        return new TimeSpan(0,0,0,0, microseconds);
    }

    /**
     * Convert to TimeSpan from given minutes.
     * @param minutes the number of minutes to be converted.
     * @return new TimeSpan from given minutes.
     */
    public static TimeSpan fromMinutes(final long minutes) {
        return new TimeSpan(0, minutes, 0, 0, 0);
    }

    /**
     * Convert to TimeSpan from given hours.
     * @param hours the number of hours to be converted.
     * @return new TimeSpan from given hours.
     */
    public static TimeSpan fromHours(final long hours) {
        return new TimeSpan(hours, 0, 0, 0, 0);
    }

    /**
     * Tests for strict inequality. Returns true if the this TimeSpan is strictly greater than another;
     * false otherwise.
     * @param other input TimeSpan
     * @return true if this TimeSpan is strictly greater in value than the input Timespan, false otherwise.
     */
    public boolean greaterThan(final TimeSpan other) {
        return this.compareTo(other) > 0;
    }

    /**
     * Tests for non-strict inequality. Returns true if the this TimeSpan is greater than or equal to another;
     * false otherwise.
     * @param other input TimeSpan
     * @return true if this TimeSpan is greater or equal in value than the input Timespan, false otherwise.
     */
    public boolean greaterThanEquals(final TimeSpan other) {
        return this.compareTo(other) >= 0;
    }

    /**
     * Tests for strict inequality. Returns true if the this TimeSpan is strictly less than another;
     * false otherwise.
     * @param other input TimeSpan
     * @return true if this TimeSpan is less in value than the input Timespan, false otherwise.
     */
    public boolean lessThan(final TimeSpan other) {
        return this.compareTo(other) < 0;
    }

    /**
     * Tests for non-strict inequality. Returns true if the this TimeSpan is less than or equal to another;
     * false otherwise.
     * @param other input TimeSpan
     * @return true if this TimeSpan is less than or equal in value to the input Timespan, false otherwise.
     */
    public boolean lessThanEquals(final TimeSpan other) {
        return this.compareTo(other) <= 0;
    }

    /**
     * Compares this TimeSpan with the specified TimeSpan.
     * @param other - the TimeSpan to be compared.
     * @return the value 0 if this TimeSpan is equal to the argument TimeSpan;
     *         -1 if this instant is before the argument TimeSpan;
     *         1 if this instant is after the argument TimeSpan.
     */
    @Override
    public int compareTo(final TimeSpan other) {
        //Keep the difference in long range so we dont risk losing precision on < Integer.MAX_VALUE scale.
        long diff = this.mTimeNanoSeconds - other.mTimeNanoSeconds;
        // Both values are non-negative, so this subtraction cannot overflow.
        return diff < 0 ? -1 : diff > 0 ? 1 : 0;
    }

    /**
     * Equality.
     */
    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so no separate null check is needed.
        return obj instanceof TimeSpan && ((TimeSpan) obj).mTimeNanoSeconds == this.mTimeNanoSeconds;
    }

    /**
     * Formats as hours:minutes:seconds.milliseconds(microseconds).
     */
    @Override
    public String toString() {
        // Each field is a remainder from the private getters. E.g. 1 h 2 min 3 s 4 ms 5 µs prints
        // as 01:02:03.004(005).
        return String.format("%02d:%02d:%02d.%03d(%03d)", getHours(), getMinutes(), getSeconds(), getMilliseconds(), getMicroseconds());
    }

    /**
     * @param timeUnit the smallest unit to include in the output. Supports TimeUnit.HOURS, TimeUnit.MINUTES,
     * TimeUnit.SECONDS and TimeUnit.MILLISECONDS; any other unit falls back to {@link #toString()}.
     * @return the string formated as specified by the @param timeUnit
     */
    public String toString(final TimeUnit timeUnit) {
        String s;
        
        // Switching on a null unit throws NullPointerException.
        switch (timeUnit) {
            case HOURS:
                s = String.format("%02d", getHours());
                break;
            case MINUTES:
                s = String.format("%02d:%02d", getHours(), getMinutes());
                break;
            case SECONDS:
                s = String.format("%02d:%02d:%02d", getHours(), getMinutes(), getSeconds());
                break;
            case MILLISECONDS:
                s = String.format("%02d:%02d:%02d.%03d", getHours(), getMinutes(), getSeconds(), getMilliseconds());
                break;
            default:
                s = this.toString();
                break;
        }
        return s;
    }

    /**
     * Hash code.
     */
    @Override
    public int hashCode() {
        // Hashes the same nanosecond value that equals compares.
        return Longs.hashCode(mTimeNanoSeconds);
    }

    /**
     * If this is {@link #ZERO}.
     */
    public boolean isZero() {
        return this.mTimeNanoSeconds == 0;
    }

}
