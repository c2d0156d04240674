// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;

/**
 * The accounts registered on the device. The stand-in has exactly one, which is signed in; it
 * authenticates only that account's login and registers no new ones.
 */
public class MAPAccountManager {
    /** Why a registration or authentication failed. */
    public enum RegistrationError {
        AUTHENTICATION_FAILED(1),
        AUTHENTICATION_CHALLENGED(2),
        REGISTER_FAILED(3);

        private final int mValue;

        RegistrationError(final int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }
    }

    public MAPAccountManager(final Context context) {
    }

    /**
     * @return the signed-in account
     */
    public String getAccount() {
        return StandInAccount.ACCOUNT_ID;
    }

    /**
     * @return every registered account
     */
    public Set<String> getAccounts() {
        return Collections.singleton(StandInAccount.ACCOUNT_ID);
    }

    /**
     * Authenticates with the login name and password in the options.
     */
    public MAPFuture<Bundle> authenticateAccount(final Bundle options, final Callback callback) {
        final String login = options == null ? null : options.getString("authAccount");
        if (StandInAccount.LOGIN_NAME.equalsIgnoreCase(login)) {
            return CompletedMAPFuture.success(successBundle(), callback);
        }
        return CompletedMAPFuture.failure(StandInAccount.errorBundle(
                RegistrationError.AUTHENTICATION_FAILED.value(), "Unknown login"), callback);
    }

    /**
     * The stand-in shows no sign-in screen: the registered account is the answer.
     */
    public MAPFuture<Bundle> authenticateAccountWithUI(final Activity activity, final SigninOption option,
            final Bundle options, final Callback callback) {
        return CompletedMAPFuture.success(successBundle(), callback);
    }

    /**
     * The stand-in registers no new accounts.
     */
    public MAPFuture<Bundle> registerAccount(final RegistrationType type, final Bundle options, final Callback callback) {
        return CompletedMAPFuture.failure(StandInAccount.errorBundle(
                RegistrationError.REGISTER_FAILED.value(), "The stand-in registers no new accounts"), callback);
    }

    /**
     * The stand-in shows no sign-in screen: the registered account is already signed in.
     */
    public MAPFuture<Bundle> registerAccountWithUI(final Activity activity, final SigninOption option,
            final Bundle options, final Callback callback) {
        return CompletedMAPFuture.success(successBundle(), callback);
    }

    private static Bundle successBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("com.amazon.dcp.sso.property.account.acctId", StandInAccount.ACCOUNT_ID);
        bundle.putString("com.amazon.dcp.sso.AddAccount.options.AccessToken", StandInAccount.ACCESS_TOKEN);
        return bundle;
    }
}
