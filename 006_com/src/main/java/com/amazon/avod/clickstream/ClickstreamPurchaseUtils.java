/*
 * Derives clickstream values for a content offer: a refMarker chosen by offer type and HD or SD
 * format, a PageAction looked up from a fixed offer-type map, and a PageInfo. That PageInfo keeps
 * the page type and subpage type of the context's page but identifies the page by the offer's
 * ASIN. The three static methods are independent and share only the read-only map.
 */
package com.amazon.avod.clickstream;

import android.content.Context;

import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.ContextUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Purchase utils for clickstream reporting
 */
public class ClickstreamPurchaseUtils {
    // PageAction to OfferType Mappings.
    private static final ImmutableMap<ContentOffer.Type, PageAction> mPageActionsByOfferType = ImmutableMap.of(
            ContentOffer.Type.PURCHASE, PageAction.PURCHASE,
            ContentOffer.Type.RENTAL, PageAction.RENT,
            ContentOffer.Type.SUBSCRIPTION, PageAction.SUBSCRIBE
    );

    @Nullable
    public static String getRefMarker(@Nonnull final ContentOffer offer,
                                      @Nonnull final PurchaseInitiator.PurchaseOptionRefMarkerGetter refMarkerGetter) {
        Preconditions.checkNotNull(offer, "ContentOffer cannot be null");
        Preconditions.checkNotNull(refMarkerGetter, "PurchaseOptionRefMarkerGetter cannot be null");

        String refMarker = null;

        final ContentOffer.Type offerType = offer.getOfferType();
        final ContentOffer.Format offerFormat = offer.getOfferFormat();

        // A subscription gets an empty refMarker rather than null. An offer type that matches none
        // of the three checks leaves the result null.
        if (offerType.isSubscription()) {
            refMarker = "";
        } else if (offerType.isRental()) {
            // Example: an HD rental takes the getter's HD rental marker, and any format whose isHD
            // is false takes the SD rental marker.
            refMarker = offerFormat.isHD() ? refMarkerGetter.getHDRentalRefMarker() : refMarkerGetter.getSDRentalRefMarker();
        } else if (offerType.isPurchase()) {
            refMarker = offerFormat.isHD() ? refMarkerGetter.getHDBuyingRefMarker() : refMarkerGetter.getSDBuyingRefMarker();
        }

        return refMarker;
    }

    @Nullable
    public static PageAction getPageAction(@Nonnull final ContentOffer.Type offerType) {
        Preconditions.checkNotNull(offerType);

        // Types other than PURCHASE, RENTAL and SUBSCRIPTION yield null.
        return !mPageActionsByOfferType.containsKey(offerType) ? null : mPageActionsByOfferType.get(offerType);
    }

    public static PageInfo getPageInfo(@Nonnull final Context context, @Nonnull final ContentOffer titleOffer) {
        PageInfo pageInfo = null;

        final PageInfoSource pageInfoSource = ContextUtils.getUnwrappedContext(context, PageInfoSource.class);
        if (pageInfoSource == null) {
            // If the context does not unwrap to a PageInfoSource, the assertion fails. If
            // execution continues past it, null is returned, just as when the source holds no
            // PageInfo.
            Assertions.check(false, "Could not extract PageInfoSource from context");
        } else {
            final PageInfo contextPageInfo = pageInfoSource.getPageInfo();
            if (contextPageInfo != null) {
                // The ID is read from the offer's ASIN each time it is reported, not copied when
                // the PageInfo is built.
                final PageTypeID pageTypeID = new PageTypeID() {
                    @Override
                    public String getReportableString() {
                        return titleOffer.getAsin();
                    }
                };
                pageInfo = new UnmodifiablePageInfo(contextPageInfo.getPageType(), pageTypeID, PageTypeIDSource.ASIN, contextPageInfo.getSubPageType());
            }
        }

        return pageInfo;
    }
}
