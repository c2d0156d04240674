package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;

import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.RestrictedActionType;

import javax.inject.Provider;

/**
 * State in which a pin is entered for Parental control.
 */
public class ParentalPinEntryState extends VideoDispatchState {

    /**
     * Resolved on each executeAction, so ParentalControls is obtained only when the pin screen is
     * launched.
     */
    private final Provider<ParentalControls> mParentalControlsProvider;
    
    /**
     * Constructor.
     *
     * @param parentalControlsProvider a Provider for a ParentalControls instance
     */
    ParentalPinEntryState(final Provider<ParentalControls> parentalControlsProvider) {
        mParentalControlsProvider = parentalControlsProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeAction(final Activity activity) {
        // Opens the parental pin screen for a playback action. Unlike the FSK state, no pin length
        // is passed.
        mParentalControlsProvider.get().startActivity(activity, RestrictedActionType.PLAYBACK);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldResetOnNewIntent() {
        // The state is kept across new intents, so a pending pin entry is not discarded.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
        public boolean expectingPinEntry() {
            // Always true: this state exists only to collect a pin.
            return true;
        }
}
