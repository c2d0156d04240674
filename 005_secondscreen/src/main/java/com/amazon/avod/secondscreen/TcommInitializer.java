/*
 * Keeps a gateway connectivity monitor registered with the TCOMM communication factory for the
 * manager, and asks the manager for a registry sync each time the gateway connection is
 * established. initialize must come first, because it supplies the context and watcher that
 * registration uses. shutDown deregisters the watcher and clears both. mWatcherRegistered makes
 * repeated registration calls no-ops, and lets a failed registration be retried on the next call.
 */
package com.amazon.avod.secondscreen;

import amazon.communication.CommunicationFactory;
import amazon.communication.GatewayConnectivity;
import amazon.communication.TCommServiceDownException;
import amazon.communication.connection.ConnectionClosedDetails;

import android.content.Context;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

class TcommInitializer {
    @VisibleForTesting
    static class GatewayWatcher implements GatewayConnectivity.GatewayConnectivityMonitor {
        private final SecondScreenManager mSecondScreenManager;

        GatewayWatcher(@Nonnull final SecondScreenManager secondScreenManager) {
            this.mSecondScreenManager = secondScreenManager;
        }

        @Override
        public void onGatewayConnectionClosed(final ConnectionClosedDetails reasonDetails) {
        }

        @Override
        public void onGatewayConnectionEstablished() {
            DLog.log("Received notification of Gateway connection being established");

            // forceRegistrySync drops this request itself if a sync is already running or
            // communication is down.
            mSecondScreenManager.forceRegistrySync();
        }
    }

    private Context mAppContext;
    private GatewayWatcher mGatewayWatcher;
    /**
     * Set only after a successful register call, and cleared only after a successful deregister.
     */
    private final AtomicBoolean mWatcherRegistered = new AtomicBoolean(false);

    public void initialize(@Nonnull final Context appContext, @Nonnull final
                            SecondScreenManager secondScreenManager) {
        Preconditions.checkNotNull(appContext);
        Preconditions.checkNotNull(secondScreenManager);

        mGatewayWatcher = new GatewayWatcher(secondScreenManager);
        mAppContext = appContext;
        registerGatewayWatcher();
    }

    public void shutDown() {
        deregisterGatewayWatcher();
        mGatewayWatcher = null;
        mAppContext = null;
    }

    public void registerGatewayWatcher() {
        // If the service is down, the exception is logged and the flag stays false, so a later
        // forceRegistrySync call retries the registration.
        if (!mWatcherRegistered.get()) {
            try {
                final GatewayConnectivity gatewayConnectivity = CommunicationFactory
                        .getGatewayConnectivity(mAppContext);
                gatewayConnectivity.registerGatewayConnectivityMonitor(mGatewayWatcher);
                mWatcherRegistered.set(true);
            } catch (final TCommServiceDownException e) {
                DLog.exception(e, "Unable to get a handle to gateway connectivity -- devices may erronously appear offline");
            }
        }
    }

    private void deregisterGatewayWatcher() {
        if (mWatcherRegistered.get()) {
            try {
                final GatewayConnectivity gatewayConnectivity = CommunicationFactory
                        .getGatewayConnectivity(mAppContext);
                gatewayConnectivity.deregisterGatewayConnectivityMonitor(mGatewayWatcher);
                // Not reached when deregistration throws, so the flag stays true after a logged
                // failure.
                mWatcherRegistered.set(false);
            } catch (final TCommServiceDownException e) {
                DLog.exception(e, "Unable to get a handle to gateway connectivity -- devices may erronously appear offline");
            } catch (IllegalArgumentException e) {
                // deregisterGatewayConnectivityMonitor can throw IllegalArgumentException; it is only logged
                DLog.exception(e);
            }
        }
    }
}
