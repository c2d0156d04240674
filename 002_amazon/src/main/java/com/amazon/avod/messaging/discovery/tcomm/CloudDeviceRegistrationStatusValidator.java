package com.amazon.avod.messaging.discovery.tcomm;

import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.internal.RemoteDeviceRegistrationDelegate;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Verifies whether a device is a peer tied to the registered user which should be registered in the
 * device registry, based on the cloud state provided by "TCommSeedGenerator".
 * Unknown peers are registered in the registry only if the cloud reports them for the user.
 */
public class CloudDeviceRegistrationStatusValidator {
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final TCommSeedGenerator mCloudSeedGenerator;
    private final RemoteDeviceRegistrationDelegate mRemoteDeviceRegistrationDelegate;
    private final SecondScreenConfig mSecondScreenConfig;

    public CloudDeviceRegistrationStatusValidator(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                                                  @Nonnull final TCommSeedGenerator cloudSeedGenerator,
                                                  @Nonnull final RemoteDeviceRegistrationDelegate remoteDeviceRegistrationDelegate,
                                                  @Nonnull final SecondScreenConfig secondScreenConfig) {
        this.mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        this.mCloudSeedGenerator = Preconditions.checkNotNull(cloudSeedGenerator);
        this.mRemoteDeviceRegistrationDelegate = Preconditions.checkNotNull(remoteDeviceRegistrationDelegate);
        this.mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig);
    }

    /**
     * Check whether a device is known to the registry.
     */
    private boolean hasExistingEntryInRegistry(@Nonnull final RemoteDeviceKey remoteDeviceKey) {
        return mRemoteDeviceRegistry.getDeviceByDeviceKey(remoteDeviceKey) != null;
    }

    /**
     * Validates a peer's registration status and registers the peer if necessary.
     */
    public void registerPeerIfNecessary(@Nonnull final RemoteDeviceKey peerRemoteDeviceKey) {
        // This method can make a blocking network call through the seed generator, so it must run
        // off the UI thread.
        ThreadUtils.throwIfCalledFromUI();

        Preconditions.checkNotNull(peerRemoteDeviceKey,
                "A remote device key is required to validate the peer device's registration status.");

        // The registry is checked first, so a peer that is already known never costs a cloud
        // request.
        if (hasExistingEntryInRegistry(peerRemoteDeviceKey)) {
            // Don't bother attempting to register device in registry if already known
            return;
        }

        // The device-type opt-out is checked before the cloud fetch. A disabled type is neither
        // fetched nor registered, even if the cloud lists it.
        if (mSecondScreenConfig.shouldIgnoreDeviceTypeIdViaCloud(peerRemoteDeviceKey.getDeviceTypeId())) {
            // Cloud discovery is disabled for this device type
            DLog.logf("Ignoring device (%s) via Cloud. Cloud discovery is disabled for this device type.", peerRemoteDeviceKey);
            return;
        }

        // Every call for an unknown peer fetches the full cloud list again, with no caching here.
        // If the fetch fails, generate returns an empty set and the peer ends up ignored.
        final Set<RemoteDeviceDetails> allCloudPeerDeviceDetails = mCloudSeedGenerator.generate();
        for (final RemoteDeviceDetails cloudPeerDeviceDetails : allCloudPeerDeviceDetails) {
            // Devices are matched on device key alone. The registered details come from the cloud
            // entry, including its name and route, not from the peer.
            if (Objects.equal(cloudPeerDeviceDetails.getDeviceKey(), peerRemoteDeviceKey)) {
                // A matching device known to the Cloud has been found so register it in the registry.
                DLog.logf("Validated peer (%s) that was previously unknown. Adding to registry.", peerRemoteDeviceKey);
                // Only the first match is registered, then the method returns.
                mRemoteDeviceRegistrationDelegate.registerDevice(cloudPeerDeviceDetails);
                return;
            }
        }
        DLog.warnf("Unknown peer (%s) is not known to be tied to the registered user and will be ignored.", peerRemoteDeviceKey);
    }
}
