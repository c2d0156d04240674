// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one account the stand-in sign-in SDK has registered, with its attributes and the device's
 * data.
 */
final class StandInAccount {
    static final String ACCOUNT_ID = "amzn1.account.STANDINACCOUNT0001";
    static final String LOGIN_NAME = "standin@example.com";
    static final String CUSTOMER_NAME = "Stand-in User";
    static final String ACCESS_TOKEN = "Atna|STANDIN-ACCESS-TOKEN";
    static final String DEVICE_SERIAL_NUMBER = "STANDINDSN00000001";
    static final String DEVICE_TYPE = "A2STANDINDEVICE";
    /** Key under which attribute and token bundles carry their value. */
    static final String VALUE_KEY = "value_key";

    /**
     * The account's customer attributes: its marketplace (US) and account pool, changed as the
     * device's account settings change them ({@link CustomerAttributeStore#setAttribute}).
     */
    static final Map<String, String> ATTRIBUTES = new ConcurrentHashMap<String, String>();
    static {
        ATTRIBUTES.put("com.amazon.dcp.sso.property.username", CUSTOMER_NAME);
        ATTRIBUTES.put("PFM", "ATVPDKIKX0DER");
        ATTRIBUTES.put("com.amazon.dcp.sso.token.device.accountpool", "Amazon");
    }

    /**
     * Whether the account is registered on the device: it is at the start, is signed out by
     * {@link MAPAccountManager#deregisterAccount} and signed in again by the sign-in UI.
     */
    private static volatile boolean sRegistered = true;

    private StandInAccount() {
    }

    static boolean isRegistered() {
        return sRegistered;
    }

    /** @return whether the id is that of the account and the account is registered */
    static boolean isRegistered(final String accountId) {
        return sRegistered && ACCOUNT_ID.equals(accountId);
    }

    static void setRegistered(final boolean registered) {
        sRegistered = registered;
    }

    static Bundle valueBundle(final String value) {
        final Bundle bundle = new Bundle();
        bundle.putString(VALUE_KEY, value);
        return bundle;
    }

    static Bundle errorBundle(final int code, final String message) {
        final Bundle bundle = new Bundle();
        bundle.putInt("com.amazon.dcp.sso.ErrorCode", code);
        bundle.putString("com.amazon.dcp.sso.ErrorMessage", message);
        bundle.putInt("error_code_key", code);
        bundle.putString("error_message_key", message);
        return bundle;
    }
}
