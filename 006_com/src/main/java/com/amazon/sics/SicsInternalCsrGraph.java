/*
 * Extends the internal graph with a cold start ready tier, in which decoded images live in blocks
 * of a memory-mapped file that initialize reloads into the CSR cache. Images move between that
 * cache and the available cache in both directions. The constructor builds both allocators and the
 * CSR cache, then adds the direct edges before the multi-hop routes, because each multi-hop add
 * looks up a direct edge. initialize has to run before the MMF allocator hands out buffers, since
 * until then its free-block list is empty and allocation throws.
 */
package com.amazon.sics;

import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.locks.ReentrantLock;

class SicsInternalCsrGraph extends SicsInternalGraph {

    private static final String INTERNAL_TAG = Utils.getTag(SicsOverlord.class);
    private final IImageBufferCache mmfCache;
    private final SicsMmfImageBufferAllocator mmfAllocator;
    private final SicsNativeMemoryImageBufferAllocator nativeMemoryAllocator;
    private final Logger log;

    SicsInternalCsrGraph(SicsTransitionResolver resolver, SicsInternalConfig config) {
        super(resolver, config);

        this.mmfAllocator = new SicsMmfImageBufferAllocator(config, getOverrideFormat());
        // Must follow super(), which supplies getDrawableAllocator and getOverrideFormat.
        this.nativeMemoryAllocator = new SicsNativeMemoryImageBufferAllocator(config, getOverrideFormat(), getDrawableAllocator().isUsingMaxDimension());
        this.log = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());
        
        // Sized by the same CSR cache size that sets the MMF allocator's semaphore permits.
        this.mmfCache = new ImageBufferCache(new ReentrantLock(), config.getName()+"CSR", config.getCsrCacheSize(), config);

        // State transitions for FETCHED-NATIVEDECODED-COLDSTARTREADY group
        add(
            new SicsBasicTransitions.DecodeCompressedBuffer(
                STATE_FETCHED, STATE_NATIVEDECODED,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Cpu),
                config,
                nativeMemoryAllocator));

        add(
            new SicsBasicTransitions.WriteToCache(
                STATE_NATIVEDECODED, STATE_COLDSTARTREADY,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Mmf),
                mmfAllocator,
                mmfCache,
                true));

        // Eviction edges pass a null executor, while load edges pass a CPU or MMF executor.
        add(
            new SicsCsrTransitions.NativeDecodedToDownloaded(
                STATE_NATIVEDECODED, STATE_DOWNLOADED,
                SicsTransitionBase.Direction.EVICTION,
                null,
                 config));

        add(
            new SicsCsrTransitions.NativeDecodedToNotLoaded(
                STATE_NATIVEDECODED, STATE_NOTLOADED,
                SicsTransitionBase.Direction.EVICTION,
                null));

        // State transitions for COLDSTARTREADY-AVAILABLECSR group
        add(
            new SicsBasicTransitions.WriteToCache(
                STATE_COLDSTARTREADY, STATE_AVAILABLECSR,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Mmf),
                getDrawableAllocator(),
                getAvailableImageBuffer(),
                false));

        // State transitions for COLDSTARTREADY-AVAILABLE group
        add(
            new SicsBasicTransitions.MoveBuffer(
                STATE_COLDSTARTREADY, STATE_AVAILABLE,
                SicsTransitionBase.Direction.LOAD,
                getExecutor(ISicsThreadingModel.TransitionType.Mmf),
                getDrawableAllocator(),
                mmfCache,
                getAvailableImageBuffer()));

        // Evicting from cold start ready to downloaded is given mmfCache, the cache that holds the
        // block.
        add(
            new SicsBasicTransitions.EvictToDownloaded(
                STATE_COLDSTARTREADY, STATE_DOWNLOADED,
                SicsTransitionBase.Direction.EVICTION,
                null,
                config,
                mmfCache));

        // Reverses the load move: the image leaves the available cache for an MMF block taken from
        // mmfAllocator.
        add(
            new SicsBasicTransitions.MoveBuffer(
                STATE_AVAILABLE, STATE_COLDSTARTREADY,
                SicsTransitionBase.Direction.EVICTION,
                null,
                mmfAllocator,
                getAvailableImageBuffer(),
                mmfCache));

        // Keeps the image in the available cache and also gets an MMF block, which is why both
        // caches and the MMF allocator are passed.
        add(
            new SicsCsrTransitions.AvailableToAvailableCsr(
                STATE_AVAILABLE, STATE_AVAILABLECSR,
                 SicsTransitionBase.Direction.LOAD,
                 getExecutor(ISicsThreadingModel.TransitionType.Mmf),
                 mmfAllocator,
                 mmfCache,
                 getAvailableImageBuffer()));

        // State transitions for AVAILABLE_CSR-related transitions
        add(
            new SicsCsrTransitions.AvailableCsrToAvailable(
                STATE_AVAILABLECSR, STATE_AVAILABLE,
                SicsTransitionBase.Direction.EVICTION,
                null,
                mmfCache,
                getAvailableImageBuffer()));

        add(
            new SicsCsrTransitions.AvailableCsrToCsr(
                STATE_AVAILABLECSR, STATE_COLDSTARTREADY,
                SicsTransitionBase.Direction.EVICTION,
                null,
                mmfCache,
                getAvailableImageBuffer()));

        add(
            new SicsCsrTransitions.AvailableCsrToDownloaded(
                STATE_AVAILABLECSR, STATE_DOWNLOADED,
                SicsTransitionBase.Direction.EVICTION,
                null,
                config,
                mmfCache,
                getAvailableImageBuffer()));

        // Multi-hop transitions graph transitions
        add(STATE_NOTLOADED, STATE_COLDSTARTREADY, STATE_DOWNLOADED);
        // Each call names source, target and first hop. Chained through this table, NOTLOADED to
        // AVAILABLECSR passes DOWNLOADED, then FETCHED, then AVAILABLE, and finally takes the
        // direct edge to AVAILABLECSR.
        add(STATE_NOTLOADED, STATE_AVAILABLECSR, STATE_DOWNLOADED);

        add(STATE_DOWNLOADED, STATE_COLDSTARTREADY, STATE_FETCHED);
        add(STATE_DOWNLOADED, STATE_AVAILABLECSR, STATE_FETCHED);

        add(STATE_FETCHED, STATE_COLDSTARTREADY, STATE_NATIVEDECODED);
        // Routes through AVAILABLE rather than NATIVEDECODED, so the FETCHED to AVAILABLE edge
        // must already be registered or this add throws.
        add(STATE_FETCHED, STATE_AVAILABLECSR, STATE_AVAILABLE);

        // Reaching Available from native decoded first writes the MMF copy and then moves it,
        // instead of decoding straight to drawable.
        add(STATE_NATIVEDECODED, STATE_AVAILABLE, STATE_COLDSTARTREADY);
        add(STATE_NATIVEDECODED, STATE_AVAILABLECSR, STATE_COLDSTARTREADY);

        add(STATE_COLDSTARTREADY, STATE_NOTLOADED, STATE_DOWNLOADED);
        add(STATE_AVAILABLECSR, STATE_NOTLOADED, STATE_DOWNLOADED);
    }

    @Override
    void initialize(ISicsInternalStateTrackerFactory imageStates) {
        log.i("CSR Enabled: Preparing mmf...");
        // Walks the mapped file, fills mmfCache and marks each preloaded image cold start ready in
        // imageStates.
        this.mmfAllocator.initialize(mmfCache, imageStates);
    }

    @Override
    void writeInspectionContent(Writer writer) throws IOException {
        // Writes the parent content first, then a count line and one file identifier per line,
        // ending with a blank line.
        super.writeInspectionContent(writer);

        writer.write("MMF Cache (size: " + mmfCache.getCount() + ")\n");
        for (IFileIdentifier iFileIdentifier : mmfCache.getAllFileIdentifiers()) {
            writer.write(iFileIdentifier.toString() + "\n");
        }
        writer.write("\n");
    }
}
