package com.amazon.avod.content;

import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.downloading.ContentAccessorFactory;
import com.amazon.avod.content.event.BeforeSessionStartedEvent;
import com.amazon.avod.content.event.ContentEventDownloaded;
import com.amazon.avod.content.event.ContentEventFragmentDownloaded;
import com.amazon.avod.content.event.ContentEventSessionStarting;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.FatalContentEventError;
import com.amazon.avod.content.event.SessionFinishedEvent;
import com.amazon.avod.content.performance.PerformanceMonitor;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.readytowatch.ReadyToWatchFactory;
import com.amazon.avod.content.smoothstream.PlaybackSessionProtocolFactory;
import com.amazon.avod.content.smoothstream.SmoothStreamingSessionProtocol;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.StreamSelector;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestAcquirer;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamper;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.storage.WriterScopedContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.content.urlvending.ContentUrlSelectorFactory;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.event.GlobalEventTransport;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A content session for smooth streaming content. {@link #begin()} obtains the content URLs (from
 * the caller or the URL service), acquires and parses the manifest, selects the streams, and
 * starts the content accessor that downloads fragments into the content store; the player then
 * reads the samples through the session's {@link PlaybackSessionProtocol}. The session reports its
 * events on its own event bus, and its start and end on the global event transport.
 */
public class SmoothStreamingContentSession implements ContentSession {
    private final NetworkHistoryManager mNetworkHistoryManager;
    private final ContentManagementEventBus mEventBus;
    private final ContentAccessorFactory mContentAccessorFactory;
    private final ContentUrlFetcher mContentUrlFetcher;
    private final ManifestAcquirer mManifestAcquirer;
    private final ContentSessionLicensing mLicensing;
    private final PlaybackSessionProtocolFactory mProtocolFactory;
    private final ReadyToWatchFactory mReadyToWatchFactory;
    private final StreamSelector mStreamSelector;
    private final GlobalEventTransport mGlobalEventTransport;
    private final MediaProfiler mMediaProfiler;
    private final WriterScopedContentStore mContentStore;
    private final QualityLevelClamperFactory mQualityLevelClamperFactory;
    private final PlaybackNativeLibrariesLoader mLibraryLoader;
    private final ContentUrlSelectorFactory mContentUrlSelectorFactory;
    private final PerformanceMonitor mPerformanceMonitor;

    private final Object mLock = new Object();

    private VideoSpecification mVideoSpecification;
    private ContentSessionType mSessionType;
    private List<ContentUrl> mRequestedContentUrls;
    private String mUserWatchSessionId;

    private volatile ContentSessionEventListener mListener;
    private volatile ContentSessionContextImpl mContext;
    private volatile ContentAccessor mContentAccessor;
    private volatile SmoothStreamingSessionProtocol mProtocol;
    private volatile ReadyToWatch mReadyToWatch;
    private boolean mIsStarted = false;
    private boolean mIsEnded = false;

    public SmoothStreamingContentSession(@Nonnull final NetworkHistoryManager networkHistoryManager,
            @Nonnull final ContentManagementEventBus eventBus,
            @Nonnull final ContentAccessorFactory contentAccessorFactory,
            @Nonnull final ContentUrlFetcher contentUrlFetcher,
            @Nonnull final ManifestAcquirer manifestAcquirer,
            @Nonnull final ContentSessionLicensing licensing,
            @Nonnull final PlaybackSessionProtocolFactory protocolFactory,
            @Nonnull final ReadyToWatchFactory readyToWatchFactory,
            @Nonnull final StreamSelector streamSelector,
            @Nonnull final GlobalEventTransport globalEventTransport,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final WriterScopedContentStore contentStore,
            @Nonnull final QualityLevelClamperFactory qualityLevelClamperFactory,
            @Nonnull final PlaybackNativeLibrariesLoader libraryLoader,
            @Nonnull final ContentUrlSelectorFactory contentUrlSelectorFactory,
            @Nonnull final PerformanceMonitor performanceMonitor) {
        mNetworkHistoryManager = Preconditions.checkNotNull(networkHistoryManager, "networkHistoryManager");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
        mContentAccessorFactory = Preconditions.checkNotNull(contentAccessorFactory, "contentAccessorFactory");
        mContentUrlFetcher = Preconditions.checkNotNull(contentUrlFetcher, "contentUrlFetcher");
        mManifestAcquirer = Preconditions.checkNotNull(manifestAcquirer, "manifestAcquirer");
        mLicensing = Preconditions.checkNotNull(licensing, "licensing");
        mProtocolFactory = Preconditions.checkNotNull(protocolFactory, "protocolFactory");
        mReadyToWatchFactory = Preconditions.checkNotNull(readyToWatchFactory, "readyToWatchFactory");
        mStreamSelector = Preconditions.checkNotNull(streamSelector, "streamSelector");
        mGlobalEventTransport = Preconditions.checkNotNull(globalEventTransport, "globalEventTransport");
        mMediaProfiler = Preconditions.checkNotNull(mediaProfiler, "mediaProfiler");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mQualityLevelClamperFactory = Preconditions.checkNotNull(qualityLevelClamperFactory, "qualityLevelClamperFactory");
        mLibraryLoader = Preconditions.checkNotNull(libraryLoader, "libraryLoader");
        mContentUrlSelectorFactory = Preconditions.checkNotNull(contentUrlSelectorFactory, "contentUrlSelectorFactory");
        mPerformanceMonitor = Preconditions.checkNotNull(performanceMonitor, "performanceMonitor");
    }

    /**
     * Sets what the session is for. Must be called once, before {@link #begin()}.
     *
     * @param videoSpecification The title and the form it is wanted in.
     * @param sessionType What the content is fetched for.
     * @param contentUrls The content URLs to use, or null (or empty) to ask the URL service.
     * @param userWatchSessionId The id of the user's watch session, or null.
     */
    public void initialize(@Nonnull final VideoSpecification videoSpecification, @Nonnull final ContentSessionType sessionType,
            @Nullable final List<ContentUrl> contentUrls, @Nullable final String userWatchSessionId) {
        synchronized (mLock) {
            Preconditions.checkState(mVideoSpecification == null, "initialize must be called only once");
            mVideoSpecification = Preconditions.checkNotNull(videoSpecification, "videoSpecification");
            mSessionType = Preconditions.checkNotNull(sessionType, "sessionType");
            mRequestedContentUrls = contentUrls == null ? ImmutableList.<ContentUrl>of() : ImmutableList.copyOf(contentUrls);
            mUserWatchSessionId = userWatchSessionId;
        }
    }

    @Override
    public void begin() throws MediaException {
        synchronized (mLock) {
            Preconditions.checkState(mVideoSpecification != null, "initialize must be called first");
            Preconditions.checkState(!mIsStarted && !mIsEnded, "begin must be called only once");
            mIsStarted = true;

            mGlobalEventTransport.postEvent(new BeforeSessionStartedEvent(mVideoSpecification, mSessionType, this));
            mLibraryLoader.waitForLibraries();

            final PlayableContent content = PlayableContent.newPlayableContent(mVideoSpecification);
            try {
                final List<ContentUrl> contentUrls = getContentUrls();
                final ContentUrlSelector urlSelector = mContentUrlSelectorFactory.newContentUrlSelector(contentUrls, mEventBus);

                final SmoothStreamingManifest manifest = mManifestAcquirer.getManifestFromUrl(urlSelector, content, mSessionType);
                final StreamSelections streamSelections = mStreamSelector.selectStreams(manifest, mVideoSpecification);
                DLog.logf("Content session for %s (%s) plays %s", content, mSessionType, streamSelections);

                final ContentSessionContextImpl context = new ContentSessionContextImpl(mVideoSpecification, mSessionType,
                        manifest, contentUrls, streamSelections, getResolutions(manifest, streamSelections));
                final ContentAccessor accessor = mContentAccessorFactory.newContentAccessor(context, urlSelector);
                final ReadyToWatch readyToWatch = mReadyToWatchFactory.newReadyToWatch(context, accessor);
                final SmoothStreamingSessionProtocol protocol = mProtocolFactory.newProtocol();
                protocol.initialize(context, accessor, readyToWatch);

                mContext = context;
                mContentAccessor = accessor;
                mReadyToWatch = readyToWatch;
                mProtocol = protocol;

                mEventBus.registerEventBusHandler(this);
                mEventBus.postEvent(new ContentEventSessionStarting(context, protocol));

                mMediaProfiler.start("rtwStartContentAccessor");
                accessor.start(context);
                mMediaProfiler.stop("rtwStartContentAccessor");

                // A download is kept for offline playback, so its licence is acquired with it.
                if (mSessionType == ContentSessionType.DOWNLOAD) {
                    mLicensing.doLicensing(context, protocol);
                }

                if (mSessionType == ContentSessionType.STREAMING || mSessionType == ContentSessionType.PROGRESSIVE_PLAYBACK) {
                    mPerformanceMonitor.begin(accessor, context.getState(), streamSelections.getVideoStream());
                }
            } catch (final ContentException e) {
                DLog.errorf("Content session for %s (%s) failed to begin: %s", content, mSessionType, e);
                mEventBus.postEvent(new FatalContentEventError(content, mSessionType, e));
                throw e;
            }
        }
    }

    @Override
    public void end() {
        final ContentAccessor accessor;
        synchronized (mLock) {
            if (mIsEnded) {
                return;
            }
            mIsEnded = true;
            accessor = mContentAccessor;
        }

        if (accessor != null) {
            mPerformanceMonitor.end();
            accessor.stop();
            mEventBus.unregisterEventBusHandler(this);

            final int averageBandwidthBps = accessor.getAverageVideoBandwidthBps();
            if (mSessionType == ContentSessionType.STREAMING && averageBandwidthBps > 0) {
                mNetworkHistoryManager.setHistoricalAverageBandwidth(averageBandwidthBps);
            }
        }

        // No fragment completing after this point is stored.
        mContentStore.endWriterScope();
        if (mSessionType == ContentSessionType.STREAMING && mVideoSpecification != null) {
            mContentStore.releaseContent(mSessionType, PlayableContent.newPlayableContent(mVideoSpecification));
        }

        if (mVideoSpecification != null) {
            mGlobalEventTransport.postEvent(new SessionFinishedEvent(mVideoSpecification, mSessionType, this));
        }
    }

    @Override
    public void doLicensing() throws MediaException {
        final ContentSessionContext context = mContext;
        final PlaybackSessionProtocol protocol = mProtocol;
        Preconditions.checkState(context != null && protocol != null, "begin must succeed before licensing");
        mLicensing.doLicensing(context, protocol);
    }

    @Override
    public void setListener(@Nullable final ContentSessionEventListener listener) {
        mListener = listener;
    }

    @Override
    @Nonnull
    public ContentManagementEventBus getEventDispatcher() {
        return mEventBus;
    }

    @Override
    public ContentSessionContext getContext() {
        return mContext;
    }

    @Override
    public PlaybackSessionProtocol getProtocol() {
        return mProtocol;
    }

    @Override
    public ReadyToWatch getReadyToWatch() {
        return mReadyToWatch;
    }

    @Override
    public void setPlaybackRestrictedToBufferedContent(final boolean playbackRestrictedToBufferedContent) {
        final ContentSessionContextImpl context = mContext;
        if (context == null) {
            return;
        }
        context.getState().setRestrictPlaybackToBufferedContent(playbackRestrictedToBufferedContent);
        notifyContextChanged();
    }

    @Override
    public void setMediaQuality(@Nonnull final MediaQuality mediaQuality) {
        final ContentSessionContextImpl context = mContext;
        if (context == null) {
            return;
        }
        context.setMediaQuality(mediaQuality);
        notifyContextChanged();
    }

    @Override
    public void setPlaybackPerformanceReport(@Nullable final PlaybackPerformanceReport playbackPerformanceReport) {
        mPerformanceMonitor.setPlaybackPerformanceReport(playbackPerformanceReport);
    }

    @Override
    public TimeSpan getDownloadedTimeAfterPosition(final TimeSpan filePosition) {
        final ContentAccessor accessor = mContentAccessor;
        return accessor == null ? TimeSpan.ZERO : accessor.getDownloadedTimeAfterPosition(filePosition);
    }

    @Override
    public boolean isFullyDownloadedFrom(final TimeSpan playFrom) {
        final ContentAccessor accessor = mContentAccessor;
        return accessor != null && accessor.isFullyDownloadedFrom(playFrom);
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        final ContentAccessor accessor = mContentAccessor;
        return accessor == null ? 0 : accessor.getRemainingNeededSizeInBytes();
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        final ContentAccessor accessor = mContentAccessor;
        return accessor == null ? 0 : accessor.getTotalNeededSizeInBytes();
    }

    @Override
    public TimeSpan getLastAvailableTime() {
        final ContentAccessor accessor = mContentAccessor;
        return accessor == null ? TimeSpan.ZERO : accessor.getLastAvailableTime();
    }

    @Subscribe
    public void handleFragmentDownloaded(@Nonnull final ContentEventFragmentDownloaded event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            final SmoothStreamingURI uri = event.getUri();
            listener.onContentFragmentDownloaded(uri.isVideo() ? SampleType.VIDEO_SAMPLE : SampleType.AUDIO_SAMPLE,
                    uri.getPresentationTime(), uri.getDuration());
        }
    }

    @Subscribe
    public void handleContentDownloaded(@Nonnull final ContentEventDownloaded event) {
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            listener.onDownloadComplete();
        }
    }

    @Subscribe
    public void handleFatalError(@Nonnull final FatalContentEventError event) {
        DLog.errorf("Content session for %s (%s) hit a fatal error: %s", event.getContent(), mSessionType, event.getException());
        final ContentSessionEventListener listener = mListener;
        if (listener != null) {
            listener.onFatalError(event.getException());
        }
    }

    /**
     * The URLs the caller gave, or else those of the URL service.
     */
    private List<ContentUrl> getContentUrls() throws ContentException {
        final List<ContentUrl> contentUrls = mRequestedContentUrls.isEmpty()
                ? mContentUrlFetcher.getContentUrl(mVideoSpecification, mSessionType, mUserWatchSessionId)
                : mRequestedContentUrls;
        if (contentUrls.isEmpty()) {
            throw new ContentException(ContentException.ContentError.SERVICE_ERROR,
                    String.format("No content URLs for %s", mVideoSpecification.getTitleId()));
        }
        return contentUrls;
    }

    /**
     * The picture sizes of the selected video stream's qualities that the device plays, lowest
     * bitrate first, each once.
     */
    private VideoResolution[] getResolutions(final SmoothStreamingManifest manifest, final StreamSelections streamSelections) {
        final QualityLevelClamper clamper = mQualityLevelClamperFactory.newQualityLevelClamper(manifest);
        final List<VideoResolution> resolutions = Lists.newArrayList();
        for (final SmoothStreamingQualityLevel level : streamSelections.getVideoStream().getSortedQualityLevels()) {
            final SmoothStreamingVideoQualityLevel videoLevel = (SmoothStreamingVideoQualityLevel) level;
            if (!clamper.isValidQualityLevel(videoLevel)) {
                continue;
            }
            boolean isKnown = false;
            for (final VideoResolution resolution : resolutions) {
                isKnown |= resolution.getWidth() == videoLevel.getMaxWidth() && resolution.getHeight() == videoLevel.getMaxHeight();
            }
            if (!isKnown) {
                resolutions.add(new VideoResolution(videoLevel.getMaxWidth(), videoLevel.getMaxHeight()));
            }
        }
        return resolutions.toArray(new VideoResolution[resolutions.size()]);
    }

    private void notifyContextChanged() {
        final ContentAccessor accessor = mContentAccessor;
        if (accessor != null) {
            accessor.onContentContextChanged();
        }
    }
}
