// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumSet;

/**
 * The customer attributes of the registered accounts.
 */
public class CustomerAttributeStore {
    /** Options of {@link #getAttribute}. */
    public enum GetAttributeOptions {
        ForceRefresh;
    }

    private static final CustomerAttributeStore INSTANCE = new CustomerAttributeStore();

    private CustomerAttributeStore() {
    }

    public static CustomerAttributeStore getInstance(final Context context) {
        return INSTANCE;
    }

    /**
     * @return the attribute's bundle (an error bundle if the account or attribute is unknown)
     */
    public MAPFuture<Bundle> getAttribute(final String accountId, final String key, final Callback callback) {
        return getAttribute(accountId, key, callback, EnumSet.noneOf(GetAttributeOptions.class));
    }

    /**
     * @return the attribute's bundle (an error bundle if the account or attribute is unknown)
     */
    public MAPFuture<Bundle> getAttribute(final String accountId, final String key, final Callback callback,
            final EnumSet<GetAttributeOptions> options) {
        final Bundle value = peekAttribute(accountId, key);
        if (value == null) {
            return CompletedMAPFuture.failure(StandInAccount.errorBundle(1, "No attribute " + key), callback);
        }
        return CompletedMAPFuture.success(value, callback);
    }

    /**
     * @return the attribute's bundle from the local cache, or null if unknown
     */
    public Bundle peekAttribute(final String accountId, final String key) {
        if (!StandInAccount.isRegistered(accountId)) {
            return null;
        }
        final String value = StandInAccount.ATTRIBUTES.get(key);
        return value == null ? null : StandInAccount.valueBundle(value);
    }

    /**
     * Sets an attribute of the registered account, as the device's account settings do (its
     * country, which is its marketplace "PFM", for one).
     */
    public MAPFuture<Bundle> setAttribute(final String accountId, final String key, final String value,
            final Callback callback) {
        if (!StandInAccount.isRegistered(accountId) || key == null || value == null) {
            return CompletedMAPFuture.failure(StandInAccount.errorBundle(1, "Cannot set " + key), callback);
        }
        StandInAccount.ATTRIBUTES.put(key, value);
        return CompletedMAPFuture.success(StandInAccount.valueBundle(value), callback);
    }

    /**
     * @return the value an attribute bundle carries, or null
     */
    public static String getValueOrAttributeDefault(final Bundle bundle) {
        return bundle == null ? null : bundle.getString(StandInAccount.VALUE_KEY);
    }
}
