package com.amazon.avod.identity;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.identity.internal.IdentityChangeEvent;
import com.amazon.avod.identity.internal.PersistenceStore;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.Profiler.TraceLevel;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.MAPInit;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * The Identity library will encapsulate application identity related mechanics such as MAP
 * and maintaining the marketplace information.
 */
public final class Identity {
    /**
     * This is set at the start of initialization, but the latch opens only at the end.
     * waitOnInitialized, not this flag, signals readiness.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    private final CountDownLatch mInitializationLatch = new CountDownLatch(1);
    private final Object mRefreshLock = new Object();

    private final DeviceProperties mDeviceProperties = new DeviceProperties();
    /**
     * Shares the DeviceProperties instance that initializeInner initializes.
     */
    private final AccountManager mAccountManager = new AccountManager(mDeviceProperties);
    private final IdentityChangeBroadcaster mIdentityChangeBroadcaster = new IdentityChangeBroadcaster();
    private final PersistenceStore mPersistenceStore = new PersistenceStore();
    private final ProfileChangeBroadcaster mProfileChangeBroadcaster = new ProfileChangeBroadcaster();
    private final NetworkConnectionManager mNetworkConnectionManager = NetworkConnectionManager.getInstance();
    private final MarketplaceManager mMarketplaceManager = new MarketplaceManager(mNetworkConnectionManager);
    private final ExecutorService mExecutor =
            NamedExecutors.newCachedThreadPool(1, 1, TimeUnit.MINUTES.toMillis(1L), "Identity:Refresh", true,
                    Profiler.TRACE_LV_2);

    @VisibleForTesting
    Identity() {}

    /**
     * @return The singleton instance of this class.
     */
    @Nonnull
    public static Identity getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initialize this library. This should be called prior to use.
     */
    public void initialize(final Context context) {
        final TraceKey trace = Profiler.beginTrace(TraceLevel.CRITICAL, "Identity:initialize");
        initializeInner(context);
        Profiler.endTrace(trace);
    }

    private void initializeInner(final Context context) {
        // The flag is set before any work. A first call that throws partway still blocks
        // re-initialization and leaves the latch closed.
        checkState(!mIsInitialized.getAndSet(true), "Trying to reinitialize the identity framework.");
        checkNotNull(context);

        CookieSyncManager.createInstance(context);
        final CookieManager cookieManager = CookieManager.getInstance();
        final TraceKey mapTrace = Profiler.beginTrace(TraceLevel.INFO, "Identity:MAPInit");
        // Runs before DeviceProperties, whose initialize reads from the DeviceDataStore.
        MAPInit.getInstance(context).initialize();
        Profiler.endTrace(mapTrace);

        mPersistenceStore.initialize(context);
        // Must precede AccountManager. After this point, DeviceProperties setters are rejected.
        mDeviceProperties.initialize(context, cookieManager);

        // Re-reads the session cookie whenever a new user is acquired, so the session id follows
        // the account.
        mIdentityChangeBroadcaster.addListener(new IdentityChangeListener() {
            @Override
            public void onNewUserAcquired() {
                mDeviceProperties.fetchSessionId();
            }
        });

        final TraceKey accountTrace = Profiler.beginTrace(TraceLevel.INFO, "Identity:AccountManager");
        mAccountManager.initialize(context);
        Profiler.endTrace(accountTrace);

        final TraceKey marketplaceTrace = Profiler.beginTrace(TraceLevel.INFO, "Identity:MarketplaceManager");
        mMarketplaceManager.initialize(context);
        Profiler.endTrace(marketplaceTrace);
        // Events go to a separate thread because notifyIdentityChange waits on the latch, and the
        // latch opens only at the end of this method. Notifying inline would deadlock.
        final ImmutableList<IdentityChangeEvent> changes = resolveCurrentAgainstPersistence();

        if (!changes.isEmpty()) {
            final ExecutorService executor =
                    NamedExecutors.newSingleThreadExecutor("MarketplaceManager:ChangeOnInitialize",
                            Profiler.TRACE_LV_2);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (final IdentityChangeEvent change : changes) {
                        DLog.logf("Processing MAP notification based on initialize: %s", change.name());
                        mIdentityChangeBroadcaster.notifyIdentityChange(change);
                    }
                }
            });

            // Lets the queued task finish, then releases its thread.
            executor.shutdown();
        }

        // This is released last, so waiters see every component initialized.
        mInitializationLatch.countDown();
    }

    /**
     * <em>WARNING:</em> This blocks the calling thread until the library has been initialized. As
     * such, you should only call this method if you are sure that the Identity library <em>will</em>
     * be initialized soon (well before the blocking calls return to users).
     * <p>
     * This is also thread safe.
     */
    public void waitOnInitialized() {
        Profiler.beginTrace("Identity:waitOnInitialized", 1);
        try {
            // Blocks with no timeout until initialization completes.
            mInitializationLatch.await();
        } catch (final InterruptedException e) {
            throw new IllegalStateException("Could not wait for Identity to initialize, unexpected interruption", e);
        } finally {
            Profiler.endTrace("Identity:waitOnInitialized", 1);
        }
    }

    /**
     * @return The AccountManager component of this library. This handles the account information
     * that is currently signed into the map framework on the device.
     */
    @Nonnull
    public AccountManager getAccountManager() {
        return mAccountManager;
    }

    /**
     * @return The IdentityChangeBroadcaster component of this library. This handles broadcasting
     * events of account change to registered listeners.
     */
    @Nonnull
    public IdentityChangeBroadcaster getIdentityChangeBroadcaster() {
        return mIdentityChangeBroadcaster;
    }

    /**
     * @return The ProfileChangeBroadcaster component of this library. This handles broadcasting
     * events of profile change to registered listeners.
     */
    @Nonnull
    public ProfileChangeBroadcaster getProfileChangeBroadcaster() {
        return mProfileChangeBroadcaster;
    }

    /**
     * @return The MarketplaceManager component of this library. This handles collecting and
     * storing marketplace and DirectedID information.
     */
    @Nonnull
    public MarketplaceManager getMarketplaceManager() {
        return mMarketplaceManager;
    }

    /**
     * @return The DeviceProperties component of this library. This holds information about this
     * device such as the Device ID, Device Type ID, etc.
     */
    @Nonnull
    public DeviceProperties getDeviceProperties() {
        return mDeviceProperties;
    }

    /**
     * Refresh the identity information.
     *
     * @param refreshSource a RefreshSource that describes where Identity should refresh from to
     *            update it's cached information (see NETWORK and LOCAL)
     */
    public void refreshIdentityAsync(final RefreshSource refreshSource) {
        // The runnable waits for initialization itself, so refreshes may be queued before
        // initialize runs.
        mExecutor.execute(new ProfiledRunnable(
                new RefreshIdentityCacheRunnable(refreshSource), TraceLevel.CRITICAL, "Identity:refreshIdentity"));
    }

    /**
     * Executes a synchronized identity refresh. This ensures that multiple threads cannot execute
     * this operation simultaneously (synchronized).
     *
     * @param refreshSource a RefreshSource that describes where Identity should refresh from to
     *            update it's cached information (see NETWORK and LOCAL)
     */
    public void refreshIdentitySync(final RefreshSource refreshSource) {
        // Serializes refreshes so the compare-then-persist step in
        // resolveCurrentAgainstPersistence cannot interleave.
        synchronized (mRefreshLock) {
            refreshIdentityComponentsAndNotifyIfNecessary(refreshSource);
        }
    }

    private void refreshIdentityComponentsAndNotifyIfNecessary(final RefreshSource refreshSource) {
        checkState(mIsInitialized.get(), "Identity must be initialized prior to use");
        checkNotNull(refreshSource, "refreshSource");
        // Both caches are refreshed first so the comparison below sees current values.
        mAccountManager.refreshAccountInfo();

        final boolean shouldRefreshFromNetwork = refreshSource == RefreshSource.NETWORK;
        DLog.devf("Refresh marketplace from network : %s", shouldRefreshFromNetwork);
        mMarketplaceManager.refreshMarketplace(shouldRefreshFromNetwork);
        final ImmutableList<IdentityChangeEvent> changes = resolveCurrentAgainstPersistence();

        // Listeners are notified on the caller's thread.
        for (final IdentityChangeEvent change : changes) {
            DLog.logf("Processing MAP notification based on refresh: %s", change.name());
            mIdentityChangeBroadcaster.notifyIdentityChange(change);
        }
    }

    /**
     * Compares persisted and cached account and marketplace, persists the cached values on any
     * difference, and returns events in delivery order. A change from UNKNOWN to a known
     * marketplace gives [NEW_USER_ACQUIRED]. A change from known to UNKNOWN gives
     * [OLD_USER_INVALIDATED]. A change from known to known gives [OLD_USER_INVALIDATED,
     * NEW_USER_ACQUIRED].
     */
    private ImmutableList<IdentityChangeEvent> resolveCurrentAgainstPersistence() {
        final String persistedPfmId = mPersistenceStore.getCurrentPfmId();
        final String persistedDirectedId = mPersistenceStore.getCurrentDirectedId();
        final Marketplace persistedMarketplace = Marketplace.lookupMarketplaceFromPfmId(persistedPfmId);

        final String newDirectedId = mAccountManager.getPackagePrimaryAccountIDFromCache();
        final Marketplace newMarketplace = mMarketplaceManager.getMarketplaceFromCache();
        final String newPfmId = mMarketplaceManager.getPfmIdFromCache();

        final boolean shouldBroadcastAccountChange = isAccountMismatch(persistedDirectedId, newDirectedId);
        final boolean shouldBroadcastMarketplaceChange =
                shouldBroadcastMarketplaceChange(persistedMarketplace, newMarketplace);
        final ImmutableList<IdentityChangeEvent> changeEvents;

        if (shouldBroadcastAccountChange || shouldBroadcastMarketplaceChange) {
            // Logged-in state is judged by marketplace alone, not by directed ID.
            final boolean wasLoggedIn = persistedMarketplace != Marketplace.UNKNOWN;
            final boolean isLoggedIn = newMarketplace != Marketplace.UNKNOWN;

            final boolean isDeregister = wasLoggedIn && !isLoggedIn;
            final boolean isRegister = !wasLoggedIn && isLoggedIn;
            final boolean isAccountSwitch = wasLoggedIn && isLoggedIn;

            DLog.devf("Deregister: %s | Register: %s | AccountSwitch: %s", isDeregister, isRegister, isAccountSwitch);
            // Persisted before events are returned, so an immediate second call returns an empty
            // list.
            writeDataToPersistenceStore(newPfmId, newDirectedId);

            if (isDeregister) {
                changeEvents = ImmutableList.of(IdentityChangeEvent.OLD_USER_INVALIDATED);
            } else if (isAccountSwitch) {
                changeEvents =
                        ImmutableList.of(IdentityChangeEvent.OLD_USER_INVALIDATED, IdentityChangeEvent.NEW_USER_ACQUIRED);
            } else if (isRegister) {
                changeEvents = ImmutableList.of(IdentityChangeEvent.NEW_USER_ACQUIRED);
            } else {
                // Only the directed ID changed while the marketplace is unknown on both sides. The
                // old user's data goes; the new user is acquired once the marketplace is known.
                changeEvents = Strings.isNullOrEmpty(persistedDirectedId)
                        ? ImmutableList.<IdentityChangeEvent>of()
                        : ImmutableList.of(IdentityChangeEvent.OLD_USER_INVALIDATED);
            }
        } else {
            // Nothing to do, current is the same one as before.
            changeEvents = ImmutableList.of();
        }

        return changeEvents;
    }

    private boolean isAccountMismatch(final String persistedDirectedId, final String newDirectedId) {
        // An empty string and null count as the same directed ID, so "" to null is not a change.
        return !Objects.equal(Strings.emptyToNull(persistedDirectedId),
                Strings.emptyToNull(newDirectedId));
    }

    private boolean shouldBroadcastMarketplaceChange(
            final Marketplace persistedMarketplace, final Marketplace newMarketplace) {
        return !Objects.equal(persistedMarketplace,newMarketplace);
    }

    private void writeDataToPersistenceStore(final String newPfmId, final String newDirectedId) {
        mPersistenceStore.setCurrentPfmId(newPfmId);
        mPersistenceStore.setCurrentDirectedId(newDirectedId);
    }

    @VisibleForTesting
    static class SingletonHolder {
        /**
         * The holder class initializes on the first getInstance, and JVM class initialization
         * makes that single creation thread-safe.
         */
        static final Identity INSTANCE = new Identity();
    }

    /**
     * Describes where the refresh is occurring from (cache or network).
     */
    public static enum RefreshSource {
        /*
         * Refreshes going over the network.
         */
        NETWORK,

        /*
         * Refreshes using the cached information only.
         */
        LOCAL;
    }

    private static class RefreshIdentityCacheRunnable implements Runnable {
        private final Identity mIdentity;
        private final RefreshSource mRefreshSource;

        RefreshIdentityCacheRunnable(@Nonnull final RefreshSource refreshSource) {
            // Binds to the singleton, not to a specific Identity.
            this(Identity.getInstance(), refreshSource);
        }

        RefreshIdentityCacheRunnable(@Nonnull final Identity identity,
                final RefreshSource refreshSource) {
            mIdentity = checkNotNull(identity, "identity");
            mRefreshSource = checkNotNull(refreshSource, "refreshSource");
        }

        @Override
        public void run() {
            // Waiting first keeps an early queued refresh from failing the initialization check.
            mIdentity.waitOnInitialized();
            mIdentity.refreshIdentitySync(mRefreshSource);
        }
    }
}
