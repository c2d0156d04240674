package com.amazon.avod.qos.reporter;

import com.amazon.avod.events.EventManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.internal.LowMemoryReceiver;
import com.amazon.avod.qos.listeners.DefaultPlaybackEventReporter;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.qos.reporter.internal.QoSMetricEventSender;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Creates the QoS reporters of a session. The reporters of one session share one
 * {@link ReporterContext}, so every event of the session carries the same session, title and CDN
 * data.
 */
@Singleton
public class QosEventReporterFactory implements EventReporterFactory {
    /**
     * MIME type of the placeholder title of a standalone reporter; it names no title, so its
     * events carry no ASIN.
     */
    static final String STANDALONE_MIME_TYPE = "application/x-aiv-standalone-reporter";

    private final MediaSystemSharedContext mSharedContext;
    private final DeviceProperties mDeviceProperties;
    private final DataConnection mDataConnection;
    private final Provider<PlaybackEventReporter> mPlaybackReporterProvider;
    private final QoSConfig mQosConfig = QoSConfig.INSTANCE;

    @Inject
    public QosEventReporterFactory(@Nonnull final MediaSystemSharedContext sharedContext,
                                   @Nonnull final DeviceProperties deviceProperties,
                                   @Nonnull final DataConnection dataConnection,
                                   @Nonnull final Provider<PlaybackEventReporter> playbackReporterProvider) {
        mSharedContext = Preconditions.checkNotNull(sharedContext, "sharedContext");
        mDeviceProperties = Preconditions.checkNotNull(deviceProperties, "deviceProperties");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
        mPlaybackReporterProvider = Preconditions.checkNotNull(playbackReporterProvider, "playbackReporterProvider");
    }

    /**
     * @return the reporters of one session: the playback reporter only for a playback session.
     */
    @Nonnull
    public CompositeSmoothStreamingEventReporter newQosEventReporter(@Nonnull final QosClientContext clientContext) {
        Preconditions.checkNotNull(clientContext, "clientContext");
        final ReporterContext reporterContext = newReporterContext(clientContext);

        PlaybackEventReporter playbackReporter = null;
        if (clientContext.isPlayback()) {
            playbackReporter = mPlaybackReporterProvider.get();
            playbackReporter.initialize(reporterContext);
        }

        final ContentManagementEventReporter contentReporter = new ContentManagementEventReporter(mQosConfig,
                mSharedContext.getDeviceConfiguration(), newMetricSender(), mDeviceProperties, mDataConnection,
                new LowMemoryReceiver(mSharedContext.getAppContext()));
        contentReporter.initialize(reporterContext);

        final LicenseAcquisitionEventReporter licenseReporter = new LicenseAcquisitionEventReporter(mQosConfig,
                mSharedContext.getDeviceConfiguration(), newMetricSender(), mDeviceProperties, mDataConnection);
        licenseReporter.initialize(reporterContext);

        final SmoothStreamingReporter smoothStreamingReporter = new SmoothStreamingReporter(mQosConfig,
                mSharedContext.getDeviceConfiguration(), newMetricSender(), mDeviceProperties, mDataConnection);
        smoothStreamingReporter.initialize(reporterContext);

        return new CompositeSmoothStreamingEventReporter(playbackReporter, contentReporter, licenseReporter,
                smoothStreamingReporter);
    }

    /**
     * A reporter that belongs to no playback: its events are grouped under the given name as
     * their user watch session.
     */
    @Override
    @Nonnull
    public com.amazon.avod.playback.PlaybackEventReporter newStandaloneEventReporter(@Nonnull final String playerType) {
        Preconditions.checkNotNull(playerType, "playerType");
        final VideoSpecification placeholder = VideoSpecification.newBuilder()
                .setTitleId(playerType)
                .setMimeType(STANDALONE_MIME_TYPE)
                .setAudioFormat(AudioFormat.STEREO)
                .setMediaQuality(MediaQuality.HIGHEST)
                .build();
        final QosClientContext clientContext = QosClientContext.forPlayback(playerType, placeholder);
        final PlaybackEventReporter reporter = mPlaybackReporterProvider.get();
        reporter.initialize(newReporterContext(clientContext));
        return new DefaultPlaybackEventReporter(clientContext, reporter);
    }

    @Nonnull
    private ReporterContext newReporterContext(@Nonnull final QosClientContext clientContext) {
        return new ReporterContext(mQosConfig, mSharedContext.getExecutorService(), clientContext);
    }

    @Nonnull
    private QoSMetricEventSender newMetricSender() {
        return new QoSMetricEventSender(mQosConfig, EventManager.getInstance());
    }
}
