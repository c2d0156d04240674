package com.amazon.avod.householdsharing;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The rules of content sharing relative to the Amazon household model.
 *
 * Implementations wrapping/calling Java7 classes/methods must handle exceptions and must not
 * generate unhandled exceptions.
 *
 * The constructor is package private so that only classes in this package can construct these objects.
 */
public class SharingRules {
    /** Exposes household information to enable content sharing rules. */
    private final Household mHouseholdAccessor;

    /**
     * Instantiates the object.
     *
     * @param householdAccessor The accessor providing household information. Cannot be null.
     */
    SharingRules(@Nonnull final Household householdAccessor) {
        mHouseholdAccessor = Preconditions.checkNotNull(householdAccessor, "householdAccessor");
    }

    /**
     * Determines if specified owner id can share the title with the requesting customerId.
     *
     * <br><br>
     * If the ownerId is equal to customerId, sharing is always allowed.
     * Otherwise a "child" household member is only allowed to play/download a
     * title owned by the primary account owner for the device.
     * <br><br>
     * NOTE: This function is not doing any service request and is just based on client data.
     *
     * @param asin The title under consideration. Cannot be null.
     * @param ownerId The owner of the title under consideration. Cannot be null.
     * @param customerId The customerId to validate sharing with the ownerId. Cannot be null.
     *
     * @return True if sharing is allowed in the current household and false otherwise.
     */
    public boolean isSharingAllowed(@Nonnull final String asin, @Nonnull final String ownerId,
            @Nonnull final String customerId) {

        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(ownerId, "ownerID");
        Preconditions.checkNotNull(customerId, "customerId");

        // If owner is the active person, then all good !!.
        if (Objects.equal(ownerId, customerId)) {
            return true;
        }

        // A non-child customer can only play their own downloads; a child can also play the
        // primary user's content.
        final boolean isCustomerChild = mHouseholdAccessor.getHouseholdRole(customerId).isChild();
        final boolean isOwnerDevicePrimary = mHouseholdAccessor.isDeviceOwner(ownerId);
        return isCustomerChild && isOwnerDevicePrimary;
    }

    /**
     * Fetches the download queue owner id (primary account) associated with a household.
     *
     * @param currentCustomerId The id to check against owner Id.
     *
     * @return The owner id (primary account) associated with a household. If there is no such
     *         account, the return the same id back as no mapping is required.
     */
    @Nonnull @Deprecated
    String getDownloadQueueOwnerId(@Nonnull final String currentCustomerId) {
        Preconditions.checkNotNull(currentCustomerId, "customerId");

        // A child maps to the device owner's queue. Adults and UNKNOWN roles keep their own id.
        if (mHouseholdAccessor.getHouseholdRole(currentCustomerId).isChild()) {
            return mHouseholdAccessor.getDeviceOwner();
        } else {
            return currentCustomerId;
        }
    }
}
