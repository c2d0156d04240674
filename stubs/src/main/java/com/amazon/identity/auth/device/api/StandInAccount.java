// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

    /** The account's customer attributes: its marketplace (US) and account pool. */
    static final Map<String, String> ATTRIBUTES;
    static {
        final Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("com.amazon.dcp.sso.property.username", CUSTOMER_NAME);
        attributes.put("PFM", "ATVPDKIKX0DER");
        attributes.put("com.amazon.dcp.sso.token.device.accountpool", "Amazon");
        ATTRIBUTES = Collections.unmodifiableMap(attributes);
    }

    private StandInAccount() {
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
