package com.amazon.avod.playbackclient;

import android.content.Context;
import android.content.Intent;

import com.google.common.annotations.VisibleForTesting;

/**
 * Broadcasts playback events.
 */
public class PlaybackEventBroadcaster {

    /**
     * Event broadcaster constructor.
     * @param context Context for the event broadcaster.
     */
    public PlaybackEventBroadcaster(final Context context) {
        // The context is not checked for null. A null context only fails on the first notify call.
        mContext = context;
    }

    /**
     * Broadcasts the 'purchase' event.
     * @param asin purchase ASIN.
     */
    public void notifyPurchase(final String asin) {
        final Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_ASIN, asin);
        // Only receivers holding BROADCAST_PERMISSION are delivered this broadcast.
        mContext.sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    /**
     * Broadcasts the 'start playback' event.
     * @param asin Amazon Standard Identification Number identifying what to start playback for.
     * @param timecode Offset at which playback should start.
     * @param isFling whether or not playback was launched as a result of a 'fling'.
     */
    public void notifyStartPlayback(final String asin, final int timecode, final boolean isFling) {
        final Intent intent = new Intent(ACTION_START_PLAYBACK);
        intent.putExtra(EXTRA_ASIN, asin);
        // The timecode is sent as an int extra and isFling as a boolean extra. Receivers must read
        // them with the matching typed getters, or they get the default value.
        intent.putExtra(EXTRA_TIMECODE, timecode);
        intent.putExtra(EXTRA_IS_FLING, isFling);
        mContext.sendBroadcast(intent, BROADCAST_PERMISSION);
    }

    /**
     * These strings form the contract with external receivers. Changing any of them silently stops
     * delivery or extra lookup on the receiving side.
     */
    @VisibleForTesting
    static final String BROADCAST_PERMISSION = "com.amazon.avod.SDK_ACCESS";

    @VisibleForTesting
    static final String ACTION_PURCHASE = "com.amazon.avod.event.PURCHASE";

    @VisibleForTesting
    static final String EXTRA_ASIN = "com.amazon.avod.EXTRA_ASIN";

    @VisibleForTesting
    static final String ACTION_START_PLAYBACK = "com.amazon.avod.event.START_PLAYBACK";

    @VisibleForTesting
    static final String EXTRA_TIMECODE = "com.amazon.avod.EXTRA_TIMECODE";

    @VisibleForTesting
    static final String EXTRA_IS_FLING = "com.amazon.avod.EXTRA_IS_FLING";

    private final Context mContext;
}
