/*
 * Carries a title's ASIN, current position and duration as an AIDL stub, so the values can be
 * handed across a Binder through the PlaybackSdkEventContext interface. It checks them once on
 * creation and never changes them.
 */
package com.amazon.avod.playbackclient.sdk;

import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventContext;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

class SdkResponseContext extends PlaybackSdkEventContext.Stub {

    private final String mAsin;

    private final long mCurrentPosition;

    private final long mDuration;

    public SdkResponseContext(final String asin,
                              final long currentPositon,
                              final long duration) {
        // A null asin throws NullPointerException, and a negative position or duration throws
        // IllegalArgumentException. Position is not compared with duration, so a position of 5000
        // with a duration of 0 is accepted.
        mAsin = Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkArgument(currentPositon >= 0, "currentPosition must be >= 0, was %d", currentPositon);
        Preconditions.checkArgument(duration >= 0, "duration must be >= 0, was %d", duration);
        mCurrentPosition = currentPositon;
        mDuration = duration;
    }

    @Override
    public String getAsin() {
        return mAsin;
    }

    @Override
    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mAsin", mAsin)
                .add("mCurrentPosition", mCurrentPosition)
                .add("mDuration", mDuration)
                .toString();
    }
}
