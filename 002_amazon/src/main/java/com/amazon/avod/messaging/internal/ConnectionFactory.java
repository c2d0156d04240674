package com.amazon.avod.messaging.internal;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import amazon.communication.CommunicationFactory;
import amazon.communication.TCommServiceDownException;
import amazon.communication.devicetodevice.DeviceToDeviceCommunicationManager;
import amazon.communication.identity.DeviceIdentity;
import amazon.communication.identity.EndpointIdentityFactory;

import android.content.Context;

import com.amazon.avod.SecondScreenGen5Hack;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.Route;
import com.amazon.messaging.common.tcomm.TCommConnection;
import com.amazon.messaging.common.tcomm.TCommWakeupConnection;
import com.amazon.messaging.common.whisperplay.WhisperPlayConnection;
import com.amazon.messaging.common.whisperplay.WhisperPlayRemoteDeviceDetails;

import java.util.EnumSet;

import javax.annotation.Nonnull;

/**
 * Factory class to create {@link Connection}s
 */
public class ConnectionFactory {

    private final SecondScreenConfig mSecondScreenConfig;
    /**
     * Only these routes can be built. Any other route fails in createConnection with
     * IllegalArgumentException.
     */
    private static final EnumSet<Route> SUPPORTED_ROUTES = EnumSet.of(
            Route.TCOMM,
            Route.WHISPERPLAY
    );

    /**
     * @param secondScreenConfig
     *            cannot be {@code null}
     */
    public ConnectionFactory(@Nonnull final SecondScreenConfig secondScreenConfig) {
        // Used for the WhisperPlay connection timeout. Null is rejected here, so createConnection
        // never has to check it.
        mSecondScreenConfig = checkNotNull(secondScreenConfig);
    }

    /**
     * Creates a {@link Connection} and returns it. If the {@link TCommWakeupConnection} type
     * connection can be created (and the remote device is a bueller device, we create that instead.)
     *
     * @param remoteDeviceDetails
     *            The details of the remote device we want to connect to. Cannot be {@code null}.
     * @param context
     *            An application context. Cannot be {@code null}.
     *
     * @return A {@link Connection} whose type depends on the supplied parameters.
     *
     * @throws IllegalArgumentException
     *             In case the supplied {@link RemoteDeviceDetails} route is not supported.
     */
    public @Nonnull
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "We do check the cast, findbugs 1.2 has a bug in it", value = "BC_UNCONFIRMED_CAST")
    Connection createConnection(@Nonnull final RemoteDeviceDetails remoteDeviceDetails, @Nonnull final Context context) {
        checkNotNull(remoteDeviceDetails);
        checkNotNull(context);
        final Route route = remoteDeviceDetails.getRoute();
        // This check runs before any branch, so the non-TCOMM branch below only ever sees
        // WHISPERPLAY.
        checkArgument(SUPPORTED_ROUTES.contains(route), "Unsupported route: %s", route);

        //If the connection is bueller, we want to use a special TCommWakeupConnection (which is
        //Bueller-compatible) instead of the generic TCommConnection.
        if (SecondScreenGen5Hack.getRemoteDeviceGen5PrimaryDevicePredicate().apply(remoteDeviceDetails) &&
                remoteDeviceDetails.getRoute() == Route.TCOMM) {
            // This is reached only when the gen5 primary predicate holds and the route is TCOMM.
            // If the TComm service is down, control falls through and a plain TCommConnection is
            // built below instead.
            try {
                final DeviceToDeviceCommunicationManager deviceToDeviceCommunicationManager =
                        CommunicationFactory.getDeviceToDeviceCommunicationManager(context, "com.amazon.avod");
                return createWakeupTCommConnection(remoteDeviceDetails, context, deviceToDeviceCommunicationManager);
            } catch (final TCommServiceDownException e) {
                DLog.warn("Could not create a wake up connection for the Bueller device. Falling back to general device-to-device communication (won't auto-wake up the app).");
            }
        }

        final Connection connection;
        if (remoteDeviceDetails.getRoute() == Route.TCOMM) {
            final DeviceIdentity deviceIdentity = EndpointIdentityFactory.createDeviceIdentity(remoteDeviceDetails.getDeviceTypeId(), remoteDeviceDetails.getDeviceId());
            connection = new TCommConnection(context, deviceIdentity, false);
        } else {
            //Because the call to getRoute above we know for sure that remoteDeviceDetails is
            //actually of type WhisperPlayRemoteDeviceDetails although Java doesn't enforce this.
            checkArgument(remoteDeviceDetails instanceof WhisperPlayRemoteDeviceDetails,
                    "Details not of type WhisperPlayRemoteDeviceDetails");
            // The instanceof check above guards this cast. Mismatched details throw
            // IllegalArgumentException rather than ClassCastException.
            connection = new WhisperPlayConnection((WhisperPlayRemoteDeviceDetails) remoteDeviceDetails,
                    mSecondScreenConfig.getWhisperPlayConnectionTimeoutInMillis());
        }

        return connection;
    }

    /**
     * Uses the same device identity the plain TCOMM path would build, but wraps it in a
     * TCommWakeupConnection with the supplied manager.
     */
    private Connection createWakeupTCommConnection(
            @Nonnull final RemoteDeviceDetails remoteDeviceDetails,
            @Nonnull final Context context,
            @Nonnull final DeviceToDeviceCommunicationManager deviceToDeviceCommunicationManager) {
        final DeviceIdentity deviceIdentity = EndpointIdentityFactory.createDeviceIdentity(remoteDeviceDetails.getDeviceTypeId(), remoteDeviceDetails.getDeviceId());
        DLog.log("Creating wakeup connection.");
        return new TCommWakeupConnection(context, deviceIdentity, deviceToDeviceCommunicationManager);
    }

}
