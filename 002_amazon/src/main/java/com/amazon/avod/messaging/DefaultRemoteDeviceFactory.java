package com.amazon.avod.messaging;

import android.content.Context;

import com.amazon.avod.messaging.event.UnknownDeviceStatusEventBuilder;
import com.amazon.avod.messaging.internal.ConnectionFactory;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.internal.MessageContextCreator;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.messaging.common.whisperplay.WhisperPlayConnection;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDevice;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDeviceDetails;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.EnumSet;
import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;

/**
 * Given a remote device details, returns a remote device with wired up with the correct connection object and metrics
 * manager.
 *
 */
public class DefaultRemoteDeviceFactory implements RemoteDeviceFactory {

    private final ConnectionFactory mConnectionFactory;
    private final Context mContext;
    private final ScheduledExecutorService mScheduledExecutor;
    private final SecondScreenConfig mSecondScreenConfig;
    private final ATVRemoteDevice mSelfDevice;
    private final MetricsContextManager mMetricsContextManager;
    private final WpSelfDetailsFactory mWpSelfDetailsFactory;

    /**
     * Instantiates a DefaultRemoteDeviceFactory.
     *
     * @param context android context
     * @param connectionFactory factory for connections
     * @param scheduledExecutor ScheduledExecutorService to be used by this factory as well as by the created remote
     *                  devices
     * @param secondScreenConfig configuration information for this second screen play / metrics
     * @param selfDevice self device to return if we're passed the local route
     * @param metricsContextManager a {@link MetricsContextManager} instance
     */
    public DefaultRemoteDeviceFactory(@Nonnull final Context context,
                                      @Nonnull final ConnectionFactory connectionFactory,
                                      @Nonnull final ScheduledExecutorService scheduledExecutor,
                                      @Nonnull final SecondScreenConfig secondScreenConfig,
                                      @Nonnull final ATVRemoteDevice selfDevice,
                                      @Nonnull final MetricsContextManager metricsContextManager) {
        // The public constructor uses the default key factory, so the WhisperPlay self key is
        // loaded lazily on first use.
        this(context, connectionFactory, scheduledExecutor, secondScreenConfig, selfDevice, metricsContextManager,
             new WpSelfDetailsFactory());
    }

    /**
     * Visible for test constructor
     * @param wpSelfDetailsFactory supplies the WhisperPlay key of the self device
     */
    @VisibleForTesting
    DefaultRemoteDeviceFactory(@Nonnull final Context context,
                               @Nonnull final ConnectionFactory connectionFactory,
                               @Nonnull final ScheduledExecutorService scheduledExecutor,
                               @Nonnull final SecondScreenConfig secondScreenConfig,
                               @Nonnull final ATVRemoteDevice selfDevice,
                               @Nonnull final MetricsContextManager metricsContextManager,
                               @Nonnull final DefaultRemoteDeviceFactory.WpSelfDetailsFactory wpSelfDetailsFactory) {
        mConnectionFactory = Preconditions.checkNotNull(connectionFactory);
        mContext = Preconditions.checkNotNull(context);
        mScheduledExecutor = Preconditions.checkNotNull(scheduledExecutor);
        mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig);
        mSelfDevice = Preconditions.checkNotNull(selfDevice);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        mWpSelfDetailsFactory = Preconditions.checkNotNull(wpSelfDetailsFactory);
    }

    /**
     * Supported routes.
     */
    @VisibleForTesting
    static final EnumSet<Route> SUPPORTED_ROUTES = EnumSet.of(Route.LOCAL, Route.TCOMM, Route.WHISPERPLAY);

    /**
     * {@inheritDoc}
     */
    @Override
    @Nonnull
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "We do check the cast, findbugs 1.2 has a bug in it",
                      value = "BC_UNCONFIRMED_CAST")
    public ATVRemoteDevice createRemoteDevice(@Nonnull final RemoteDeviceDetails remoteDeviceDetails) {

        // Any route other than LOCAL, TCOMM or WHISPERPLAY throws IllegalArgumentException before
        // a connection is created.
        Preconditions.checkNotNull(remoteDeviceDetails);
        final Route route = remoteDeviceDetails.getRoute();
        Preconditions.checkArgument(SUPPORTED_ROUTES.contains(route),
                "Attempted to create device with route (%s) that was neither TComm or WhisperPlay!", route);
        ATVRemoteDevice createdDevice;
        // LOCAL always returns the one shared self device. No connection is created, and every
        // LOCAL call gets the same instance.
        if (route == Route.LOCAL) {
            createdDevice = mSelfDevice;
        } else {
            // Each remote device gets a new connection from the factory on every call, so repeated
            // calls for the same details give separate devices.
            final Connection connection = mConnectionFactory.createConnection(remoteDeviceDetails, mContext);

            // the factory doesn't know the current status of the remote device, so the device starts
            // with an unknown status event.

            final DeviceStatusEvent initialStatusEvent = new UnknownDeviceStatusEventBuilder().build();
            // Every remote device gets its own creator, but all of them share the single metrics
            // context manager.
            final MessageContextCreator messageContextCreator =
                    new ATVRemoteDeviceMessageContextCreator(mMetricsContextManager);

            // At this point the route is TCOMM or WHISPERPLAY, so the else branch handles
            // WhisperPlay only.
            if (route == Route.TCOMM) {
                createdDevice = new DefaultATVRemoteDevice(remoteDeviceDetails, connection,
                        initialStatusEvent, mScheduledExecutor, mSecondScreenConfig, messageContextCreator);
            } else {
                // The WhisperPlay device needs the WhisperPlay details subtype. Any other details
                // type throws IllegalArgumentException before the cast.
                Preconditions.checkArgument(remoteDeviceDetails instanceof WhisperPlayRemoteDeviceDetails,
                              "Target details not of type WhisperPlayRemoteDeviceDetails");
                // Fetching the self key triggers WpSelfDetailsHolder initialization on the first
                // WhisperPlay device. TCOMM and LOCAL paths never load it.
                createdDevice = new WhisperPlayRemoteDevice(
                        (WhisperPlayRemoteDeviceDetails)remoteDeviceDetails, (WhisperPlayConnection)connection,
                        initialStatusEvent, mScheduledExecutor, mSecondScreenConfig, messageContextCreator,
                        mWpSelfDetailsFactory.getSelfDeviceKey());
            }
        }

        return createdDevice;
    }

    /**
     * A holder holding onto the WhisperPlay {@link RemoteDeviceKey} of the self device.
     * Uses the initialization on demand holder idiom, so the key is only loaded when this holder is first accessed.
     */
    private static class WpSelfDetailsHolder {
        /**
         * Evaluated once, when the holder class initializes, and the JVM guarantees this happens
         * only once across threads. If it throws, the first access fails with
         * ExceptionInInitializerError and later accesses with NoClassDefFoundError.
         */
        public static final RemoteDeviceKey WP_SELF_DETAILS = getWpSelfDeviceKey();

        static RemoteDeviceKey getWpSelfDeviceKey() {
            return RemoteDeviceDetailsHelper.getWpDeviceKeyForSelf();
        }
    }

    /**
     * Factory class to give out an instance of RemoteDeviceKey for self device.
     */
    static class WpSelfDetailsFactory {
        /**
         * An instance method so the test constructor can substitute a factory returning a
         * different key.
         */
        public RemoteDeviceKey getSelfDeviceKey() {
            return DefaultRemoteDeviceFactory.WpSelfDetailsHolder.WP_SELF_DETAILS;
        }
    }
}
