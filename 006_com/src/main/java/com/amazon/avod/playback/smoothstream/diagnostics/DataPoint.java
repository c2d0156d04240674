package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Objects;

/**
 * Super class to collect diagnostic data point associated with time.
 */
public abstract class DataPoint implements Comparable<DataPoint> {
    /**
     * Sole ordering and equality key for the base type. Subclasses that must keep several points
     * at one time add their own tie-breakers.
     */
    private final TimeSpan mTimeStamp;

    /**
     * Construct diagnostic data point with given time stamp.
     * @param timeStamp TimeSpan representing logical time of data point.
     */
    public DataPoint(final TimeSpan timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Gets logical time of data point.
     *
     * @return diagnostic data point timestamp.
     */
    public TimeSpan getTimeStamp() {
        return mTimeStamp;
    }

    @Override
    public int compareTo(final DataPoint o) {
        // Orders by timestamp only. In a TreeSet, two base points with equal timestamps count as
        // one element.
        return this.getTimeStamp().compareTo(o.getTimeStamp());
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equal;

        if (obj == null) {
            equal = false;
        } else if (obj == this) {
            equal = true;
        } else if (obj.getClass() == this.getClass()) {
            equal = Objects.equal(this.getTimeStamp(), ((DataPoint) obj).getTimeStamp());
        } else {
            equal = false;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.getTimeStamp());
    }
}
