// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

/**
 * Tokens and cookies of the registered accounts.
 */
public class TokenManagement {
    public static final String KEY_FORCE_REFRESH = "com.amazon.identity.auth.device.api.TokenKeys.Options.ForceRefresh";
    public static final String KEY_MIN_TTL_MILLIS = "com.amazon.identity.auth.device.api.TokenKeys.Options.MinTTL";
    public static final String KEY_VALUE = "value_key";
    public static final String ACCESS_TOKEN_TYPE = "com.amazon.dcp.sso.token.oauth.amazon.access_token";
    static final String COOKIES_KEY = "com.amazon.identity.auth.device.api.cookiekeys.all";

    public TokenManagement(final Context context) {
    }

    /**
     * @return a bundle whose {@link #KEY_VALUE} is the token
     */
    public MAPFuture<Bundle> getToken(final String accountId, final String tokenType, final Bundle options,
            final Callback callback) {
        if (!StandInAccount.isRegistered(accountId) || !ACCESS_TOKEN_TYPE.equals(tokenType)) {
            return CompletedMAPFuture.failure(StandInAccount.errorBundle(2, "No token for the account"), callback);
        }
        final Bundle result = new Bundle();
        result.putString(KEY_VALUE, StandInAccount.ACCESS_TOKEN);
        return CompletedMAPFuture.success(result, callback);
    }

    /**
     * @return a bundle with the account's cookies for the domain, as Set-Cookie strings
     */
    public MAPFuture<Bundle> getCookies(final String accountId, final String domain, final Bundle options,
            final Callback callback) {
        if (!StandInAccount.isRegistered(accountId)) {
            return CompletedMAPFuture.failure(StandInAccount.errorBundle(2, "No cookies for the account"), callback);
        }
        final String cookieDomain = domain == null ? "" : "; Domain=" + domain;
        final Bundle result = new Bundle();
        result.putStringArray(COOKIES_KEY, new String[] {
                "session-token=standin" + cookieDomain + "; Path=/",
                "x-main=standin" + cookieDomain + "; Path=/"});
        return CompletedMAPFuture.success(result, callback);
    }
}
