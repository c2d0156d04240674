package com.amazon.avod.media.downloadservice;

import com.google.common.base.MoreObjects;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable summary object of bandwidth statistics reported by the download service
 * 
 */
@Immutable
public class BandwidthStatistics {
    /**
     * All values are in bits per second except the sample count.
     */
    private final int mMinimum;
    private final int mAverage;
    private final int mSampleCount;
    
    /**
     * @param average - rolling average
     * @param minimum - minimum estimate of available bandwidth in bps
     * @param sampleCount - number of samples used to calculate estimates
     */
    public BandwidthStatistics(final int average, final int minimum, final int sampleCount) {
        // Argument order is average, then minimum, unlike the field order; both are int, so
        // swapping them still compiles.
        mAverage = average;
        mMinimum = minimum;
        mSampleCount = sampleCount;
    }
    
    
    public int getAverage() {
        return mAverage;
    }
    
    public int getMinimum() {
        return mMinimum;
    }
    
    public int getSampleCount() {
        return mSampleCount;
    }
    
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Average bps", mAverage)
                .add("Minimum bps", mMinimum)
                .add("Sample count", mSampleCount)
                .toString();
    }
}
