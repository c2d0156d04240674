package com.amazon.sics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The transitions of the basic state graph: download, read, decode, move between caches and the
 * evictions back down.
 */
final class SicsBasicTransitions {
    /**
     * Downloads and deletions of one download cache file run one at a time, in every cache of the
     * process, since caches share download folders.
     */
    private static final SicsRunnableSynchronizer DOWNLOAD_FILE_SYNCHRONIZER = new SicsRunnableSynchronizer();

    private SicsBasicTransitions() {
    }

    /**
     * @return the key under which work on the image's download cache file is synchronized.
     */
    private static String getFileKey(final SicsInternalConfig config, final IFileIdentifier fileId) {
        return config.getDlCacheFile(fileId).getAbsolutePath();
    }

    /**
     * Lets one transition at a time work on a download cache file; a second one is skipped and
     * run again when the first ends.
     */
    private static SicsTransitionBase.Execution startFileWork(final SicsInternalConfig config,
            final SicsInternalStateTracker image) {
        final Runnable runnable = image.getTransitionRunnable();
        if (image.getFileIdentifier().isLocal() || runnable == null) {
            return SicsTransitionBase.Execution.Execute;
        }
        return DOWNLOAD_FILE_SYNCHRONIZER.startExecution(getFileKey(config, image.getFileIdentifier()), runnable)
                ? SicsTransitionBase.Execution.Execute
                : SicsTransitionBase.Execution.SkipSilently;
    }

    private static void endFileWork(final SicsInternalConfig config, final SicsInternalStateTracker image) {
        if (!image.getFileIdentifier().isLocal() && image.getTransitionRunnable() != null) {
            DOWNLOAD_FILE_SYNCHRONIZER.endExecution(getFileKey(config, image.getFileIdentifier()));
        }
    }

    /**
     * Not loaded to downloaded: fetches the image into the download cache (a local image is
     * already there). The downloaded state holds the identifier of the local file.
     */
    static final class Download extends SicsTransitionBase {
        private final SicsInternalConfig config;
        private final SicsDownloadManager downloadManager;

        Download(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config, final SicsDownloadManager downloadManager) {
            super(from, to, direction, executor);
            this.config = config;
            this.downloadManager = downloadManager;
        }

        @Override
        Execution preapply(final SicsInternalStateTracker image) {
            return startFileWork(config, image);
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            try {
                return downloadManager.fetchImage(image.getFileIdentifier());
            } catch (final IOException e) {
                throw new SicsInternalException(SicsError.Type.DownloadError,
                        "Failed to download " + image.getFileIdentifier().getFilename(), e);
            } finally {
                endFileWork(config, image);
            }
        }
    }

    /**
     * Downloaded to not loaded: deletes the download cache copy (never a local image).
     */
    static final class DeleteDownloaded extends SicsTransitionBase {
        private final SicsInternalConfig config;
        private final SicsDownloadManager downloadManager;

        DeleteDownloaded(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config, final SicsDownloadManager downloadManager) {
            super(from, to, direction, executor);
            this.config = config;
            this.downloadManager = downloadManager;
        }

        @Override
        Execution preapply(final SicsInternalStateTracker image) {
            return startFileWork(config, image);
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            try {
                downloadManager.deleteImage(image.getFileIdentifier());
                return null;
            } catch (final IOException e) {
                throw new SicsInternalException(SicsError.Type.Other,
                        "Failed to delete the download of " + image.getFileIdentifier(), e);
            } finally {
                endFileWork(config, image);
            }
        }
    }

    /**
     * Downloaded to fetched: reads the downloaded file into memory. The fetched state holds the
     * file's bytes.
     */
    static final class ReadFile extends SicsTransitionBase {
        private final SicsInternalConfig config;

        ReadFile(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config) {
            super(from, to, direction, executor);
            this.config = config;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            final Object data = image.getData();
            final IFileIdentifier localFile = data instanceof IFileIdentifier
                    ? (IFileIdentifier) data
                    : config.getLocalFileIdentifier(image.getFileIdentifier());
            final File file = new File(localFile.getFilename());
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                final ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
                final byte[] chunk = new byte[16 * 1024];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    out.write(chunk, 0, read);
                }
                return out.toByteArray();
            } catch (final IOException e) {
                throw new SicsInternalException(SicsError.Type.OpenFileError, "Failed to read " + file, e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                        // Nothing was written, so a failed close loses nothing.
                    }
                }
            }
        }
    }

    /**
     * Fetched back to downloaded: drops the file's bytes.
     */
    static final class DiscardFileData extends SicsTransitionBase {
        private final SicsInternalConfig config;

        DiscardFileData(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config) {
            super(from, to, direction, executor);
            this.config = config;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            return config.getLocalFileIdentifier(image.getFileIdentifier());
        }
    }

    /**
     * Decodes the fetched bytes with {@link BitmapFactory} into a buffer of the given allocator,
     * scaling the image down to the configured maximum size, and adds the buffer to the given
     * cache if there is one. The new state holds the buffer.
     */
    static final class DecodeCompressedBuffer extends SicsTransitionBase {
        private final SicsInternalConfig config;
        private final ISicsImageBufferAllocator allocator;
        private final IImageBufferCache cache;

        DecodeCompressedBuffer(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config, final ISicsImageBufferAllocator allocator) {
            this(from, to, direction, executor, config, allocator, null);
        }

        DecodeCompressedBuffer(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config, final ISicsImageBufferAllocator allocator,
                final IImageBufferCache cache) {
            super(from, to, direction, executor);
            this.config = config;
            this.allocator = allocator;
            this.cache = cache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            final Object data = image.getData();
            if (!(data instanceof byte[])) {
                throw new SicsInternalException(SicsError.Type.OpenFileError, "No file data to decode for " + image.getFileIdentifier());
            }
            final Bitmap bitmap = decode(image.getFileIdentifier(), (byte[]) data);
            final boolean hasTransparency = bitmap.hasAlpha();
            final IImageBuffer buffer = allocator.allocate(image.getFileIdentifier(), bitmap.getWidth(), bitmap.getHeight(),
                    hasTransparency ? SicsImageFormat.RGBA : SicsImageFormat.RGB565, hasTransparency);
            try {
                buffer.write(bitmap);
                if (cache != null) {
                    cache.addImage(buffer);
                }
            } catch (final SicsInternalException e) {
                buffer.release();
                throw e;
            }
            return buffer;
        }

        private Bitmap decode(final IFileIdentifier fileId, final byte[] bytes) throws SicsInternalException {
            final int maxWidth = config.getImageMaxWidth();
            final int maxHeight = config.getImageMaxHeight();
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new SicsInternalException(SicsError.Type.DecodeError, "Not a decodable image: " + fileId);
            }
            // Subsample by powers of two while the result stays at least the maximum size, then
            // scale the rest of the way.
            int sampleSize = 1;
            while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                throw new SicsInternalException(SicsError.Type.DecodeError, "Failed to decode " + fileId);
            }
            if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
                final float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                final int width = Math.max(1, Math.min(maxWidth, Math.round(bitmap.getWidth() * scale)));
                final int height = Math.max(1, Math.min(maxHeight, Math.round(bitmap.getHeight() * scale)));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            return bitmap;
        }
    }

    /**
     * Copies the decoded buffer the image holds into a new buffer of the given allocator, adds it
     * to the given cache and, if asked, gives the old buffer back. The new state holds the new
     * buffer.
     */
    static final class WriteToCache extends SicsTransitionBase {
        private final ISicsImageBufferAllocator allocator;
        private final IImageBufferCache cache;
        private final boolean releaseSource;

        WriteToCache(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final ISicsImageBufferAllocator allocator, final IImageBufferCache cache,
                final boolean releaseSource) {
            super(from, to, direction, executor);
            this.allocator = allocator;
            this.cache = cache;
            this.releaseSource = releaseSource;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            final Object data = image.getData();
            if (!(data instanceof IImageBuffer)) {
                throw new SicsInternalException(SicsError.Type.Other, "No decoded buffer to write for " + image.getFileIdentifier());
            }
            final IImageBuffer source = (IImageBuffer) data;
            final IImageBuffer target = copy(image.getFileIdentifier(), source, allocator);
            try {
                cache.addImage(target);
            } catch (final SicsInternalException e) {
                target.release();
                throw e;
            }
            if (releaseSource) {
                source.release();
            }
            return target;
        }
    }

    /**
     * Moves the image's buffer from one cache to another, copying it into a buffer of the given
     * allocator. The new state holds the new buffer.
     */
    static final class MoveBuffer extends SicsTransitionBase {
        private final ISicsImageBufferAllocator allocator;
        private final IImageBufferCache fromCache;
        private final IImageBufferCache toCache;

        MoveBuffer(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final ISicsImageBufferAllocator allocator, final IImageBufferCache fromCache,
                final IImageBufferCache toCache) {
            super(from, to, direction, executor);
            this.allocator = allocator;
            this.fromCache = fromCache;
            this.toCache = toCache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) throws SicsInternalException {
            final IFileIdentifier fileId = image.getFileIdentifier();
            final IImageBuffer source = fromCache.getImage(fileId);
            if (source == null) {
                throw new SicsInternalException(SicsError.Type.Other, "No buffer to move for " + fileId);
            }
            final IImageBuffer target = copy(fileId, source, allocator);
            try {
                toCache.addImage(target);
            } catch (final SicsInternalException e) {
                target.release();
                throw e;
            }
            fromCache.removeImage(fileId);
            source.release();
            return target;
        }
    }

    /**
     * Down to downloaded: takes the image's buffer out of the given cache and gives it back. The
     * downloaded state holds the identifier of the local file.
     */
    static final class EvictToDownloaded extends SicsTransitionBase {
        private final SicsInternalConfig config;
        private final IImageBufferCache cache;

        EvictToDownloaded(final SicsInternalState from, final SicsInternalState to, final Direction direction,
                final ThreadPoolExecutor executor, final SicsInternalConfig config, final IImageBufferCache cache) {
            super(from, to, direction, executor);
            this.config = config;
            this.cache = cache;
        }

        @Override
        Object apply(final SicsInternalStateTracker image) {
            releaseFrom(cache, image.getFileIdentifier());
            return config.getLocalFileIdentifier(image.getFileIdentifier());
        }
    }

    /**
     * Takes the image's buffer out of the cache, if it is there, and gives it back.
     */
    static void releaseFrom(final IImageBufferCache cache, final IFileIdentifier fileId) {
        final IImageBuffer buffer = cache.removeImage(fileId);
        if (buffer != null) {
            buffer.release();
        }
    }

    /**
     * @return a new buffer of the allocator holding the source's image.
     */
    static IImageBuffer copy(final IFileIdentifier fileId, final IImageBuffer source, final ISicsImageBufferAllocator allocator)
            throws SicsInternalException {
        final ImageDescriptor descriptor = source.getDescriptor();
        if (descriptor == null) {
            throw new SicsInternalException(SicsError.Type.Other, "Source buffer of " + fileId + " is empty");
        }
        final IImageBuffer target = allocator.allocate(fileId, descriptor.getWidth(), descriptor.getHeight(),
                descriptor.getFormat(), descriptor.hasTransparency());
        try {
            target.write(source.read());
        } catch (final SicsInternalException e) {
            target.release();
            throw e;
        }
        return target;
    }
}
