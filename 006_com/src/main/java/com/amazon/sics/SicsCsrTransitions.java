package com.amazon.sics;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The transitions that only the cold start ready graph has.
 */
final class SicsCsrTransitions {
    private SicsCsrTransitions() {
    }

    /**
     * Decoded (not yet written to the cold start ready file) back to downloaded: gives the decoded
     * buffer back. The downloaded state holds the identifier of the local file.
     */
    static final class NativeDecodedToDownloaded extends SicsTransitionBase {
        private final SicsInternalConfig config;

        NativeDecodedToDownloaded(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config) {
            super(from, to, direction, executor);
            this.config = config;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            releaseData(image);
            return config.getLocalFileIdentifier(image.getFileIdentifier());
        }
    }

    /**
     * Decoded straight to not loaded: gives the decoded buffer back; the download cache file is
     * left for later use.
     */
    static final class NativeDecodedToNotLoaded extends SicsTransitionBase {
        NativeDecodedToNotLoaded(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor) {
            super(from, to, direction, executor);
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            releaseData(image);
            return null;
        }
    }

    /**
     * Available to available and cold start ready: copies the available buffer into a block of the
     * cold start ready file. The image keeps its available buffer as its data.
     */
    static final class AvailableToAvailableCsr extends SicsTransitionBase {
        private final ISicsImageBufferAllocator mmfAllocator;
        private final IImageBufferCache mmfCache;
        private final IImageBufferCache availableCache;

        AvailableToAvailableCsr(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final ISicsImageBufferAllocator mmfAllocator,
                final IImageBufferCache mmfCache, final IImageBufferCache availableCache) {
            super(from, to, direction, executor);
            this.mmfAllocator = mmfAllocator;
            this.mmfCache = mmfCache;
            this.availableCache = availableCache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            final IFileIdentifier fileId = image.getFileIdentifier();
            final IImageBuffer available = availableCache.getImage(fileId);
            if (available == null) {
                throw new SicsInternalException(SicsError.Type.Other, "No available buffer for " + fileId);
            }
            final IImageBuffer block = SicsBasicTransitions.copy(fileId, available, mmfAllocator);
            try {
                mmfCache.addImage(block);
            } catch (final SicsInternalException e) {
                block.release();
                throw e;
            }
            return available;
        }
    }

    /**
     * Available and cold start ready to available: frees the image's block of the cold start
     * ready file.
     */
    static final class AvailableCsrToAvailable extends SicsTransitionBase {
        private final IImageBufferCache mmfCache;
        private final IImageBufferCache availableCache;

        AvailableCsrToAvailable(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final IImageBufferCache mmfCache, final IImageBufferCache availableCache) {
            super(from, to, direction, executor);
            this.mmfCache = mmfCache;
            this.availableCache = availableCache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            SicsBasicTransitions.releaseFrom(mmfCache, image.getFileIdentifier());
            return availableCache.getImage(image.getFileIdentifier());
        }
    }

    /**
     * Available and cold start ready to cold start ready: gives the available buffer back; the
     * image keeps its block of the cold start ready file.
     */
    static final class AvailableCsrToCsr extends SicsTransitionBase {
        private final IImageBufferCache mmfCache;
        private final IImageBufferCache availableCache;

        AvailableCsrToCsr(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final IImageBufferCache mmfCache, final IImageBufferCache availableCache) {
            super(from, to, direction, executor);
            this.mmfCache = mmfCache;
            this.availableCache = availableCache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            SicsBasicTransitions.releaseFrom(availableCache, image.getFileIdentifier());
            return mmfCache.getImage(image.getFileIdentifier());
        }
    }

    /**
     * Available and cold start ready to downloaded: gives both the available buffer and the block
     * back. The downloaded state holds the identifier of the local file.
     */
    static final class AvailableCsrToDownloaded extends SicsTransitionBase {
        private final SicsInternalConfig config;
        private final IImageBufferCache mmfCache;
        private final IImageBufferCache availableCache;

        AvailableCsrToDownloaded(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config, final IImageBufferCache mmfCache,
                final IImageBufferCache availableCache) {
            super(from, to, direction, executor);
            this.config = config;
            this.mmfCache = mmfCache;
            this.availableCache = availableCache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            SicsBasicTransitions.releaseFrom(availableCache, image.getFileIdentifier());
            SicsBasicTransitions.releaseFrom(mmfCache, image.getFileIdentifier());
            return config.getLocalFileIdentifier(image.getFileIdentifier());
        }
    }

    private static void releaseData(final SicsInternalStateTracker image) {
        final Object data = image.getData();
        if (data instanceof IImageBuffer) {
            ((IImageBuffer) data).release();
        }
    }
}
