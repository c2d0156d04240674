// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;

import com.amazon.whisperlink.android.util.DeviceInfoParser;
import com.amazon.whisperlink.port.android.WhisperLinkDeviceInfo;
import com.amazon.whisperlink.service.DeviceType;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Publishes the information of the own device at {@link WhisperLinkDeviceInfo.Device#DEVICE_URI},
 * where GenericAndroidPlatform reads it. The uuid is made once and kept in the preferences
 * "whisperlink_core"; the friendly name is the model name. Class,
 * type and capabilities come from the device information file below, through DeviceInfoParser.
 */
public class DeviceInfoProvider extends ContentProvider {
    private static final String TAG = "DeviceInfoProvider";
    private static final String PREFERENCES = "whisperlink_core";
    private static final String KEY_UUID = "uuid";

    private static final String DEVICE_INFO =
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<device-info xmlns=\"whisperplay-deviceinfo\">"
                    + "<default>"
                    + "<base>"
                    + "<class-major>0x00</class-major>"
                    + "<class-minor>0x00</class-minor>"
                    + "<type>mobile</type>"
                    + "</base>"
                    + "<capabilities>"
                    + "<whisperplay>true</whisperplay>"
                    + "<whisperplayversion>1.0</whisperplayversion>"
                    + "</capabilities>"
                    + "</default>"
                    + "</device-info>";

    private static final String[] ALL_COLUMNS = {
            WhisperLinkDeviceInfo.Device.CLASS_MAJOR,
            WhisperLinkDeviceInfo.Device.CLASS_MINOR,
            WhisperLinkDeviceInfo.Device.MANUFACTURER,
            WhisperLinkDeviceInfo.Device.MODEL,
            WhisperLinkDeviceInfo.Device.TYPE,
            WhisperLinkDeviceInfo.Device.UUID,
            WhisperLinkDeviceInfo.Device.FRIENDLY_NAME,
            WhisperLinkDeviceInfo.Device.ACCOUNT,
            WhisperLinkDeviceInfo.Device.SSO_TYPE,
            WhisperLinkDeviceInfo.Device.CAPABILITIES,
            WhisperLinkDeviceInfo.Device.CDS_ID
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!WhisperLinkDeviceInfo.Device.DEVICE_URI.equals(uri)) {
            return null;
        }
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        Map<String, Object> info = readDeviceInfo();
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = info.get(columns[i]);
        }
        cursor.addRow(row);
        return cursor;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readDeviceInfo() {
        Context context = getContext();
        Map<String, Object> info = new HashMap<String, Object>();
        Map<String, String> base = null;
        Map<String, String> capabilities = null;
        try {
            Map<String, Object> parsed = DeviceInfoParser.parse(
                    new ByteArrayInputStream(DEVICE_INFO.getBytes(StandardCharsets.UTF_8)), Build.DEVICE);
            if (parsed != null) {
                base = (Map<String, String>) parsed.get(DeviceInfoParser.TAG_BASE);
                capabilities = (Map<String, String>) parsed.get(DeviceInfoParser.TAG_CAPS);
            }
        } catch (Exception e) {
            Log.error(TAG, "Device information file not readable", e);
        }
        String type = base == null ? null : base.get("type");
        DeviceType deviceType = type == null ? null : DeviceType.findByName(type.toUpperCase(Locale.US));
        info.put(WhisperLinkDeviceInfo.Device.CLASS_MAJOR, base == null ? "" : nonNull(base.get("classMajor")));
        info.put(WhisperLinkDeviceInfo.Device.CLASS_MINOR, base == null ? "" : nonNull(base.get("classMinor")));
        info.put(WhisperLinkDeviceInfo.Device.TYPE, (deviceType == null ? DeviceType.UNKNOWN : deviceType).getValue());
        info.put(WhisperLinkDeviceInfo.Device.CAPABILITIES,
                capabilities == null ? "{}" : new JSONObject(capabilities).toString());
        info.put(WhisperLinkDeviceInfo.Device.MANUFACTURER, nonNull(Build.MANUFACTURER));
        info.put(WhisperLinkDeviceInfo.Device.MODEL, nonNull(Build.MODEL));

        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (StringUtil.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        info.put(WhisperLinkDeviceInfo.Device.UUID, uuid);
        info.put(WhisperLinkDeviceInfo.Device.FRIENDLY_NAME,
                StringUtil.isEmpty(Build.MODEL) ? "Android device" : Build.MODEL);
        return info;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public String getType(Uri uri) {
        return WhisperLinkDeviceInfo.Device.DEVICE_URI.equals(uri) ? "vnd.android.cursor.item/vnd.whisperlink.device" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The device row is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The device row is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The device row is read-only");
    }
}
