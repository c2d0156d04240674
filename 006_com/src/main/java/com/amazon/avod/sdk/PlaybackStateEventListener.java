package com.amazon.avod.sdk;

import com.amazon.avod.sdk.internal.aidl.PlaybackSdkEventContext;

/**
 * {@code PlaybackStateEventListener} listeners are invoked when AIV raises playback events.
 */
public interface PlaybackStateEventListener {

    /**
     * Called by AIV when starting playback.
     * @param context {@link PlaybackSdkEventContext} with details of the event.
     */
    void onStart(PlaybackSdkEventContext context);

    /**
     * Called by AIV when resuming playback.
     * @param context {@link PlaybackSdkEventContext} with details of the event.
     */
    void onResume(PlaybackSdkEventContext context);

    /**
     * Called by AIV when seeking during playback.
     * @param context {@link PlaybackSdkEventContext} with details of the event.
     */
    void onSeekStart(long position, PlaybackSdkEventContext context);

    /**
     * Called by AIV when seeking is finished during playback.
     * @param context {@link PlaybackSdkEventContext} with details of the event.
     */
    void onSeekEnd(PlaybackSdkEventContext context);

    /**
     * Called by AIV when pausing during playback.
     * @param context {@link PlaybackSdkEventContext} with details of the event.
     */
    void onPause(PlaybackSdkEventContext context);

    /**
     * Called by AIV when stopping during playback.
     * @param context {@link PlaybackSdkEventContext} with details of the event.
     */
    void onStop(PlaybackSdkEventContext context);

}
