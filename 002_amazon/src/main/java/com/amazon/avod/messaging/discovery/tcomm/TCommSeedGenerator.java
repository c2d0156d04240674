package com.amazon.avod.messaging.discovery.tcomm;

import com.amazon.avod.SecondScreenGen5Hack;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.messaging.discovery.service.GetDevicesServiceClient;
import com.amazon.avod.messaging.discovery.service.GetDevicesServiceClient.DeviceFilter;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.Profiler.TraceLevel;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.discovery.SeedGenerator;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Implementation of the {@link SeedGenerator} interface which communicates with the TComm servers to obtain devices.
 */
public class TCommSeedGenerator implements SeedGenerator {

    // The endpoint to use for obtaining the list of devices.
    private final GetDevicesServiceClient mServiceClient;

    // The remote device key of the device on which this code is running.
    private final RemoteDeviceKey mSelfDeviceKey;

    /**
     * Filter used to refine results.
     */
    private final DeviceFilter mDeviceFilter;

    /**
     * The self key is read once at construction and is later used to remove this device from every
     * fetched set.
     */
    public TCommSeedGenerator(@Nonnull final GetDevicesServiceClient getDevicesServiceClient,
                              @Nonnull final DeviceFilter deviceFilter) {
        this(getDevicesServiceClient, RemoteDeviceDetailsHelper.getInstance().getDeviceKeyForSelfDevice(), deviceFilter);
    }

    @VisibleForTesting
    TCommSeedGenerator(@Nonnull final GetDevicesServiceClient serviceClient,
                       @Nonnull final RemoteDeviceKey selfDeviceKey,
                       @Nonnull final DeviceFilter deviceFilter) {
        mServiceClient = Preconditions.checkNotNull(serviceClient);
        mSelfDeviceKey = Preconditions.checkNotNull(selfDeviceKey);
        mDeviceFilter = Preconditions.checkNotNull(deviceFilter);
    }

    /**
     * This implementation contacts the TComm service and extracts the device details from the response. Any {@link AVODRemoteException} or
     * {@link HttpException} is caught and handled. It then takes the final result set, extracts its own {@link RemoteDeviceDetails} (matching
     * its own {@link RemoteDeviceKey}) and removes that from the returned Set<>.
     */
    @Override
    public Set<RemoteDeviceDetails> generate() {
        // The two-request Gen5 path applies only to the primary-screen filter. Every other case
        // makes a single request with the configured filter.
        return SecondScreenGen5Hack.isGen5() &&
                mDeviceFilter == DeviceFilter.PRIMARY_SCREEN_DEVICES_FILTER ?
                    fetchPrimaryScreenDevicesForGen5() :
                    generateInner();
    }

    /**
     * Work around for Gen 5 where the set of primary screen devices may not include any gen5 devices. For this case
     * we execute an additional call for all devices and add the results filtered to gen5 primary devices (buellers).
     */
    @Nonnull
    private Set<RemoteDeviceDetails> fetchPrimaryScreenDevicesForGen5() {
        // If this first result already holds a Gen5 primary device, no second request is made.
        Set<RemoteDeviceDetails> primaryScreenDevices = fetchDeviceDetailsFromServer(DeviceFilter.PRIMARY_SCREEN_DEVICES_FILTER);
        if (includesGen5PrimaryDevices(primaryScreenDevices)) {
            DLog.log("Gen5 primary screen devices include a bueller, no need to manually add them in.");
        } else {
            // This second request happens only when the primary result has no Gen5 primary device,
            // so one call can make at most two network requests.
            Set<RemoteDeviceDetails> allDevices = fetchDeviceDetailsFromServer(DeviceFilter.ALL_DEVICES_FILTER);
            Set<RemoteDeviceDetails> devicesToAdd = Sets.filter(allDevices, SecondScreenGen5Hack.getRemoteDeviceGen5PrimaryDevicePredicate());
            if (devicesToAdd.isEmpty()) {
                DLog.log("No additional Fire TV devices to add.");
            } else {
                DLog.logf("Adding %s additional Fire TV devices.", devicesToAdd.size());
            }
            // The result is the primary devices plus the Gen5 primary devices from the all-devices
            // list. A device in both appears once. Self was already removed from each fetch, so it
            // cannot come back through the union. If the primary fetch failed, only the Gen5
            // devices remain.
            primaryScreenDevices = Sets.union(primaryScreenDevices, devicesToAdd);
        }

        return primaryScreenDevices;
    }

    /**
     * Validates whether the supplied set includes any gen5 primary devices.
     * @return True if there is at least one device in the specified list that we recognize as a gen5 primary devices, false otherwise.
     */
    private boolean includesGen5PrimaryDevices(final Set<RemoteDeviceDetails> devices) {
        // Sets.filter gives a live view, so isEmpty checks for any match without building a copy.
        return !Sets.filter(devices, SecondScreenGen5Hack.getRemoteDeviceGen5PrimaryDevicePredicate()).isEmpty();
    }

    @Nonnull
    @VisibleForTesting
    Set<RemoteDeviceDetails> generateInner() {
        return fetchDeviceDetailsFromServer(mDeviceFilter);
    }

    @Nonnull
    private Set<RemoteDeviceDetails> fetchDeviceDetailsFromServer(@Nonnull final DeviceFilter deviceFilter) {
        final TraceKey fetchingKey = Profiler.beginTrace(TraceLevel.DEBUG, "2s:TComm:Fetching");
        // Contact the remote servers for the set of devices.
        final Set<RemoteDeviceDetails> cloudDeviceDetails;
        try {
            // Both exception types produce an empty set. Callers cannot tell a failed request from
            // an account with no devices.
            cloudDeviceDetails = mServiceClient.getDevices(deviceFilter);
        } catch (final HttpException ex) {
            return handleExceptionAndReturnEmptySet(ex);
        } catch (final AVODRemoteException ex) {
            return handleExceptionAndReturnEmptySet(ex);
        }
        Profiler.endTrace(fetchingKey);
        final int size = cloudDeviceDetails.size();
        DLog.logf("Found %d devices via GetDevices: %s", size, cloudDeviceDetails);

        final TraceKey parsingKey = Profiler.beginTrace(TraceLevel.DEBUG, "2s:TComm:Parsing");
        // The local device should not be returned in the set.
        final RemoteDeviceDetails selfDetailsToRemove = findSelfDetailsInResultSet(cloudDeviceDetails);

        if (selfDetailsToRemove != null) {
            // At most one entry is removed: the first whose key equals the self key.
            cloudDeviceDetails.remove(selfDetailsToRemove);
        }
        Profiler.endTrace(parsingKey);

        return cloudDeviceDetails;
    }

    /**
     * @param cloudDeviceDetails The set of devices obtained by contacting the TComm service.
     * @return the self RemoteDeviceDetails if it exists in the given Set&lt;RemoteDeviceDetails&gt; or null if it does not.
     */
    @Nullable
    private RemoteDeviceDetails findSelfDetailsInResultSet(@Nonnull final Set<RemoteDeviceDetails> cloudDeviceDetails) {
        // A linear scan that returns the first element whose key matches.
        for (final RemoteDeviceDetails details : cloudDeviceDetails) {
            if (details.getDeviceKey().equals(mSelfDeviceKey)) {
                return details;
            }
        }
        return null;
    }

    /**
     * @return an empty Set&lt;&gt; so execution can continue in the event the TComm service couldn't be contacted or an
     * exception occurred while parsing its response.
     */
    @Nonnull
    private Set<RemoteDeviceDetails> handleExceptionAndReturnEmptySet(@Nonnull final Exception ex) {
        DLog.exception(ex, "Failed to parse getDevices response. No cloud device will be available to second screen features");
        // The returned empty set is immutable.
        return Collections.emptySet();
    }
}
