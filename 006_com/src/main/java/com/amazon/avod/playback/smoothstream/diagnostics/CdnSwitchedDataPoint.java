package com.amazon.avod.playback.smoothstream.diagnostics;

import com.google.common.base.Objects;
import com.google.common.base.Strings;

import com.amazon.avod.media.TimeSpan;

/**
 * Marks the content time at which downloading switched from one CDN to another.
 */
public class CdnSwitchedDataPoint extends DataPoint {
    private final String mOldCdn;
    private final String mNewCdn;

    CdnSwitchedDataPoint(final TimeSpan timeStamp, final String oldCdn, final String newCdn) {
        super(timeStamp);
        mOldCdn = Strings.nullToEmpty(oldCdn);
        mNewCdn = Strings.nullToEmpty(newCdn);
    }

    public String getOldCdn() {
        return mOldCdn;
    }

    public String getNewCdn() {
        return mNewCdn;
    }

    @Override
    public int compareTo(final DataPoint o) {
        int answer = super.compareTo(o);
        if (answer == 0 && o instanceof CdnSwitchedDataPoint) {
            // Several switches at one time all stay in the set.
            final CdnSwitchedDataPoint other = (CdnSwitchedDataPoint) o;
            answer = mOldCdn.compareTo(other.mOldCdn);
            if (answer == 0) {
                answer = mNewCdn.compareTo(other.mNewCdn);
            }
        }
        return answer;
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj)
                && Objects.equal(mOldCdn, ((CdnSwitchedDataPoint) obj).mOldCdn)
                && Objects.equal(mNewCdn, ((CdnSwitchedDataPoint) obj).mNewCdn);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), mOldCdn, mNewCdn);
    }
}
