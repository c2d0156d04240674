package com.amazon.avod.messaging.discovery.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.service.HttpCallerBuilder;
import com.amazon.avod.service.HttpServiceClientBuilder;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
* Service client that executes requests for getting the linked devices of a customer.
*/
@Singleton
public class GetDevicesServiceClient {
    /**
     * Determines the set of devices that should be returned.
     */
    public enum DeviceFilter {
        // Returns only the primary screen devices
        PRIMARY_SCREEN_DEVICES_FILTER("AIVPrimaryScreens"),
        // Returns all devices, primary or not
        ALL_DEVICES_FILTER("");

        private String mFilterValue;

        private DeviceFilter(final String filterValue) {
            mFilterValue = filterValue;
        }

        /**
         * Returns the value that will be added to the query parameters of the request.
         */
        public String getFilterValue() {
            // An empty value stands for no filter, and getDevices then leaves the filter parameter
            // out.
            return mFilterValue;
        }
    }

    private static final String NAME = "GetDevices";
    private static final String URI = "devices/GetDevices";

    /**
     * The query parameter key to be set when a filter value is needed.
     */
    private static final String FILTER_PARAMETER_KEY = "filter";

    private final HttpServiceClient<Set<RemoteDeviceDetails>> mServiceClient;

    /**
     * Builds the real HTTP client. The package-private constructor lets a client be injected
     * instead.
     */
    public GetDevicesServiceClient() {
        this(newCaller());
    }

    @VisibleForTesting
    GetDevicesServiceClient(final HttpServiceClient<Set<RemoteDeviceDetails>> serviceClient) {
        mServiceClient = serviceClient;
    }

    /**
     * Each response body is parsed by GetDevicesResponseParser into a set of RemoteDeviceDetails.
     */
    private static HttpServiceClient newCaller() {
        return HttpServiceClientBuilder.newBuilder()
                .withName(NAME)
                .withResponseParser(new GetDevicesResponseParser())
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * A successful call will return the Set of registered devices found via the GetDevices API.
     */
    public Set<RemoteDeviceDetails> getDevices(@Nonnull final DeviceFilter deviceFilter) throws HttpException, AVODRemoteException {
        // A null filter fails here with NullPointerException before any request is built.
        Preconditions.checkNotNull(deviceFilter);
        final Map<String, String> parameters = new HashMap<>();

        // Every request sends version=2, whatever the filter.
        parameters.put("version", "2");

        final String filterValue = deviceFilter.getFilterValue();
        // An empty filter is left out entirely rather than sent blank. ALL_DEVICES_FILTER sends
        // {version=2}. PRIMARY_SCREEN_DEVICES_FILTER sends {version=2, filter=AIVPrimaryScreens}.
        if (!filterValue.isEmpty()) {
            parameters.put(FILTER_PARAMETER_KEY, filterValue);
        }

        return mServiceClient.execute(parameters);
    }
}
