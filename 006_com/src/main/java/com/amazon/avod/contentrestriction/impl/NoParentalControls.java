package com.amazon.avod.contentrestriction.impl;

import android.app.Activity;

import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.RestrictedActionType;

import javax.inject.Inject;

/**
 * A default implementation of a service to manage parental controls that simply does nothing,
 * except for {@link #isPinOn()} and {@link #isParentalControlled(RestrictedActionType)} which
 * always return {@code false}. This class is a safe null-placeholder when no parental
 * controls are provided.
 */
public class NoParentalControls implements ParentalControls {

    @Inject
    public NoParentalControls() {
        // startActivity below is a no-op, so callers that launch it get no screen and no callback.
        super();
    }

    @Override
    public boolean isPinOn() {
        // Always false, so no PIN prompt is ever triggered.
        return false;
    }

    @Override
    public boolean isParentalControlled(final RestrictedActionType actionType) {
        return false;
    }

    @Override
    public void startActivity(final Activity activity, final RestrictedActionType actionType) {
    }
}
