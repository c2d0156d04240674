// Stand-in for the device metrics client SDK (com.amazon.client.metrics), which cannot be had.
// Records stay in this process: they are kept in a bounded list and written to the log.
package com.amazon.client.metrics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The device's {@link MetricsFactory}: one per process.
 */
public final class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static final String TAG = "MetricsStandIn";
    private static final int MAX_KEPT_EVENTS = 500;
    private static AndroidMetricsFactoryImpl sInstance;

    private final String mSessionId = UUID.randomUUID().toString();
    private final LinkedList<MetricEvent> mRecorded = new LinkedList<MetricEvent>();
    private String mDeviceId;
    private String mDeviceType;
    private String mPreferredMarketplace;

    private AndroidMetricsFactoryImpl() {
    }

    public static synchronized MetricsFactory getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new AndroidMetricsFactoryImpl();
        }
        return sInstance;
    }

    public static void setDeviceId(final Context context, final String deviceId) {
        ((AndroidMetricsFactoryImpl) getInstance(context)).mDeviceId = deviceId;
    }

    public static void setDeviceType(final Context context, final String deviceType) {
        ((AndroidMetricsFactoryImpl) getInstance(context)).mDeviceType = deviceType;
    }

    public static void setPreferredMarketplace(final Context context, final String marketplace) {
        ((AndroidMetricsFactoryImpl) getInstance(context)).mPreferredMarketplace = marketplace;
    }

    @Override
    public MetricEvent createMetricEvent(final String program, final String source) {
        return new BasicMetricEvent(program, source);
    }

    @Override
    public MetricEvent createConcurrentMetricEvent(final String program, final String source) {
        return new BasicMetricEvent(program, source);
    }

    @Override
    public void record(final MetricEvent event) {
        record(event, Priority.NORMAL);
    }

    @Override
    public synchronized void record(final MetricEvent event, final Priority priority) {
        if (event instanceof NullMetricEvent) {
            return;
        }
        mRecorded.add(event);
        if (mRecorded.size() > MAX_KEPT_EVENTS) {
            mRecorded.removeFirst();
        }
        Log.d(TAG, String.format("record %s [%s] device=%s/%s marketplace=%s", event, priority, mDeviceType,
                mDeviceId, mPreferredMarketplace));
    }

    @Override
    public String getSessionID() {
        return mSessionId;
    }

    /**
     * @return the events recorded so far in this process, oldest first.
     */
    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<MetricEvent>(mRecorded);
    }
}
