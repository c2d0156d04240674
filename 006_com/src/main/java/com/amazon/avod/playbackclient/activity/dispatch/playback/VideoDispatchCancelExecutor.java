package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;

import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.util.DLog;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Executes the cancellation of a {@link VideoDispatchContext} by emitting a result code to signal
 * to the calling activity (which may choose to take action) and also ends this activity.
 */
@NotThreadSafe
public class VideoDispatchCancelExecutor {
    
    /**
     * Executes the cancellation of a {@link VideoDispatchContext} by emitting a result code to signal
     * to the calling activity (which may choose to take action) and also ends this activity.
     * Does nothing beyond logging if the activity is unavailable.
     * @param context a VideoDispatchContext
     * @param activity an Activity instance.
     */
    public void executeAction(final VideoDispatchContext context, final Activity activity) {
        // When the activity is unavailable, nothing beyond logging happens: no result is set and
        // nothing is finished.
        if (!PlaybackActivityUtils.isActivityAvailable(activity)) {
            DLog.warn("VDSM", ": Our activity is unavailable; its reference has been GC'ed or " +
                    "the activity itself is stopped/finishing so video dispatch will abort if it " +
                    "hasn't already");
        } else {
            // The result is set before finish() so that it is delivered to the calling activity.
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
