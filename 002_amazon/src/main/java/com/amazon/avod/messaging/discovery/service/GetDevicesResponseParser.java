/*
 * Turns a GetDevices JSON body into a set of device details. parseJsonBody walks the "devices"
 * array and hands each entry to parseDeviceResponse, which reads three string fields and builds
 * details routed over TCOMM.
 */
package com.amazon.avod.messaging.discovery.service;

import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.remotedevice.Route;
import com.google.common.annotations.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a GetDevices response and returns the registered devices.
 */
public class GetDevicesResponseParser extends ATVJsonServiceResponseParser<Set<RemoteDeviceDetails>> {

    /**
     * The key in the incoming JSON containing the array of device details.
     */
    @VisibleForTesting
    static final String DEVICES_STRING = "devices";

    @Override
    protected Set<RemoteDeviceDetails> parseJsonBody(final JSONObject response) throws JSONException {
        // A null body or one without "devices" yields this empty set rather than an exception;
        // entries whose details compare equal collapse into one.
        final Set<RemoteDeviceDetails> resultSet = new HashSet<>();
        if (response != null && response.has(DEVICES_STRING)) {
            // If "devices" is not an array, getJSONArray throws and that escapes the method, since
            // the catch only guards each element.
            final JSONArray devicesJSON = response.getJSONArray(DEVICES_STRING);
            for (int i = 0; i < devicesJSON.length(); i++) {
                // A failing element is logged and skipped. For example, with three entries where
                // the second lacks deviceName, two are returned.
                try {
                    final JSONObject deviceGroupMetadata = devicesJSON.getJSONObject(i);
                    final RemoteDeviceDetails remoteDeviceDetails = parseDeviceResponse(deviceGroupMetadata);
                    resultSet.add(remoteDeviceDetails);
                } catch (final Exception e) {
                    DLog.exception(e, "Failed to parse device JSON response. Some linked devices may be unavailable for second screen.");
                }
            }
        } else {
            DLog.warnf("GetDevices response (%s) is null or missing devices string", response);
        }

        return resultSet;
    }

    private RemoteDeviceDetails parseDeviceResponse(final JSONObject deviceJson) throws JSONException {
        final String deviceId = deviceJson.getString("deviceId");
        final String deviceTypeId = deviceJson.getString("deviceTypeId");
        final String deviceName = deviceJson.getString("deviceName");
        final RemoteDeviceKey remoteDeviceKey = new RemoteDeviceKey(deviceId, deviceTypeId);
        return new RemoteDeviceDetails(remoteDeviceKey, deviceName, Route.TCOMM);
    }
}
