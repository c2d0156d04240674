package com.amazon.blasthtml5android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells Ruby, the native media player, what device and app it runs on. Ruby calls
 * {@link #getDeviceInfo()} through the object handed to {@link NativeHawaiiInterface#init}.
 */
public class DeviceInformation {

    private static final String TAG = DeviceInformation.class.getSimpleName();

    private final Context context;

    public DeviceInformation(Context context) {
        this.context = context;
    }

    /**
     * @return a JSON object with deviceTypeID, deviceID, manufacturer, model, osVersion, firmware
     *         and appVersion
     */
    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceTypeID", context.getString(R.string.device_type_id));
            info.put("deviceID", SystemProperties.get(context, "ro.serialno", ""));
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("model", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            info.put("firmware", Build.FINGERPRINT);
            info.put("appVersion", getAppVersion());
        } catch (JSONException e) {
            Log.e(TAG, "Could not build device info", e);
        }
        return info.toString();
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Own package not found", e);
            return "";
        }
    }
}
