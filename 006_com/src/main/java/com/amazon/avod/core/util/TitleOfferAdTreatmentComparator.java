package com.amazon.avod.core.util;

import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.ads.AdsTreatmentUx;
import com.amazon.avod.core.TitleOffer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * <p>Ranks offers by the Ad Treatment field of the offer. Ad treatment has been marked to give
 * a preference of AVOD.</p>
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't" +
        " need to serialize TitleOffer, so we don't care whether the comparator is serializable or not")
public class TitleOfferAdTreatmentComparator extends NullSafeTitleOfferPriorityComparator
{
    private final AdsConfig mAdsConfig;

    public TitleOfferAdTreatmentComparator()
    {
        // The default constructor uses the AdsConfig singleton. The package-private constructor
        // lets tests pass their own config.
        this(AdsConfig.getInstance());
    }

    @VisibleForTesting
    TitleOfferAdTreatmentComparator(@Nonnull final AdsConfig adsConfig)
    {
        // A null config fails here with NullPointerException instead of at the first comparison.
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
    }

    /**
     * @return {@code 0} if the PTO offer is of AdTreatmentUx.AVOD, otherwise {@code 1} (less favorable).
     */
    @Override
    protected int getPriority(@Nonnull final TitleOffer titleOffer)
    {
        // An absent ad treatment, or one the config does not map to AVOD, gives 1. So in ascending
        // order AVOD offers sort first.
        if (titleOffer.getAdTreatment().isPresent() && mAdsConfig.getAdTreatmentUx(titleOffer.getAdTreatment()
                .get()) == AdsTreatmentUx.AVOD)
        {
            return 0;
        }
        return 1;
    }
}
