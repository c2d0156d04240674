package com.amazon.avod.core;

import com.amazon.avod.core.util.NullSafeTitleOfferPriorityComparator;
import com.amazon.avod.core.util.TitleOfferAdTreatmentComparator;
import com.amazon.avod.core.util.TitleOfferFormatTypeComparator;
import com.amazon.avod.core.util.TitleOfferOfferTypeComparatorForPlayback;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Picks the single best offer from a list, for playback or for download. It holds only static,
 * stateless predicates and comparators.
 */
class TitleOfferResolver {

    /**
     * Comparator used to prioritize playback of a {@link TitleOffer}.
     */
    private static final Comparator<TitleOffer> BEST_PLAYBACK_OFFER_COMPARATOR = new TitleOfferComparatorForPlayback();

    /**
     * Comparator used to prioritize downloading of a {@link TitleOffer}.
     */
    private static final Comparator<TitleOffer> BEST_DOWNLOAD_OFFER_COMPARATOR = new TitleOfferComparatorForDownload();

    /**
     * {@link Predicate} that is satisfied by a {@link TitleOffer} that is considered as "owned" by the customer.
     */
    private static final Predicate<TitleOffer> IS_OFFER_OWNED = new Predicate<TitleOffer>() {
        @Override
        public boolean apply(@Nullable final TitleOffer offer) {
            return offer.isOwned();
        }
    };

    /**
     * {@link Predicate} that is satisfied by a {@link TitleOffer} that has encodes.
     */
    private static final Predicate<TitleOffer> IF_OFFER_HAS_ENCODE = new Predicate<TitleOffer>() {
        @Override
        public boolean apply(@Nullable final TitleOffer titleOffer) {
            return titleOffer.hasEncodes();
        }
    };

    /**
     * {@link Predicate} that is satisfied by a {@link TitleOffer} that is a rental, a purchase or a Prime subscription.
     */
    private static final Predicate<TitleOffer> IS_DOWNLOADABLE_OFFER_TYPE = new Predicate<TitleOffer>() {
        @Override
        public boolean apply(@Nullable final TitleOffer titleOffer) {
            return titleOffer.isRental() || titleOffer.isPurchase() || titleOffer.isPrimeSubscription();
        }
    };

    /**
     * {@link Predicate} that is satisfied by a {@link TitleOffer} whose consumption types allow downloads,
     * or that has available download rights.
     */
    private static final Predicate<TitleOffer> HAS_DOWNLOAD_RIGHTS = new Predicate<TitleOffer>() {
        @Override
        public boolean apply(@Nullable final TitleOffer offer) {
            // Either the consumption types allow downloads OR the offer has available download rights.
            return offer.hasConsumptionTypes() && offer.canConsumeDownloads() || offer.hasAvailableDownloadRights();
        }
    };

    /**
     * {@link Predicate} that is satisfied by a {@link TitleOffer} that is qualified for playback.
     * This is essentially the conjunction of {@link #IS_OFFER_OWNED} && {@link #IF_OFFER_HAS_ENCODE}.
     * Note that this is the base condition; the download check applies further conditions on top of it.
     */
    private static final Predicate<TitleOffer> IS_OFFER_QUALIFIED_FOR_PLAYBACK = Predicates.and(
            IS_OFFER_OWNED,
            IF_OFFER_HAS_ENCODE
    );

    /**
     * Qualified titles offers are:
     * <ul>
     *   <li> Are owned [See {@link #IS_OFFER_OWNED}]
     *   <li> Have an encode [See {@link #IF_OFFER_HAS_ENCODE}]
     *   <li> Is of a downloadable type [See {@link #IS_DOWNLOADABLE_OFFER_TYPE}]
     *   <li> Have valid download rights [See {@link #HAS_DOWNLOAD_RIGHTS}]
     * </ul>
     */
    private static final Predicate<TitleOffer> IS_OFFER_QUALIFIED_FOR_DOWNLOAD = Predicates.and(
            IS_DOWNLOADABLE_OFFER_TYPE,
            HAS_DOWNLOAD_RIGHTS,
            IS_OFFER_QUALIFIED_FOR_PLAYBACK
    );

    /**
     * Returns the {@link TitleOffer} that is considered to be the most desirable for content playback. If more than one
     * {@link TitleOffer}s met the criteria, primacy is determined in following order.
     * <ol>
     *  <li> Ad treatment.
     *  <li> Format type.
     *  <li> Offer type.
     * </ol>
     */
    @Nullable
    TitleOffer getContentPlaybackOffer(@Nonnull final List<TitleOffer> offers) {
        TitleOffer matchingTitleOffer = null;
        for (TitleOffer currentTitleOffer : offers) {
            // The comparator only sees qualifying offers. The strict "> 0" means an offer that
            // ties with the current best does not replace it, so the earliest of equally ranked
            // offers wins. An empty list, or one with no qualifying offer, returns null.
            if (IS_OFFER_QUALIFIED_FOR_PLAYBACK.apply(currentTitleOffer)
                    && BEST_PLAYBACK_OFFER_COMPARATOR.compare(currentTitleOffer, matchingTitleOffer) > 0) {
                matchingTitleOffer = currentTitleOffer;
            }
        }

        return matchingTitleOffer;
    }

    /**
     * Given a list of {@link TitleOffer}, decide which {@link TitleOffer} is best for downloading the video.
     */
    @Nullable
    TitleOffer getContentDownloadableOffer(@Nonnull final List<TitleOffer> offers) {
        TitleOffer bestTitleOffer = null;
        for (final TitleOffer currentTitleOffer : offers) {
            // Uses the same strict "> 0" rule as playback, so ties keep the earlier offer. The
            // comparator's nullsFirst makes the first qualifying offer always beat the initial
            // null.
            if (IS_OFFER_QUALIFIED_FOR_DOWNLOAD.apply(currentTitleOffer)
                    && BEST_DOWNLOAD_OFFER_COMPARATOR.compare(currentTitleOffer, bestTitleOffer) > 0) {
                bestTitleOffer = currentTitleOffer;
            }
        }
        return bestTitleOffer;
    }

    /**
     * Prioritizes offers whose download rights are not exhausted.
     */
    @SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't need to serialize TitleOffer, so we"
            + " don't care whether the comparator is serializable or not")
    private static class TitleOfferDownloadRightsCheckComparator extends NullSafeTitleOfferPriorityComparator {
        /**
         * Provides a priority based on whether a {@link TitleOffer} still allows downloads.
         *
         * @param titleOffer the {@link TitleOffer} object for which we fetch the priority
         * @return 0 if any of the download checks fails, 1 otherwise.
         */
        @Override
        protected int getPriority(@Nonnull final TitleOffer titleOffer) {
            // Each of the three checks applies only when its field is present. For example,
            // offer-level rights present with a value of 0 give 0. An offer with no offer-level
            // rights, no consumption types and no available download rights gives 1.
            final int DEFAULT_PRIORITY = 1;

            boolean areOfferLevelDownloadRightsUnavailable = false;
            if (titleOffer.hasOfferLevelDownloadRights()) {
                // "<= 0" treats a negative count the same as zero, as exhausted.
                areOfferLevelDownloadRightsUnavailable = titleOffer.getAvailableOfferLevelDownloadRights() <= 0;
            }
            // If the offer has no consumption types, this check is skipped.
            boolean isDownloadConsumptionTypeUnavailable = false;
            if (titleOffer.hasConsumptionTypes() && !titleOffer.canConsumeDownloads()) {
                {
                    isDownloadConsumptionTypeUnavailable = true;
                }
            }
            // If available download rights are present and not positive, downloads are not allowed;
            // if they are absent, this check is skipped.
            boolean isAvailableDownloadRightsUnavailable =
                    titleOffer.hasAvailableDownloadRights() && titleOffer.getAvailableDownloadRights() <= 0;
            // Any single failing check drops the offer to 0; all three must pass to keep the
            // default of 1.
            return areOfferLevelDownloadRightsUnavailable
                    || isDownloadConsumptionTypeUnavailable
                    || isAvailableDownloadRightsUnavailable
                    ? 0
                    : DEFAULT_PRIORITY;
        }
    }

    @SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't need to serialize TitleOffer, so we"
            + " don't care whether the comparator is serializable or not")
    private static class TitleOfferComparatorForDownload implements Comparator<TitleOffer> {
        /**
         * The download-rights priority is compared first and the playback ordering only breaks
         * ties. An offer with exhausted rights therefore loses to any offer with rights left,
         * whatever its ad treatment, format or offer type. Nulls sort lowest.
         */
        private static final Ordering<TitleOffer> DELEGATE_COMPARATOR =
                Ordering.compound(
                        // Check download rights first, so that a TitleOffer without download rights is deprioritized.
                        ImmutableList.of(
                                new TitleOfferDownloadRightsCheckComparator(),
                                new TitleOfferComparatorForPlayback()
                        )
                ).nullsFirst();

        @Override
        public int compare(final TitleOffer titleOffer1, final TitleOffer titleOffer2) {
            return DELEGATE_COMPARATOR.compare(titleOffer1, titleOffer2);
        }
    }

    @SuppressWarnings(value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE", justification = "We currently don't need to serialize TitleOffer, so we"
            + " don't care whether the comparator is serializable or not")
    private static class TitleOfferComparatorForPlayback implements Comparator<TitleOffer> {
        /**
         * Ad treatment decides first. Format type counts only when ad treatment ties, and offer
         * type only when both tie.
         */
        private static final Ordering<TitleOffer> DELEGATE_COMPARATOR =
                Ordering.compound(
                        // Ad treatment is compared first, then format type, then offer type.
                        ImmutableList.of(
                                new TitleOfferAdTreatmentComparator(),
                                new TitleOfferFormatTypeComparator(),
                                new TitleOfferOfferTypeComparatorForPlayback()
                        )
                );

        @Override
        public int compare(final TitleOffer titleOffer1, final TitleOffer titleOffer2) {
            return DELEGATE_COMPARATOR.compare(titleOffer1, titleOffer2);
        }
    }
}
