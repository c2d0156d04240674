package com.amazon.avod.util;

import amazon.android.config.ConfigRegistry;
import amazon.android.config.ConfigType;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.GetServerConfigResponse;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.ServiceClientMarkers;
import com.amazon.avod.service.GetServerConfigServiceClient;
import com.google.common.annotations.VisibleForTesting;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;

/**
 * Class responsible for getting the server config from server and managing the storage of config
 * values.
 */
public class ConfigManager {    
    @VisibleForTesting
    static final String LAST_UPDATE_KEY = "serverConfigLastUpdateTimeMillis";
    
    /**
     * Kept as a string because getTimeUntilDataStale reads it with getString and parses it, and
     * commitServerConfig stores every server value as a string. A non-numeric value makes
     * Long.parseLong throw NumberFormatException.
     */
    static final String GETSERVERCONFIG_REFRESH_MINUTES_DEFAULT_VALUE = "240";

    static final String GETSERVERCONFIG_REFRESH_MINUTES_KEY = "serverConfigRefreshTimerMinutes";
    private static final ConfigManager INSTANCE = new ConfigManager();
    /**
     * waitForValidConfig gives up after 17 seconds and returns whether or not a config has
     * arrived.
     */
    private static final long SERVER_CONFIG_LATCH_TIMEOUT_SECONDS = 17;

    private final HttpClientConfig mHttpClientConfig;
    private final ConfigTaskScheduler mTaskScheduler;
    private final DataConnection mDataConnection;

    // This latch starts off locked and is released once a valid config is available.
    private CountDownLatch mServerConfigLatch = new CountDownLatch(1);
    private final ConfigRegistry mConfigRegistry;
    private SharedPreferences mSharedPreferences;

    @VisibleForTesting
    ConfigManager(final ConfigRegistry configRegistry, 
                  final ConfigTaskScheduler taskScheduler, 
                  final DataConnection dataConnection, 
                  final HttpClientConfig httpClientConfig) {
        mConfigRegistry = configRegistry;
        mDataConnection = dataConnection;
        mTaskScheduler = taskScheduler;
        // Without a data connection the task returns normally, so no error retry is scheduled. The
        // next attempt happens only when schedule or runNow is called again.
        mTaskScheduler.setTaskToSchedule(new ConfigTaskScheduler.ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                if (mDataConnection.hasDataConnection()) {
                    updateConfigFromServer();
                } else {
                    DLog.log("Not running update from server - no network connection.");
                }
            }
        });
        mHttpClientConfig = httpClientConfig;
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private ConfigManager() {
        this(ConfigRegistry.getInstance(), new ConfigTaskScheduler(), NetworkConnectionManager.getInstance(), HttpClientConfig.getInstance());
    }

    /**
     * Must be called before any server config updates occur.
     */
    public void initialize(final Context context) {
        Profiler.beginTrace("ConfigManager.init", 2);
        // Must come before getTimeUntilDataStale, which reads mSharedPreferences.
        mSharedPreferences = mConfigRegistry.getConfigEditor(ConfigType.SERVER).getSharedPreferences();
        final long initialDelayMillis = getTimeUntilDataStale();
        // A still-fresh stored config releases waiters at once. A stale one keeps them blocked
        // until the first successful update, which is scheduled with delay 0.
        if (initialDelayMillis > 0) {
            releaseServerConfigLatch();
        } else {
            Profiler.trigger(ServiceClientMarkers.EXPIRED_SERVER_CONFIG);
        }
        mTaskScheduler.schedule(initialDelayMillis);
        Profiler.endTrace("ConfigManager.init");
    }

    /**
     * Gets how much time (in millis) is remaining before data is stale.
     * Returns 0 if data is already stale.
     */
    private long getTimeUntilDataStale() {
        final String refreshTimerStr = mSharedPreferences.getString(GETSERVERCONFIG_REFRESH_MINUTES_KEY, 
                                                                    GETSERVERCONFIG_REFRESH_MINUTES_DEFAULT_VALUE);
        // For example, "240" gives 240 minutes, which is 14,400,000 ms.
        final long refreshTimerInMinutes = Long.parseLong(refreshTimerStr);
        final long refreshTimeoutInMillis = TimeUnit.MINUTES.toMillis(refreshTimerInMinutes);
        // With no saved timestamp the last update counts as 0 (epoch), so the elapsed time is huge
        // and the result clamps to 0.
        final long lastSuccessfulUpdateMillis = mSharedPreferences.getLong(LAST_UPDATE_KEY, 0);
        final long timeSinceLastUpdateMillis = System.currentTimeMillis() - lastSuccessfulUpdateMillis;
        final long timeUntilDataStaleMillis = refreshTimeoutInMillis - timeSinceLastUpdateMillis;
        DLog.devf("timeUntilDataStale = %d; refreshTimeout = %d millis; timeSinceLastUpdate = %d millis.",
                timeUntilDataStaleMillis, refreshTimeoutInMillis, timeSinceLastUpdateMillis);
        return Math.max(0, timeUntilDataStaleMillis);
    }

    /**
     * Update the config from the server in the future, if it's required. In other words, schedule an update if there
     * are no scheduled updates, or the schedule update is later than when the config is considered "old".
     */
    public void updateFromServerIfNecessary() {
        final long runInMillis = getTimeUntilDataStale();
        DLog.logf("Requesting update for %d millis from now", runInMillis);
        // A non-forced schedule replaces a pending run only when this delay is shorter.
        mTaskScheduler.schedule(runInMillis); 
    }

    /**
     * Hold server url requests and run the config update from the server immediately.
     */
    public void blockAndUpdateFromServer() {
        DLog.log("Force new server calls to re-determine server url.");
        mHttpClientConfig.holdPSUrlRequestsUntilConfigUpdate();
        // A released latch is replaced so later waitForValidConfig calls block until this update
        // completes. A latch still at 1 is kept, so its current waiters are released by the same
        // countDown.
        if (mServerConfigLatch.getCount() == 0) {
            mServerConfigLatch = new CountDownLatch(1); 
        }
        mTaskScheduler.runNow();
    }

    public void waitForValidConfig() {
        try {
            // The await result is ignored, so callers proceed after the timeout even without a
            // config.
            mServerConfigLatch.await(SERVER_CONFIG_LATCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (final InterruptedException ie) {
            DLog.exception(ie, "Interrupted while waiting for get server config.");
        }
    }

    /**
     * Fetch new config from server. If the call succeeds, commit the data to disk. Otherwise
     * do not change the config values.
     */
    @VisibleForTesting
    void updateConfigFromServer() throws AVODRemoteException, HttpException, InterruptedException {
        DLog.log("Getting new configuration from the server.");
        final GetServerConfigServiceClient getServerConfigServiceClient = new GetServerConfigServiceClient();
        final GetServerConfigResponse getServerConfig = getServerConfigServiceClient.getServerConfig();
        // An exception from getServerConfig propagates before anything is written. The stored
        // config and the timestamp then stay unchanged, and the scheduler retries.
        commitServerConfig(getServerConfig);
        mHttpClientConfig.setServerUrl(getServerConfig.getServerUrl());
        releaseServerConfigLatch();
        DLog.log("Successfully parsed server config.");

        // The timestamp is written last and only on success. This is also needed because
        // commitServerConfig clears LAST_UPDATE_KEY.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(LAST_UPDATE_KEY, System.currentTimeMillis());
        editor.commit();
    }

    private void commitServerConfig(final GetServerConfigResponse getServerConfig) {
        final Map<String, String> additionalConfig = getServerConfig.getAdditionalConfig();
        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();
        // Clearing first drops keys absent from the new response, including LAST_UPDATE_KEY and
        // the refresh-minutes key. The refresh interval then falls back to "240".
        editor.clear();
        for (final Map.Entry<String, String> entry : additionalConfig.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    // Make sure we call mHttpClientConfig.onServerConfigUpdate() before releasing the latch
    private void releaseServerConfigLatch() {
        mHttpClientConfig.onServerConfigUpdate();
        mHttpClientConfig.releaseServerConfigLatch();
        mServerConfigLatch.countDown();
    }
}
