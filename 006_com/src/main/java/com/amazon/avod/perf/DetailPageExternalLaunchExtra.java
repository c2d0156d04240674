package com.amazon.avod.perf;

import com.google.common.base.Preconditions;

import edu.umd.cs.findbugs.annotations.NonNull;

import javax.annotation.Nonnull;

/**
 * Contains the name of the application from which an external launch of the Detail Page was triggered, and its start time.
 */
public class DetailPageExternalLaunchExtra extends Extra {
    private final String mExternalAppName;
    private final long mStartTime;

    /**
     * Constructs an extra object with the given external application name.
     * @param externalAppName The name of the external application from which the Detail Page was launched.
     * @param startTime The start time of the event in milliseconds.
     */
    public DetailPageExternalLaunchExtra(@NonNull final String externalAppName, final long startTime) {
        // The base Extra gets null. The payload lives in the two fields below.
        super(null);
        // A null name throws NullPointerException at construction, so getExternalAppName() never
        // returns null.
        mExternalAppName = Preconditions.checkNotNull(externalAppName, "External application name cannot be null");
        mStartTime = startTime;
    }

    /**
     * Returns the name of the external application.
     * @return The name of the external application.
     */
    @Nonnull
    public String getExternalAppName() {
        return mExternalAppName;
    }
    /**
     * Returns the start time of the event in milliseconds.
     * @return The start time of the event in milliseconds.
     */
    public long getStartTime() {
        return mStartTime;
    }


    @Override
    public String toString() {
        // Shows only the start time, for example "DetailPageExternalLaunchExtra[1500]". The app
        // name is left out.
        return String.format("DetailPageExternalLaunchExtra[%d]", mStartTime);
    }
}
