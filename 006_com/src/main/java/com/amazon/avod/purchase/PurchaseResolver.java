package com.amazon.avod.purchase;

import android.text.TextUtils;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.SeasonOwnershipModel;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * Resolves purchases to a movie or a season in the case of TV.
 * Works around delayed availability of an item AFTER
 * an order has been successfully placed.
 */
public class PurchaseResolver {

    /**
     * Result of a successful resolve. For a movie or episode it holds one item; for a season, the
     * season item followed by its episodes.
     */
    public static class PurchaseResolverResponse {

        private final ContentType mContentType;
        private final ImmutableList<Item> mResolvedItems;

        /**
         * Both arguments are required. A null throws NullPointerException here instead of later at
         * a caller.
         */
        public PurchaseResolverResponse(@Nonnull final ContentType contentType,
                                        @Nonnull final ImmutableList<Item> resolvedItems) {
            mContentType = Preconditions.checkNotNull(contentType, "ContentType cannot be null");
            mResolvedItems = Preconditions.checkNotNull(resolvedItems, "resolvedItems list cannot be null");
        }

        /**
         * @return Content type of the resolved items, will always correspond to content type of the purchased asin
         */
        @Nonnull
        public ContentType getContentType() {
            return mContentType;
        }

        /**
         * @return Items that were resolved -- based on the method's contract, it will never return
         * an empty list
         */
        @Nonnull
        public ImmutableList<Item> getResolvedItems() {
            return mResolvedItems;
        }
    }

    /**
     * Thrown when no resolved items were found. The message is one of the failure reasons set in
     * resolve, or an interrupt's message.
     */
    public static class PurchaseResolverException extends Exception {
        /**
         * Exception is Serializable, so this value is kept fixed to keep serialized forms
         * compatible.
         */
        private static final long serialVersionUID = -4742687071316852118L;

        public PurchaseResolverException(final String message) {
            super(message);
        }
    }

    private static final String TIMED_OUT = "Timed Out";
    private static final String NO_NETWORK = "Network connection unavailable";
    private static final String UNKNOWN_CONTENT = "Unknown content type";

    private final DataConnection mDataConnection;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final BrowseServiceClient mBrowseServiceClient;
    private final RetryHelper mRetryHelper;

    @Inject
    public PurchaseResolver(final DataConnection dataConnection,
                            final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                            final BrowseServiceClient browseServiceClient,
                            final Config config) {
        // RetryHelper compares the configured timeout against elapsed milliseconds, so it is read
        // as milliseconds. For example, 30000 allows attempts for about 30 seconds.
        this(dataConnection,
                getAsinDetailsServiceClient,
                browseServiceClient,
                new RetryHelper(config.getPurchaseResolveTimeout()));
    }

    /**
     * Lets tests supply a RetryHelper that controls timing and sleeping.
     */
    @VisibleForTesting
    PurchaseResolver(final DataConnection dataConnection,
                     final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                     final BrowseServiceClient browseServiceClient,
                     final RetryHelper retryHelper) {
        mDataConnection = dataConnection;
        mGetAsinDetailsServiceClient = getAsinDetailsServiceClient;
        mBrowseServiceClient = browseServiceClient;
        mRetryHelper = retryHelper;
    }

    /**
     * Resolve successful purchase for a title. Will attempt to resolve a movie or a season.
     *
     * @param purchasedAsin Asin for which we attempted to resolve a purchase
     * @return Response with resolved items. Guaranteed to have at least one item.
     * @throws PurchaseResolverException Can be thrown either if purchase could not
     *                                   be resolved or if content type could not be determined
     */
    @Nonnull
    public PurchaseResolverResponse resolve(@Nonnull final String purchasedAsin) throws PurchaseResolverException {
        // A null or empty asin throws IllegalArgumentException before any network call.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(purchasedAsin), "Cannot resolve purchase without purchased asin");

        ImmutableList<Item> resolvedItems = ImmutableList.of();
        ContentType contentType = null;
        // Remains the reason if attempts keep failing until the timeout passes.
        String logFailureMessage = TIMED_OUT;

        // The stopwatch runs across all attempts, so the timeout bounds the whole loop, not a
        // single call. It is only checked before each attempt, so the total time can exceed the
        // timeout by one attempt plus one delay.
        mRetryHelper.start();
        while (!mRetryHelper.hasTimedOut()) {
            // Without a connection the loop ends at once instead of waiting out the timeout.
            if (!mDataConnection.hasDataConnection()) {
                logFailureMessage = NO_NETWORK;
                break;
            }

            // A failed fetch returns null. The attempt is then skipped and retried after the
            // delay.
            final Item primaryItem = fetchPrimaryItem(purchasedAsin);

            if (primaryItem != null) {
                // Kept from the latest fetch and returned with the items.
                contentType = primaryItem.getContentType();
                // Movies and episodes resolve from their own title offers, so no child lookup is
                // made.
                if (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType)) {
                    if (isItemPurchaseResolved(primaryItem, purchasedAsin)) {
                        resolvedItems = ImmutableList.of(primaryItem);
                    }
                } else if (ContentType.isSeason(contentType)) {
                    // A season counts as resolved only once its episodes show the purchased format
                    // as owned, so episodes are fetched again on every attempt.
                    final Iterable<Item> episodes = fetchChildItems(purchasedAsin);

                    if (isSeasonPurchaseResolved(primaryItem, episodes, purchasedAsin)) {
                        final ImmutableList.Builder<Item> builder = ImmutableList.builder();
                        builder.add(primaryItem);
                        builder.addAll(episodes);
                        resolvedItems = builder.build();
                    }
                } else {
                    // A type that is neither movie, episode nor season ends retrying immediately
                    // and throws with this reason.
                    logFailureMessage = UNKNOWN_CONTENT;
                    break;
                }

                if (!resolvedItems.isEmpty()) {
                    break;
                }
            }

            try {
                // Runs after every unresolved attempt, including when the fetch returned null.
                mRetryHelper.sleep();
            } catch (InterruptedException e) {
                // An interrupt ends retrying. Its message, which may be null, becomes the failure
                // reason.
                logFailureMessage = e.getMessage();
                break;
            }
        }
        // Resets the stopwatch so the next resolve can start it again. Guava's Stopwatch refuses
        // start while it is running.
        mRetryHelper.stop();

        // Empty means no attempt succeeded, so callers never get an empty response.
        if (resolvedItems.isEmpty()) {
            throw new PurchaseResolverException(logFailureMessage);
        }

        return new PurchaseResolverResponse(contentType, resolvedItems);
    }

    /**
     * Fetch the primary item.
     *
     * @param asin ASIN of the item.
     * @return Item object on successful retrieval; null otherwise.
     */
    @Nullable
    private Item fetchPrimaryItem(@Nonnull final String asin) {
        Item item = null;

        // Only content type and title offers are read from this item, so reviews and the IMDb link
        // are not requested.
        final GetASINDetailsParamBuilder params = GetASINDetailsParamBuilder
                .buildForAsin(asin)
                .setIncludeCustomerReviews(false)
                .setIncludeImdbURL(false);

        try {
            item = mGetAsinDetailsServiceClient.getASINDetails(params);
        } catch (AVODRemoteException e) {
            DLog.errorf("Failed to retrieve item: %s", e);
        } catch (HttpException e) {
            DLog.errorf("Failed to retrieve item: %s", e);
        }

        return item;
    }

    /**
     * Fetch all the child items of the item corresponding to the given ASIN.
     *
     * @param asin ASIN to query; always the parent ASIN.
     * @return Iterable of Item object on successful retrieval; null otherwise.
     */
    @Nullable
    private Iterable<Item> fetchChildItems(@Nonnull final String asin) {
        ItemContainer<Item> container = null;

        try {
            container = mBrowseServiceClient.getEpisodeListBySeason(asin);
        } catch (AVODRemoteException e) {
            DLog.errorf("Failed to retrieve item list: %s", e);
        } catch (HttpException e) {
            DLog.errorf("Failed to retrieve item list: %s", e);
        }

        return container;
    }

    /**
     * Return true if a movie has been resolved for purchase.
     * This is determined as follows:
     *     returns true if TitleOffers for the movie contains a TitleOffer which matches the given asin and is
     *     marked as buyable and owned.
     *
     * @param movieItem   Item representing movie.
     * @param purchasedAsin Asin to compare against.
     * @return True if movie has been resolved, false otherwise.
     */
    private boolean isItemPurchaseResolved(final Item movieItem, final String purchasedAsin) {
        // A null item counts as unresolved.
        boolean purchaseResolved = false;
        // Check TitleOffers for matching asin and ownership
        if (movieItem != null) {
            final TitleOffers titleOffers = movieItem.getTitleOffers();
            for (final TitleOffer titleOffer : titleOffers) {
                // The offer must be buyable, owned and for the purchased asin. An owned offer for
                // another asin does not count.
                if (titleOffer.isBuyable() && titleOffer.isOwned() && TextUtils.equals(purchasedAsin, titleOffer.getAsin())) {
                    purchaseResolved = true;
                    break;
                }
            }
        }
        return purchaseResolved;
    }

    /**
     * Return true if a season has been resolved for purchase.
     * This is determined as follows:
     *     returns true unless the season is not yet entitled in the format (SD or HD) of the offer
     *     matching the purchased asin
     *
     * @param season   Item representing season.
     * @param episodes List of episodes for season.
     * @param purchasedAsin Order request fulfilled for this asin.
     * @return True if season has been resolved, false otherwise.
     */
    private boolean isSeasonPurchaseResolved(final Item season, final Iterable<Item> episodes, final String purchasedAsin) {
        // SD and HD entitlement is derived from the season and its episodes together.
        final SeasonOwnershipModel seasonOwnershipModel = SeasonOwnershipModel.fromSeasonAndEpisodes(season, episodes);
        boolean purchasedSD = false;
        boolean purchasedHD = false;

        // Only the first offer matching the purchased asin decides the format, and any format
        // other than "SD" is treated as HD. If no offer matches, both flags stay false and the
        // season counts as resolved.
        for (final TitleOffer offer : season.getTitleOffers()) {
            if (TextUtils.equals(purchasedAsin, offer.getAsin())) {
                if (offer.getFormatType().equals("SD")) {
                    purchasedSD = true;
                    purchasedHD = false;
                } else {
                    purchasedHD = true;
                    purchasedSD = false;
                }
                break;
            }
        }

        final boolean isSeasonSDOwned = seasonOwnershipModel.isEntitledToSD();
        final boolean isSeasonHDOwned = seasonOwnershipModel.isEntitledToHD();

        final boolean shouldWaitForSDPurchaseToResolve = purchasedSD && !isSeasonSDOwned;
        final boolean shouldWaitForHDPurchaseToResolve = purchasedHD && !isSeasonHDOwned;

        // Resolved unless the purchased format is not yet entitled. For example, a purchased HD
        // offer while HD entitlement is still false keeps the loop retrying.
        return !shouldWaitForSDPurchaseToResolve && !shouldWaitForHDPurchaseToResolve;
    }

    /**
     * Tracks elapsed time for one resolve call and supplies the delay between attempts.
     */
    public static class RetryHelper {
        private final Stopwatch mStopwatch;
        private final long mResolveTimeout;

        public RetryHelper(final long resolveTimeout) {
            mStopwatch = Stopwatch.createUnstarted();
            mResolveTimeout = resolveTimeout;
        }

        public void sleep() throws InterruptedException {
            // The delay between attempts is fixed, with no backoff.
            Thread.sleep(Constants.PurchaseConfig.PURCHASE_RESOLVE_RETRY_DELAY);
        }

        public void start() {
            mStopwatch.start();
        }

        public void stop() {
            mStopwatch.reset();
        }

        public boolean hasTimedOut() {
            // The comparison is strictly greater, so with a 30000 ms timeout an attempt still
            // starts at exactly 30000 ms elapsed.
            return mStopwatch.elapsed(TimeUnit.MILLISECONDS) > mResolveTimeout;
        }
    }
}
