package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.playback.event.CacheStatusEvent;
import com.amazon.avod.playback.event.playback.InitialLoadingEvent;
import com.amazon.avod.playback.event.playback.PlaybackLoadedEvent;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.smoothstream.TimelineUtils;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This state tests the capability of the device and prepares content for playback. It will attempt
 * to load properties from the content manifest and lock down any DRM. It will resolve the metadata
 * about the title and create a {@link ContentSession} object to drive playback.
 */
class PreparingState extends PlayerLifecycleState {
    private final TimelineUtils mTimelineUtils;

    /**
     * Creates the state, caching the provided arguments as members.
     *
     * @param owningMachine
     * @param dependencies
     * @param state The stateContext object that is shared by all states. The he stateContext is
     *              used as a communication layer between states.
     */
    public PreparingState(final PlayerLifecycleStateMachine owningMachine,
                          final PlayerLifecycleStateDependencies dependencies,
                          final PlayerLifecycleStateContext state) {
        // The public constructor always creates a new TimelineUtils; the package-private overload
        // lets tests supply their own.
        this(owningMachine, dependencies, state, new TimelineUtils());
    }

    @VisibleForTesting
    PreparingState(final PlayerLifecycleStateMachine owningMachine,
                   final PlayerLifecycleStateDependencies dependencies,
                   final PlayerLifecycleStateContext state,
                   final TimelineUtils timelineUtils) {
        super(owningMachine, Type.PREPARING, dependencies, state);
        mTimelineUtils = timelineUtils;
    }

    @Override
    protected void doEnter(@Nonnull final Trigger<Triggers.Type> trigger) throws MediaException {
        // Only a Prepare trigger carries a VideoSpecification. Any other trigger fails here with
        // IllegalArgumentException before any shared state is touched.
        Preconditions.checkArgument(trigger instanceof Triggers.Prepare,
                                    "trigger must be instance of Triggers.Preparing.");

        VideoSpecification videoSpec = ((Triggers.Prepare) trigger).getSpec();
        // The shared context keeps this spec as requested. The rebuilt specs below are local to
        // this method and are never stored back.
        mPlayerState.setVideoSpec(videoSpec);

        SmoothStreamingVideoPresentationEventReporter reporter = mPlayerDependencies.getEventReporter();
        PlaybackEventTransport playbackEventTransport = mPlayerDependencies.getPlaybackEventTransport();
        // The reporter is bound before this method posts any event.
        reporter.bindForPlayback(playbackEventTransport);

        final VideoPlaybackEngine playbackEngine = mPlayerDependencies.getVideoPlaybackEngineProvider().get();
        mPlayerState.setPlaybackEngine(playbackEngine);
        // The engine is initialized with the requested audio format. This happens before the
        // stereo fallback and the download override replace videoSpec.
        playbackEngine.initialize(videoSpec.getAudioFormat());

        final PlayableContent content = PlayableContent.newPlayableContent(videoSpec);
        final TimeSpan startTime = videoSpec.getStartTime();
        // startTime keeps the requested start. The cache check and the resume check below both
        // compare against it, not against later rebuilt specs.
        playbackEventTransport.postEvent(new InitialLoadingEvent(startTime, content.getTitleId(), content.getUniqueIdentifier()));

        // These are the defaults for plain streaming. A download switches both values. A cache hit
        // that begins at startTime changes only the data source.
        ContentSessionType  sessionType = ContentSessionType.STREAMING;
        PlaybackDataSource dataSource = PlaybackDataSource.STREAMING;
        ContentUrl contentUrl = null;

        //Adjust our AudioFormat downward if the device we're playing on can't handle it
        PlaybackSupportEvaluator supportEvalutator = mPlayerDependencies.getPlaybackSupportEvaluator();
        // VideoSpecification is rebuilt, not mutated, so later steps must read the reassigned
        // videoSpec.
        if (videoSpec.getAudioFormat() == AudioFormat.AC_3_5_1 && !supportEvalutator.isDolbyDigitalPlusSupported()) {
            DLog.warn("Requested AC-3 (Dolby 5.1) audio not supported by this device.  Falling back to STEREO.");
            videoSpec = VideoSpecification.newBuilder(videoSpec)
                    .setAudioFormat(AudioFormat.STEREO)
                    .build();
        }
        //Lookup and load any Download data if it exists
        @Nullable DownloadInfo downloadInfo = videoSpec.isTrailer() ? null : mPlayerDependencies.getDownloadManager().getDownloadInfo(videoSpec.getTitleId());
        // Trailers never consult the download manager and always take the cache path. A download's
        // audio format and quality replace the requested ones, including the stereo fallback
        // above.
        if (downloadInfo != null) {
            videoSpec = VideoSpecification.newBuilder(videoSpec)
                    .setAudioFormat(downloadInfo.getAudioFormat())
                    .setMediaQuality(downloadInfo.getDownloadQuality())
                    .build();

            sessionType = ContentSessionType.PROGRESSIVE_PLAYBACK;
            dataSource = PlaybackDataSource.DOWNLOADED;
            // If either the URL or the session id is missing, contentUrl stays null. URLs then
            // come from the policy manager, even though the session is progressive.
            if ((downloadInfo.getUrl() != null) && (downloadInfo.getSessionId() != null)) {
                //Use the data from the download object to retrieve a downloaded file
                contentUrl = new ContentUrl(downloadInfo.getUrl(), downloadInfo.getSessionId());
            }
        } else {  // If we have a cache, check to see if it can fulfill our request to the right extent
            CacheRecord cacheRecord = mPlayerDependencies.getCacheManager().queryFor(videoSpec);
            // The cache status event is posted even when the query returns null.
            mPlayerDependencies.getPlaybackEventTransport().postEvent(new CacheStatusEvent(videoSpec, cacheRecord));

            if (cacheRecord != null) {
                contentUrl = cacheRecord.getContentUrl();
                // A cached record that does not begin at startTime still supplies its URL, but the
                // data source stays STREAMING.
                if (cacheRecord.beginsAtTimestamp(startTime)) {
                    if (cacheRecord.getCacheState() == CacheRecord.RecordState.FULLY_CACHED) {
                        dataSource = PlaybackDataSource.FULLY_CACHED;
                    } else {
                        dataSource = PlaybackDataSource.PARTIALLY_CACHED;
                    }
                }
            }
        }

        final String userWatchSessionId = mPlayerDependencies.getEventReporter().getUserWatchSessionId();
        List<ContentUrl> contentUrls;
        // A single known URL from a download or the cache bypasses the URL policy manager.
        if (contentUrl != null) {
            contentUrls = ImmutableList.of(contentUrl);
        } else {
            contentUrls = mPlayerDependencies.getContentUrlPolicyManager()
                                             .getContentUrl(videoSpec, sessionType, userWatchSessionId);
        }

        final ContentSession session = mPlayerDependencies
                .getContentSessionFactory()
                .newContentSession(videoSpec, sessionType, contentUrls, supportEvalutator.getDeviceCapability(), userWatchSessionId);

        reporter.bindForContentSession(session.getEventDispatcher());
        mPlayerState.setDataSource(dataSource);
        // The data source and session are stored before begin(), so teardown can find them even if
        // a later step fails.
        mPlayerState.setSession(session);

        // The session must have begun before the last resumable position is read from it.
        session.begin();
        // If the requested start position lies beyond the last resumable position, start from the beginning
        final TimeSpan lastResumablePosition = mTimelineUtils.getLastResumablePosition(session);
        // Example: a start requested at 3600 s with a last resumable position of 3000 s plays from
        // zero. Equal positions keep the requested start.
        if (lastResumablePosition.compareTo(startTime) < 0) {
            videoSpec = VideoSpecification.newBuilder(videoSpec)
                    .setStartTime(TimeSpan.ZERO)
                    .build();
        }

        // Content marked as downloaded must be present on disk from zero. Otherwise the error path
        // runs, and the engine never prepares content or starts licensing.
        if (downloadInfo != null && downloadInfo.isDownloaded() && !session.isFullyDownloadedFrom(TimeSpan.ZERO)) {
            String errorMessage = String.format("Download info indicated fully downloaded content, but not all content is present on disk (%s is last available time).", session.getLastAvailableTime());
            DLog.error(errorMessage);

            handleError(new ContentException(ContentException.ContentError.FILE_MISSING, errorMessage));
        }
        else {
            // Registered before prepareContent so onPreparedEvent is in place when the engine
            // loads. exit() unregisters it.
            mPlayerDependencies.getPlaybackEventTransport().registerEventBusHandler(this);
            playbackEngine.prepareContent(videoSpec, session.getProtocol());
            final ContentSessionContext context = session.getContext();
            mPlayerDependencies.getBitrateChangeAdapter().initialize(context);
            mPlayerDependencies.getDataCollector().initialize(session.getEventDispatcher(), context);
            // Licensing runs last, after the engine, bitrate adapter and data collector are set up
            // for this session.
            session.doLicensing();
        }
    }

    @Override
    public void exit(@Nonnull final Trigger<Triggers.Type> trigger) {
        mPlayerDependencies.getPlaybackEventTransport().unregisterEventBusHandler(this);
    }

    /**
     * When the video playback engine has loaded the content, restrict the content session's
     * playback to the content that is already buffered.
     *
     * @param event The {@link PlaybackLoadedEvent} posted by the
     *              {@link com.amazon.avod.playback.player.VideoPlaybackEngine}.
     */
    @Subscribe
    public void onPreparedEvent(final PlaybackLoadedEvent event) {
        ContentSession session = mPlayerState.getSession();

        // Fails with IllegalStateException if no session is stored in the shared context.
        Preconditions.checkState(session != null);

        // Restrict playback to the buffered content.
        session.setPlaybackRestrictedToBufferedContent(true);
    }
}
