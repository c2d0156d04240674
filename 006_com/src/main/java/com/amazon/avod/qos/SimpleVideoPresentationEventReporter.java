/*
 * Connects a video presentation to QoS reporting. The injected constructor wraps the reporter and
 * executor in a QoSVideoPlayerEventInterpreter. initialize builds one QosClientContext from the
 * watch session id and the presentation's specification, then gives it to the interpreter and to a
 * new DefaultPlaybackEventReporter view. Call initialize before getUserWatchSessionId or
 * getPlaybackReporter, because the view is null until then.
 */
package com.amazon.avod.qos;

import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.amazon.avod.qos.listeners.DefaultPlaybackEventReporter;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.qos.reporter.QoSVideoPlayerEventInterpreter;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

/**
 * Implementation of {@link VideoPresentationEventReporter} which delivers a subset of QoS events 
 * for the client to their respective {@link PlaybackEventReporter} interfaces.
 */
public class SimpleVideoPresentationEventReporter implements VideoPresentationEventReporter {
    
    /**
     * Null before the first initialize call and replaced by each later call.
     */
    private DefaultPlaybackEventReporter mReporterView;

    private final QoSVideoPlayerEventInterpreter mEventInterpreter;

    private final PlaybackEventReporter mQosReporter;

    @Inject
    public SimpleVideoPresentationEventReporter(final PlaybackEventReporter qosReporter, final ExecutorService executor) {
        // The interpreter and the view both receive the same qosReporter, so events from either
        // path go to one reporter.
        this(new QoSVideoPlayerEventInterpreter(qosReporter, executor), qosReporter);
    }

    @VisibleForTesting
    SimpleVideoPresentationEventReporter(final QoSVideoPlayerEventInterpreter eventInterpreter, 
            final PlaybackEventReporter eventReporter) {
        mEventInterpreter = eventInterpreter;
        mQosReporter = eventReporter;
    }
    
    @Override
    public void initialize(final VideoPresentation videoPresentation, 
            final String userWatchSessionId) {
        DLog.logf("Initializing reporting for session ID=%s", userWatchSessionId);

        // One context is shared by the interpreter and the view, so both report under the same
        // session id.
        final QosClientContext qosClientCtx = QosClientContext.forPlayback(userWatchSessionId, 
                videoPresentation.getSpecification());
        mEventInterpreter.initialize(videoPresentation, qosClientCtx);
        mReporterView = new DefaultPlaybackEventReporter(qosClientCtx, mQosReporter);
    }
    
    @Override
    public String getUserWatchSessionId() {
        return mReporterView.getUserWatchSessionId();
    }
    
    @Override
    public com.amazon.avod.playback.PlaybackEventReporter getPlaybackReporter() {
        // Returns the view as the playback package's PlaybackEventReporter type, which is not the
        // qos.reporter type held in mQosReporter.
        return mReporterView;
    }

}
