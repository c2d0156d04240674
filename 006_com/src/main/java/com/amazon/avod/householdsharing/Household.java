package com.amazon.avod.householdsharing;

import android.content.Context;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Exposes household details for upstream clients.
 *
 * Implementations wrapping/calling Java7 classes/methods must handle exceptions and must not
 * generate unhandled exceptions.
 */
@SuppressWarnings("checkstyle:booleanusage")
public interface Household {
    /**
     * The role of an Amazon customer within a household.
     */
    enum Role {
        ADULT,
        CHILD,

        /**
         * An unknown role. All upstream clients of Household must be able to handle unexpected
         * types of Role.
         */
        UNKNOWN;

        /**
         * True for ADULT only; UNKNOWN counts as neither adult nor child.
         */
        public boolean isAdult() {
            return this == ADULT;
        }

        /**
         * Callers that test only isChild() handle UNKNOWN the same way as ADULT.
         */
        public boolean isChild() {
            return this == CHILD;
        }
    }

    /**
     * Both flags hold the same value, so their names alone do not tell a caller which way a check
     * goes.
     */
    static final boolean IS_CHILD = true;
    static final boolean IS_ADULT = true;

    /**
     * Initializes the accessor. Must be called prior to using the rest of the Household
     * functionality.
     *
     * @param context The context.
     */
    void initialize(@Nonnull Context context);

    /**
     * Fetches the household role (adult or child) of a customer relative to the system device.
     *
     * @param directedId The directed id.
     *
     * @return The household role.
     */
    @Nonnull
    Role getHouseholdRole(@Nonnull String directedId);

    /**
     * Checks if the directedId represents the device owner (household primary account).
     *
     * @param directedId The id to verify.
     * @return True if the id is primary.
     */
    boolean isDeviceOwner(@Nonnull String directedId);

    /**
     * Fetches the Household-specific Android user id for a directed id.
     *
     * @param directedId the directed id.
     *
     * @return The Android user id. Will return 0 for platforms that do not support user ids.
     */
    int getAndroidId(@Nonnull String directedId);

    /**
     * Fetches the directed id that represents the device owner (household primary account).
     *
     * @return The Amazon directed id associated with the device user ("primary") account.
     *         Can be null.
     */
    @Nullable
    String getDeviceOwner();

}
