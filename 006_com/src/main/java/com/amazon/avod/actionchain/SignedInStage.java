/*
 * Stage that lets the chain continue only for a registered account; otherwise it launches
 * registration with a ref marker derived from this stage and cancels the chain.
 */
package com.amazon.avod.actionchain;

import android.app.Activity;

import com.amazon.avod.authenticator.RegistrationHelper;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.DialogContext;
import com.amazon.avod.identity.AccountManager;

/**
 * Checks whether the user has linked their device to their Amazon Video
 * account. If not linked, then prompt user to link their account.
 *
 */
public class SignedInStage extends Stage<DialogContext> {
    private final AccountManager mAccountManager;
    private final RegistrationHelper mRegistrationHelper;
    
    public SignedInStage(final AccountManager accountManager, final RegistrationHelper registrationHelper) {
        mAccountManager = accountManager;
        mRegistrationHelper = registrationHelper;
    }
    
    @Override
    public void enterStage(final DialogContext stageData, final StageTransition transition) {
        final Activity activity = stageData.getActivity();
        
        if (mAccountManager.isRegistered()) {
            transition.next("Signed in");
        } else {
            // Cancel follows straight after registration is started, so the chain ends without
            // waiting for the registration result.
            mRegistrationHelper.startRegistration(activity, RefMarkerUtils.getRefMarker(this));
            transition.cancel("Not linked");
        }
    }

    @Override
    public String toString() {
        return "SignedInStage";
    }
}
