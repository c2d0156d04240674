package com.amazon.avod.qos;

import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.DefaultPlaybackEventReporter;
import com.amazon.avod.qos.listeners.LicenseAcquisitionEventListener;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.CompositeSmoothStreamingEventReporter;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.inject.Inject;

/**
 * Smooth streaming reporter that creates the QoS listeners and binds them to the QoS reporters.
 */
public class SmoothStreamingVideoPresentationEventReporter implements VideoPresentationEventReporter {
    /**
     * Both fields are set only by initialize. Until then getUserWatchSessionId and the bind
     * methods throw NullPointerException, and getPlaybackReporter returns null.
     */
    private CompositeSmoothStreamingEventReporter mQosReporter;
    private DefaultPlaybackEventReporter mPlaybackReporterView;
    private final QosEventReporterFactory mReporterFactory;
    private final com.amazon.avod.qos.listeners.ContentManagementEventListener mContentEventListener;
    private final LicenseAcquisitionEventListener mLicensingEventListener;
    private final PlaybackEventListener mPlaybackEventListener;

    /**
     * Dagger-compatible constructor.
     *
     * @param reporterFactory Used to create new report instances.
     * @param downloadManager Passed to the content management listener
     * @param dataConnection  Passed to the content management listener
     */
    @Inject
    public SmoothStreamingVideoPresentationEventReporter(final QosEventReporterFactory reporterFactory, final DownloadManager downloadManager,
            final DataConnection dataConnection, final MediaSystemSharedContext mediaSystemSharedCtx) {
        // Supply pre-constructed listeners to handle injection phase
        this(reporterFactory, new com.amazon.avod.qos.listeners.ContentManagementEventListener(downloadManager, dataConnection),
                new LicenseAcquisitionEventListener(),
                new PlaybackEventListener(mediaSystemSharedCtx.getExecutorService()));
    }


    /**
     * Constructor complying with test injection style
     *
     * @param reporterFactory Used to create new report instances.
     * @param contentEventListener Used to attach content download events to QoS api
     * @param licensingEventListener Used to attach license acquisition events to QoS api
     */
    @VisibleForTesting
    SmoothStreamingVideoPresentationEventReporter(final QosEventReporterFactory reporterFactory,
                                                  final com.amazon.avod.qos.listeners.ContentManagementEventListener contentEventListener,
                                                  final LicenseAcquisitionEventListener licensingEventListener,
                                                  final PlaybackEventListener playbackEventListener) {
        // The arguments are stored without null checks, so a null listener fails only when bound
        // or released.
        mReporterFactory = reporterFactory;
        mContentEventListener = contentEventListener;
        mLicensingEventListener = licensingEventListener;
        mPlaybackEventListener = playbackEventListener;
    }

    @Override
    public void initialize(final VideoPresentation videoPresentation, final String userWatchSessionId) {
        final QosClientContext context =
                QosClientContext.forPlayback(userWatchSessionId, videoPresentation.getSpecification());
        // Each call creates a fresh reporter. Listeners bound earlier keep the reporter they were
        // given, because a later initialize does not rebind them.
        mQosReporter = mReporterFactory.newQosEventReporter(context);

        // Fails fast with NullPointerException when the factory's reporter has no playback
        // reporter, instead of building a view over null.
        final PlaybackEventReporter qosPlaybackReporter =
                Preconditions.checkNotNull(mQosReporter.getPlaybackReporter());
        mPlaybackReporterView = new DefaultPlaybackEventReporter(context, qosPlaybackReporter);
    }

    @Override
    public String getUserWatchSessionId() {
        return mPlaybackReporterView.getUserWatchSessionId();
    }

    @Override
    public com.amazon.avod.playback.PlaybackEventReporter getPlaybackReporter() {
        return mPlaybackReporterView;
    }

    /**
     * Binds Playback QoS handlers to event transport and registers internally as listener.
     */
    public void bindForPlayback(final PlaybackEventTransport playbackEventDispatcher) {
        // The listener receives the raw playback reporter, not the DefaultPlaybackEventReporter
        // view.
        mPlaybackEventListener.bind(playbackEventDispatcher, mQosReporter.getPlaybackReporter());
    }

    /**
     * Content and licensing listeners share the same dispatcher. Both need initialize to have run
     * first.
     */
    public void bindForContentSession(final EventDispatcher contentEventDispatcher) {
        mContentEventListener.bind(contentEventDispatcher,
                mQosReporter.getContentReporter(),
                mQosReporter.getSmoothStreamingReporter());
        mLicensingEventListener.bind(contentEventDispatcher, mQosReporter.getLicensingReporter());
    }

    /**
     * Release all resources
     */
    public void releaseAll() {
        // Deregister listeners
        mContentEventListener.release();
        // Every listener is released even if its bind method was never called. The reporter fields
        // are left as they were.
        mLicensingEventListener.release();
        mPlaybackEventListener.release();
    }
}
