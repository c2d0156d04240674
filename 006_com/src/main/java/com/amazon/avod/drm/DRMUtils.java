package com.amazon.avod.drm;

import com.amazon.avod.core.ItemOwnership;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.google.common.base.Predicate;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Common DRM utilities.
 */
public class DRMUtils {

    /**
     * Return true if the given {@code DRMAsset} is expired or false otherwise.
     */
    public static final Predicate<DRMAsset> DRM_EXPIRED_PREDICATE = new Predicate<DRMAsset>() {
        @Override
        public boolean apply(@Nullable final DRMAsset asset) {
            // A null asset, or an asset with no license, is not treated as expired.
            return (null != asset) && (null != asset.getLicense()) && asset.getLicense().isExpired();
        }
    };

    /**
     * @return the rental expiry from now of the {@link OwnershipModel}, in seconds, or -1 if
     *         there is no rental ownership.
     */
    public static long getServerLicenseDuration(final OwnershipModel ownershipModel) {
        // The value stays -1 when there is no rental offer or no item ownership.
        long licenseDuration = -1;
        final TitleOffer offer = ownershipModel.getRentalInfo();
        if (offer != null) {
            final ItemOwnership rentalOwnership = offer.getItemOwnership();
            if (rentalOwnership != null) {
                // The value is divided by 1000 ms per second and truncated; for example 90500 ms
                // gives 90 s.
                licenseDuration = rentalOwnership.getRentalExpiryFromNowValue() / TimeUnit.SECONDS.toMillis(1);
            }
        }
        return licenseDuration;
    }
}
