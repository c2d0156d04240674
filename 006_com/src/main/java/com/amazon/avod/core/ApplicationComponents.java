package com.amazon.avod.core;

import amazon.android.config.ConfigRegistry;

import android.app.Application;
import android.content.Context;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.config.DebugConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.householdsharing.Household;
import com.amazon.avod.householdsharing.HouseholdSharing;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.IdentityChangeListener;
import com.amazon.avod.metrics.DcmDcpCompatibleServiceMetricsCollector;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.session.SessionManager;
import com.amazon.avod.session.perf.SessionMetrics;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.ConfigManager;
import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains objects that may need to be initialized asynchronously but which must be available
 * for clients of the InstantVideo application.
 *
 * There are two types of initialization calls that can be made: blocking and non-blocking calls.
 * Both wait for the core components to be initialized before running.
 */
public class ApplicationComponents {
    private final ConfigManager mConfigManager;
    private final ServiceClientSharedComponents mServiceClientSharedComponents;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final Identity mIdentity;
    private final SessionManager mSessionManager;
    private final DcmDcpCompatibleServiceMetricsCollector mMetricsCollector;
    private final ConfigRegistry mConfigRegistry;
    private final HouseholdSharing mHouseholdSharing;

    /**
     * Must be set through setHousehold before startFullInitializationAsync, which checks it.
     */
    private Household mHousehold;

    /**
     * Read on an executor thread during initialization. The started flag keeps it from changing
     * after that point.
     */
    private boolean mShouldUseOAuth = false;
    /**
     * Both lists take additions only before initialization starts and are iterated once when it
     * does.
     */
    private final List<Runnable> mBlockingCalls = Lists.newLinkedList();
    private final List<Runnable> mNonBlockingCalls = Lists.newLinkedList();

    private final AtomicBoolean mInitializationStarted = new AtomicBoolean(false);
    /**
     * Opened in the finally block of startFullInitializationAsync. Waiters block until start has
     * been called and has finished submitting tasks.
     */
    private final CountDownLatch mWaitForAsyncInitializationToStart = new CountDownLatch(1);

    /**
     * A {@link CountDownLatch} that counts down when all blocking initialization calls have completed.
     */
    @Nullable
    private CountDownLatch mBlockingInitializationCallsFinished;

    private final IdentityChangeListener mIdentityChangeListener = new IdentityChangeListener() {

        @Override
        public void onNewUserAcquired() {
            // Update configuration immediately upon new user acquired
            mConfigManager.blockAndUpdateFromServer();
        }
    };

    @VisibleForTesting
    ApplicationComponents(final ConfigManager configManager,
                          final ServiceClientSharedComponents serviceClientSharedComponents,
                          final NetworkConnectionManager networkConnectionManager,
                          final Identity identity,
                          final SessionManager sessionManager,
                          final DcmDcpCompatibleServiceMetricsCollector metricCollector,
                          final StorageHelper storageHelper,
                          final ConfigRegistry configRegistry,
                          final HouseholdSharing householdSharing) {
        mConfigManager = configManager;
        mServiceClientSharedComponents = serviceClientSharedComponents;
        mNetworkConnectionManager = networkConnectionManager;
        mIdentity = identity;
        mSessionManager = sessionManager;
        mMetricsCollector = metricCollector;
        mConfigRegistry = configRegistry;
        mHouseholdSharing = householdSharing;

        // The profiler is set up in the constructor, so it is ready before
        // preInitializeWithValidContext initializes DCM.
        Profiler.initialize();
        registerMetrics();
    }

    /**
     * Returns the shared instance.
     */
    public static ApplicationComponents getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Construct the singletons from the shared ones available in each of the components.
     */
    private ApplicationComponents() {
        this(ConfigManager.getInstance(),
                ServiceClientSharedComponents.getInstance(),
                NetworkConnectionManager.getInstance(),
                Identity.getInstance(),
                SessionManager.getInstance(),
                DcmDcpCompatibleServiceMetricsCollector.getInstance(),
                StorageHelper.getInstance(),
                ConfigRegistry.getInstance(),
                HouseholdSharing.getInstance());
    }

    private void registerMetrics() {
        Profiler.registerMetrics(SessionMetrics.METRICS);
    }

    /**
     * This method is used to pre-initialization any component that requires valid context object
     * of the application.
     * @param applicationContext a valid application context object required for the initialization
     */
    public void preInitializeWithValidContext(final Context applicationContext) {
        Profiler.initializeDCM(applicationContext);
        mConfigRegistry.initialize(applicationContext);
        mSessionManager.initialize(applicationContext);
        // The context must be an Application; any other Context fails this cast with
        // ClassCastException.
        mNetworkConnectionManager.initialize((Application) applicationContext);
    }

    /**
     * By default, OAuth will not be used for authentication unless explicitly set otherwise.
     *
     * @param shouldUseOAuth if true, the {@link ServiceClientSharedComponents} will be configured to use OAuth for authentication.
     *                              if false, the {@link ServiceClientSharedComponents} will be configured to use ADP auth for authentication
     */
    public void setShouldUseOAuth(final boolean shouldUseOAuth) {
        if (mInitializationStarted.get()) {
            throw new IllegalStateException("Can't change OAuth usage after initialization has started");
        }

        mShouldUseOAuth = shouldUseOAuth;
    }

    /**
     * Sets the {@link Household} implementation to use.
     */
    public void setHousehold(@Nonnull final Household household) {
        mHousehold = Preconditions.checkNotNull(household);
    }

    /**
     * Adds a {@link Runnable} that runs after core initialization, wrapped in a {@link WaitOnCore}.
     * Clients of the ApplicationComponents object may call waitForFullInitialization
     * to make sure all blocking calls have completed.
     * You must call this method prior to {@link #startFullInitializationAsync(android.content.Context)}.
     * @param blockingCall the runnable that executes the initialization operation
     */
    public void addBlockingInitializationCall(final Runnable blockingCall) {
        Preconditions.checkNotNull(blockingCall);
        if (mInitializationStarted.get()) {
            throw new IllegalStateException("Can't add new calls after initialization has started");
        }

        this.mBlockingCalls.add(blockingCall);
    }

    /**
     * Adds a {@link Runnable} that runs after core initialization, wrapped in a {@link WaitOnCore}.
     * Clients of the ApplicationComponents object will not have the ability to wait until this task has
     * completed. You must call this method prior to {@link #startFullInitializationAsync(android.content.Context)}.
     * @param nonBlockingCall the runnable that executes the initialization operation
     */
    public void addBackgroundInitializationCall(final Runnable nonBlockingCall) {
        Preconditions.checkNotNull(nonBlockingCall);
        if (mInitializationStarted.get()) {
            throw new IllegalStateException("Can't add new calls after initialization has started");
        }

        this.mNonBlockingCalls.add(nonBlockingCall);
    }

    /**
     * Starts asynchronous initialization of all core components, followed by the registered blocking and
     * non-blocking calls. May only be called once, and a {@link Household} must have been set beforehand.
     * At this point, no further calls may be made to add blocking or non-blocking calls.
     * Asynchronous initialization may not have fully completed when this call returns; use
     * {@link #waitForFullInitialization()} to wait for it.
     * @param applicationContext The valid context used to construct components.
     */
    public void startFullInitializationAsync(final Context applicationContext) {
        Preconditions.checkNotNull(applicationContext);
        // The flag is set before the household check, so a call that fails that check still counts
        // as the one allowed start. Later starts and call registrations then throw.
        if (mInitializationStarted.getAndSet(true)) {
            throw new IllegalStateException("Async initialization can only be called once");
        }
        Preconditions.checkState(mHousehold != null, "A household must be set prior to initialization");

        // Registered before identity starts initializing, so a new-user event during
        // initialization already refreshes config.
        mIdentity.getIdentityChangeBroadcaster().addListener(mIdentityChangeListener);

        final Context context = applicationContext;

        // Counts down once for each of the six core initialization tasks below.
        final CountDownLatch waitOnCore = new CountDownLatch(6);
        // Four threads. The four tasks that never wait are submitted first, ahead of the two that
        // block on futures and the wrappers that block on the latch. Keep them first so waiting
        // tasks cannot hold every thread.
        final ExecutorService executor = NamedExecutors.newFixedThreadPool(4,
                "CoreFramework-Initialize#%d", Profiler.TRACE_LV_2);

        try {
                final Future<?> identityInitialized = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mIdentity.initialize(context);
                        } finally {
                            // Counted down even when initialize throws, as in each core task, so
                            // the core latch still opens and waitForFullInitialization returns.
                            waitOnCore.countDown();
                        }
                        DLog.dev("Identity initialized");
                    }
                });

                final Future<?> sessionIdInitialized = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mSessionManager.retrieveSessionId();
                        } finally {
                            waitOnCore.countDown();
                        }
                        DLog.dev("SessionId initialized");
                    }
                });

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // No future is kept. Only the core latch shows when config is done; the
                        // service-client task does not wait for it.
                        try {
                            mConfigManager.initialize(context);
                        } finally {
                            waitOnCore.countDown();
                        }
                        DLog.dev("Config initialized");
                    }
                });

                final Future<?> metricsInitialized = executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMetricsCollector.initialize(context);
                        } finally {
                            waitOnCore.countDown();
                        }
                        DLog.dev("Metrics initialized");
                    }
                });

                executor.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            // Chosen here, on the executor thread, from the value fixed before start.
                            final AuthenticationType authType = mShouldUseOAuth ? AuthenticationType.OAuth :
                                    AuthenticationType.ADPAuthenticator;
                            mServiceClientSharedComponents.setAuthenticationType(authType);

                            // If any of these tasks threw, get() throws ExecutionException. This task
                            // then ends after counting down, without initializing the service client.
                            identityInitialized.get();
                            sessionIdInitialized.get();
                            metricsInitialized.get();

                            mServiceClientSharedComponents.initialize(context,
                                    mMetricsCollector,
                                    mIdentity.getMarketplaceManager(),
                                    mIdentity.getDeviceProperties(),
                                    mIdentity.getAccountManager(),
                                    mSessionManager);
                        } finally {
                            // Counted down before the metrics debugger is configured, so core can be
                            // seen as ready while that step is still running.
                            waitOnCore.countDown();
                        }
                        // Enable the metrics debugger only if the network overlay is enabled.
                        final boolean isServiceClientMetricsEnabled = DebugConfig.getInstance().isNetworkOverlayEnabled();
                        MetricsDebugger.getInstance().setMetricsEnabled(isServiceClientMetricsEnabled);

                        DLog.dev("ServiceClient initialized");
                        return null;
                    }
                });

                executor.submit(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        try {
                            // Waits for identity because household sharing needs its account manager.
                            identityInitialized.get();
                            mHousehold.initialize(context);
                            mHouseholdSharing.initialize(mHousehold, mIdentity.getAccountManager());
                        } finally {
                            waitOnCore.countDown();
                        }
                        DLog.dev("Household sharing initialized");
                        return null;
                    }
                });

                /*
                Register any application defined initialization calls, wrapping them in the wait for core call
                to ensure that each call waits for core initialization before running.
                 */
                mBlockingInitializationCallsFinished = new CountDownLatch(mBlockingCalls.size());
                // The finish latch is sized to the blocking calls. With none, it starts at zero
                // and waiting returns once start has completed.
                for (final Runnable blockingCallable : mBlockingCalls) {
                    executor.submit(new WaitOnCore(waitOnCore, blockingCallable, mBlockingInitializationCallsFinished));
                }

                for (final Runnable nonBlockingCallable : mNonBlockingCalls) {
                    // Non-blocking calls get no finish latch, so nothing outside can wait for
                    // them.
                    executor.submit(new WaitOnCore(waitOnCore, nonBlockingCallable));
                }
        } finally {
            // Queued tasks still run after shutdown; no further tasks are accepted.
            executor.shutdown();
            // Released even if submitting throws. The finish latch may then still be null, and
            // waitForFullInitialization reports that as IllegalStateException.
            mWaitForAsyncInitializationToStart.countDown();
        }
    }

    /**
     * Waits for asynchronous initialization to have started and for all blocking initialization calls to finish.
     * Throws an {@link IllegalStateException} if waiting fails.
     */
    public void waitForFullInitialization() {
        try {
            // Blocks when called before startFullInitializationAsync, until that call has
            // submitted everything.
            mWaitForAsyncInitializationToStart.await();
            // Never returns if core never finishes, because the latch is then not counted down.
            mBlockingInitializationCallsFinished.await();
        } catch (final Exception e) {
            throw new IllegalStateException("CoreFramework didn't complete initialization", e);
        }
    }

    /**
     * Provides a wrapper to ensure that initialization of the core objects has been fully initialized before
     * proceeding to call the delegate object.
     */
    @VisibleForTesting
    static class WaitOnCore implements Callable<Void> {

        private final Runnable mDelegate;
        private final CountDownLatch mWaitOnCore;
        private final CountDownLatch mReleaseWhenComplete;

        /**
         * releaseWhenComplete is null for background calls; blocking calls pass the shared finish
         * latch.
         */
        WaitOnCore(final CountDownLatch waitOnCore, final Runnable delegate, @Nullable final CountDownLatch releaseWhenComplete) {
            this.mDelegate = Preconditions.checkNotNull(delegate);
            this.mWaitOnCore = Preconditions.checkNotNull(waitOnCore);
            this.mReleaseWhenComplete = releaseWhenComplete;
        }

        WaitOnCore(final CountDownLatch waitOnCore, final Runnable delegate) {
            this(waitOnCore, delegate, null);
        }

        @Override
        public Void call() throws Exception {
            // Wait for core to finish initializing.
            try {
                // On interrupt the delegate never runs and the finish latch is not counted down.
                mWaitOnCore.await();
            } catch (final InterruptedException e) {
                throw new IllegalStateException("Couldn't wait for core to be initialized");
            }

            // Core is initialized, run the delegate.
            try {
                mDelegate.run();
            } finally {
                // Counted down even when the delegate throws, so waitForFullInitialization returns.
                if (mReleaseWhenComplete != null) {
                    mReleaseWhenComplete.countDown();
                }
            }
            return null;
        }
    }

    private static final class SingletonHolder {
        /**
         * Created on the first getInstance call. JVM class initialization makes that happen once
         * across threads.
         */
        public static final ApplicationComponents INSTANCE = new ApplicationComponents();
    }
}
