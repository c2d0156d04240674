/*
 * Sets up and tears down second-screen device discovery and messaging, and starts the cloud
 * registry sync. initialize builds the pieces that survive every reset, such as the registration
 * delegate and the event reporter factory. It then calls initializePeerCommunication, which builds
 * the TCOMM gateway watcher, the seed generators, the message handlers, the optional WhisperPlay
 * stack and a DeviceDiscoveryManager, but only when the account checks pass. After the latch
 * completes, it broadcasts the ActivityView state and calls forceRegistrySync, which queues
 * syncRegistry on the single-thread manager executor. enableSecondScreenCommunicationIfNeeded and
 * reset also run their work on that executor, so setup, teardown and sync never interleave. Until
 * initialize has returned, every public entry point either returns early or is rejected by the
 * latch.
 */
package com.amazon.avod.secondscreen;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.SecondScreenGen5Hack;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.connectivity.NetworkState;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.RemoteDeviceFactory;
import com.amazon.avod.messaging.discovery.service.GetDevicesServiceClient;
import com.amazon.avod.messaging.discovery.tcomm.CloudDeviceRegistrationStatusValidator;
import com.amazon.avod.messaging.discovery.tcomm.TCommSeedGenerator;
import com.amazon.avod.messaging.internal.ConnectionFactory;
import com.amazon.avod.messaging.internal.handler.GlobalRoutingMessageHandler;
import com.amazon.avod.messaging.internal.handler.TCommMessageHandler;
import com.amazon.avod.messaging.metrics.IncomingMessageMetricsReporter;
import com.amazon.avod.messaging.metrics.MetricsReportingRemoteDeviceFactory;
import com.amazon.avod.messaging.metrics.SecondScreenQoSEventReporterFactory;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.secondscreen.playback.publisher.SecondScreenPlaybackEventPublisher;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.messaging.common.discovery.DeviceDiscoveryManager;
import com.amazon.messaging.common.discovery.SeedGenerator;
import com.amazon.messaging.common.discovery.whisperplay.WhisperPlayRegistrarCallback;
import com.amazon.messaging.common.discovery.whisperplay.WhisperPlayRegistrarCallbackServer;
import com.amazon.messaging.common.discovery.whisperplay.WhisperPlaySeedGenerator;
import com.amazon.messaging.common.internal.GossipConnectionListenerFactory;
import com.amazon.messaging.common.internal.RemoteDeviceRegistrationDelegate;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.whisperplay.WhisperPlayDeviceRegistrationHelper;
import com.amazon.messaging.common.whisperplay.WhisperPlayInitializer;
import com.amazon.messaging.common.whisperplay.internal.wpen.WPENPlaybackControlServer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * This is the base class which kicks off primary / companion communication (e.g. things like
 * device discovery, message passing, socket management via TCOMM and WhisperPlay...)
 * As instance of this class is never initialized in Android's UI thread.
 */
public class SecondScreenManager {
    /**
     * These constants, and associated methods in this class, are used to show/hide the
     * ActivityView.
     */
    static final String ACTIVITY_VIEW_UPDATE_ENABLED_KEY = "enable";
    /**
     * Extra keys of the broadcast built in updateActivityViewState: "enable" carries a boolean,
     * and "sid" carries a fixed string.
     */
    static final String ACTIVITY_VIEW_UPDATE_SID_KEY = "sid";
    /**
     * The default constructor passes the negation of this, so the singleton starts with sync
     * disabled until enableSync(true) is called.
     */
    private static final boolean SYNC_ENABLED = true;
    @SuppressWarnings("SpellCheckingInspection")
    @VisibleForTesting
    static final String ACTIVITY_VIEW_UPDATE_ACTION = "com.amazon.whisperlink.actview.NOTIFICATION_STATE";
    
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final SecondScreenConfig mSecondScreenConfig;
    private final MetricsContextManager mMetricsContextManager;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final SecondScreenPlaybackEventPublisher mPlaybackEventPublisher;
    private final ExecutorService mManagerExecutor;
    private final ExecutorService mSerialTaskExecutor;
    private final ScheduledExecutorService mScheduledExecutor;
    @Nonnull private final Identity mIdentity;
    @Nonnull private final RemoteDeviceDetailsHelper mRemoteDeviceDetailsHelper;
    /**
     * Started and completed inside initialize; isInitialized stays false in between, so the public
     * entry points do nothing while the fields are still being assigned.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);
    /**
     * Set by the first forceRegistrySync that passes its checks and cleared at the end of
     * syncRegistry, so overlapping sync requests collapse into one queued task.
     */
    private final AtomicBoolean mIsSyncing = new AtomicBoolean(false);
    /**
     * Read by canSyncRegistry and written by enableSync; it is atomic because callers may use any
     * thread.
     */
    private final AtomicBoolean mIsSyncEnabled;
    /**
     * True from the end of a successful initializePeerCommunication until disableCommunication;
     * both sides use getAndSet so teardown runs once and a second setup is detected.
     */
    private final AtomicBoolean mIsDiscoveryAndMessagingInitialized = new AtomicBoolean(false);
    private Context mContext;
    private RemoteDeviceRegistrationDelegate mRemoteDeviceRegistrationDelegate;
    /**
     * Recreated by each initializePeerCommunication, started by syncRegistry, and shut down and
     * nulled by disableCommunication.
     */
    private DeviceDiscoveryManager mDeviceDiscoveryManager;
    private WPENPlaybackControlServer mWPENPlaybackControlServer;
    private GetDevicesServiceClient mGetDevicesServiceClient;
    private SecondScreenQoSEventReporterFactory mEventReporterFactory;
    /**
     * True once syncRegistry has started discovery; cleared when canSyncRegistry finds sync
     * disabled or communication is torn down, so enableSecondScreenCommunicationIfNeeded can skip
     * redundant work.
     */
    private boolean mHasPerformedSync;
    private WhisperPlayDeviceRegistrationHelper mWpDeviceRegistrationHelper;
    private ATVRemoteDevice mSelfDevice;
    private boolean mIsCompanionDevice;
    /**
     * Created only when the WhisperPlay library is available, so it can stay null;
     * disableCommunication checks for that.
     */
    private WhisperPlayInitializer mWhisperPlayInitializer;
    /**
     * Holds the gateway watcher for the current communication setup; replaced on every setup and
     * nulled on teardown.
     */
    private TcommInitializer mTcommInitializer;


    /**
     * Creates a new <code>SecondScreenManager</code>.
     */
    @VisibleForTesting
    SecondScreenManager(@Nonnull final RemoteDeviceRegistry deviceRegistry,
                        @Nonnull final SecondScreenConfig config,
                        @Nonnull final WPENPlaybackControlServer wpenPlaybackControlServer,
                        @Nonnull final MetricsContextManager metricsContextManager,
                        @Nonnull final NetworkConnectionManager networkConnection,
                        @Nonnull final SecondScreenPlaybackEventPublisher playbackEventPublisher,
                        @Nonnull final ExecutorService managerExecutor,
                        @Nonnull final ExecutorService serialTaskExec,
                        @Nonnull final ScheduledExecutorService scheduledExecutor,
                        @Nonnull final Identity identity,
                        @Nonnull final RemoteDeviceDetailsHelper remoteDeviceDetailsHelper,
                        final boolean enableSync) {
        // Every dependency is null-checked here, so a missing one fails at construction instead of
        // at its first use.
        mRemoteDeviceRegistry = checkNotNull(deviceRegistry);
        mSecondScreenConfig = checkNotNull(config);
        mWPENPlaybackControlServer = checkNotNull(wpenPlaybackControlServer);
        mMetricsContextManager = checkNotNull(metricsContextManager);
        mNetworkConnectionManager = checkNotNull(networkConnection);
        mPlaybackEventPublisher = checkNotNull(playbackEventPublisher);
        mManagerExecutor = checkNotNull(managerExecutor);
        mSerialTaskExecutor = checkNotNull(serialTaskExec);
        mScheduledExecutor = checkNotNull(scheduledExecutor);
        mIdentity = checkNotNull(identity);
        mRemoteDeviceDetailsHelper = checkNotNull(remoteDeviceDetailsHelper);
        mIsSyncEnabled = new AtomicBoolean(enableSync);
    }

    /**
     * The instance is built by SingletonHolder's class initialization on the first call, never
     * earlier.
     */
    public static SecondScreenManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SecondScreenManager() {
        // Default wiring uses the process-wide collaborators and three dedicated single-thread
        // executors: one serializes manager tasks, one is shared by the publisher, event
        // reporting, gossip listeners and WhisperPlay callbacks, and one handles scheduled work.
        this(RemoteDeviceRegistry.getRegistry(),
                SecondScreenConfig.getInstance(),
                WPENPlaybackControlServer.getInstance(),
                MetricsContextManager.getInstance(),
                NetworkConnectionManager.getInstance(),
                SecondScreenPlaybackEventPublisher.getInstance(),
                NamedExecutors.newSingleThreadExecutor("SecondScreenManager", Profiler.TRACE_LV_2),
                NamedExecutors.newSingleThreadExecutor("SecondScreenPublisher", Profiler.TRACE_LV_2),
                NamedExecutors.newSingleThreadScheduledExecutor("SecondScreenScheduledExecutor", Profiler.TRACE_LV_2),
                Identity.getInstance(),
                RemoteDeviceDetailsHelper.getInstance(),
                !SYNC_ENABLED);
    }

    /**
     * You must call this from a long running thread in order to initialize the components, as
     * it can take some time.
     */
    public void initialize(@Nonnull final Context appContext,
                           @Nonnull final ATVRemoteDevice selfDevice,
                           final boolean isCompanionDevice,
                           @Nonnull final EventReporterFactory eventReporterFactory) {
        // Throws when called on the UI thread, because the setup below blocks.
        ThreadUtils.throwIfCalledFromUI();

        checkNotNull(appContext);
        // Identity comparison, so only the application context itself passes; passing an Activity
        // fails checkArgument with IllegalArgumentException.
        checkArgument(appContext == appContext.getApplicationContext(), "Must use application context.");

        DLog.log("Initializing second screen");

        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, "2s:Initialization");
        mInitializationLatch.start();
        mContext = appContext;
        mSelfDevice = checkNotNull(selfDevice);
        mIsCompanionDevice = isCompanionDevice;
        // The publisher gets the serial executor, so its events are handled on the same single
        // thread as the reporter and the gossip listeners.
        mPlaybackEventPublisher.initialize(mSerialTaskExecutor);
        mGetDevicesServiceClient = new GetDevicesServiceClient();

        mEventReporterFactory = new SecondScreenQoSEventReporterFactory(eventReporterFactory, mSerialTaskExecutor);

        // Built once and reachable only through the registration delegate, which outlives reset;
        // only the discovery and messaging pieces are rebuilt.
        final RemoteDeviceFactory remoteDeviceFactory = new MetricsReportingRemoteDeviceFactory(appContext,
                new ConnectionFactory(mSecondScreenConfig), mScheduledExecutor, mSecondScreenConfig,
                mEventReporterFactory, mMetricsContextManager, this.mSelfDevice);

        final GossipConnectionListenerFactory gossipFactory = new GossipConnectionListenerFactory(this.mSelfDevice,
                mSerialTaskExecutor,
                mMetricsContextManager);

        // One delegate is shared by the WhisperPlay helper, the registration validator, the
        // discovery manager and the self-device registration.
        mRemoteDeviceRegistrationDelegate = new RemoteDeviceRegistrationDelegate(mRemoteDeviceRegistry,
                remoteDeviceFactory, gossipFactory, mMetricsContextManager);
        mWpDeviceRegistrationHelper = new WhisperPlayDeviceRegistrationHelper(
                mRemoteDeviceRegistrationDelegate, mRemoteDeviceDetailsHelper);

        // Does nothing when shouldEnableCommunication is false, for example on an unregistered
        // device; a later enableSecondScreenCommunicationIfNeeded or reset can retry it.
        initializePeerCommunication();

        // Must come before forceRegistrySync, which returns immediately while the latch is not yet
        // initialized.
        mInitializationLatch.complete();

        // Display or hide ActivityView UI on the Secondary Screen
        updateActivityViewState();

        // Returns at once; the sync itself is queued on the manager executor.
        forceRegistrySync();

        Profiler.endTrace(traceKey);
    }

    /**
     * Companion devices use the primary-screen filter, and all others accept every device,
     * mirroring the two seed-generator resolvers below.
     */
    private WhisperPlayRegistrarCallback resolveWpRegistrarCallback(final boolean isCompanionDevice) {
        final WhisperPlaySeedGenerator.WPServiceIdFilter filter = isCompanionDevice ?
                WhisperPlaySeedGenerator.WPServiceIdFilter.PRIMARY_SCREEN_DEVICES_FILTER :
                WhisperPlaySeedGenerator.WPServiceIdFilter.ALL_DEVICES_FILTER;
        return new WhisperPlayRegistrarCallback(mWpDeviceRegistrationHelper, mSerialTaskExecutor, filter);
    }

    /**
     * Performs an immediate sync of the remote device registry from the cloud. This is a no-op
     * if second screen communication/messaging has not already been enabled yet or is not
     * enabled (e.g. if the device isn't registered).
     */
    public void forceRegistrySync() {
        // Nothing to sync before initialize has completed.
        if (!mInitializationLatch.isInitialized()) {
            return;
        }

        // Refuse to perform a sync if we haven't yet established discovery and messaging
        if (!mIsDiscoveryAndMessagingInitialized.get()) {
            // Covers both "not set up yet" and "torn down by disableCommunication", so discovery
            // is only started on a live DeviceDiscoveryManager.
            DLog.log("Attempted to sync remote device registry but discovery and messaging is not enabled!");
            return;
        }

        // If two callers race, the first sees false and proceeds, and the second sees true and
        // returns until syncRegistry clears the flag.
        if (mIsSyncing.getAndSet(true)) {
            DLog.log("Already in the process of syncing; aborting.");
            return;
        }

        // Request that we're informed about gateway changes in order to sync
        mTcommInitializer.registerGatewayWatcher();

        // Queued on the manager executor so the sync cannot run between a reset's teardown and its
        // setup.
        mManagerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.log("Registry will sync; it has been forced to");
                syncRegistry();
            }
        });
    }

    /**
     * Updates the second screen communication state of this <code>SecondScreenManager</code>,
     * starting second screen communication if possible and needed.
     */
    public void enableSecondScreenCommunicationIfNeeded() {
        // Returns before initialize has completed, since the components this relies on do not
        // exist yet.
        if (!mInitializationLatch.isInitialized()) {
            // We can't do this unless we've already initialized
            return;
        }

        // Read on the caller's thread; once a sync has started discovery, there is nothing left to
        // enable.
        if (mHasPerformedSync) {
            // If we've already synced, we're already second screen communication enabled
            return;
        }

        // On the manager thread, a device without communication gets a full setup attempt, while
        // one already set up only needs a sync; forceRegistrySync here queues a further task
        // behind this one.
        mManagerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!mIsDiscoveryAndMessagingInitialized.get()) {
                    attemptToEnableCommunication();
                } else {
                    forceRegistrySync();
                }
            }
        });
    }

    /**
     * Shuts down all second screen pieces and attempts to start them up again.
     */
    public void reset() {
        if (!mInitializationLatch.isInitialized()) {
            return;
        }

        // Teardown and setup share one task, so no other manager task can see the half-reset
        // state.
        mManagerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DLog.log("Resetting second screen...");
                disableCommunication();
                attemptToEnableCommunication();
            }
        });
    }

    /**
     * Disabling only flips the flag, and discovery that is already running is left alone; the next
     * canSyncRegistry call clears mHasPerformedSync.
     */
    public void enableSync(final boolean syncEnabled) {
        mIsSyncEnabled.set(syncEnabled);

        if (syncEnabled) {
            enableSecondScreenCommunicationIfNeeded();
        }
    }

    @Nonnull
    public SecondScreenQoSEventReporterFactory getEventReporterFactory() {
        // Guarded because the factory is assigned only inside initialize.
        mInitializationLatch.checkInitialized();
        return mEventReporterFactory;
    }

    @Nonnull
    public ScheduledExecutorService getScheduledExecutor() {
        // Usable before initialize, because the executors are created in the constructor.
        return mScheduledExecutor;
    }

    @Nonnull
    public WhisperPlayDeviceRegistrationHelper getWpDeviceRegistrationHelper() {
        // Guarded because the helper is assigned only inside initialize.
        mInitializationLatch.checkInitialized();
        return mWpDeviceRegistrationHelper;
    }

    @Nonnull
    public ExecutorService getSerialTaskExecutor() {
        return mSerialTaskExecutor;
    }

    /**
     * Waits for the <code>SecondScreenManager</code> to finish initialization, if it is not already
     * initialized.
     * For our purpose, it is initialized if initialize() was called and has returned.
     *
     * @param timeOut Timeout duration. If exceeded, the method will return <code>false</code>
     * @param timeUnitin <code>TimeUnit</code> of the timeout duration
     * @return Whether initialization completed successfully or not
     */
    public boolean waitForInitialization(long timeOut, @Nonnull final TimeUnit timeUnitin) {
        ThreadUtils.throwIfCalledFromUI();

        // Stays false on timeout and on interruption.
        boolean waitSuccessfully = false;
        DLog.logf("waiting for initialization (timeOut = %s, timeUnit = %s", timeOut, timeUnitin);
        try {
            waitSuccessfully = mInitializationLatch.waitOnInitialization(timeOut, timeUnitin);
        } catch (final InterruptedException ex) {
            // Restores the interrupt flag so callers up the stack can still see it, then reports
            // failure.
            Thread.currentThread().interrupt();
            DLog.errorf("Interrupted when waiting for initialization latch (ex = %s)", ex);
            return waitSuccessfully;
        }
        DLog.logf("waiting done with result = %s", waitSuccessfully);

        return waitSuccessfully;
    }

    /**
     * Whether the <code>SecondScreenManager</code> has completed initialization.
     */
    public boolean isInitialized() {
        return mInitializationLatch.isInitialized();
    }

    /**
     * Starts device discovery if the remote device registry can be synced.
     */
    private void syncRegistry() {
        // Runs only on the manager executor, queued by forceRegistrySync.
        if (canSyncRegistry()) {
            mDeviceDiscoveryManager.start();
            mHasPerformedSync = true;
        }

        // Cleared whether or not sync was allowed, so the next forceRegistrySync can try again.
        mIsSyncing.set(false);
    }

    private TCommSeedGenerator resolveCloudDeviceSeedGenerator(final boolean isCompanionDevice,
                                                               @Nonnull final GetDevicesServiceClient serviceClient) {
        // Companion devices seed only primary-screen devices from the cloud service; other devices
        // seed all devices.
        return isCompanionDevice ?
                new TCommSeedGenerator(serviceClient, GetDevicesServiceClient.DeviceFilter.PRIMARY_SCREEN_DEVICES_FILTER)
                : new TCommSeedGenerator(serviceClient, GetDevicesServiceClient.DeviceFilter.ALL_DEVICES_FILTER);
    }

    private SeedGenerator resolveWpSeedGenerator(final boolean isCompanionDevice,
                                                 @Nonnull final CountDownLatch whisperPlayInitializedLatch) {
        // The WhisperPlay generator receives the initializer's latch, together with the same
        // companion-based filter choice.
        return isCompanionDevice ? new WhisperPlaySeedGenerator(
                whisperPlayInitializedLatch, WhisperPlaySeedGenerator.WPServiceIdFilter.PRIMARY_SCREEN_DEVICES_FILTER)
                : new WhisperPlaySeedGenerator(whisperPlayInitializedLatch,
                WhisperPlaySeedGenerator.WPServiceIdFilter.ALL_DEVICES_FILTER);
    }

    private boolean canSyncRegistry() {
        // Checks run in order (network, registration, sync flag), and the first failure wins; for
        // example, no network returns false with mHasPerformedSync unchanged, and only the
        // sync-flag case clears it.
        if (mNetworkConnectionManager.getNetworkState() != NetworkState.FULL_ACCESS) {
            DLog.log("Cannot sync remote device registry; limited or no network connectivity");
            return false;
        } else if (!mIdentity.getAccountManager().isRegistered()) {
            DLog.log("Cannot sync remote device registry; device is not registered");
            return false;
        } else if (!mIsSyncEnabled.get()) {
            DLog.log("Cannot sync the remote device registry; sync is disabled");
            mHasPerformedSync = false;
            return false;
        }
        DLog.log("Can sync registry; device is registered and has full network connectivity.");
        return true;
    }

    private void addSelfDeviceToRegistry() {
        // Registers this device's own details through the same delegate that registers discovered
        // devices.
        mRemoteDeviceRegistrationDelegate.registerDevice(mSelfDevice.getDeviceDetails());
    }

    private void disableCommunication() {
        // getAndSet makes teardown run once; calling it when communication was never set up does
        // nothing.
        if (mIsDiscoveryAndMessagingInitialized.getAndSet(false)) {
            DLog.log("Disabling second screen discovery and messaging");

            // Tear down the remote device discovery and messaging components.
            mDeviceDiscoveryManager.shutDown();
            mDeviceDiscoveryManager = null;

            if (mWhisperPlayInitializer != null) {
                mWhisperPlayInitializer.shutDown();
                mWhisperPlayInitializer = null;
            }

            // Deregisters the gateway watcher, so gateway events stop triggering syncs until the
            // next setup.
            mTcommInitializer.shutDown();
            mTcommInitializer = null;

            // Allows enableSecondScreenCommunicationIfNeeded to set things up again.
            mHasPerformedSync = false;
        }
    }

    private void attemptToEnableCommunication() {
        DLog.log("Attempting to enable second screen discovery and messaging");

        // Callers only reach this when the flag is false, either from the not-initialized branch
        // or right after disableCommunication.
        initializePeerCommunication();

        updateActivityViewState();

        forceRegistrySync();
    }

    private void initializePeerCommunication() {
        // The same account rule decides the ActivityView state, so the view is hidden whenever
        // setup is skipped.
        if (!shouldEnableCommunication()) {
            DLog.log("Aborting second screen discovery and messaging initialization routine. Communication is not enabled");
            return;
        }

        DLog.log("Initializing second screen discovery and messaging");

        // Registers the gateway watcher immediately, so an established gateway connection can
        // trigger forceRegistrySync from now on.
        mTcommInitializer = new TcommInitializer();
        mTcommInitializer.initialize(mContext, this);

        // Initialize TCOMM Discovery service
        final ImmutableList.Builder<SeedGenerator> deviceGeneratorListBuilder = new ImmutableList.Builder<SeedGenerator>();
        final TCommSeedGenerator tcommDeviceGenerator =
                resolveCloudDeviceSeedGenerator(mIsCompanionDevice, mGetDevicesServiceClient);
        // The TCOMM cloud generator is always present and comes first; the WhisperPlay generator
        // is appended only when that library exists.
        deviceGeneratorListBuilder.add(tcommDeviceGenerator);

        // Cloud Message Handler for TCOMM
        final IncomingMessageMetricsReporter incomingMessageMetricsReporter = new IncomingMessageMetricsReporter(mEventReporterFactory);
        final GlobalRoutingMessageHandler messageHandler = new GlobalRoutingMessageHandler(this.mSelfDevice, this.mMetricsContextManager, incomingMessageMetricsReporter);
        // The validator shares the same TCOMM generator and registration delegate used for
        // discovery.
        final CloudDeviceRegistrationStatusValidator deviceRegistrationStatusValidator = new CloudDeviceRegistrationStatusValidator(mRemoteDeviceRegistry, tcommDeviceGenerator, mRemoteDeviceRegistrationDelegate, mSecondScreenConfig);
        // Incoming TCOMM messages pass the registry and validator, then reach the routing handler,
        // which is also handed to WhisperPlay below.
        final TCommMessageHandler tcommMessageHandler = new TCommMessageHandler(mRemoteDeviceRegistry, deviceRegistrationStatusValidator, messageHandler);

        // Initialize WhisperPlay discovery when the library is available.
        if (SecondScreenGen5Hack.isWhisperPlayLibraryAvailable()) {
            final WhisperPlayRegistrarCallback wpRegistrarCallback = resolveWpRegistrarCallback(mIsCompanionDevice);
            final WhisperPlayRegistrarCallbackServer wpRegistrationCallbackServer = new WhisperPlayRegistrarCallbackServer(wpRegistrarCallback);

            mWhisperPlayInitializer = new WhisperPlayInitializer(mContext, mWPENPlaybackControlServer,
                    wpRegistrationCallbackServer, messageHandler, mSerialTaskExecutor, mIsCompanionDevice);
            // The seed generator is given the initializer's latch before initialize() is called.
            deviceGeneratorListBuilder.add(resolveWpSeedGenerator(mIsCompanionDevice, mWhisperPlayInitializer.getWhisperPlayInitializedLatch()));
            mWhisperPlayInitializer.initialize();
        }

        // Built last, from the finished generator list; syncRegistry starts it later.
        this.mDeviceDiscoveryManager = new DeviceDiscoveryManager(mContext, tcommMessageHandler,
                mRemoteDeviceRegistrationDelegate, deviceGeneratorListBuilder.build());

        // Add local device details to the registry
        addSelfDeviceToRegistry();

        // Set only after every component exists, so forceRegistrySync refuses to run until the
        // discovery manager is assigned; a previous value of true means setup ran twice without
        // disableCommunication, and this throws.
        if (mIsDiscoveryAndMessagingInitialized.getAndSet(true)) {
            throw new IllegalStateException("initializeDiscoveryAndMessagingComponents() was called multiple times since last call to disableCommunication()!");
        }
    }

    private boolean shouldEnableCommunication() {
        final AccountManager accountManager = mIdentity.getAccountManager();

        // Both IDs come from the account manager's cache, and either may be null.
        final String loggedInAccount = accountManager.getLoggedInAccountIDFromCache();
        final String primaryAccount = accountManager.getPrimaryAccountIDFromCache();

        boolean shouldEnableCommunication = true;

        // A missing registration or a null account ID disables communication before any
        // comparison, which also keeps equals below from being called on null.
        if (!accountManager.isRegistered() || loggedInAccount == null || primaryAccount == null) {
            DLog.log("Second screen communication will be disabled. The device is not registered.");
            shouldEnableCommunication = false;
        } else {
            // Example: logged-in "X" with primary "X" gives false, so communication stays enabled;
            // logged-in "Y" with primary "X" gives true, so it is disabled.
            final boolean isUsingSecondaryAccount = !loggedInAccount.equals(primaryAccount);

            if (isUsingSecondaryAccount) {
                shouldEnableCommunication = false;
            }

            DLog.logf("Second screen communication will be %s (isUsingSecondaryAccount=%s)",
                    shouldEnableCommunication ? "enabled" : "disabled",
                    isUsingSecondaryAccount);
        }

        return shouldEnableCommunication;
    }

    private void updateActivityViewState() {
        // Uses the same account rule as setup, so the view state follows whether communication
        // would be enabled.
        final boolean shouldEnableActivityView = shouldEnableCommunication();

        // Display or hide ActivityView UI on the Secondary Screen
        final Intent actViewUpdateIntent = new Intent(ACTIVITY_VIEW_UPDATE_ACTION);
        actViewUpdateIntent.putExtra(ACTIVITY_VIEW_UPDATE_ENABLED_KEY, shouldEnableActivityView);
        // Fixed string sent with every update, whether enabling or hiding.
        actViewUpdateIntent.putExtra(ACTIVITY_VIEW_UPDATE_SID_KEY, "amzn.aiv");
        // Uses the context set in initialize; every caller runs after that assignment.
        mContext.sendBroadcast(actViewUpdateIntent);
    }

    /**
     * Holder idiom: INSTANCE is created once, by JVM class initialization, on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final SecondScreenManager INSTANCE = new SecondScreenManager();
    }
}
