package com.amazon.avod.client.views.util;

import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Util methods shared by the ATF module views for their display.
 */
public class DetailPageATFViewUtils {
    /**
     * Determines if we should show prime upsell button or not.
     * @param ownershipModel the ownership state of the title
     * @return true if Prime is available and the title is not yet entitled through Prime, purchase or rental
     */
    public static boolean shouldShowPrimeUpsell(@Nonnull final OwnershipModel ownershipModel) {
        Preconditions.checkNotNull(ownershipModel, "ownershipModel");

        // Any one of the three entitlements hides the upsell, as does Prime not being available.
        return ownershipModel.isPrimeSubscriptionAvailable() && !ownershipModel.isEntitledViaPrimeSubscription()
                && !ownershipModel.isEntitledViaPurchase() && !ownershipModel.isEntitledViaRental();
    }
}
