package com.amazon.avod.authenticator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;

import javax.inject.Inject;

/**
 * Helper class that is responsible for launching OSDS(Kindle) registration UI to register a device.
 */
public class KindleSSORegistrationHelper implements RegistrationHelper {
    private final MAPAccountManager mAccountManager;

    @Inject
    public KindleSSORegistrationHelper(final Context context) {
        // One MAPAccountManager is created per helper from the injected context and reused for
        // every registration.
        this.mAccountManager = new MAPAccountManager(context);
    }

    /**
     * Begins the registration flow by showing the Kindle SSO registration UI.
     *
     * @param activity The current activity
     * @param refMarker RefMarker associated with the caller.
     */
    @Override
    public void startRegistration(final Activity activity, final String refMarker) {
        // refMarker is not used, and no callback is supplied, so the outcome of registration is
        // not reported back to this helper.
        final Bundle registrationOptions = new Bundle();

        // Registering with just a SigninOption and empty options.
        mAccountManager.registerAccountWithUI(activity,
                SigninOption.MyAccountSignin,
                registrationOptions,
                (Callback) null);
    }

}
