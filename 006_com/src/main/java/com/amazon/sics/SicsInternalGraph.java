package com.amazon.sics;

import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The basic state graph: images are downloaded (not loaded to downloaded), read into memory
 * (fetched), decoded into Bitmap buffers held in the available cache (available), and evicted
 * back down the same way; going to not loaded deletes the download.
 */
class SicsInternalGraph extends SicsGraph {
    /** Internal: the downloaded file is read into memory. */
    static final SicsInternalState STATE_FETCHED = new SicsInternalState("F", "Fetched", SicsInternalState.Artifact.NOTHING, SicsImageState.Downloaded, false, 1);
    /** Internal: the image is decoded but not yet in a cache (cold start ready graph only). */
    static final SicsInternalState STATE_NATIVEDECODED = new SicsInternalState("ND", "Native Decoded", SicsInternalState.Artifact.NOTHING, SicsImageState.Downloaded, false, 1);

    private static final String INTERNAL_TAG = Utils.getTag(SicsInternalGraph.class);

    private final Logger log;
    private final ISicsImageBufferAllocator drawableAllocator;
    private final SicsDownloadManager downloadManager;

    SicsInternalGraph(final SicsTransitionResolver resolver, final SicsInternalConfig config) {
        super(resolver, config);
        this.log = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());
        this.drawableAllocator = new SicsBitmapImageBufferAllocator(config, getOverrideFormat());
        this.downloadManager = new SicsDownloadManager(config);

        add(new SicsBasicTransitions.Download(
                STATE_NOTLOADED, STATE_DOWNLOADED,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Network),
                config,
                downloadManager));

        add(new SicsBasicTransitions.DeleteDownloaded(
                STATE_DOWNLOADED, STATE_NOTLOADED,
                SicsTransitionBase.Direction.EVICTION,
                getExecutor(ISicsThreadingModel.TransitionType.Disk),
                config,
                downloadManager));

        add(new SicsBasicTransitions.ReadFile(
                STATE_DOWNLOADED, STATE_FETCHED,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Disk),
                config));

        add(new SicsBasicTransitions.DiscardFileData(
                STATE_FETCHED, STATE_DOWNLOADED,
                SicsTransitionBase.Direction.EVICTION,
                null,
                config));

        add(new SicsBasicTransitions.DecodeCompressedBuffer(
                STATE_FETCHED, STATE_AVAILABLE,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Cpu),
                config,
                drawableAllocator,
                getAvailableImageBuffer()));

        add(new SicsBasicTransitions.EvictToDownloaded(
                STATE_AVAILABLE, STATE_DOWNLOADED,
                SicsTransitionBase.Direction.EVICTION,
                null,
                config,
                getAvailableImageBuffer()));

        // Routes: each names the first hop, which is a direct edge above.
        add(STATE_NOTLOADED, STATE_AVAILABLE, STATE_DOWNLOADED);
        add(STATE_DOWNLOADED, STATE_AVAILABLE, STATE_FETCHED);
        add(STATE_FETCHED, STATE_NOTLOADED, STATE_DOWNLOADED);
        add(STATE_AVAILABLE, STATE_NOTLOADED, STATE_DOWNLOADED);
    }

    /**
     * @return the allocator of the buffers that drawables are made from.
     */
    final ISicsImageBufferAllocator getDrawableAllocator() {
        return drawableAllocator;
    }

    /**
     * @return the threading model's pool for the given kind of work.
     */
    final ThreadPoolExecutor getExecutor(final ISicsThreadingModel.TransitionType transitionType) {
        return getConfig().getThreadingModel().getTransitionExecutor(transitionType);
    }

    @Override
    void initialize(final ISicsInternalStateTrackerFactory imageStates) {
        log.i("Graph ready: available cache of %d images, downloads in %s", getConfig().getACacheSize(),
                getConfig().getDlCacheDir().getAbsolutePath());
    }

    @Override
    void trimMemory() {
        drawableAllocator.trimMemory();
    }

    @Override
    void writeInspectionContent(final Writer writer) throws IOException {
        writer.write("Mode used," + getModeUsed() + "\n");
        writer.write("Available Cache (size: " + getAvailableImageBuffer().getCount() + ")\n");
        for (final IFileIdentifier iFileIdentifier : getAvailableImageBuffer().getAllFileIdentifiers()) {
            writer.write(iFileIdentifier.toString() + "\n");
        }
        writer.write("\n");
    }

    @Override
    void shutdown() {
        super.shutdown();
        drawableAllocator.destroy();
        downloadManager.shutdown();
    }
}
