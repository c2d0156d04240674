package com.amazon.whisperlink.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WhisperLink settings of the own device: the devices that asked for the Wi-Fi credentials and
 * wait for the user's answer, and the devices the user allowed. Every change is announced at
 * {@link #SETTINGS_URI}.
 */
public class WhisperLinkSettingsManager {
    private static final String TAG = "WhisperLinkSettingsManager";

    public static final Uri SETTINGS_URI = Uri.parse("content://com.amazon.whisperlink.settings/settings");

    private static final String PREFERENCES = "whisperlink_settings";
    private static final String KEY_REQUESTS = "wifi_cred_requests";
    private static final String KEY_GRANTED = "wifi_cred_granted";

    private final Context context;

    public WhisperLinkSettingsManager(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * @return the devices waiting for an answer
     */
    public Set<Device> getWifiCredentialRequests() {
        Set<Device> devices = new HashSet<Device>();
        for (String entry : preferences().getStringSet(KEY_REQUESTS, new HashSet<String>())) {
            try {
                JSONObject json = new JSONObject(entry);
                devices.add(new Device(json.optString("friendlyName", null), json.getString("uuid"),
                        json.optInt("deviceType", 0)));
            } catch (JSONException e) {
                Log.warning(TAG, "Dropped a malformed request: " + entry);
            }
        }
        return devices;
    }

    /**
     * Allows the device to receive the credentials; its request is answered.
     */
    public void grantWifiCredentialRequest(Device device) {
        Set<String> granted = new HashSet<String>(preferences().getStringSet(KEY_GRANTED, new HashSet<String>()));
        granted.add(device.getUuid());
        preferences().edit().putStringSet(KEY_GRANTED, granted).putStringSet(KEY_REQUESTS, without(device)).apply();
        context.getContentResolver().notifyChange(SETTINGS_URI, null);
    }

    /**
     * Drops the request of the device without allowing it.
     */
    public void removeWifiCredentialRequest(Device device) {
        preferences().edit().putStringSet(KEY_REQUESTS, without(device)).apply();
        context.getContentResolver().notifyChange(SETTINGS_URI, null);
    }

    private Set<String> without(Device device) {
        Set<String> remaining = new HashSet<String>();
        for (String entry : preferences().getStringSet(KEY_REQUESTS, new HashSet<String>())) {
            try {
                if (!device.getUuid().equals(new JSONObject(entry).getString("uuid"))) {
                    remaining.add(entry);
                }
            } catch (JSONException e) {
                Log.warning(TAG, "Dropped a malformed request: " + entry);
            }
        }
        return remaining;
    }
}
