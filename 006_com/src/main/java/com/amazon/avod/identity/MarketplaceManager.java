package com.amazon.avod.identity;

import android.content.Context;
import android.os.Bundle;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages access to the current Amazon Marketplace of the user's MAP account (and thus, their device).
 *
 * Also caches the last retrieved marketplace.
 */
public class MarketplaceManager {

    /**
     * Compared ignoring case with the account pool attribute, so "amazonjp" also counts as the JP
     * pool.
     */
    private static final String AMAZON_JP_ACCOUNT_POOL = "AmazonJP";
    /**
     * Profile ID passed to the primary-user mapping to find the account whose marketplace is read.
     */
    private static final int PRIMARY_USER_ID = 0;

    // cached Marketplace + pfmId retrieved from the device
    private volatile MarketplaceAndPfmId mCacheMarketplaceAndPfmId;

    // MAP's CustomerAttributeStore
    private CustomerAttributeStore mCustomerAttributeStore;

    // MAP's MultipleAccountManager
    private MultipleAccountManager mMultipleAccountManager;

    // network manager, used during marketplace refresh to choose between the server calls and cache retrieval
    // based on the network connection state.
    private final NetworkConnectionManager mNetworkConnectionManager;

    // Flag to indicate whether mCacheMarketplaceAndPfmId member has been initialized. Can be only be initialized once.
    final private AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    // Marketplace and PFM ID object representing an error when trying to discover a user's Marketplace
    private static final MarketplaceAndPfmId COULD_NOT_FETCH_MARKETPLACE =
            new MarketplaceAndPfmId(Marketplace.UNKNOWN, null);

    // Marketplace and PFM ID object representing the case where the user account/profile is not logged in.
    private static final MarketplaceAndPfmId NOT_LOGGED_IN =
            new MarketplaceAndPfmId(Marketplace.UNKNOWN, null);

    // Marketplace and PFM ID object cached when there is a contradiction between the PFM ID as per the
    // attribute store, and the account pool identifier in the device.
    private static final MarketplaceAndPfmId UNSUPPORTED_MARKETPLACE_DUE_TO_ACCOUNT_POOL_PFM_ID_MISMATCH =
            new MarketplaceAndPfmId(Marketplace.UNSUPPORTED, null);

    // Account pool value used when the account pool could not be retrieved
    private static final String ACCOUNT_POOL_MISSING = null;

    /**
     * Package-private; initialize must run once before any public method, or the state checks
     * throw IllegalStateException.
     */
    MarketplaceManager(final NetworkConnectionManager networkConnectionManager) {
        mNetworkConnectionManager = networkConnectionManager;
    }

    /**
     * Initialize this instance. This must be called prior to accessing any other public methods, and may only be
     * called once.
     *
     * @param context Android context
     */
    void initialize(final Context context) {
        // getAndSet makes a second call fail even when two calls race.
        Preconditions.checkState(!mIsInitialized.getAndSet(true), "Each marketplace manager can only be initialized once");

        mCustomerAttributeStore = CustomerAttributeStore.getInstance(context);
        mMultipleAccountManager = new MultipleAccountManager(context);

        // this needs to be after the previous calls to set mCustomerAttributeStore and mMultipleAccountManager
        mCacheMarketplaceAndPfmId = fetchMarketplaceFromMAPUsingLocalCache();
    }

    /**
     * Get the latest Marketplace seen by the device for the currently logged in user.
     *
     * This call should be relatively quick, since it's accessing a cached value, and not going out over the wire
     * or performing other potentially blocking operations (like disk i/o or synchonization).
     *
     * @return Marketplace representing the user's Amazon Marketplace as seen by their device & MAP
     */
    @Nonnull
    public Marketplace getMarketplaceFromCache() {
        // Reads the volatile field only; no MAP call, lock or disk access.
        Preconditions.checkState(mIsInitialized.get(), "Marketplace manager must be initialized prior to use");
        return mCacheMarketplaceAndPfmId.mMarketplace;
    }

    /**
     * Get the latest PfmId seen by the device for the currently logged in user.
     *
     * This call should be relatively quick, since it's accessing a cached value, and not going out over the wire
     * or performing other potentially blocking operations (like disk i/o or synchonization).
     *
     * @return PfmId string representing the user's Amazon Marketplace as seen by their device & MAP
     */
    @Nullable
    String getPfmIdFromCache() {
        Preconditions.checkState(mIsInitialized.get(), "Marketplace manager must be initialized prior to use");
        return mCacheMarketplaceAndPfmId.mPfmId;
    }

    /**
     * Query MAP using the getAttribute() method, or the CustomerAttributeStore cache using the peekAttribute() method,
     * and refresh the cached marketplace.
     *
     * WARNING: This method is heavy weight, and should not be used unless needed. Consider using
     * getMarketplaceFromCache() directly.
     *
     * @param shouldRefresh - Boolean flag to indicate we want to refresh from the server.
     */
    void refreshMarketplace(final boolean shouldRefresh) {
        Preconditions.checkState(mIsInitialized.get(), "Marketplace manager must be initialized prior to use");

        // profile this call
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "MarketplaceManager:refreshMarketplace");

        MarketplaceAndPfmId newMarketplaceAndPfmId;

        // The network is used only when asked for and a data connection exists; otherwise, even
        // with shouldRefresh true, the local peek is used.
        if (shouldRefresh && mNetworkConnectionManager.hasDataConnection()) {
            // Refresh by calling Map APIs
            newMarketplaceAndPfmId = fetchMarketplaceFromMAPUsingNetwork();
        } else {
            // Refresh by peeking at the locally persisted marketplace.
            newMarketplaceAndPfmId = fetchMarketplaceFromMAPUsingLocalCache();
        }

        // If the marketplace has been successfully retrieved, we will update mCacheMarketplaceAndPfmId. If retrieval
        // fails, then we keep the older cached value.
        if (newMarketplaceAndPfmId != COULD_NOT_FETCH_MARKETPLACE) {
            // The comparison is by reference, so only the COULD_NOT_FETCH_MARKETPLACE instance
            // keeps the old value. NOT_LOGGED_IN and the mismatch result also hold UNKNOWN or
            // UNSUPPORTED but do replace the cache, so a logout or pool conflict shows up.
            mCacheMarketplaceAndPfmId = newMarketplaceAndPfmId;
        }

        Profiler.endTrace(key);
    }

    /**
     * Query the CustomerAttributeStore cache using the peekAttribute() method
     * for the marketplace of the primary user.
     *
     * @return the potentially new marketplace, or COULD_NOT_FETCH_MARKETPLACE if not able to.
     */
    private MarketplaceAndPfmId fetchMarketplaceFromMAPUsingLocalCache() {
        final String primaryID = getAccountIdFromUserId(PRIMARY_USER_ID);
        final Bundle accountPoolBundle;

        DLog.dev("Fetching marketplace from MAP, we will use peekAttribute() for fetching.");
        // With no primary account the account pool is not read, which turns the JP pool check off;
        // PFM is still peeked and alone decides the result.
        if (Strings.isNullOrEmpty(primaryID)) {
            accountPoolBundle = null;
        } else {
            accountPoolBundle = mCustomerAttributeStore.peekAttribute(primaryID, "com.amazon.dcp.sso.token.device.accountpool");
        }
        final Bundle pfmBundle = mCustomerAttributeStore.peekAttribute(primaryID, "PFM");

        return getMarketplaceAndPfmIdForAccountPoolAndPfmBundle(accountPoolBundle, pfmBundle);
    }

    /**
     * Callers treat null or empty as no primary account.
     */
    @Nullable
    private String getAccountIdFromUserId(final int userId) {
        final MultipleAccountManager.AccountMappingType mappingType =
                MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(userId);
        return mMultipleAccountManager.getAccountForMapping(mappingType);
    }

    /**
     * Query MAP using the getAttribute() method for the marketplace of the primary user.
     *
     * @return the potentially new marketplace, NOT_LOGGED_IN if there is no primary account,
     * or COULD_NOT_FETCH_MARKETPLACE if not able to.
     */
    private MarketplaceAndPfmId fetchMarketplaceFromMAPUsingNetwork() {
        final MarketplaceAndPfmId marketplaceAndPfmId;

        final String primaryID = getAccountIdFromUserId(PRIMARY_USER_ID);
        if (Strings.isNullOrEmpty(primaryID)) {
            DLog.warn("Account not found, returning unknown marketplace.");
            marketplaceAndPfmId = NOT_LOGGED_IN;
        } else {
            marketplaceAndPfmId = fetchMarketplaceFromMAPUsingNetwork(primaryID);
        }

        return marketplaceAndPfmId;
    }

    /**
     * Package-private entry that skips the account lookup. It waits on a future, so it must run
     * off the main thread.
     */
    MarketplaceAndPfmId fetchMarketplaceFromMAPUsingNetwork(final String primaryID) {
        MarketplaceAndPfmId marketplaceAndPfmId;

        DLog.dev("Fetching marketplace from MAP, we will use getAttribute() for fetching.");
        try {
            // No callback is given; the result is read by waiting on the returned future.
            final MAPFuture<Bundle> pfmFuture = mCustomerAttributeStore.getAttribute(primaryID,
                    "PFM",
                    (Callback) null,
                    EnumSet.of(CustomerAttributeStore.GetAttributeOptions.ForceRefresh));

            final Bundle pfmBundle = pfmFuture.get();
            // The account pool is only peeked locally, after the PFM fetch returns.
            final Bundle accountPoolBundle = mCustomerAttributeStore.peekAttribute(primaryID, "com.amazon.dcp.sso.token.device.accountpool");

            marketplaceAndPfmId = getMarketplaceAndPfmIdForAccountPoolAndPfmBundle(accountPoolBundle, pfmBundle);
        } catch (final Exception ex) {
            // Any failure, interruption included, becomes COULD_NOT_FETCH_MARKETPLACE, which
            // refreshMarketplace ignores so the previous cache stays.
            marketplaceAndPfmId = COULD_NOT_FETCH_MARKETPLACE;
        }

        return marketplaceAndPfmId;
    }

    private static MarketplaceAndPfmId getMarketplaceAndPfmIdForAccountPoolAndPfmBundle(final Bundle accountPoolBundle,
                                                                                        final Bundle pfmBundle) {
        final MarketplaceAndPfmId marketplaceAndPfmId;

        // Only a missing or failed PFM bundle aborts; account pool problems never do.
        if (pfmBundle == null) {
            DLog.warn("Customer attributes not found, returning unknown marketplace.");
            marketplaceAndPfmId = COULD_NOT_FETCH_MARKETPLACE;
        } else if (pfmBundle.containsKey("error_code_key")) {
            DLog.warnf("Error while fetching the customer attributes %s, returning unknown marketplace.",
                    pfmBundle.getString("error_message_key"));
            marketplaceAndPfmId = COULD_NOT_FETCH_MARKETPLACE;
        } else {
            final String pfmId = retrievePfmIdFromBundle(pfmBundle);
            // Null when the pool bundle is missing or carries an error, which skips the JP
            // mismatch check.
            final String accountPool = retrieveAccountPoolFromBundle(accountPoolBundle);
            marketplaceAndPfmId = evaluateMarketplaceAsPerPfmIdAndAccountPool(pfmId, accountPool);
        }

        return marketplaceAndPfmId;
    }

    @Nullable
    private static String retrieveAccountPoolFromBundle(final Bundle accountPoolBundle) {
        final String accountPool;

        if (accountPoolBundle == null) {
            DLog.warn("Customer attributes not found, account pool missing.");
            accountPool = ACCOUNT_POOL_MISSING;
        } else if (accountPoolBundle.containsKey("error_code_key")) {
            DLog.warnf("Error while fetching the account pool %s",
                    accountPoolBundle.getString("error_message_key"));
            accountPool = ACCOUNT_POOL_MISSING;
        } else {
            accountPool = CustomerAttributeStore.getValueOrAttributeDefault(accountPoolBundle);
        }

        return accountPool;
    }

    /**
     * Combines the PFM ID with the account pool. pfmId may be null or empty here when the bundle
     * held no value; the lookup then yields UNKNOWN.
     */
    private static MarketplaceAndPfmId evaluateMarketplaceAsPerPfmIdAndAccountPool(@Nonnull final String pfmId,
                                                                                   @Nullable final String accountPool) {
        final MarketplaceAndPfmId marketplaceAndPfmId;

        final Marketplace marketplaceAsPerPfmId = Marketplace.lookupMarketplaceFromPfmId(pfmId);
        final boolean isJPAccountPool = AMAZON_JP_ACCOUNT_POOL.equalsIgnoreCase(accountPool);
        final boolean isJPMarketplace = marketplaceAsPerPfmId == Marketplace.JP;

        // True when exactly one side is JP. With pool "AmazonJP" and the US code the result is
        // UNSUPPORTED; with pool "AmazonJP" and the JP code it is JP.
        final boolean isJPAccountPoolPfmMismatch =
                (isJPAccountPool && !isJPMarketplace) || (!isJPAccountPool && isJPMarketplace);

        // The mismatch rule applies only when a pool value exists; a JP code with no pool still
        // gives JP.
        final boolean hasAccountPool = !Strings.isNullOrEmpty(accountPool);

        if (hasAccountPool && isJPAccountPoolPfmMismatch) {
            DLog.logf("Account pool mismatch! AccountPool for the user is %s; PfmId is %s. Setting the Marketplace to UNSUPPORTED.", accountPool, marketplaceAsPerPfmId);
            // This shared result has a null PFM ID, so getPfmIdFromCache then returns null.
            marketplaceAndPfmId = UNSUPPORTED_MARKETPLACE_DUE_TO_ACCOUNT_POOL_PFM_ID_MISMATCH;
        } else {
            marketplaceAndPfmId = new MarketplaceAndPfmId(marketplaceAsPerPfmId, pfmId);
        }

        return marketplaceAndPfmId;
    }

    private static String retrievePfmIdFromBundle(@Nonnull final Bundle pfmBundle) {
        // grab the actual attribute value if possible else fall back to the default PFM value
        String pfmId = pfmBundle.getString("value_key");

        // The fallback also runs for an empty value, not only a missing one; if both keys are
        // absent the result is null.
        if (Strings.isNullOrEmpty(pfmId)) {
            // PFM attribute value couldn't be retrieved. Falling back to the default PFM value.
            pfmId = pfmBundle.getString("defaut_value_key");
        }

        return pfmId;
    }

    /**
     * Immutable pair. Instances are compared by reference in refreshMarketplace, so the sentinel
     * constants must stay distinct objects even where their contents match.
     */
    static class MarketplaceAndPfmId {
        public final Marketplace mMarketplace;
        public final String mPfmId;

        MarketplaceAndPfmId(final Marketplace marketplace, final String pfmId) {
            mMarketplace = marketplace;
            mPfmId = pfmId;
        }
    }
}
