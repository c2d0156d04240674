package com.amazon.messaging.common.discovery;

import amazon.communication.CommunicationFactory;
import amazon.communication.CommunicationManager;
import amazon.communication.MessageHandler;
import amazon.communication.RegistrationFailedException;
import amazon.communication.RemoteCommunicationManager;
import amazon.communication.ServiceConnectedHandler;
import amazon.communication.identity.EndpointIdentityFactory;

import android.content.Context;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.RemoteDeviceRegistrationDelegate;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.tcomm.TCommConnection;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Handles the registration of message handlers to listen for inbound dispatches to the device, and outbound communications channels to the
 * device.
 */
public class DeviceDiscoveryManager {

    private static final String GATEWAY_SERVICE_NAME = "AIVRelayService";

    private final AtomicBoolean mCurrentlyRunning = new AtomicBoolean(false);
    private final AtomicBoolean mHasRegisteredMessageHandler = new AtomicBoolean(false);
    /**
     * When the TComm service reconnects, its earlier handler registration has to be made again.
     * This callback takes the same lock as start/shutDown and acts only while started.
     */
    private final ServiceConnectedHandler mServiceConnectedHandler = new ServiceConnectedHandler() {

        @Override
        public void onServiceConnected() {
            DLog.log("Received a service connected callback from TComm. Re-registering message handler ...");
            synchronized (DeviceDiscoveryManager.this) {
                if (mCurrentlyRunning.get()) {
                    reRegisterMessageHandler(mMessageHandler);
                }
            }
        }

    };

    private final MessageHandler mMessageHandler;
    private final TCommConnection mGatewayConnection;
    private final CommunicationManager mCommunicationManager;
    private final RemoteDeviceRegistrationDelegate mRegistrationDelegate;
    private final List<SeedGenerator> mSeedGenerators;

    /**
     * The injectable constructor. It subscribes to service-connected callbacks at once;
     * re-registration takes effect only between start() and shutDown().
     */
    @VisibleForTesting
    DeviceDiscoveryManager(@Nonnull final MessageHandler messageHandler, @Nonnull final TCommConnection connection,
            @Nonnull final RemoteDeviceRegistrationDelegate registrationDelegate,
            @Nonnull final CommunicationManager communicationManager, @Nonnull final List<SeedGenerator> seedGenerators) {
        this.mMessageHandler = Preconditions.checkNotNull(messageHandler);
        this.mSeedGenerators = Preconditions.checkNotNull(seedGenerators);
        this.mRegistrationDelegate = Preconditions.checkNotNull(registrationDelegate);
        this.mGatewayConnection = Preconditions.checkNotNull(connection);
        this.mCommunicationManager = Preconditions.checkNotNull(communicationManager);

        registerServiceConnectedHandlerIfPossible();
    }

    /**
     * Constructs a discovery manager that uses a hard-coded service name to look up a Gateway TComm node
     * @param appContext The context of the enclosing application
     * @param messageHandler Handles inbound dispatches from the device
     * @param registrationDelegate Registers devices found and makes them available for outbound requests
     * @param seedGenerators <tt>SeedGenerator</tt> implementations used to populate remote devices
     */
    public DeviceDiscoveryManager(@Nonnull final Context appContext, @Nonnull final MessageHandler messageHandler,
            @Nonnull final RemoteDeviceRegistrationDelegate registrationDelegate, @Nonnull final List<SeedGenerator> seedGenerators) {
        this(messageHandler, new TCommConnection(appContext, EndpointIdentityFactory.createServiceIdentity(GATEWAY_SERVICE_NAME), true),
                registrationDelegate, CommunicationFactory.getCommunicationManager(appContext), seedGenerators);
    }

    /**
     * Starts up this DeviceDiscoveryManager. This method registers the <tt>MessageHandler</tt>, connects to the
     * gateway, then populates a registry of valid remote devices using information from the seed generators.
     */
    public synchronized void start() {
        // Steps run in a fixed order: release any previous gateway connection, register the
        // handler, connect the gateway, collect seeds, then reconcile and connect devices. A
        // failing step is logged and the later steps still run.
        final TraceKey discoveryTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:Discovery");

        // mCurrentlyRunning is never set back to false here. So every start() after the first,
        // unless shutDown() ran in between, releases the gateway connection before connecting again.
        if (mCurrentlyRunning.getAndSet(true)) {
            // Already started before: release the previous gateway connection first
            final TraceKey releaseGwKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:Discovery:ReleaseGwConn");
            releaseGatewayConnection();
            Profiler.endTrace(releaseGwKey);
        }

        final TraceKey registerMsgHandlerKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:Discovery:RegisterMsgHdlr");
        reRegisterMessageHandler(mMessageHandler);
        Profiler.endTrace(registerMsgHandlerKey);

        final TraceKey initGwConnKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:Discovery:InitGwConn");
        initGatewayConnection();
        Profiler.endTrace(initGwConnKey);

        final TraceKey seedingTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:Discovery:Seeds");
        // The handler is registered before devices are connected, so messages from newly connected
        // devices have a receiver.
        final List<RemoteDeviceDetails> remoteDevices = populateInternalDeviceCollectionFromSeeds();
        Profiler.endTrace(seedingTraceKey);

        final TraceKey connectingTraceKey = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:Discovery:RegisterAndConnect");
        registerAndConnectDevices(remoteDevices);
        Profiler.endTrace(connectingTraceKey);

        Profiler.endTrace(discoveryTraceKey);
    }

    public boolean isGatewayConnectionEstablished() {
        return mGatewayConnection.isConnected();
    }

    /**
     * Listeners are attached to the gateway connection itself, so they get connect and disconnect
     * events from every later start().
     */
    public void registerGatewayConnectionListener(@Nonnull final ConnectionListener listener) {
        Preconditions.checkNotNull(listener);

        DLog.log("Registering connection listener");
        mGatewayConnection.addConnectionListener(listener);
    }

    public void unregisterGatewayConnectionListener(@Nonnull final ConnectionListener listener) {
        Preconditions.checkNotNull(listener);

        DLog.log("Un-registering connection listener");
        mGatewayConnection.removeConnectionListener(listener);
    }

    /**
     * Stops all activity in this DeviceDiscoveryManager: unregisters the message handler, disconnects and removes all
     * registered devices and releases the gateway connection.
     */
    public synchronized void shutDown() {
        DLog.log("Shutting down device discovery.");
        // Unregister registered stuff thus far
        unRegisterMessageHandlers();
        // Purge registries and close all connections
        clearRegistryAndDisconnectDevices();

        // Release remaining services
        releaseGatewayConnection();
        mCurrentlyRunning.set(false);
    }

    /**
     * Only a RemoteCommunicationManager offers this callback. Any other manager is used without
     * it, and the error is logged.
     */
    private void registerServiceConnectedHandlerIfPossible() {
        if (mCommunicationManager instanceof RemoteCommunicationManager) {
            ((RemoteCommunicationManager) mCommunicationManager).registerServiceConnectedHandler(mServiceConnectedHandler);
        } else {
            DLog.errorf(
                    "The communication manager (%s) is not an instance of RemoteCommunicationManager. So if TComm dies and restarts, our message handler won't work",
                    mCommunicationManager);
        }
    }

    @Nonnull
    private List<RemoteDeviceDetails> populateInternalDeviceCollectionFromSeeds() {
        final List<RemoteDeviceDetails> remoteDevices = new LinkedList<RemoteDeviceDetails>();

        for (final SeedGenerator seedGenerator : mSeedGenerators) {
            final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO,
                    "2s:Seeds:%s", seedGenerator.getClass().getSimpleName());
            remoteDevices.addAll(seedGenerator.generate());
            Profiler.endTrace(key);
        }

        return remoteDevices;
    }

    private void registerAndConnectDevices(@Nonnull final List<RemoteDeviceDetails> devices) {
        Preconditions.checkNotNull(devices);

        // The delegate decides the final set of devices. Only the devices it returns are
        // connected, not the raw seed list.
        final Collection<RemoteDevice> finalSetOfDevices = mRegistrationDelegate.reconcileRegistry(devices);

        for (final RemoteDevice device : finalSetOfDevices) {
            tryConnectToDevice(device);
        }
    }

    private void clearRegistryAndDisconnectDevices() {
        DLog.log("Purging remote device registry and severing outbound device connections");

        // Devices are removed from the registry before they are closed, so lookups no longer find
        // a device that is being closed.
        final Collection<RemoteDevice> deregisteredDevices = mRegistrationDelegate.deregisterAndRemoveAllDevices();
        for (final RemoteDevice deregisteredDevice : deregisteredDevices) {
            deregisteredDevice.close();
        }
    }

    /**
     * The old registration is dropped before registering again. If deregistration fails, the flag
     * stays set and registration is still attempted.
     */
    private void reRegisterMessageHandler(@Nonnull final MessageHandler handler) {
        if (mHasRegisteredMessageHandler.get()) {
            unRegisterMessageHandlers();
        }
        registerMessageHandler(handler);
    }

    /**
     * The flag is set only after a successful registration. On failure it keeps its old value, and
     * no inbound messages arrive until a later attempt succeeds.
     */
    private void registerMessageHandler(@Nonnull final MessageHandler handler) {
        Preconditions.checkNotNull(handler);
        try {
            mCommunicationManager.registerMessageHandler(905, handler);
            mHasRegisteredMessageHandler.set(true);
        } catch (final RegistrationFailedException e) {
            DLog.exception(e, "Unable to register message handler. This is very bad news. No incomming messages will be received.");
        }
    }

    private void unRegisterMessageHandlers() {
        DLog.log("Deregistering cloud message handler");
        if (mHasRegisteredMessageHandler.get()) {
            try {
                // This must use the same channel number as registerMessageHandler, or the
                // registered handler stays in place.
                mCommunicationManager.deregisterMessageHandler(905);
                mHasRegisteredMessageHandler.set(false);
            } catch (final RegistrationFailedException e) {
                DLog.exception(e, "Unable to de-register message handler.");
            }
        }
    }

    /**
     * Connection failure is logged, not thrown, so start() carries on to seeding without a gateway
     * connection.
     */
    private void initGatewayConnection() {
        DLog.log("Attempting initial connection to Gateway");
        try {
            mGatewayConnection.connect();
        } catch (final ConnectionException e) {
            DLog.exception(e, "Exception when trying to connect to the Gateway!");
        }
    }

    private void releaseGatewayConnection() {
        if (mGatewayConnection != null) {
            mGatewayConnection.release();
        }
    }

    /**
     * One device failing to connect does not stop the others. The trace is ended in finally so it
     * always closes.
     */
    private void tryConnectToDevice(@Nonnull final RemoteDevice device) {
        final TraceKey key = Profiler.beginTrace(Profiler.TraceLevel.INFO, "2s:InitialConnect:%s", device);
        try {
            device.connect();
        } catch (final ConnectionException connEx) {
            DLog.exception(connEx, "Encountered an exception while attempting to connect to remote device");
        } finally {
            Profiler.endTrace(key);
        }
    }
}
