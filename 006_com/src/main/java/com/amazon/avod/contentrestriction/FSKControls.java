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
     * @param pinLength The number of digits of the PIN that the dialog asks for.
     */
    void startFSKActivity(@Nonnull final Activity callingActivity, @Nonnull final RestrictedActionType actionType, final int pinLength);

    /**
     * @return whether the current parental controls use a password
     */
    boolean usesParentalPassword();
}
