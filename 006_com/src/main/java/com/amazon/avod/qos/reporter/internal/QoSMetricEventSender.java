package com.amazon.avod.qos.reporter.internal;

import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.events.EventPriority;
import com.amazon.avod.events.EventType;
import com.amazon.avod.events.data.BaseEventData;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.metrics.Metrics;
import com.amazon.avod.qos.internal.metrics.QoSMetric;
import com.amazon.avod.qos.internal.metrics.QoSMetricType;
import com.amazon.avod.qos.metadata.QOSMetaData;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands QoS metrics to the {@link EventManager} as {@link EventType#QOS} events, which send them
 * to the QoS service when they can. The event body is the metrics as a JSON object, with the
 * report version.
 */
public class QoSMetricEventSender {
    private static final String VERSION_KEY = "version";

    private final QoSConfig mQosConfig;
    private final EventManager mEventManager;

    public QoSMetricEventSender(@Nonnull final QoSConfig qosConfig, @Nonnull final EventManager eventManager) {
        mQosConfig = Preconditions.checkNotNull(qosConfig, "qosConfig");
        mEventManager = Preconditions.checkNotNull(eventManager, "eventManager");
    }

    /**
     * Queues the metrics of one event for sending.
     *
     * @param metric The kind of event.
     * @param metrics Its metrics.
     */
    public void sendMetric(@Nonnull final QoSMetric metric, @Nonnull final Metrics metrics) {
        Preconditions.checkNotNull(metric, "metric");
        Preconditions.checkNotNull(metrics, "metrics");

        final JSONObject body = metrics.toJson();
        try {
            body.put(VERSION_KEY, QOSMetaData.REPORT_EVENT_VERSION);
        } catch (final JSONException e) {
            DLog.warnf("Could not add the report version: %s", e.getMessage());
        }

        // Playback events matter most to the service; download progress and the rest can wait.
        final EventPriority priority = (metric.getEventGroup() == QoSMetricType.Playback)
                ? EventPriority.Medium
                : EventPriority.MediumLow;
        final Object sessionId = metrics.get("primitiveSessionId");
        final Object asin = metrics.get("asin");
        final EventData eventData = new BaseEventData(EventType.QOS, metric.getEventName().name(),
                (sessionId == null) ? null : sessionId.toString(), priority,
                (asin == null) ? null : asin.toString(), body.toString());

        DLog.devf("QoS event %s: %s", metric, body);
        try {
            mEventManager.processEventAsync(eventData);
        } catch (final IllegalStateException e) {
            // The event manager is not initialized (or the QoS event type not registered).
            DLog.warnf("Could not queue QoS event %s: %s", metric, e.getMessage());
        }
    }

    @Nonnull
    public QoSConfig getQosConfig() {
        return mQosConfig;
    }
}
