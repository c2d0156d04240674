// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.content.Context;

/**
 * Makes the {@link AuthenticationMethod}s of an account.
 */
public class AuthenticationMethodFactory {
    private final String mAccountId;

    public AuthenticationMethodFactory(final Context context, final String accountId) {
        mAccountId = accountId;
    }

    public AuthenticationMethod newAuthenticationMethod(final AuthenticationType type) {
        return new AuthenticationMethod(mAccountId, type);
    }
}
