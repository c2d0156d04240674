/*
 * Turns WPEN property-change notifications into status events on one remote device. Only the
 * player_status property is acted on. Its value is parsed as JSON, the nested statusEvent object
 * is deserialized, a metrics context is derived from the same payload for the device's key, and
 * the device raises the event. Both callbacks are synchronized on the listener, so single and
 * batched changes are processed one at a time. The batch callback replays each property through
 * the single-property path.
 */
package com.amazon.messaging.common.whisperplay;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.StatusEventHelper;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.whisperplay.internal.wpen.PropertyChangedListener;
import com.amazon.whisperlink.service.event.Property;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WhisperPlayPropertyChangedListener implements PropertyChangedListener {
    private final WhisperPlayRemoteDevice mWhisperPlayRemoteDevice;
    private final MetricsContextManager mMetricsContextManager;
    
    public WhisperPlayPropertyChangedListener(final WhisperPlayRemoteDevice wpRemoteDevice, final MetricsContextManager metricsContextManager) {
        this.mWhisperPlayRemoteDevice = wpRemoteDevice;
        this.mMetricsContextManager = metricsContextManager;
    }

    /**
     * Notification callback that a single property changed. Only the player status
     * property is handled; it is turned into a status event for the remote device.
     * @param changedProperty The property that changed.
     */
    @Override
    public synchronized void onPropertyChanged(final Property changedProperty) {
        // Any other key is ignored silently. getKey() is dereferenced, so a property with a null
        // key throws NullPointerException.
        if (changedProperty.getKey().equals("player_status")) {
            final String changedPropertyValue = changedProperty.getValue();
            // Null and empty values are both logged and dropped before any parsing.
            if (isStringEmpty(changedPropertyValue)) {
                DLog.error("Received a PLAYER_STATUS event with null content");
                return;
            }

            try {
                final JSONObject playbackEventJSONObject = new JSONObject(changedPropertyValue);
                // getJSONObject throws JSONException when statusEvent is absent or not an object,
                // and that lands in the catch below. A null result from deserializeEvent drops the
                // event without logging.
                final ATVDeviceStatusEvent statusEvent = StatusEventHelper.deserializeEvent(playbackEventJSONObject.getJSONObject("statusEvent"));
                if (statusEvent != null) {
                    // The metrics context is read from the whole payload, not just from
                    // statusEvent.
                    final ATVRemoteDeviceMetricsContext metricsContext =
                            mMetricsContextManager.getMetricsContextFromIncomingJSONMessagePayload(mWhisperPlayRemoteDevice.getDeviceKey(), playbackEventJSONObject);
                    notifyListeners(statusEvent, metricsContext);
                }
            } catch (final JSONException jex) {
                DLog.exception(jex, "Exception when constructing playbackEvent from WPEN");
            }
        }
    }

    /**
     * Notification callback that multiple properties changed.
     * @param changedProperties the properties that changed
     */
    @Override
    public synchronized void onPropertiesChanged(final List<Property> changedProperties) {
        DLog.logf("changed properties: %s", changedProperties.toString());
        // JSON errors are caught per property, so one malformed value does not stop the rest of
        // the batch.
        for(final Property changedProperty : changedProperties) {
            onPropertyChanged(changedProperty);
        }
    }

    private void notifyListeners(final ATVDeviceStatusEvent statusEvent, final MessageContext messageContext) {
        mWhisperPlayRemoteDevice.raiseStatusEvent(statusEvent, messageContext);
    }

    private boolean isStringEmpty(final String string) {
        return (string == null) || string.isEmpty();
    }
}
