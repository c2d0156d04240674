/*
 * Builds the download task for a content session: a CompositeDownloadTask holding two per-stream
 * tasks, audio first and video second. Each per-stream task gets its own stream state, size
 * estimator, bitrate selector and ConcurrentFragmentDownloader, wrapped in a DownloadTaskAdapter.
 * The stream-state and tracker factories are created once in the constructor and shared by every
 * task this factory makes. Tasks come back not started, and the caller drives their lifecycle.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.DownloadEventsListener;
import com.amazon.avod.content.downloading.DownloadTask;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.quality.BitrateSelectorFactory;
import com.amazon.avod.content.smoothstream.quality.StreamingBitrateSelector;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.ContentSizeEstimator;
import com.amazon.avod.content.smoothstream.streamstate.StreamDownloaderState;
import com.amazon.avod.content.smoothstream.streamstate.StreamStateFactory;
import com.amazon.avod.content.urlvending.ContentUrlSelector;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.ExecutorService;

public class DownloadTaskFactory {

    private final BitrateSelectorFactory mBitrateSelectorFactory;
    private final DownloadTrackerFactory mDownloadTrackerFactory;
    private final StreamStateFactory mStreamStateFactory;
    private final SmoothStreamingPlaybackConfig mConfig;

    public DownloadTaskFactory(final BitrateSelectorFactory bitrateSelectorFactory,
                               final DefaultQualityConfiguration defaultConfiguration,
                               final DownloadService downloadService,
                               final ExecutorService executor,
                               final FragmentParser fragmentParser,
                               final SmoothStreamingContentStore contentStore,
                               final SmoothStreamingPlaybackConfig config) {
        // Both factories are built once from the same executor, content store and config. Every
        // stream of every session draws on these shared resources.
        mStreamStateFactory = new StreamStateFactory(defaultConfiguration, executor, contentStore, config);
        mDownloadTrackerFactory = new DownloadTrackerFactory(downloadService, executor, fragmentParser, config, contentStore);
        mBitrateSelectorFactory = bitrateSelectorFactory;
        mConfig = config;
    }

    public DownloadTask newDownloadTask(final ContentSessionContext context,
                                        final ContentUrlSelector contentUrlSelector,
                                        final DownloadEventsListener listener) {
        // The same URL selector and events listener serve both streams. Only the stream index,
        // taken from the session's stream selections, differs between the two tasks.
        final ImmutableList<DownloadTask> tasks = ImmutableList.of(
                newStreamSpecificDownloadTask(context, contentUrlSelector, context.getStreamSelections().getAudioStream(), listener),
                newStreamSpecificDownloadTask(context, contentUrlSelector, context.getStreamSelections().getVideoStream(), listener));
        return new CompositeDownloadTask(tasks);
    }

    private DownloadTask newStreamSpecificDownloadTask(final ContentSessionContext context,
                                                       final ContentUrlSelector contentUrlSelector,
                                                       final SmoothStreamingStreamIndex streamIndex,
                                                       final DownloadEventsListener listener) {
        // The one state object goes to the estimator, the downloader and the adapter. This ties
        // the adapter's fragment reads and size answers to this stream's downloads.
        final StreamDownloaderState streamState = mStreamStateFactory.newStreamState(context, streamIndex);
        final ContentSizeEstimator sizeEstimator = mStreamStateFactory.newSizeEstimator(context, streamIndex, streamState);
        final StreamingBitrateSelector bitrateSelector = mBitrateSelectorFactory.newBitrateSelector(context, streamIndex);
        // A new downloader for each stream, but all of them share this factory's tracker factory
        // and config.
        final ConcurrentFragmentDownloader streamDownloader =
                new ConcurrentFragmentDownloader(mDownloadTrackerFactory, contentUrlSelector, mConfig);

        // Initialized here, before wrapping, so the adapter's start() can call the downloader's
        // start() directly without any further setup.
        streamDownloader.initialize(context, streamIndex, streamState, bitrateSelector, listener);

        return new DownloadTaskAdapter(context, streamIndex, sizeEstimator, streamState, streamDownloader);
    }

}
