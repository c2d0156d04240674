package com.amazon.avod.connectivity;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;
import amazon.android.config.ServerConfigBase;

import com.amazon.avod.util.DLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Defines a configuration for the limited connectivity detection.
 */
public class LimitedConnectivityConfig extends ServerConfigBase {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        public static final LimitedConnectivityConfig INSTANCE = new LimitedConnectivityConfig();
    }

    public static LimitedConnectivityConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Package-private, so code in this package can build instances other than the shared one.
     */
    LimitedConnectivityConfig() { }

    /** Controls whether limited connectivity detection is enabled. */
    private final ConfigurationValue<Boolean> mIsLimitedDetectionEnabled =
            newBooleanConfigValue("isLimitedDetectionEnabled", true, ConfigType.SERVER);

    /** Defines the number of consecutively failed calls before we start to ping to detect the limited network access. */
    private final ConfigurationValue<Integer> mNumFailedCallsToStartPing =
            newIntConfigValue("numFailedCallsToStartPing", 2, ConfigType.SERVER);

    /** Defines the URL to be used for pinging. */
    private final ConfigurationValue<String> mPingUrl =
            newStringConfigValue("limitedDetectionPingUrl",
                    "https://connectivity-check.example/stub.html",
                    ConfigType.SERVER);

    /** The response to be received for the ping.  It is expected to be found in the response string not necessarily to match it exactly. */
    private final ConfigurationValue<String> mPingResponse =
            newStringConfigValue("limitedDetectionPingResponse",
                    "81ce4465-7167-4dcb-835b-dcc9e44c112a",
                    ConfigType.SERVER);

    /** Defines the connection timeout for the ping call. */
    private final ConfigurationValue<Integer> mPingConnectionTimeoutMillis =
            newIntConfigValue("pingConnectionTimeoutMillis", (int) TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);

    /** Defines the read timeout for the ping call. */
    private final ConfigurationValue<Integer> mPingReadTimeoutMillis =
            newIntConfigValue("pingReadTimeoutMillis", (int) TimeUnit.SECONDS.toMillis(5), ConfigType.SERVER);

    /** Defines the minimum backoff duration between consecutive pings. */
    private final ConfigurationValue<Long> mMinPingBackoffDurationMillis =
            newLongConfigValue("minPingBackoffDurationMillis", 10L, ConfigType.SERVER);

    /** Defines the maximum backoff duration between consecutive pings. */
    private final ConfigurationValue<Long> mMaxPingBackoffDurationMillis =
            newLongConfigValue("maxPingBackoffDurationMillis", TimeUnit.SECONDS.toMillis(30), ConfigType.SERVER);

    /** Defines the growth factor for the backoff duration between consecutive pings. */
    private final ConfigurationValue<Float> mExponentGrowthFactor =
            newFloatConfigValue("pingBackoffGrowthFactor", 2.0f, ConfigType.SERVER);

    public boolean isLimitedDetectionEnabled() {
        return mIsLimitedDetectionEnabled.getValue();
    }

    public int getNumFailedCallsToStartPing() {
        return mNumFailedCallsToStartPing.getValue();
    }

    /**
     * A malformed URL yields null instead of an exception. The detector counts a null URL as a
     * successful ping, which ends pinging and clears limited state.
     */
    @Nullable
    public URL getPingUrl() {
        URL url;

        try {
            url = new URL(mPingUrl.getValue());
        } catch (MalformedURLException e) {
            DLog.errorf("Malformed ping url: %s", mPingUrl.getValue());
            url = null;
        }

        return url;
    }

    public String getPingResponse() {
        return mPingResponse.getValue();
    }

    public int getConnectionTimeoutMillis() {
        return mPingConnectionTimeoutMillis.getValue();
    }

    public int getReadTimeoutMillis() {
        return mPingReadTimeoutMillis.getValue();
    }

    /**
     * This builds a new instance on every call, so each ping thread starts again at the minimum
     * delay. With the defaults (10 ms, 30 s, factor 2), about twelve pings happen before the delay
     * caps at 30 s. Out-of-range values are clamped by ExponentialBackoff.
     */
    public ExponentialBackoff getExponentialBackoff() {
        return new ExponentialBackoff(getMinPingBackoffDurationMillis(), getMaxPingBackoffDurationMillis(),
                getPingBackoffGrowthFactor());
    }

    private long getMinPingBackoffDurationMillis() {
        return mMinPingBackoffDurationMillis.getValue();
    }

    private long getMaxPingBackoffDurationMillis() {
        return mMaxPingBackoffDurationMillis.getValue();
    }

    private float getPingBackoffGrowthFactor() {
        return mExponentGrowthFactor.getValue();
    }

}
