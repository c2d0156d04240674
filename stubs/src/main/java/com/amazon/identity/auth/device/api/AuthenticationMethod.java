// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

/**
 * Signs requests for an account in one way.
 */
public class AuthenticationMethod {
    private final String mAccountId;
    private final AuthenticationType mType;

    AuthenticationMethod(final String accountId, final AuthenticationType type) {
        mAccountId = accountId;
        mType = type;
    }

    String getAccountId() {
        return mAccountId;
    }

    AuthenticationType getType() {
        return mType;
    }
}
