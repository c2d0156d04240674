package com.amazon.avod.identity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.webkit.CookieManager;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.amazon.identity.auth.device.api.DeviceDataKeys;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

/**
 * Retrieves properties about this device from the Device Data Store.
 */
public class DeviceProperties {
    /**
     * Build fields are read once when the class loads and never change, so the getters that return
     * these constants work before initialize.
     */
    private static final String CHIPSET = Build.BOARD;
    private static final String OS_FLAVOR = Build.BRAND;
    private static final String INSTRUCTION_SET = Build.CPU_ABI;
    private static final String OS_BUILD_ID = Build.FINGERPRINT;
    private static final String OS_VERSION = Build.VERSION.RELEASE;
    private static final String MANUFACTURER = Build.MANUFACTURER;
    private static final String MODEL = Build.MODEL;
    /**
     * Joined in this order by initialize into getExtraLoggingInfo's value. Build.CPU_ABI appears
     * both here and as INSTRUCTION_SET.
     */
    private static final String[] BUILD_EXTRA_PROPERTIES = {
            Build.BOOTLOADER,
            Build.CPU_ABI,
            Build.CPU_ABI2,
            Build.FINGERPRINT,
            Build.HARDWARE,
            Build.HOST,
            Build.RADIO,
    };

    private static final String DEFAULT_VERSION_NAME = "1.01.000";
    private static final String AMAZON_MANUFACTURER = "Amazon";
    /**
     * Captures the text after "session-id=" up to the next ";" or the end of the cookie, allowing
     * spaces around "=". For example, "a=1; session-id = 123-456; b=2" yields "123-456".
     */
    private static final Pattern SESSION_ID_REGEX = Pattern.compile("session-id\\s*=\\s*([^;]+)");
    private static final String GROVER_DEVICE_TYPE_ID = "A1PY8QQU9P0WJV";
    private static final String THIRD_PARTY_DEVICE_TYPE_ID =  "A1MPSLFC7L5AFK";
    /**
     * Setters work only while this is false, and most getters only once it is true.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    private Context mContext;
    private String mDeviceId;
    private String mDeviceTypeId;
    private String mSessionId;
    private CookieManager mCookieManager;
    private String mCookieUrl;
    private String mExtraLoggingInfo;
    /**
     * Empty means not set. A value given to setATVClientVersion before initialize takes precedence
     * over the package version.
     */
    private String mATVClientVersion = "";

    /**
     * Runs once. setCookieUrl and setATVClientVersion must be called before this, because both are
     * rejected afterwards.
     */
    void initialize(@Nonnull final Context context, @Nonnull CookieManager cookieManager) {
        Profiler.beginTrace("DeviceProperties:initialize", 2);
        mContext = checkNotNull(context, "context");
        mCookieManager = checkNotNull(cookieManager);

        PackageInfo versionInfo = null;

        try {
            versionInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DLog.warn("Couldn't read package version");
        }

        // The order of precedence is the explicitly set version, then the package versionName,
        // then DEFAULT_VERSION_NAME.
        if (Strings.isNullOrEmpty(mATVClientVersion)) {
            mATVClientVersion = (versionInfo != null && versionInfo.versionName != null)
                ? versionInfo.versionName : DEFAULT_VERSION_NAME;
        }

        DLog.logf("ATV Client Version: %s", mATVClientVersion);

        final DeviceDataStore deviceDataStore = DeviceDataStore.getInstance(context);

        // Both lookups return null only when the manufacturer matches AMAZON_MANUFACTURER, so
        // initialize fails on those devices rather than running without IDs.
        mDeviceId = checkNotNull(initializeDeviceId(deviceDataStore), "DeviceID is required");
        mDeviceTypeId = checkNotNull(initializeDeviceTypeId(deviceDataStore, versionInfo), "DeviceTypeId is required");

        // This reads mCookieUrl. Without an earlier setCookieUrl, the session id stays null here.
        fetchSessionId();

        mExtraLoggingInfo = Joiner.on(", ").join(BUILD_EXTRA_PROPERTIES);

        DLog.logf("Finished initializing deviceProperties. deviceTypeId=%s", mDeviceTypeId);
        Profiler.endTrace("DeviceProperties:initialize", 2);

        // The flag is set only after all work is done, so guarded getters still fail while
        // initialize is running. A second call repeats the work before this check throws.
        checkState(!mIsInitialized.getAndSet(true), "Can't initialize the DeviceProperties more than once");
    }

    /**
     * Given the set of Platform API's and the versionInfo of the package, search for this apps deviceTypeId.
     * If no deviceTypeId can be found based off of the packages key, return the default device deviceTypeId.
     *
     * @param deviceDataStore    an instance of a deviceDataStore
     * @param versionInfo        the package information for this android service
     * @return the new deviceTypeId of the device, can be null
     */
    private String initializeDeviceTypeId(final DeviceDataStore deviceDataStore, final PackageInfo versionInfo) {
        String packageDeviceTypeIdKey = null;
        String deviceTypeId = null;

        if (versionInfo != null) {
            packageDeviceTypeIdKey = DeviceDataKeys.getDeviceTypeKeyForPackage(versionInfo.packageName);
        }

        // A non-null key lets the package's own device type take precedence over the shared
        // "DeviceType" entry.
        final boolean isOverriddenDeviceTypeId = packageDeviceTypeIdKey != null;

        try {
            if (isOverriddenDeviceTypeId) {
                deviceTypeId = deviceDataStore.getValue(packageDeviceTypeIdKey);
            }

            // Fall back to Amazon's main Device Type ID
            if (deviceTypeId == null) {
                if (isOverriddenDeviceTypeId) {
                    DLog.logf("No custom deviceTypeId found for key=%s, using the default device deviceTypeId", packageDeviceTypeIdKey);
                }
                deviceTypeId = deviceDataStore.getValue("DeviceType");
            }
        } catch (DeviceDataStoreException e) {
            // If this happens we can't fall back to third party behavior
            if (this.isAmazonDevice()) {
                // When the manufacturer matches, a store failure is fatal. On other devices it is
                // swallowed and the fallback below applies.
                throw new IllegalStateException("Could not initialize the DeviceTypeId from the DeviceDataStore", e);
            }
        }

        // If there was an exception above, or deviceTypeId was still not found
        if(deviceTypeId == null && !this.isAmazonDevice()) {
            // Devices whose manufacturer does not match always end with a non-null value. Matching
            // ones may return null, which initialize rejects.
            deviceTypeId = GROVER_DEVICE_TYPE_ID;
        }

        return deviceTypeId;
    }

    /**
     * Given the set of Platform API's, retrieve the device ID.
     * If no device ID is found and we're on a third-party device, generate one to use.
     *
     * @param deviceDataStore    an instance of a deviceDataStore
     * @return the device ID, null if none is found and device is an Amazon device
     */
    private String initializeDeviceId(final DeviceDataStore deviceDataStore) {
        String deviceId = null;

        try {
            deviceId = deviceDataStore.getValue("Device Serial Number");
        } catch (DeviceDataStoreException e) {
            // This follows the same rule as the device type lookup: the error is fatal only when
            // the manufacturer matches.
            if(this.isAmazonDevice()) {
                throw new IllegalStateException("Could not initialize the DeviceTypeId from the DeviceDataStore", e);
            }
        }

        // If there was an exception above, or deviceId was still not found, generate one with a UUID
        // (only for third-party devices)
        if(deviceId == null && !this.isAmazonDevice()) {
            // Nothing here stores the generated value, so every initialization on such a device
            // produces a new ID.
            deviceId = generateFakeDSN();
        }

        return deviceId;
    }

    /**
     * Evaluates whether the current build is an Amazon device
     *
     * @return  true if the current build is for an Amazon device, false otherwise
     */
    private boolean isAmazonDevice() {
        // This is an exact, case-sensitive match on Build.MANUFACTURER.
        return Build.MANUFACTURER.equals(AMAZON_MANUFACTURER);
    }

    /**
     * Generate a fake DSN based on a UUID.
     * This is to use as device serial number for third-party devices.
     *
     * @return  UUID without hyphens
     */
    private String generateFakeDSN() {
        // A 36-character UUID string with four hyphens becomes 32 hexadecimal characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * @return The device ID associated with this device.
     */
    public String getDeviceId() {
        checkState(mIsInitialized.get(),
                "DeviceProperties needs to be initialized prior to use");
        return mDeviceId;
    }

    /**
     * @return The device type ID associated with this device.
     */
    public String getDeviceTypeId() {
        checkState(mIsInitialized.get(),
                "DeviceProperties needs to be initialized prior to use");
        return mDeviceTypeId;
    }

    /**
     * @return Whether the cookie URL is set and a session id has been found
     */
    public boolean isSessionIdAvailable() {
        // mSessionId is only ever assigned while mCookieUrl is set.
        return mCookieUrl != null && mSessionId != null;
    }

    /**
     * @return  The session Id. May be null if the session id cannot be obtained.
     */
    public String getSessionId() {
        // This is not guarded by initialization. It returns null before initialize, without a
        // cookie URL, or after a failed parse.
        return mSessionId;
    }

    /**
     * Parse the session id from the cookie url.
     */
    void fetchSessionId() {
        // Without a cookie URL, any earlier session id is left untouched.
        if (null != mCookieUrl) {
            final String cookie = mCookieManager.getCookie(mCookieUrl);
            // No cookie may be stored for the URL yet
            final Matcher m = cookie == null ? null : SESSION_ID_REGEX.matcher(cookie);

            if (m != null && m.find()) {
                mSessionId = m.group(1);
            } else {
                // The id is cleared rather than kept, so a missing or changed cookie does not
                // leave an old id behind.
                mSessionId = null;
                DLog.errorf("Error parsing cookie for session-id.");
            }
        }
    }

    /**
     * Set the Cookie URL which will be used for fetching session id.
     */
    public void setCookieUrl(final String cookieUrl) {
        // The URL is fixed at initialization because later refreshes on user change reuse it.
        checkState(!mIsInitialized.get(), "Cookie URL is not allowed to change after initialization");
        mCookieUrl = cookieUrl;
    }

    /**
     * @return the firmware version.
     */
    public String getFirmwareVersion() {
        return OS_BUILD_ID;
    }

    /**
     * @return the chip set.
     */
    public String getChipSet() {
        return CHIPSET;
    }

    /**
     * @return The instruction set of the device.
     */
    public String getInstructionSet() {
        return INSTRUCTION_SET;
    }

    /**
     * @return The manufacturer of this device.
     */
    public String getManufacturer() {
        return MANUFACTURER;
    }

    /**
     * @return The model of this device.
     */
    public String getModel() {
        return MODEL;
    }

    /**
     * @return OS Version running on this device
     */
    public String getOSVersion() {
        return OS_VERSION;
    }

    /**
     *
     * @return OS Flavor running on this device
     */
    public String getOSFlavor() {
        return OS_FLAVOR;
    }

    /**
     * @return The version number of this ATV client.
     */
    public String getATVClientVersion() {
        checkState(mIsInitialized.get(), "Client version cannot be queried before DeviceProperties initialization");
        return mATVClientVersion;
    }

    /**
     * Sets the client version. Must be called before initialization.
     */
    public void setATVClientVersion(@Nonnull final String ATVClientVersion) {
        checkState(!mIsInitialized.get(), "ATVClientVersion must be set before initialization to ensure consistency");
        mATVClientVersion = checkNotNull(ATVClientVersion, "ATVClientVersion");
    }

    /**
     * @return The connection type.
     */
    public String getConnectionType() {
        checkState(mIsInitialized.get(), "Connection type cannot be queried before DeviceProperties initialization");
        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // Returns null when there is no active network. Otherwise it returns the platform's type
        // name, such as "WIFI" or "MOBILE".
        return (networkInfo == null) ? null : networkInfo.getTypeName();
    }

    /**
     * @return The IP address.
     */
    public String getIPAddress() {
        return getLocalIPAddress();
    }

    /**
     * Get the first non-loopback local IP address.
     *
     * @return Local IP address, or null if none is found.
     */
    private String getLocalIPAddress() {
        // Returns the first non-loopback address in enumeration order. It can be IPv4 or IPv6, and
        // link-local addresses also qualify.
        final Enumeration<NetworkInterface> en = safeGetNetworkInterfaces();
        String ip = null;
        if (null != en) {
            while (en.hasMoreElements()) {
                final NetworkInterface intf = en.nextElement();
                final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    // Skip loopback addresses
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
            }
        }
        return ip;
    }

    /**
     * Helper method to get network interfaces, retrying once if the first call fails with a
     * NullPointerException.
     *
     * @return Enumeration of NetworkInterface's or null.
     */
    private Enumeration<NetworkInterface> safeGetNetworkInterfaces() {
        // getNetworkInterfaces is retried once after a NullPointerException. A second
        // NullPointerException or a SocketException is logged and yields null.
        try {
            try {
                return NetworkInterface.getNetworkInterfaces();
            } catch (final NullPointerException e) {
                // retry once below
            }
            return NetworkInterface.getNetworkInterfaces();
        } catch (final SocketException se) {
            DLog.exception(se, "Getting local IP address");
        } catch (final NullPointerException npe) {
            DLog.exception(npe, "Getting local IP address");
        }
        return null;
    }

    /**
     * @throws UnsupportedOperationException if deprecated method is used
     * @return always null
     */
    public String getIsp() throws UnsupportedOperationException {
        return null;
    }

    /**
     * @return The build extra properties joined by ", ".
     */
    public String getExtraLoggingInfo() {
        checkState(mIsInitialized.get(), "Extra logging info cannot be queried before DeviceProperties initialization");
        return mExtraLoggingInfo;
    }

    /**
     * Determines whether a current application is running on a GroverDevice or third-party device.
     *
     * @throws IllegalStateException if called before DeviceProperties initialization
     * @return True if the device type ID is the Grover or the third-party device type ID, false otherwise
     */
    public boolean isGroverOr3PCentralDevice() {
        checkState(mIsInitialized.get(), "Cannot query for device type information before initialization.");
        // After initialize, mDeviceTypeId is non-null, so equals cannot throw here.
        return (this.mDeviceTypeId.equals(GROVER_DEVICE_TYPE_ID) || this.mDeviceTypeId.equals(THIRD_PARTY_DEVICE_TYPE_ID));
    }
}
