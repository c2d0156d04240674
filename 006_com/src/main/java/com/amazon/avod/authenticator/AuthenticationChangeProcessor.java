package com.amazon.avod.authenticator;

import android.app.Activity;

/**
 * Processes authentication state changes that happened outside of the control of the app, such
 * that actions must be taken to react to such changes.
 */
public interface AuthenticationChangeProcessor {

    /**
     * Receives the activity, which gives the processor access to Android OS functions outside of
     * {@link android.content.Context}
     *
     * @param activity Activity for executing any required work that must be done against the
     *     {@link Activity} context
     */
    void initialize(Activity activity);

    /**
     * Processes when the primary account has been removed.
     */
    void onPrimaryAccountRemoved();

    /**
     * Processes when a new primary account has been detected.
     */
    void onNewPrimaryAccountDetected();
}
