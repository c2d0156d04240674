package com.amazon.avod.contentrestriction;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * Controls for FSK restricted actions.
 */
public interface FSKControls {
    /**
     * Starts the parental control dialog.
     * @param callingActivity The activity from which to launch the dialog.
     * @param actionType The action to be blocked by the requested parental control password.
     * @param requestCode The request code for the activity that will execute the dialog.
     */
    void startFSKActivity(@Nonnull final Activity callingActivity, @Nonnull final RestrictedActionType actionType, final int requestCode);

    /**
     * @return whether the current parental controls use a password
     */
    boolean usesParentalPassword();
}
