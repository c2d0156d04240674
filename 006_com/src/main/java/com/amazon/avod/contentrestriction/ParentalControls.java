package com.amazon.avod.contentrestriction;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * The device's parental controls: whether a PIN is set, which actions it protects, and the screen
 * that asks for it.
 */
public interface ParentalControls {
    /**
     * @return whether a parental controls PIN is turned on.
     */
    boolean isPinOn();

    /**
     * @param actionType the action to check.
     * @return whether the action needs the PIN.
     */
    boolean isParentalControlled(@Nonnull RestrictedActionType actionType);

    /**
     * Starts the screen that asks for the PIN. It returns its result to the calling activity
     * under the request code
     * {@code Constants.ActivityRequestCode.AUTHENTICATE_PARENTAL_CONTROL}.
     *
     * @param callingActivity the activity that receives the result.
     * @param actionType the action to unlock.
     */
    void startActivity(@Nonnull Activity callingActivity, @Nonnull RestrictedActionType actionType);
}
