package com.amazon.avod.playback.contentrestriction.impl;

import android.app.Activity;
import android.content.Intent;

import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.FSKPinEntryActivity;
import com.amazon.avod.contentrestriction.RestrictedActionType;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * {@link FSKControls} that ask for the FSK 18 PIN with {@link FSKPinEntryActivity}, which checks it
 * with the service. The result reaches the calling activity under the request code
 * {@code AUTHENTICATE_PARENTAL_CONTROL}, where the PIN check listeners pick it up.
 */
public class DefaultFSKControls implements FSKControls {
    /** Name of the extra that carries the expected PIN length to {@link FSKPinEntryActivity}. */
    static final String EXTRA_PIN_LENGTH = "pinLength";

    @Inject
    public DefaultFSKControls() {
    }

    @Override
    public void startFSKActivity(@Nonnull final Activity callingActivity, @Nonnull final RestrictedActionType actionType,
            final int pinLength) {
        Preconditions.checkNotNull(callingActivity, "callingActivity");
        Preconditions.checkNotNull(actionType, "actionType");
        DLog.logf("Asking for the FSK 18 PIN (%d digits) for %s", pinLength, actionType);
        final Intent intent = new Intent(callingActivity, FSKPinEntryActivity.class);
        intent.putExtra(EXTRA_PIN_LENGTH, pinLength);
        callingActivity.startActivityForResult(intent,
                Constants.ActivityRequestCode.AUTHENTICATE_PARENTAL_CONTROL.getRequestCode());
    }

    @Override
    public boolean usesParentalPassword() {
        // The FSK 18 check asks for a numeric PIN, not for a password.
        return false;
    }
}
