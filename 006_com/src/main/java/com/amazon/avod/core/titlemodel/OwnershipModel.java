/*
 * Adds ownership queries to the entitlement queries: whether the title can be downloaded, which
 * offers are still buyable but unowned, rental details, whether a Prime subscription is available,
 * and when the subscription offer ends.
 */
package com.amazon.avod.core.titlemodel;

import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.purchase.ContentOffer;

import java.util.List;

public interface OwnershipModel extends EntitlementModel
{

    boolean isEntitledToDownload();

    List<ContentOffer> getBuyableUnownedOffers();

    TitleOffer getRentalInfo();

    boolean isPrimeSubscriptionAvailable();

    long getSubscriptionOfferEnd();
}
