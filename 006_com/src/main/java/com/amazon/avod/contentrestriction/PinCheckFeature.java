/*
 * Ties parental-control checks to an activity's lifecycle events. On each start, if a PIN is set
 * and the application lock is controlled, it launches the parental-controls activity for
 * APPLICATION_LOCK and finishes the started activity, unless that activity reports a Tahoe
 * playback session. On an activity result with the parental-control request code, it reports
 * success or failure to the listener given by setPinCheckListener. That listener is used once and
 * then replaced by a no-op that only logs.
 */
package com.amazon.avod.contentrestriction;

import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnActivityResult;
import amazon.android.di.events.OnStart;

import android.app.Activity;

import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

public class PinCheckFeature {

    public interface TahoeCheckingActivity {
        boolean isTahoePlaybackSession();
    }

    /** Activity that exposes its PinCheckFeature. */
    public interface PinCheckingActivity {
        PinCheckFeature getPinCheckFeature();
    }

    /**
     * Default listener that only logs; it is in place before any listener is set and again after
     * each activity result.
     */
    private static final PinCheckListener NO_OP_LISTENER = new PinCheckListener() {
        @Override
        public void onPinCheckSucceeded() {
            DLog.log("No transition available to handle successful PIN response. The PIN result must be getting handled elsewhere as it's not part of a StageChain");
        }

        @Override
        public void onPinCheckFailed() {
            DLog.log("No transition available to handle failed PIN response. The PIN result must be getting handled elsewhere as it's not part of a StageChain");
        }
    };

    /** Notifies the receiver if the activity authentication was successful or not. */
    public interface PinCheckListener {
        void onPinCheckSucceeded();

        void onPinCheckFailed();
    }

    private PinCheckListener mPinCheckListener = NO_OP_LISTENER;
    private ParentalControls mParentalControls;

    @Inject
    public PinCheckFeature(final ParentalControls parentalControls) {
        mParentalControls = parentalControls;
    }

    @ListensTo(OnActivityResult.class)
    public void onActivityResult(final OnActivityResult event) {
        // The listener is swapped out before any callback, so each listener that is set fires at
        // most once, and a listener that the callback itself sets is kept. Any activity result
        // clears the listener, even one with another request code.
        final PinCheckFeature.PinCheckListener previousListener = mPinCheckListener;
        mPinCheckListener = NO_OP_LISTENER;

        // RESULT_OK counts as success; RESULT_CANCELED and any other code count as failure, and
        // other codes are also logged as an error.
        if (event.getRequestCode() == Constants.ActivityRequestCode.AUTHENTICATE_PARENTAL_CONTROL.getRequestCode()) {
            if (event.getResultCode() == Activity.RESULT_OK) {
                previousListener.onPinCheckSucceeded();
            } else if (event.getResultCode() == Activity.RESULT_CANCELED) {
                previousListener.onPinCheckFailed();
            } else {
                // The Activity returned an unexpected result code.
                DLog.error("Unexpected result code from ParentalControls authentication activity: ", event.getResultCode());
                previousListener.onPinCheckFailed();
            }
        }
    }

    @ListensTo(OnStart.class)
    public void onActivityStart(final OnStart event) {
        // If master control application lock is enabled, prevent the activity from running.
        if (mParentalControls.isPinOn() && mParentalControls.isParentalControlled(RestrictedActionType.APPLICATION_LOCK)) {
            final Activity activity = event.getTargetActivity();

            // The Tahoe check applies only to activities implementing TahoeCheckingActivity; every
            // other activity is blocked whenever the lock condition holds.
            if (activity instanceof TahoeCheckingActivity && ((TahoeCheckingActivity) activity).isTahoePlaybackSession()) {
                // Tahoe playback sessions proceed even when the application lock is on.
                DLog.log("Detected Tahoe Playback Session with Application Lock turned on; ignoring application lock and proceeding with playback.");
            } else {
                DLog.log("Application Lock is turned on; blocking app from starting");
                mParentalControls.startActivity(activity, RestrictedActionType.APPLICATION_LOCK);

                // The blocked activity finishes right after the lock check is launched, whatever
                // that check's outcome, and no PinCheckListener is notified on this path.
                activity.finish();
            }
        }
    }

    /**
     * Must be called before the parental-control activity returns for its result to reach this
     * listener; a null listener is rejected.
     */
    public void setPinCheckListener(@Nonnull final PinCheckListener pinCheckListener) {
        mPinCheckListener = Preconditions.checkNotNull(pinCheckListener);
    }
}
