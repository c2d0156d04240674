package com.amazon.avod.ads.api;

import com.amazon.avod.ads.parser.vast.VastTimeSpan;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

/**
 * Measure of a duration of time, entirely up to a client defining "time" on
 * its own.
 */
public class Duration {

    private final long mMilliseconds;
    
    /**
     * Instantiate instance of {@link Duration} from an existing VastTimeSpan instance.
     * @param timeSpan time span to instantiate the duration from
     */
    public Duration(final VastTimeSpan timeSpan) {
        // The time span is converted to milliseconds once and not kept.
        mMilliseconds = Preconditions.checkNotNull(timeSpan).getTotalMilliseconds();
    }
    
    /**
     * Instantiate instance of {@link Duration} from an existing total milliseconds value.
     * @param milliSeconds A {@link Duration} of 1 minute, 1 second, and 234 milliseconds
     *            can be thought of as the total number of milliseconds which is 61234.
     */
    public Duration(final long milliSeconds) {
        mMilliseconds = milliSeconds;
    }
    
    /**
     * @return The total integer number of seconds for THIS {@link Duration}.  Note that
     *      this method rounds down, so a time of 1.9 would appear as 1 seconds until 2.0
     *      is reached.   Use {@link #getTotalMilliseconds()} for in-mid-second resolution.)
     */
    public long getTotalSeconds() {
        // Truncates, so 1999 ms gives 1.
        return TimeUnit.MILLISECONDS.toSeconds(mMilliseconds);
    }
    
    /**
     * @return The entire {@link Duration}, in milliseconds.  This is the same as the original
     *      millisecond value that was passed into this object's constructor.
     */
    public long getTotalMilliseconds() {
        return mMilliseconds;
    }
    
    /**
     * @return A String in 00:00:00.000 format appropriate for sending in a beacon.
     */
    public String toBeaconString() {
        // Hours do not wrap at 24. For example, 90061234 ms gives "25:01:01.234".
        return String.format("%02d:%02d:%02d.%03d", 
                TimeUnit.MILLISECONDS.toHours(mMilliseconds), 
                TimeUnit.MILLISECONDS.toMinutes(mMilliseconds) % 60, 
                TimeUnit.MILLISECONDS.toSeconds(mMilliseconds) % 60, 
                mMilliseconds % 1000);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals;
        if (this == obj) {
            equals = true;
        } else if (obj == null) {
            equals = false;
        } else if (getClass() != obj.getClass()) {
            // Requires an exact class match, so a subclass instance never equals a Duration, even
            // with the same milliseconds.
            equals = false;
        } else {
            Duration other = (Duration) obj;
            if (mMilliseconds != other.mMilliseconds) {
                equals = false;
            } else {
                equals = true;
            }
        }
        
        return equals;
    }

    @Override
    public int hashCode() {
        // Depends only on the millisecond value, matching equals().
        return Objects.hashCode(mMilliseconds);
    }

    @Override
    public String toString() {
        return toBeaconString();
    }
}
