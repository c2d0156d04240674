package com.amazon.whisperlink.android.util;

import android.content.Context;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Account facts of the own device.
 */
public class AccountUtil {
    private static final String TAG = "AccountUtil";
    private static final String DEVICE_TYPE_KEY = "DeviceType";
    private static final int HINT_BYTES = 4;

    private AccountUtil() {
    }

    /**
     * @return a short hint that devices of the same account share, without naming the account: the
     *         first bytes of its SHA-256 hash, in hex
     */
    public static String getAccountHint(String account) {
        if (StringUtil.isEmpty(account)) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(account.getBytes(StandardCharsets.UTF_8));
            StringBuilder hint = new StringBuilder();
            for (int i = 0; i < HINT_BYTES; i++) {
                hint.append(String.format("%02x", hash[i] & 0xff));
            }
            return hint.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.error(TAG, "SHA-256 not available", e);
            return null;
        }
    }

    /**
     * @return the device type the sign-in service registered this device with, or null
     */
    public static String getDeviceType(Context context) {
        try {
            return DeviceDataStore.getInstance(context).getValue(DEVICE_TYPE_KEY);
        } catch (Exception e) {
            Log.warning(TAG, "Device type not available", e);
            return null;
        }
    }
}
