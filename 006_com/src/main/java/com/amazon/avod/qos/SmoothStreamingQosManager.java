/*
 * Keeps QoS listeners for each content session and releases them when that session finishes.
 * initialize registers the manager with the global event transport so that its @Subscribe handlers
 * receive session events. Before a session starts, the recognized session types need no preset
 * listeners. The finish event removes and releases whatever listeners were stored for that
 * session. bindListeners binds a content-management listener and a licensing listener to a
 * session's event dispatcher and stores them in the shared map, which is guarded by synchronizing
 * on the map itself.
 */
package com.amazon.avod.qos;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.event.BeforeSessionStartedEvent;
import com.amazon.avod.content.event.SessionFinishedEvent;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.event.GlobalEventTransport;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.LicenseAcquisitionEventListener;
import com.amazon.avod.qos.listeners.QosEventListenerBase;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.CompositeSmoothStreamingEventReporter;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;
import com.google.common.collect.Maps;
import com.google.common.eventbus.Subscribe;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Manages QoS events for smooth streaming based content downloads.
 */
@Singleton
public class SmoothStreamingQosManager implements MediaComponent {
    /**
     * Maps each session to the listeners bound on its dispatcher. It is a plain HashMap keyed by
     * session, so every access goes through a synchronized block on the map.
     */
    private final Map<ContentSession, QosEventListenerBase[]> mDownloadListeners = Maps.newHashMap();
    private final QosEventReporterFactory mReporterFactory;
    private final DownloadManager mDownloadManager;
    private final DataConnection mDataConnection;
    private final GlobalEventTransport mGlobalEventTransport;
    private final QoSConfig mQosConfig;

    /**
     * Constructor for SmoothStreamingQosManager instances.
     */
    @Inject
    public SmoothStreamingQosManager(final QosEventReporterFactory reporterFactory,
            final DownloadManager downloadManager,
            final DataConnection dataConnection) {
        mReporterFactory = reporterFactory;
        mDownloadManager = downloadManager;
        mDataConnection = dataConnection;
        mGlobalEventTransport = GlobalEventTransport.INSTANCE;
        mQosConfig = QoSConfig.INSTANCE;
    }

    @Override
    public void initialize() {
        // Until this call, the @Subscribe handlers below receive no events.
        mGlobalEventTransport.registerEventBusHandler(this);
    }

    @Subscribe
    public void handleBeforeSessionStartedEvent(final BeforeSessionStartedEvent event) {

        ContentSessionType sessionType = event.getSessionType();

        // Any session type outside the four listed cases throws IllegalArgumentException, so a new
        // ContentSessionType value needs its own case here.
        switch (sessionType) {
            case DOWNLOAD:
            case CONTENT_CACHE:
            case STREAMING:
                // NO op. Streaming playback doesn't have any pre-configured qos listeners
                break;
            case PROGRESSIVE_PLAYBACK:
                // NO op. Progressive Playback doesn't have any pre-configured qos listeners
                break;
            default:
                throw new IllegalArgumentException("unrecognzied ContentSessionType!");
        }
    }

    /**
     * Listener that triggers removal of Qos listeners related to content session
     */
    @Subscribe
    public void handleSessionFinishedEvent(final SessionFinishedEvent event) {
        releaseListeners(event.getSession());
    }

    private void bindListeners(final VideoSpecification videoSpec,
                               final ContentSession contentSession) {
        // The context is built for a content download from the video spec. The factory derives one
        // composite reporter whose content, smooth-streaming and licensing parts feed the two
        // listeners.
        final QosClientContext context = QosClientContext.forContentDownload(videoSpec);
        final CompositeSmoothStreamingEventReporter reporter = mReporterFactory.newQosEventReporter(context);

        com.amazon.avod.qos.listeners.ContentManagementEventListener contentListener =
                new com.amazon.avod.qos.listeners.ContentManagementEventListener(mDownloadManager, mDataConnection);
        contentListener.bind(contentSession.getEventDispatcher(), reporter.getContentReporter(), reporter.getSmoothStreamingReporter());

        LicenseAcquisitionEventListener licensingListener = new LicenseAcquisitionEventListener();
        licensingListener.bind(contentSession.getEventDispatcher(), reporter.getLicensingReporter());

        // The pair is stored only after both binds have run, so releaseListeners later finds
        // exactly these two listeners to release.
        synchronized (mDownloadListeners) {
            mDownloadListeners.put(contentSession, new QosEventListenerBase[]
                    {
                        contentListener
                        , licensingListener
                    });
        }
    }

    private void releaseListeners(final ContentSession contentSession) {
        QosEventListenerBase[] cachedListeners;

        synchronized (mDownloadListeners) {
            // Removing under the lock hands the array to only one caller, so a repeated finish
            // event for the same session gets null and releases nothing.
            cachedListeners = mDownloadListeners.remove(contentSession);
        }

        // Null means nothing is stored for this session, either because no listeners were bound
        // for it or because they were already released. Release runs outside the lock.
        if (cachedListeners != null) {
            for (QosEventListenerBase listener : cachedListeners) {
                listener.release();
            }
        }
    }
}
