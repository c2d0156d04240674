// Stand-in for the device sign-in SDK (com.amazon.identity.auth.device.api), which cannot be had.
// It holds one registered account (StandInAccount) so that the app runs signed in.
package com.amazon.identity.auth.device.api;

import android.content.Context;

import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Which account is mapped to a package or a device profile.
 */
public class MultipleAccountManager {
    /** A kind of mapping. */
    public abstract static class AccountMappingType {
        abstract String key();
    }

    /** The mapping of one package. */
    public static class PackageMappingType extends AccountMappingType {
        private final String mPackageName;

        private PackageMappingType(final String packageName) {
            mPackageName = packageName;
        }

        public static PackageMappingType createCurrentPackageMapping(final Context context) {
            return new PackageMappingType(context.getPackageName());
        }

        @Override
        String key() {
            return "package:" + mPackageName;
        }
    }

    /** The mapping of a device profile's primary user. */
    public static class PrimaryUserMappingType extends AccountMappingType {
        private final int mProfile;

        public PrimaryUserMappingType() {
            this(0);
        }

        private PrimaryUserMappingType(final int profile) {
            mProfile = profile;
        }

        public static AccountMappingType createPrimaryMappingForProfile(final int profile) {
            return new PrimaryUserMappingType(profile);
        }

        @Override
        String key() {
            return "primary:" + mProfile;
        }
    }

    /** Mappings set through {@link #setAccountMappings}; everything else maps to the registered account. */
    private static final ConcurrentMap<String, String> MAPPINGS = new ConcurrentHashMap<String, String>();

    public MultipleAccountManager(final Context context) {
    }

    /**
     * @return the account mapped to the first of the mappings that has one, else the registered
     *         account, or null if none is registered
     */
    public String getAccountForMapping(final AccountMappingType... mappingTypes) {
        for (final AccountMappingType mappingType : mappingTypes) {
            final String account = MAPPINGS.get(mappingType.key());
            if (account != null) {
                return account;
            }
        }
        return StandInAccount.isRegistered() ? StandInAccount.ACCOUNT_ID : null;
    }

    /** Drops the mappings of an account that left the device. */
    static void removeMappings(final String accountId) {
        MAPPINGS.values().removeAll(Collections.singleton(accountId));
    }

    /**
     * Maps the account to the given mappings.
     */
    public boolean setAccountMappings(final String accountId, final AccountMappingType... mappingTypes) {
        if (accountId == null) {
            return false;
        }
        for (final AccountMappingType mappingType : mappingTypes) {
            MAPPINGS.put(mappingType.key(), accountId);
        }
        return true;
    }
}
