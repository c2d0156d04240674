// Stand-in for the device crash manager SDK (com.amazon.device.crashmanager), which cannot be had.
// Reports are not uploaded anywhere: each one is written to the log with the collected details,
// and the last report is kept for inspection.
package com.amazon.device.crashmanager;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.MetricsFactory;
import com.amazon.device.utils.OAuthHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports crashes and other exceptions with the details of the registered collectors.
 */
public final class CrashDetectionHelper {
    private static final String TAG = "CrashStandIn";
    private static CrashDetectionHelper sInstance;

    private final String mDeviceType;
    private final String mDeviceId;
    private final Domain mDomain;
    private final List<CrashDetailsCollectable> mCollectors = new ArrayList<CrashDetailsCollectable>();
    private Map<String, String> mLastReport;

    private CrashDetectionHelper(final String deviceType, final String deviceId, final Domain domain) {
        mDeviceType = deviceType;
        mDeviceId = deviceId;
        mDomain = domain;
    }

    /**
     * Sets up crash reporting for this process.
     */
    public static synchronized CrashDetectionHelper setUpCrashDetection(final String deviceType, final String deviceId,
            final OAuthHelper oAuthHelper, final MetricsFactory metricsFactory, final DomainChooser domainChooser,
            final Context context, final boolean enabled) {
        sInstance = new CrashDetectionHelper(deviceType, deviceId,
                domainChooser != null ? domainChooser.chooseDomain() : Domain.PROD);
        return sInstance;
    }

    /**
     * @return the helper set up for this process, or one without device details if none was.
     */
    public static synchronized CrashDetectionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new CrashDetectionHelper(null, null, Domain.PROD);
        }
        return sInstance;
    }

    public synchronized CrashDetectionHelper appendCrashDetailsCollector(final CrashDetailsCollectable collector) {
        mCollectors.add(collector);
        return this;
    }

    /**
     * Builds a report of the throwable with the details of every collector, and logs it.
     */
    public synchronized void reportCrash(final Throwable throwable) {
        final Map<String, String> report = new LinkedHashMap<String, String>();
        report.put("deviceType", String.valueOf(mDeviceType));
        report.put("deviceId", String.valueOf(mDeviceId));
        report.put("domain", String.valueOf(mDomain));
        report.put("exception", String.valueOf(throwable));
        for (final CrashDetailsCollectable collector : mCollectors) {
            final Map<String, String> details = collector.collect(throwable);
            if (details != null) {
                report.putAll(details);
            }
        }
        mLastReport = report;
        Log.w(TAG, "Crash report: " + report.keySet(), throwable);
    }

    /**
     * @return the last report built by {@link #reportCrash(Throwable)}, or null.
     */
    public synchronized Map<String, String> getLastReport() {
        return mLastReport;
    }
}
