package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;

import com.amazon.avod.util.DLog;

/**
 * State reached when the PIN needed to play was not entered (wrong, or the entry was cancelled):
 * the dispatch is cancelled.
 */
public class PinEntryFailedState extends VideoDispatchState {

    @Override
    public void executeAction(final Activity activity) {
        DLog.log("PIN entry failed; cancelling the video dispatch");
        cancelVideoDispatch(activity);
    }

    /**
     * A new intent starts a new dispatch.
     */
    @Override
    public boolean shouldResetOnNewIntent() {
        return true;
    }
}
