package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingHeuristicConfig;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.caching.CacheContentAccessor;
import com.amazon.avod.content.downloading.progressive.DownloadContentAccessor;
import com.amazon.avod.content.downloading.streaming.StreamingContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.downloading.DownloadTaskFactory;
import com.amazon.avod.content.smoothstream.quality.BitrateSelectorFactory;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.playback.internal.config.MediaQualityConfig;
import com.amazon.avod.playback.capability.DeviceCapability;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Constructor class for instantiating each type of {@link ContentAccessor}
 */
public class ContentAccessorFactory {
    /** Event Dispatcher **/
    private final ContentManagementEventBus mEventDispatcher;
    /** A FileSystem implementation for recording data */
    private final FileSystem mFileSystem;
    /** Service to manage downloaded stream content */
    private final DownloadService mDownloadService;
    /** A factory for {@link DownloadTask} */
    private final DownloadTaskFactory mDownloadTaskFactory;

    /**
     * Constructor
     *
     * @param eventDispatcher EventDispatcher implementation for managing events
     * @param defaultQualityConfiguration The default quality configuration for sessions
     * @param downloadService An instance of {@link DownloadService}
     * @param executor An {@link ExecutorService} implementation
     * @param fileSystem A FileSystem implementation for recording data
     * @param fragmentParser The Fragment Parser to be used during validation and downloading
     * @param contentStore The content store
     * @param deviceConfig A {@link DeviceConfiguration} instance
     * @param downloadHistoryManager A download history manager
     * @param deviceCapability Capabilities of the device
     */
    public ContentAccessorFactory(@Nonnull final ContentManagementEventBus eventDispatcher,
            @Nonnull final DefaultQualityConfiguration defaultQualityConfiguration,
            @Nonnull final DownloadService downloadService,
            @Nonnull final ExecutorService executor,
            @Nonnull final FileSystem fileSystem,
            @Nonnull final FragmentParser fragmentParser,
            @Nonnull final SmoothStreamingContentStore contentStore,
            @Nonnull final DeviceConfiguration deviceConfig,
            @Nonnull final NetworkHistoryManager downloadHistoryManager,
            @Nonnull final DeviceCapability deviceCapability) {
        mEventDispatcher = eventDispatcher;
        mFileSystem = fileSystem;
        mDownloadService = downloadService;

        // Creates factory for creating the series of bitrate selectors.
        final BitrateSelectorFactory bitrateSelectorFactory = new BitrateSelectorFactory(
                defaultQualityConfiguration,
                SmoothStreamingHeuristicConfig.getInstance(deviceConfig),
                SmoothStreamingPlaybackConfig.INSTANCE,
                downloadHistoryManager,
                MediaQualityConfig.INSTANCE,
                contentStore,
                deviceCapability);

        // One DownloadTaskFactory, and the bitrate selector factory inside it, is shared by every
        // accessor this factory creates. The heuristic config is resolved for deviceConfig once,
        // at construction.
        mDownloadTaskFactory = new DownloadTaskFactory(
                bitrateSelectorFactory, defaultQualityConfiguration, downloadService, executor, fragmentParser, contentStore,
                SmoothStreamingPlaybackConfig.INSTANCE);
    }

    /**
     * Instantiates a {@link ContentAccessor} based on the {@link ContentSessionType} in the given {@link ContentSessionContext}.
     *
     * @param sessionContext Data and inputs that the content session needs in order to fetch the content
     * @param contentUrlSelector Resolves the URLs which will be used to retrieve data
     * @return The {@link ContentAccessor} instance
     */
    public ContentAccessor newContentAccessor(@Nonnull final ContentSessionContext sessionContext,
            @Nonnull final ContentUrlSelector contentUrlSelector) {
        final ContentAccessor contentAccessor;
        // The cases here must cover the same session types that DefaultContentQualityConfiguration
        // maps; both handle STREAMING, CONTENT_CACHE, PROGRESSIVE_PLAYBACK and DOWNLOAD.
        switch (sessionContext.getSessionType()) {
        case STREAMING:
            // Streaming gets no FileSystem, while the cache and download accessors below do.
            contentAccessor = new StreamingContentAccessor(
                    mEventDispatcher, mDownloadTaskFactory, mDownloadService, contentUrlSelector);
            break;
        case CONTENT_CACHE:
            contentAccessor = new CacheContentAccessor(
                    mEventDispatcher, mDownloadTaskFactory, SmoothStreamingPlaybackConfig.INSTANCE,
                    mFileSystem, mDownloadService, contentUrlSelector);
            break;
        // Progressive playback and download share one accessor type. ContentAccessorBase still
        // reports buffer levels for PROGRESSIVE_PLAYBACK only.
        case PROGRESSIVE_PLAYBACK:
        case DOWNLOAD:
            contentAccessor = new DownloadContentAccessor(
                    mEventDispatcher, mDownloadTaskFactory, mFileSystem, SmoothStreamingPlaybackConfig.INSTANCE, mDownloadService, contentUrlSelector);
            break;
        default:
            // A new session type has to be added here, or creating its accessor fails at runtime.
            throw new IllegalArgumentException("Unrecognized sessionType");
        }

        return contentAccessor;
    }
}
