// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;

/**
 * The accounts registered on the device. The stand-in has exactly one, which is signed in until
 * it is deregistered (as the device's account settings do) and signed in again through the
 * sign-in UI; it authenticates only that account's login and registers no new ones.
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
     * @return the signed-in account, or null if none is
     */
    public String getAccount() {
        return StandInAccount.isRegistered() ? StandInAccount.ACCOUNT_ID : null;
    }

    /**
     * @return every registered account
     */
    public Set<String> getAccounts() {
        return StandInAccount.isRegistered() ? Collections.singleton(StandInAccount.ACCOUNT_ID)
                : Collections.<String>emptySet();
    }

    /**
     * Signs the account out of the device, as the device's account settings do; its mappings go
     * with it. The sign-in UI ({@link #registerAccountWithUI}) signs it in again.
     */
    public MAPFuture<Bundle> deregisterAccount(final String accountId, final Callback callback) {
        if (!StandInAccount.isRegistered(accountId)) {
            return CompletedMAPFuture.failure(StandInAccount.errorBundle(
                    RegistrationError.REGISTER_FAILED.value(), "No such registered account"), callback);
        }
        StandInAccount.setRegistered(false);
        MultipleAccountManager.removeMappings(accountId);
        return CompletedMAPFuture.success(new Bundle(), callback);
    }

    /**
     * Authenticates with the login name and password in the options: the account's login with any
     * password but an empty one.
     */
    public MAPFuture<Bundle> authenticateAccount(final Bundle options, final Callback callback) {
        final String login = options == null ? null : options.getString("authAccount");
        final String password = options == null ? null : options.getString("password");
        if (StandInAccount.LOGIN_NAME.equalsIgnoreCase(login) && password != null && !password.isEmpty()) {
            return CompletedMAPFuture.success(successBundle(), callback);
        }
        return CompletedMAPFuture.failure(StandInAccount.errorBundle(
                RegistrationError.AUTHENTICATION_FAILED.value(), "Unknown login or empty password"), callback);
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
     * The stand-in shows no sign-in screen: the account signs in (again) at once.
     */
    public MAPFuture<Bundle> registerAccountWithUI(final Activity activity, final SigninOption option,
            final Bundle options, final Callback callback) {
        StandInAccount.setRegistered(true);
        return CompletedMAPFuture.success(successBundle(), callback);
    }

    private static Bundle successBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("com.amazon.dcp.sso.property.account.acctId", StandInAccount.ACCOUNT_ID);
        bundle.putString("com.amazon.dcp.sso.AddAccount.options.AccessToken", StandInAccount.ACCESS_TOKEN);
        return bundle;
    }
}
