package com.amazon.avod.playback;

/**
 * Describes where playback was when a playback event happened. It travels with every callback of
 * the playback listeners.
 */
public class PlaybackEventContext {
    private final long mPlayHeadPositionInMillis;

    /**
     * @param playHeadPositionInMillis the play head position, in milliseconds of content time, at
     *                                 which the event happened
     */
    public PlaybackEventContext(final long playHeadPositionInMillis) {
        mPlayHeadPositionInMillis = playHeadPositionInMillis;
    }

    /**
     * @return the play head position, in milliseconds of content time, at which the event happened
     */
    public long getPlayHeadPositionInMillis() {
        return mPlayHeadPositionInMillis;
    }

    @Override
    public String toString() {
        return String.format("PlaybackEventContext[playHead=%dms]", mPlayHeadPositionInMillis);
    }
}
