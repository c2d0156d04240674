package com.amazon.avod.feedback;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Key handler that tracks a configurable three-key combination. When the first,
 * second and third keys are pressed in order, logs are reported and a
 * confirmation toast is shown.
 */
public class CustomerServiceKeyHandler {

    /**
     * Progress through the key sequence. Set only by down events and cleared only by reset(); key
     * releases never change them.
     */
    private boolean mFirstKeyHeld = false;
    private boolean mSecondKeyHeld = false;
    private boolean mThirdKeyHeld = false;

    private final Context mContext;
    private final AndroidTVExceptionLogReporter mLogReporter;
    private final CustomerServiceConfig mConfig;

    /**
     * Create a handler for reporting logs using the shared CustomerServiceConfig instance
     */
    public CustomerServiceKeyHandler(@Nonnull final Context context,
            @Nonnull final AndroidTVExceptionLogReporter logReporter) {
        this (context, logReporter, CustomerServiceConfig.getInstance());
    }
    
    @VisibleForTesting
    CustomerServiceKeyHandler(@Nonnull final Context context,
            @Nonnull final AndroidTVExceptionLogReporter logReporter,
            @Nonnull final CustomerServiceConfig config) {
        mContext = Preconditions.checkNotNull(context, "Context");
        mLogReporter = Preconditions.checkNotNull(logReporter, "logReporter");
        mConfig = Preconditions.checkNotNull(config, "Config");
    }

    /**
     * Method that should be called upon a key event.
     * @return true if event is being consumed, otherwise false.
     */
    public boolean dispatchKeyEvent(@Nonnull final KeyEvent event) {
        Preconditions.checkNotNull(event, "Keyevent");
        final boolean eventConsumed;

        // Events failing isFirstKeyDown, and every event while reporting is disabled, leave
        // progress unchanged and are never consumed.
        if (KeyEventUtils.isFirstKeyDown(event) && mConfig.isReportingEnabled()) {

            // Checked from the last stage back, so a key matching a later stage advances the
            // sequence. Pressing the first key again keeps the progress already made. A key
            // matching no expected stage clears all progress.
            if (mFirstKeyHeld && mSecondKeyHeld && event.getKeyCode() == mConfig.getThirdKeyCode()) {
                mThirdKeyHeld = true;
            } else if (mFirstKeyHeld && event.getKeyCode() == mConfig.getSecondKeyCode()) {
                mSecondKeyHeld = true;
            } else if (event.getKeyCode() == mConfig.getFirstKeyCode()) {
                mFirstKeyHeld = true;
            } else {
                reset();
            }

            // Only the event that completes the sequence is consumed. The reset means the next
            // report needs all three keys again.
            if (mFirstKeyHeld && mSecondKeyHeld && mThirdKeyHeld) {
                reportCrashLog();
                reset();
                eventConsumed = true;
            } else {
                eventConsumed = false;
            }
        } else {
            eventConsumed = false;
        }
        return eventConsumed;
    }

    private void reset() {
        mFirstKeyHeld = false;
        mSecondKeyHeld = false;
        mThirdKeyHeld = false;
    }

    private void reportCrashLog() {
        mLogReporter.captureLogs();
        // Shown whenever captureLogs() returns normally.
        Toast.makeText(mContext, mContext.getResources().getString(
                R.string.log_upload_success), Toast.LENGTH_LONG).show();
    }

}
