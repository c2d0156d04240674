/*
 * Records a failed video fragment download as a timestamp plus bitrate, ordered and compared by
 * timestamp first and bitrate second, so errors at the same time but different bitrates stay
 * separate in a sorted set.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Objects;

/**
 * Keeps information about each error fragment.
 */
public class ErrorDataPoint extends DataPoint {
    private final int mBitrate;

    ErrorDataPoint(final TimeSpan timeStamp, final int qualityLevel) {
        super(timeStamp);
        this.mBitrate = qualityLevel;
    }

    /**
     * Gets bitrate associated with error data point.
     *
     * @return bitrate associated to error data point.
     */
    public int getBitrate() {
        return mBitrate;
    }

    @Override
    public int compareTo(final DataPoint o) {
        // When timestamps tie, o is cast to ErrorDataPoint, so it must be one.
        int answer = super.compareTo(o);

        if (answer == 0) {
            final ErrorDataPoint other = (ErrorDataPoint) o;
            // For example, 3000000 against 1500000 gives a positive difference, reported as 1.
            answer = (this.getBitrate() - other.getBitrate());

            if (answer < 0) {
                answer = -1;
            } else if (answer > 0) {
                answer = 1;
            } else {
                answer = 0;
            }
        }
        return answer;
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast runs only after super.equals has confirmed the same class.
        return super.equals(obj)
                && Objects.equal(this.getBitrate(), ((ErrorDataPoint) obj).getBitrate());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.getBitrate());
    }
}
