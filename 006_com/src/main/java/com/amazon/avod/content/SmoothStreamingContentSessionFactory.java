/*
 * Builds one AsyncContentSession per request for a VideoSpecification. Collaborators injected
 * once, process-wide config INSTANCE singletons and a few helpers built in the constructor are
 * held as fields and shared by every session this factory creates. Each call to the five-argument
 * newContentSession builds a fresh set of per-session parts: an event bus, a writer-scoped store
 * wrapping the shared store, parsers from their providers, a manifest acquirer, a protocol
 * factory, an accessor factory, licensing, a clamper factory and a performance monitor. It wires
 * them into a SmoothStreamingContentSession, initializes it and wraps it. The three shorter
 * overloads pass null for the URL list or watch session id they lack, and ask the
 * PlaybackSupportEvaluator for the device capability on each call.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.config.SmoothStreamingDeviceCapabilityConfig;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackPerformanceConfig;
import com.amazon.avod.content.downloading.ContentAccessorFactory;
import com.amazon.avod.content.downloading.DefaultContentQualityConfiguration;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.performance.SmoothStreamingPerformanceMonitor;
import com.amazon.avod.content.readytowatch.ReadyToWatchFactory;
import com.amazon.avod.content.smoothstream.PlaybackSessionProtocolFactory;
import com.amazon.avod.content.smoothstream.StreamSelector;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser;
import com.amazon.avod.content.smoothstream.manifest.acquisition.ManifestAcquirer;
import com.amazon.avod.content.smoothstream.quality.QualityLevelClamperFactory;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.WriterScopedContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.ContentUrlSelectorFactory;
import com.amazon.avod.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.event.GlobalEventTransport;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.amazon.avod.util.DLog;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Creates new {@link SmoothStreamingContentSession}s.
 */
@Singleton
public class SmoothStreamingContentSessionFactory implements ContentSessionFactory {
    /**
     * Injected collaborators, kept for the factory's lifetime and handed to every session it
     * builds.
     */
    private final MediaSystemSharedContext mSharedContext;
    private final DataConnection mDataConnection;
    private final DownloadService mDownloadService;
    private final DrmLicenseAcquirer mLicenseAcquirer;
    private final FileSystem mFileSystem;
    private final MediaProfiler mMediaProfiler;
    private final SmoothStreamingContentStore mContentStore;
    private final PlaybackNativeLibrariesLoader mLibraryLoader;
    private final ContentUrlFetcher mContentUrlFetcher;
    private final PlaybackSupportEvaluator mPlaybackEvaluator;
    private final Provider<FragmentParser> mFragmentParserProvider;
    private final Provider<SmoothStreamingManifestParser> mManifestParserProvider;

    /**
     * Captured from the classes' INSTANCE fields at construction rather than injected, so every
     * factory reads the same config and event transport objects.
     */
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    private final GlobalEventTransport mGlobalEventTransport;
    private final SmoothStreamingPlaybackPerformanceConfig mSmoothStreamingPerfConfig;
    private final SmoothStreamingDeviceCapabilityConfig mDeviceCapsConfig;
    private final NetworkHistoryManager mNetworkHistoryManager;

    /**
     * Built once per factory and shared by all sessions. In particular, mDefaultQualityConfig is
     * passed both to ReadyToWatchFactory here and to each session's protocol factory and accessor
     * factory.
     */
    private final DefaultQualityConfiguration mDefaultQualityConfig;
    private final ReadyToWatchFactory mRtwFactory;
    private final StreamSelector mStreamSelector;
    private final ContentUrlSelectorFactory mContentUrlSelectorFactory;

    /**
     * Only stores references and builds the shared helpers; it makes no session. The injection
     * adapter calls it with its arguments in this exact order.
     */
    @Inject
    public SmoothStreamingContentSessionFactory(
            @Nonnull final NetworkHistoryManager networkHistoryManager,
            @Nonnull final MediaSystemSharedContext sharedContext,
            @Nonnull final ContentUrlFetcher urlFetcher,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final DownloadService downloadService,
            @Nonnull final FileSystem fileSystem,
            @Nonnull final DrmLicenseAcquirer licenseAcquirer,
            @Nonnull final MediaProfiler mediaProfiler,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final PlaybackNativeLibrariesLoader libraryLoader,
            @Nonnull final PlaybackSupportEvaluator playbackEvaluator,
            @Nonnull final Provider<FragmentParser> fragmentParserProvider,
            @Nonnull final Provider<SmoothStreamingManifestParser> manifestParserProvider) {
        mSharedContext = sharedContext;
        mDataConnection = dataConnection;
        mDownloadService = downloadService;
        mLicenseAcquirer = licenseAcquirer;
        mFileSystem = fileSystem;
        mMediaProfiler = mediaProfiler;
        mContentStore = contentStore;
        mLibraryLoader = libraryLoader;
        mContentUrlFetcher = urlFetcher;
        mPlaybackEvaluator = playbackEvaluator;
        mFragmentParserProvider = fragmentParserProvider;
        mManifestParserProvider = manifestParserProvider;

        mPlaybackConfig = SmoothStreamingPlaybackConfig.INSTANCE;
        mGlobalEventTransport = GlobalEventTransport.INSTANCE;
        mSmoothStreamingPerfConfig = SmoothStreamingPlaybackPerformanceConfig.INSTANCE;
        mDeviceCapsConfig = SmoothStreamingDeviceCapabilityConfig.INSTANCE;
        mNetworkHistoryManager = networkHistoryManager;

        // mDefaultQualityConfig and mPlaybackConfig must already be assigned before this line and
        // the next, because both helpers take them as arguments; reordering these assignments
        // would pass null.
        mDefaultQualityConfig = new DefaultContentQualityConfiguration();
        mRtwFactory = new ReadyToWatchFactory(mDefaultQualityConfig, mPlaybackConfig);
        mStreamSelector = new StreamSelector(mPlaybackConfig);
        mContentUrlSelectorFactory = new ContentUrlSelectorFactory();
    }

    /**
     * Every other overload ends here. contentUrls and userWatchSessionId may be null and are
     * forwarded unchanged to session.initialize.
     */
    @Override
    public AsyncContentSession newContentSession(
            @Nonnull final VideoSpecification videoSpec, @Nonnull final ContentSessionType type,
            @Nullable final List<ContentUrl> contentUrls,
            @Nonnull final DeviceCapability deviceCapability,
            @Nullable final String userWatchSessionId) {
        DLog.logf("newContentSession called for:%s", videoSpec);

        // A new bus per call. The manifest acquirer, protocol factory, accessor factory, licensing
        // and session below all receive this same instance, so their events stay within this one
        // session.
        ContentManagementEventBus eventBus = new ContentManagementEventBus();
        // Wraps the shared mContentStore for this session. The same wrapper goes to the manifest
        // acquirer, the accessor factory and the session, so all three write through one scoped
        // view.
        WriterScopedContentStore scopedStore = new WriterScopedContentStore(mContentStore);
        // Taken from the provider on each call rather than held in a field; whether it is a new
        // object depends on how the provider is bound.
        SmoothStreamingManifestParser manifestParser = mManifestParserProvider.get();

        ManifestAcquirer manifestAcquirer = new ManifestAcquirer(
                mDownloadService, eventBus, mMediaProfiler, manifestParser, scopedStore, mPlaybackConfig);

        // One fragment parser serves both the protocol factory and the accessor factory of this
        // session.
        FragmentParser fragmentParser = mFragmentParserProvider.get();
        PlaybackSessionProtocolFactory protocolFactory = new PlaybackSessionProtocolFactory(
                fragmentParser, mDefaultQualityConfig, eventBus, mDataConnection);

        // The executor and device configuration are read from the shared context at each call. The
        // deviceCapability passed in, rather than one from the evaluator, is what reaches this
        // factory.
        ContentAccessorFactory contentAccessorFactory = new ContentAccessorFactory(
                eventBus, mDefaultQualityConfig, mDownloadService, mSharedContext.getExecutorService(),
                mFileSystem, fragmentParser, scopedStore, mSharedContext.getDeviceConfiguration(),
                mNetworkHistoryManager, deviceCapability);

        ContentSessionLicensing drmSession = new ContentSessionLicensing(mLicenseAcquirer, eventBus);

        // The heuristic config is looked up from the shared context's device configuration at each
        // call.
        QualityLevelClamperFactory qualityLevelClamperFactory = new QualityLevelClamperFactory(
                SmoothStreamingHeuristicConfig.getInstance(mSharedContext.getDeviceConfiguration()));

        // Combines the two shared config singletons with this call's device capability.
        SmoothStreamingPerformanceMonitor monitor = new SmoothStreamingPerformanceMonitor(
                mSmoothStreamingPerfConfig,
                mDeviceCapsConfig,
                deviceCapability
        );

        // Gathers per-session parts and factory-wide shared ones; the argument order must match
        // the session constructor.
        SmoothStreamingContentSession session = new SmoothStreamingContentSession(
                mNetworkHistoryManager,
                eventBus,
                contentAccessorFactory,
                mContentUrlFetcher,
                manifestAcquirer,
                drmSession,
                protocolFactory,
                mRtwFactory,
                mStreamSelector,
                mGlobalEventTransport,
                mMediaProfiler,
                scopedStore,
                qualityLevelClamperFactory,
                mLibraryLoader,
                mContentUrlSelectorFactory,
                monitor
        );

        // The session is initialized before it is wrapped. If initialize throws, the exception
        // reaches the caller and no AsyncContentSession is returned.
        session.initialize(videoSpec, type, contentUrls, userWatchSessionId);
        return new AsyncContentSession(session);
    }

    /**
     * Delegates with no content URLs and no watch session id. The device capability is fetched
     * from the evaluator on each call, not cached.
     */
    @Override
    public AsyncContentSession newContentSession(
            @Nonnull final VideoSpecification videoSpec,
            @Nonnull final ContentSessionType type) {
        return newContentSession(videoSpec,
                type,
                null,
                mPlaybackEvaluator.getDeviceCapability(),
                null);
    }

    /**
     * Like the two-argument form, but forwards the caller's watch session id, which may be null.
     */
    @Override
    public AsyncContentSession newContentSession(
            @Nonnull final VideoSpecification videoSpec,
            @Nonnull final ContentSessionType type,
            @Nullable final String userWatchSessionId) {
        return newContentSession(videoSpec,
                type,
                null,
                mPlaybackEvaluator.getDeviceCapability(),
                userWatchSessionId);

    }

    /**
     * Passes the caller's URL list, which may be null, and takes the device capability from the
     * evaluator at call time.
     */
    @Override
    public AsyncContentSession newContentSession(
            @Nonnull final VideoSpecification videoSpec,
            @Nonnull final ContentSessionType type,
            @Nullable final List<ContentUrl> contentUrls) {
        return newContentSession(videoSpec,
                type,
                contentUrls,
                mPlaybackEvaluator.getDeviceCapability(),
                null);
    }
}
