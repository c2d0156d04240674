/*
 * Hands out fixed-size image buffers backed by blocks of one memory-mapped file. initialize has
 * the factory walk every block: blocks that already hold a descriptor go into the given cache and
 * are marked cold start ready, and empty blocks form the free list. The pool calls the factory's
 * create, which takes from that free list and throws when it is empty. A semaphore sized to the
 * CSR cache size counts blocks in use, and deallocate returns a buffer to the pool and gives back
 * its permit.
 */
package com.amazon.sics;

import android.util.Log;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.LazyObject;
import com.amazon.sau.UnboundedObjectPool;
import com.amazon.sau.Utils;

import java.util.ArrayDeque;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An allocator that supports a maximum size for all images.  With that contract, it keeps a pre-allocated amount
 * of memory that is consumed and returned upon eviction.
 */
class SicsMmfImageBufferAllocator implements ISicsImageBufferAllocator {
    /**
     * If no permit arrives within this wait, allocate only logs and still takes a buffer from the
     * pool.
     */
    private static final int ALLOCATE_TIMEOUT_MS = 500;
    private static final String TAG = Utils.getTag(SicsMmfImageBufferAllocator.class);

    private final Semaphore semaphore;
    private final MmfPoolFactory mmfFactory;
    private final UnboundedObjectPool<MmfImageBuffer> mmfPool;
    private final SicsImageFormat overrideFormat;
    private final LazyObject<SicsMmfManager> mmfManager;
    private final SicsInternalConfig config;


    public SicsMmfImageBufferAllocator(final SicsInternalConfig config,
                                       final SicsImageFormat overridingImageFormat) {
        this.config = config;
        this.overrideFormat = overridingImageFormat;
        this.mmfFactory = new MmfPoolFactory();
        // Permits start at the CSR cache size, and initialize takes one per preloaded block. With
        // a size of 50 and 8 preloaded images, 42 permits remain.
        this.semaphore = new Semaphore(config.getCsrCacheSize());
        this.mmfPool = new UnboundedObjectPool<>(
                new ReentrantLock(),
                this.mmfFactory,
                0,
                UnboundedObjectPool.GrowthMethod.PER_ITEM_GROWTH);
        // Built on first get, which initialize triggers.
        this.mmfManager = new LazyObject<SicsMmfManager>() {
            @Override
            protected final SicsMmfManager create() {
                return new SicsMmfManager(config);
            }
        };
    }

    @Override
    public IImageBuffer allocate(
            IFileIdentifier fileId,
            int width,
            int height,
            SicsImageFormat imageFormat,
            boolean hasTransparency) {
        int maxWidth = this.config.getPaddedImageMaxWidth();
        int maxHeight = this.config.getPaddedImageMaxHeight();
        // Every block is laid out at the padded maximum, so larger images cannot fit. With a
        // maximum of 1920x1088, a 1920x1090 request throws.
        if (width > maxWidth || height > maxHeight) {
            throw new RuntimeException(String.format("Image dimensions (%dx%d) exceeds the max (%dx%d). Cannot allocate buffer", width, height, maxWidth, maxHeight));
        }

        try {
            if (!this.semaphore.tryAcquire(ALLOCATE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Log.w(TAG, "Failed to acquire MMF, semaphore timed out after waiting " + ALLOCATE_TIMEOUT_MS + "ms");
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "Failed to acquire MMF, thread interrupted.");
        }

        MmfImageBuffer buffer = this.mmfPool.obtain();
        // A non-null override from the graph, which is RGBA in Bitmap mode, replaces the requested
        // format.
        SicsImageFormat format = overrideFormat != null ? overrideFormat : imageFormat;
        ImageDescriptor descriptor = new ImageDescriptor(fileId, width, height, -1, -1, format, hasTransparency);
        buffer.setDescriptor(descriptor);
        return buffer;
    }

    @Override
    public void deallocate(IImageBuffer buffer) {
        // A null buffer is ignored and releases no permit.
        if (null != buffer) {
            MmfImageBuffer mmfImageBuffer = (MmfImageBuffer) buffer;
            mmfImageBuffer.setDescriptor(null);

            mmfImageBuffer.commit(-1, -1);
            // The buffer goes back to the pool before the permit is released, so a waiting
            // allocate gets its permit only once a buffer can be obtained.
            mmfPool.release(mmfImageBuffer);
            semaphore.release();
        }
    }

    // no local heap to trim, nothing to do
    @Override
    public void trimMemory() {}

    @Override
    public void destroy() {
        this.mmfPool.destroy();
    }

    /**
     * Returns nothing, but logs the count of blocks that held an image and reserves a permit for
     * each.
     */
    public void initialize(final IImageBufferCache cache, final ISicsInternalStateTrackerFactory cachedImageStates) {
        int preloaded = this.mmfFactory.start(this.mmfManager.get(), cache, cachedImageStates, this.config);
        Log.d(TAG, "Loaded " + preloaded + " images from CSR file");

        try {
            // After this, available permits equal the CSR cache size minus the preloaded count.
            this.semaphore.acquire(preloaded);
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while trying to initialize");
        }
    }

    @Override
    public boolean isUsingMaxDimension() {
        // Always true, because every block is sized to the padded maximum width and height.
        return true;
    }

    /**
     * Owns the free-block list that create draws from and that start fills.
     */
    class MmfPoolFactory implements IObjectPool.IFactory<MmfImageBuffer> {
        private final ArrayDeque<IImageBuffer> imageBuffers;

        public MmfPoolFactory() {
            // The CSR cache size is only an initial capacity, since ArrayDeque grows as needed.
            imageBuffers = new ArrayDeque<>(config.getCsrCacheSize());
        }

        public int start(final SicsMmfManager mmfManager,
                         final IImageBufferCache cache,
                         final ISicsInternalStateTrackerFactory imageStates,
                         final SicsInternalConfig config) {
            // One lock is shared by every buffer built here, because they all view the same mapped
            // buffer.
            ReentrantLock mmfLock = new ReentrantLock();

            for (int i = 0; i < mmfManager.getNumBlocks(); i++) {
                IImageBuffer imageBuffer = new MmfImageBuffer(
                        mmfLock,
                        SicsMmfImageBufferAllocator.this.config.getPaddedImageMaxWidth(),
                        SicsMmfImageBufferAllocator.this.config.getPaddedImageMaxHeight(),
                        mmfManager.getMmfBuffer(),
                        mmfManager.getBlockHeaderPosition(i),
                        mmfManager.getBlockContentPosition(i),
                        SicsMmfImageBufferAllocator.this,
                        config);

                // A descriptor read back from the block means it already holds an image from the
                // file.
                if (imageBuffer.getDescriptor() != null) {
                    try {
                        cache.addImage(imageBuffer);
                    } catch (SicsInternalException e) {
                        // Checked cache failures are rethrown unchecked, which aborts the whole
                        // start.
                        throw new RuntimeException("Not possible, possible internal overflow", e);
                    }

                    SicsInternalStateTracker imageState = imageStates.getOrCreate(
                            imageBuffer.getDescriptor().getFileIdentifier(),
                            SicsGraph.STATE_COLDSTARTREADY);
                    imageState.setState(SicsGraph.STATE_COLDSTARTREADY);
                    imageState.setData(imageBuffer);
                } else {
                    // push adds at the head and poll in create takes from the head, so the last
                    // free block found is handed out first.
                    imageBuffers.push(imageBuffer);
                }
            }

            // Blocks minus free blocks gives the preloaded count: 64 blocks with 60 free returns
            // 4.
            return mmfManager.getNumBlocks() - imageBuffers.size();
        }

        @Override
        public void destroy(final MmfImageBuffer creature) {
            creature.recycle();
        }

        @Override
        public MmfImageBuffer create() {
            // Once every free block has been handed out, any further pool miss fails here.
            if (imageBuffers.isEmpty()) {
                throw new IllegalStateException("Cache overflow: No room left in MMF cache!");
            }

            return (MmfImageBuffer) imageBuffers.poll();
        }

        @Override
        public MmfImageBuffer[] createArray(final int size) {
            return null;
        }
    }
}
