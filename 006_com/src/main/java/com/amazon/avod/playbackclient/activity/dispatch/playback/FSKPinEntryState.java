package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;

import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.RestrictedActionType;

import javax.inject.Provider;

/**
 * State in which a pin is entered for FSK parental control.
 */
class FSKPinEntryState extends VideoDispatchState {

    /**
     * The Provider is resolved on each executeAction, so an FSKControls instance is obtained only
     * when the pin screen is launched.
     */
    private final Provider<FSKControls> mFSKControlsProvider;
    /**
     * Passed unchanged to the FSK activity as the expected pin length.
     */
    private final int mPinLength;

    /**
     * Constructor.
     *
     * @param fSKControlsProvider a Provider for an FSKControls instance
     * @param pinLength length of the pin
     */
    FSKPinEntryState(final Provider<FSKControls> fSKControlsProvider, final int pinLength) {
        mFSKControlsProvider = fSKControlsProvider;
        mPinLength = pinLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void executeAction(final Activity activity) {
        mFSKControlsProvider.get().startFSKActivity(activity, RestrictedActionType.PLAYBACK, mPinLength);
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
