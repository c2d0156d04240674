package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;

import com.amazon.avod.util.DLog;

/**
 * State that cancels the current dispatch.
 */
public class CancelDispatchState extends VideoDispatchState {

    @Override
    public void executeAction(final Activity activity) {
        DLog.log("Cancelling the video dispatch");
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
