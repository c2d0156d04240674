// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpGet;

/**
 * A GET request signed for the account of its authentication method (the stand-in signs it with
 * the account's access token).
 */
public class AuthenticatedHttpGet extends HttpGet {
    public AuthenticatedHttpGet(final String uri, final AuthenticationMethod authenticationMethod) {
        super(uri);
        if (authenticationMethod != null && authenticationMethod.getAccountId() != null) {
            addHeader("x-amz-access-token", StandInAccount.ACCESS_TOKEN);
        }
    }
}
