package com.amazon.avod.messaging.metrics;

import android.content.Context;

import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.DefaultRemoteDeviceFactory;
import com.amazon.avod.messaging.internal.ConnectionFactory;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;

/**
 * This class is a factory for generating the {@link ATVRemoteDevice} instances for interacting with
 * other devices. It will create the corresponding delegate device first and wraps it with its own
 * {@link MetricsReportingRemoteDevice}. This factory will handle the wiring of all relevant
 * instrumentation and creation of the event reporting
 */
public class MetricsReportingRemoteDeviceFactory extends DefaultRemoteDeviceFactory {
    /**
     * This is shared by every device the factory creates, so reporters for the same session can be
     * found across devices.
     */
    private final SecondScreenQoSEventReporterFactory mEventReporterFactory;
    private final MetricsContextManager mMetricsContextManager;

    /**
     * Constructor.
     * 
     * All parameters are required when instantiating this factory.
     * 
     * @param context The {@link android.content.Context} for the Remote Devices
     * @param connectionFactory The {@link ConnectionFactory} used to manufacture live connections
     *            between services
     * @param remoteDeviceScheduledExecutor The {@link ScheduledExecutorService} used to execute
     *            remote device events
     * @param secondScreenConfig The configuration object that is used to provide config to remote
     *            devices
     * @param eventReporterFactory The factory used to create {@link SecondScreenQoSEventReporter}
     *            instances.
     * @param metricsContextManager The {@link MetricsContextManager} instance used to manage
     *            generation and attribution of logical metrics context objects for "sub"
     *            communication sessions between second screen devices.
     * @param selfDevice The {@link ATVRemoteDevice} pointer referring to the device running this
     *            application instance.
     */
    public MetricsReportingRemoteDeviceFactory(@Nonnull final Context context,
            @Nonnull final ConnectionFactory connectionFactory,
            @Nonnull final ScheduledExecutorService remoteDeviceScheduledExecutor,
            @Nonnull final SecondScreenConfig secondScreenConfig,
            @Nonnull final SecondScreenQoSEventReporterFactory eventReporterFactory,
            @Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final ATVRemoteDevice selfDevice) {
        // The same MetricsContextManager goes to the parent and to every wrapper. This keeps
        // session activation and context creation on one shared instance.
        super(context, connectionFactory, remoteDeviceScheduledExecutor, secondScreenConfig,
                selfDevice, metricsContextManager);
        mEventReporterFactory = Preconditions.checkNotNull(eventReporterFactory);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
    }

    @Nonnull
    @Override
    public ATVRemoteDevice createRemoteDevice(@Nonnull final RemoteDeviceDetails targetDetails) {
        // The parent builds the actual device. This factory only adds the metrics layer on top of
        // it.
        final ATVRemoteDevice defaultDevice = super.createRemoteDevice(targetDetails);
        // A new wrapper is made on every call. Each one registers its own connection listener on
        // the delegate and activates the app session for that device key, so wrapping the same
        // delegate twice doubles the connection metrics.
        return new MetricsReportingRemoteDevice(defaultDevice, mEventReporterFactory,
                mMetricsContextManager);
    }

}
