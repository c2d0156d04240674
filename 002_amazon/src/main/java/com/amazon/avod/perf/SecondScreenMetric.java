package com.amazon.avod.perf;

import com.amazon.avod.messaging.metrics.perf.DeviceTypeExtra;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;

/**
 * Custom metric for second screen metrics that uses the DeviceTypeId to distinguish all the custom metric types.
 */
public class SecondScreenMetric extends StateMachineMetric {
    private static final String DEFAULT_METRIC_TYPE = "Metric";

    /**
     * Null until onMarker accepts an event with a supported device type. reset() sets it back to
     * null.
     */
    private String mDeviceTypeId = null;

    /**
     * @param action The second screen perf event that this metric describes.
     * @param properties The conditional describing when this metric is tallied.
     */
    public SecondScreenMetric(final SecondScreenMetrics.SecondScreenPerfEvent action, final Conditional properties) {
        super(action.getName(), properties);
    }

    @Override
    public boolean onMarker() {
        // Only events the base state machine accepts go on to the device type check.
        boolean isRegisteredEvent = super.onMarker();
        if (isRegisteredEvent) {
            // The extra is read when the marker fires, so the type id is whatever Profiler holds
            // at that moment.
            final DeviceTypeExtra currentDeviceTypeExtra = DeviceTypeExtra.fromExtra(Profiler.mCurrentExtra);

            if (currentDeviceTypeExtra == DeviceTypeExtra.UNSUPPORTED) {
                DLog.warn("A second screen metric was triggered but the corresponding DeviceTypeExtra is unsupported. Ignoring");
                isRegisteredEvent = false;
                // Clears any partial state so an event without a usable device type leaves nothing
                // behind, and the caller gets false.
                reset();
            } else {
                mDeviceTypeId = currentDeviceTypeExtra.getDeviceTypeId();
            }
        }

        return isRegisteredEvent;
    }

    @Override
    public void reset() {
        super.reset();

        // Cleared together with the base state, so a reused metric never keeps an old device type
        // id.
        mDeviceTypeId = null;
    }

    public ImmutableList<String> getTypeList() {
        // Gives e.g. ["Metric", deviceTypeId]. ImmutableList.of rejects null elements, so calling
        // this before a successful onMarker, or after reset(), throws.
        return ImmutableList.of(DEFAULT_METRIC_TYPE, mDeviceTypeId);
    }

    @Override
    public String toString() {
        return String.format("Metric[name=%s, type=%s, deviceTypeId=%s, duration=%s]",
                getName(),
                DEFAULT_METRIC_TYPE,
                mDeviceTypeId,
                getDurationMillis());
    }
}
