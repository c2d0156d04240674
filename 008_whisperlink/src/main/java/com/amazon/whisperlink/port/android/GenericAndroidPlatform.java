/*
 * Supplies the Android side of WPPlatform. init stores a Context and a PasswordProvider, then
 * makes sure the static device fields are filled by querying the device-info content provider, and
 * throws if they stay unset. start creates a HandlerThread, registers a network-state receiver,
 * and registers a content observer whose callbacks rerun refreshLocalDeviceInfo on that thread;
 * stop undoes each of these. The static device fields are shared by every instance and are copied
 * into the GenericAndroidDevice snapshots that getLocalDevice returns. In this class, every read
 * and write of those fields holds DEVICE_INFO_LOCK. start and stop do nothing until init has set a
 * Context.
 */
package com.amazon.whisperlink.port.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.amazon.whisperlink.android.listener.NetworkStateChangeListener;
import com.amazon.whisperlink.android.util.AccountUtil;
import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.platform.WPPlatform;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Dictionary;
import com.amazon.whisperlink.service.ExtendedInfo;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.WPSSLTransportParameters;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import org.apache.thrift.transport.TTransportException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic android platform specific implementation of {@link WPPlatform}.
 */
@Concurrency.NotThreadSafe
public class GenericAndroidPlatform implements WPPlatform {

    private static final String TAG = "GenericAndroidPlatform";
    /**
     * Guards the static device fields below. They are static, so the lock is one shared object
     * rather than this instance.
     */
    private static final Object DEVICE_INFO_LOCK = new Object();

    protected Context ctx = null;
    protected PasswordProvider passwordProvider;
    protected static final String TLS_RSA_WITH_AES_256_CBC_SHA = "TLS_RSA_WITH_AES_256_CBC_SHA";
    protected Handler handler;
    protected HandlerThread handlerThread;
    protected boolean checkedKeys;
    /**
     * Non-null only between a successful start and the next stop; start checks for null to decide
     * whether to register.
     */
    protected DeviceInfoContentObserver deviceInfoObserver;

    protected static final String WHISPERLINK_PROPS_FILE = "whisperlink.properties";

    /**
     * These fields are filled from the provider row by refreshLocalDeviceInfo. Null, or -1 for
     * TYPE, means the value has not been read yet. requiredDevicePropertiesNotSet treats UUID
     * through CAPABILITIES as required, while ACCOUNT, SSO_TYPE and CDS_ID may stay null.
     */
    public static String UUID = null;
    protected static String FRIENDLY_NAME = null;
    protected static String MANUFACTURER = null;
    protected static String CLASS_MAJOR = null;
    protected static String CLASS_MINOR = null;
    protected static String MODEL = null;
    protected static int TYPE = -1;
    protected static String ACCOUNT = null;
    protected static String SSO_TYPE = null;
    protected static String CDS_ID = null;
    protected static Map<String, String> CAPABILITIES = null;

    /**
     * Null when not registered, which lets a repeated start skip a second registration.
     */
    protected NetworkStateChangeListener networkStateChangeListener;

    protected static final String DEFAULT_APP_ID = "com.amzn.wp.default";

    /**
     * Creates a {@link GenericAndroidPlatform} instance with default Android log handler.
     */
    public GenericAndroidPlatform() {
        this(new DefaultAndroidLogHandler());
    }

    /**
     * Creates a {@link GenericAndroidPlatform} instance with specified {@link Log.LogHandler}.
     *
     * @param logHandler the log handler to be set for the Whisperlink platform
     */
    public GenericAndroidPlatform(Log.LogHandler logHandler) {
        // If setLogHandler returns a non-null handler, that returned handler is set again; the
        // supplied handler stays in place only when the call returns null.
        Log.LogHandler h = Log.setLogHandler(logHandler);
        if (h != null) {
            Log.setLogHandler(h);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.whisperlink.platform.WPPlatform#initialize(java.lang.Object)
     */
    @Override
    public void initialize(Object obj) {
        // The cast is unchecked, so a non-Context argument throws ClassCastException. Passing null
        // makes init build the default PasswordProvider.
        init((Context) obj, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.whisperlink.platform.WPPlatform#getPasswordProvider()
     */
    @Override
    public PasswordProvider getPasswordProvider() {
        return passwordProvider;
    }

    @Override
    public String getAppId() {
        // Falls back to DEFAULT_APP_ID before init has stored a Context.
        return ctx != null ? ctx.getPackageName() : DEFAULT_APP_ID;
    }

    /**
     * Initialize the platform to associate the given {@link Context} instance with it and
     * initialize the {@link PasswordProvider} instance if not already initialized.
     *
     * @param ctx
     *            the {@link Context} instance to be associated with the
     *            {@link GenericAndroidPlatform} instance.
     * @param passProvider
     *            the {@link PasswordProvider} instance to be set on the
     *            {@link GenericAndroidPlatform} instance.
     * @exception IllegalStateException
     *                if the required device properties are not yet set by the WhisperPlay
     *                daemon after refreshing the local device info for {@link #refreshLocalDeviceInfo()}
     */
    protected void init(Context ctx, PasswordProvider passProvider) throws IllegalStateException {
        this.ctx = ctx;
        this.checkedKeys = false;
        // With no provider given, an anonymous one hands key and trust managers to the
        // SecurityManagerFactory singleton.
        if (passProvider == null) {
            passwordProvider = new PasswordProvider() {
                @Override
                public KeyManager[] getKeyManagers() {
                    return SecurityManagerFactory.getInstance().getKeyManagers();
                }

                @Override
                public TrustManager[] getTrustManagers() {
                    return SecurityManagerFactory.getInstance().getTrustManagers();
                }

                @Override
                public WPSSLTransportParameters getSSLParams() {
                    // ctx here is the captured init parameter, not the field, so a later init with
                    // another Context does not change it. The factory is initialized on each
                    // getSSLParams call, not in init.
                    android.util.Log.e(TAG, "GenericAndroidPlatformInit for " + ctx.getFilesDir().getAbsolutePath());
                    SecurityManagerFactory.getInstance().init(ctx);

                    WPSSLTransportParameters params = new WPSSLTransportParameters();
                    params.setKeyStore("password");
                    params.setTrustStore(
                            "password",
                            KeyManagerFactory.getDefaultAlgorithm(),
                            "BKS");
                    // Restricts the TLS cipher list to the single suite named by the constant.
                    params.setCipherSuites(new String[] { TLS_RSA_WITH_AES_256_CBC_SHA });
                    return params;
                }
            };
        } else {
            this.passwordProvider = passProvider;
        }

        // The static fields may already be filled by an earlier instance, and then no query is
        // made. Otherwise one refresh is tried, and if the fields are still unset, init throws.
        if (requiredDevicePropertiesNotSet()) {
            refreshLocalDeviceInfo();
            if (requiredDevicePropertiesNotSet()) {
                throw new IllegalStateException(
                        "Device properties have not been set yet, please install WhisperPlay core daemon.");
            }
        }
    }

    /**
     * Returns true if any required field still holds its unset value. TYPE is an int, so -1 stands
     * for unset.
     */
    private static boolean requiredDevicePropertiesNotSet() {
        synchronized (DEVICE_INFO_LOCK) {
            return UUID == null ||
                    FRIENDLY_NAME == null ||
                    MANUFACTURER == null ||
                    CLASS_MAJOR == null ||
                    CLASS_MINOR == null ||
                    MODEL == null ||
                    TYPE == -1 ||
                    CAPABILITIES == null;
        }
    }

    /**
     * Refresh all the local device's info.
     */
    public void refreshLocalDeviceInfo() {
        android.util.Log.d(TAG, "Refreshing local info");

        // Try to get device info from the core daemon and set the associated properties
        Cursor cursor = null;
        try {
            // The column order fixes the indexes 0 to 10 read below. Change both together.
            String[] projection = {
                    "classMajor",
                    "classMinor",
                    "manufacturer",
                    "model",
                    "type",
                    "uuid",
                    "friendlyName",
                    "account",
                    "sso_type",
                    "capabilities",
                    "cdsId"
            };
            // The query runs on the calling thread. When DeviceInfoContentObserver calls this,
            // that is the HandlerThread made in start.
            cursor = ctx.getContentResolver().query(WhisperLinkDeviceInfo.Device.DEVICE_URI, projection, null, null, null);
            android.util.Log.d(TAG, "Refreshing local info, cursor=" + cursor);
            // With a null cursor or no rows, the fields keep their earlier values, so a refresh
            // never clears data already read.
            if (cursor != null && cursor.moveToFirst()) {
                // The fields are assigned in one locked block. Readers see either the old or the
                // new row, unless a getter throws part way, which leaves the earlier fields
                // updated.
                synchronized (DEVICE_INFO_LOCK) {
                    CLASS_MAJOR = cursor.getString(0);
                    CLASS_MINOR = cursor.getString(1);
                    MANUFACTURER = cursor.getString(2);
                    MODEL = cursor.getString(3);
                    TYPE = cursor.getInt(4);
                    UUID = cursor.getString(5);
                    FRIENDLY_NAME = cursor.getString(6);
                    ACCOUNT = cursor.getString(7);
                    SSO_TYPE = cursor.getString(8);
                    String caps = cursor.getString(9);
                    android.util.Log.i(TAG, "Caps:" + caps);
                    // CAPABILITIES always gets a map, empty if the JSON is bad, so it counts as
                    // set.
                    CAPABILITIES = jsonStringToMap(caps);
                    CDS_ID = cursor.getString(10);
                    android.util.Log.d(TAG, "Type=" + TYPE + ", UUID=" + UUID);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null ctx or a missing provider, is logged and swallowed.
            // init relies on its second check to throw.
            android.util.Log.e(TAG, "Cannot read from cursor", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies each top-level key of a JSON object into a string map. For example, {"a":"1","b":2}
     * gives a=1 and b=2, since getString converts the number. Null or malformed input yields an
     * empty map, never null.
     */
    private Map<String, String> jsonStringToMap(String jsonString) {
        Map<String, String> retVal = new HashMap<String, String>();
        try {
            JSONObject jo = new JSONObject(jsonString);
            if (jo.length() > 0) {
                Iterator iter = jo.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    retVal.put(key, jo.getString(key));
                }
            }
        } catch (JSONException e) {
            android.util.Log.e(TAG, "Capabilities malformed:" + jsonString);
        } catch (Exception e) {
            android.util.Log.e(TAG, "unknown error getting capabilities");
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.whisperlink.platform.WPPlatform#
     * getLocalDevice(boolean)
     */
    @Override
    public Device getLocalDevice(boolean full) {
        // Builds a new snapshot on each call, so later refreshes do not change devices already
        // returned.
        return new GenericAndroidDevice(ctx, full);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.whisperlink.platform.WPPlatform#isLocalDevice(com.amazon.whisperlink.service.Device)
     */
    @Override
    public boolean isLocalDevice(Device device) {
        synchronized (DEVICE_INFO_LOCK) {
            // Compares only uuid. The result is false while UUID is unread, since equals(null) is
            // false.
            return (device != null && device.uuid != null && device.uuid.equals(UUID));
        }
    }

    @Deprecated
    public void warning(String tag, String msg) {
        Log.warning(tag, msg);
    }

    @Override
    public void start() {
        if (ctx != null) {
            // A repeated start quits the previous thread and creates a new one with a new handler.
            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread.interrupt();
            }
            handlerThread = new HandlerThread("GenericAndroidPlatform");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());

            // Registered once; a listener that already exists is left as it is.
            if (networkStateChangeListener == null) {
                networkStateChangeListener = new NetworkStateChangeListener();
                try {
                    networkStateChangeListener.start();
                    android.util.Log.i(TAG, "Registering network state change listener, "
                            + "listener=" + networkStateChangeListener);
                    ctx.registerReceiver(networkStateChangeListener, networkStateChangeListener.getIntentFilter());
                } catch (Exception e) {
                    // Cleared on failure so a later start tries again; the wrapped exception
                    // reaches the caller.
                    networkStateChangeListener = null;
                    throw new RuntimeException("Starting NetworkStateChangeListener failed", e);
                }
            }

            if (deviceInfoObserver == null) {
                // Callbacks are posted to handler, so refreshes triggered by provider changes run
                // on the HandlerThread.
                deviceInfoObserver = new DeviceInfoContentObserver(handler);
                try {
                    ctx.getContentResolver().registerContentObserver(
                            WhisperLinkDeviceInfo.Device.DEVICE_URI, false, deviceInfoObserver);
                } catch (Exception e) {
                    deviceInfoObserver = null;
                    throw new RuntimeException("Registering deviceInfoObserver failed", e);
                }
                // One refresh right after registering picks up changes made before the observer
                // was in place.
                refreshLocalDeviceInfo();
            }
        }
    }

    @Override
    public void stop() {
        if (ctx != null) {
            // Each part is torn down separately and failures are only logged, so one failing step
            // does not stop the rest.
            if (networkStateChangeListener != null) {
                try {
                    networkStateChangeListener.stop();
                } catch (Exception e) {
                    android.util.Log.w(TAG, "Stopping NetworkStateChangeListener failed :" + e.getMessage());
                }
                deregisterReceiver(ctx, networkStateChangeListener);
                networkStateChangeListener = null;
            }

            if (deviceInfoObserver != null) {
                try {
                    ctx.getContentResolver().unregisterContentObserver(deviceInfoObserver);
                } catch (Exception e) {
                    android.util.Log.w(TAG, "Stopping NetworkStateChangeListener failed :" + e.getMessage());
                }
                deviceInfoObserver = null;
            }

            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread.interrupt();
                handlerThread = null;
            }
            handler = null;
        }
    }

    /**
     * Returns false when either argument is null or unregisterReceiver throws, for example for a
     * receiver that is not registered.
     */
    protected boolean deregisterReceiver(Context ctx, BroadcastReceiver br) {
        boolean deregistered = false;
        if (ctx != null && br != null) {
            try {
                ctx.unregisterReceiver(br);
                deregistered = true;
            } catch (Exception e) {
                android.util.Log.w(TAG, "Could not deregister receiver", e);
            }
        }
        return deregistered;
    }

    @Override
    public String getLocalDeviceUUID() {
        synchronized (DEVICE_INFO_LOCK) {
            return UUID;
        }
    }

    /**
     * Related to device information changes.
     */
    private class DeviceInfoContentObserver extends ContentObserver {

        /**
         * Creates a {@link DeviceInfoContentObserver} with the specified {@link Handler}.
         */
        public DeviceInfoContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            android.util.Log.d(TAG, "onChange");
            // Sends the one-argument callback to the two-argument one, so both end in a single
            // refresh.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            android.util.Log.d(TAG, "onChange with uri, selfChange=" + selfChange + ", uri=" + uri);
            // The uri is ignored; any change reloads the whole row.
            refreshLocalDeviceInfo();
        }
    }

    /**
     * Forwards each level to android.util.Log with the same tag and throwable.
     */
    private static class DefaultAndroidLogHandler implements Log.LogHandler {
        @Override
        public void error(String TAG, String msg, Throwable t) {
            android.util.Log.e(TAG, msg, t);
        }

        @Override
        public void warning(String TAG, String msg, Throwable t) {
            android.util.Log.w(TAG, msg, t);
        }

        @Override
        public void info(String TAG, String msg, Throwable t) {
            android.util.Log.i(TAG, msg, t);
        }

        @Override
        public void debug(String TAG, String msg, Throwable t) {
            android.util.Log.d(TAG, msg, t);
        }

        @Override
        public void perf(String TAG, String METHOD, String msg,
                         Log.LogHandler.PerfIndicator indicator) {
            // Builds METHOD:indicator:msg. For example, method m, indicator X and text t give
            // m:X:t, and a null indicator gives m::t.
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(METHOD).append(':');
            String perfIndicator = indicator != null ? indicator.toString() : "";
            logBuilder.append(perfIndicator).append(':').append(msg);
            android.util.Log.d(TAG, logBuilder.toString());
        }

        @Override
        public void metric(String TAG, String metricName, Log.LogHandler.Metrics metricKey, double metricValue) {

        }
    };

    /**
     * A Device snapshot filled from the static fields and the transport manager when it is
     * constructed.
     */
    private static class GenericAndroidDevice extends Device {

        private static final long serialVersionUID = 1L;

        public GenericAndroidDevice(Context ctx, boolean full) {
            init(ctx, full);
        }

        private void init(Context ctx, boolean full) {
            // Set the info from the core daemon
            synchronized (DEVICE_INFO_LOCK) {
                // Copied under the lock so the identity fields all come from the same refresh.
                setDeviceType(TYPE);
                setUuid(UUID);
                setFriendlyName(FRIENDLY_NAME);
                setCdsId(CDS_ID);
                // The account hint is set only when ACCOUNT is non-empty.
                if (!StringUtil.isEmpty(ACCOUNT)) {
                    setAccountHint(AccountUtil.getAccountHint(ACCOUNT));
                }
            }

            // Routes start as an empty map, so a device with no discoverable channel has an empty
            // map rather than null.
            setRoutes(new HashMap<String, Route>());
            TExternalCommunicationChannelFactory[] extchannels = TTransportManager.getTransportManager().getExternalChannels();
            if (extchannels != null && extchannels.length != 0) {
                for (TExternalCommunicationChannelFactory f : extchannels) {
                    // Only discoverable channels add a route, keyed by channel id. A channel whose
                    // getLocalConnInfo throws is logged and skipped, and the others still run.
                    if (f.isDiscoverable()) {
                        try {
                            Route connInfo = f.getLocalConnInfo();
                            if (connInfo != null) {
                                putToRoutes(f.getCommunicationChannelId(), connInfo);
                            }
                        } catch (TTransportException e) {
                            android.util.Log.w(TAG, "Couldn't add route for channel: "
                                    + f.getCommunicationChannelId()
                                    + ". Reason :" + e.getMessage());
                        }
                    }
                }
            } else {
                android.util.Log.e(TAG, "No external channel is available");
            }

            // Extended info is built only for full devices and is not set here otherwise.
            if (full) {
                setExInfo(new ExtendedInfo());
                synchronized (DEVICE_INFO_LOCK) {
                    exInfo.setDeviceClassMajor(CLASS_MAJOR);
                    exInfo.setDeviceClassMinor(CLASS_MINOR);
                    // The OS fields come from JVM system properties, not from the provider.
                    exInfo.setOSMajor(System.getProperty("os.name"));
                    exInfo.setOSMinor(System.getProperty("os.version"));
                    exInfo.setManufacturer(MANUFACTURER);
                    exInfo.setModel(MODEL);
                    exInfo.setCapabilities(new Dictionary());
                    // Display entries are added after this call, outside the lock, to this device's own copy.
                    exInfo.capabilities.setEntries(
                            CAPABILITIES == null ? null : new HashMap<String, String>(CAPABILITIES));
                    exInfo.capabilities.setVersion((short) 1);
                }
                // Needs a non-null ctx. Density and pixel size are stored as decimal strings, for
                // example 480, 1920 and 1080.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(displaymetrics);
                exInfo.capabilities.putToEntries("dev.display.ppi", Integer.toString(displaymetrics.densityDpi));
                exInfo.capabilities.putToEntries("dev.display.res.H", Integer.toString(displaymetrics.heightPixels));
                exInfo.capabilities.putToEntries("dev.display.res.w", Integer.toString(displaymetrics.widthPixels));
            }
        }
    }
}
