/*
 * Stores the time code passed at construction and returns it unchanged, giving each event class in
 * this package the shared PlaybackEvent implementation.
 */
package com.amazon.avod.secondscreen.internal.event.impl;

import com.amazon.avod.secondscreen.internal.event.PlaybackEvent;

class BasePlaybackEvent implements PlaybackEvent {
    private final long mTimeCode;

    public BasePlaybackEvent(final long timeCode) {
        mTimeCode = timeCode;
    }

    @Override
    public long getTimeCodeInMillis() {
        return mTimeCode;
    }
}
