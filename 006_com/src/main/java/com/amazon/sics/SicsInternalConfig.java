package com.amazon.sics;

import android.content.Context;
import android.os.HandlerThread;

import com.amazon.sau.ParamCheck;
import com.amazon.sau.logging.LogLevel;

import java.io.File;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The configuration as the cache's internals read it: the user's {@link ISicsConfig} plus the
 * values derived from it (padded image sizes, download cache files, a threading model of the
 * cache's own when the user gave none).
 */
class SicsInternalConfig {
    /**
     * Buffer sizes are rounded up to a multiple of this many pixels.
     */
    private static final int PADDING = 4;

    private final ISicsConfig config;
    private final Context context;
    private final ISicsThreadingModel threadingModel;

    SicsInternalConfig(final ISicsConfig config) {
        ParamCheck.notNull(config);
        this.config = config;
        final Context appContext = config.getContext().getApplicationContext();
        this.context = appContext != null ? appContext : config.getContext();
        this.threadingModel = config.getThreadingModel() != null
                ? config.getThreadingModel()
                : new DefaultThreadingModel(config.getName());
    }

    Context getContext() {
        return context;
    }

    String getName() {
        return config.getName();
    }

    int getACacheSize() {
        return config.getACacheSize();
    }

    int getCsrCacheSize() {
        return config.getCsrCacheSize();
    }

    File getCsrCacheFile() {
        return config.getCsrCacheFile();
    }

    int getDlCacheSize() {
        return config.getDlCacheSize();
    }

    File getDlCacheDir() {
        return config.getDlCacheDir();
    }

    int getImageMaxWidth() {
        return config.getImageMaxWidth();
    }

    int getImageMaxHeight() {
        return config.getImageMaxHeight();
    }

    /**
     * @return the maximum image width rounded up to the buffer padding.
     */
    int getPaddedImageMaxWidth() {
        return pad(config.getImageMaxWidth());
    }

    /**
     * @return the maximum image height rounded up to the buffer padding.
     */
    int getPaddedImageMaxHeight() {
        return pad(config.getImageMaxHeight());
    }

    private static int pad(final int size) {
        return ((size + PADDING - 1) / PADDING) * PADDING;
    }

    LogLevel getLogLevel() {
        return config.getLogLevel();
    }

    SicsMode getMode() {
        return config.getMode();
    }

    /**
     * @return the user's threading model, or the cache's own.
     */
    ISicsThreadingModel getThreadingModel() {
        return threadingModel;
    }

    IFileIdentifier.Factory getFileIdentifierFactory() {
        return config.getFileIdentifierFactory();
    }

    SicsTransactionErrorResolution getTransactionErrorResolution() {
        return config.getTransactionErrorResolution();
    }

    /**
     * @return the file an image is read from once downloaded: a local image's own file, the
     *         absolute download path the identifier names, or its name in the download cache.
     */
    File getDlCacheFile(final IFileIdentifier fileId) {
        if (fileId.isLocal()) {
            return new File(fileId.getFilename());
        }
        final File dlFile = new File(fileId.getDlFilename());
        return dlFile.isAbsolute() ? dlFile : new File(getDlCacheDir(), fileId.getDlFilename());
    }

    /**
     * @return an identifier of the local file that holds the downloaded image.
     */
    IFileIdentifier getLocalFileIdentifier(final IFileIdentifier fileId) {
        return fileId.isLocal() ? fileId : new FileIdentifier(getDlCacheFile(fileId).getAbsolutePath(), fileId.getVersion());
    }

    /**
     * The cache's own threads when the user gives no threading model: an overlord thread and a
     * prioritized pool per kind of work, started with the first cache and stopped with the last.
     */
    static final class DefaultThreadingModel implements ISicsThreadingModel {
        private static final long KEEP_ALIVE_SECONDS = 30;

        private final String name;
        private final Map<TransitionType, ThreadPoolExecutor> executors = new EnumMap<>(TransitionType.class);
        private final Set<ISicsCache> caches = new HashSet<>();
        private HandlerThread overlordThread;

        DefaultThreadingModel(final String name) {
            this.name = name;
        }

        @Override
        public synchronized ThreadPoolExecutor getTransitionExecutor(final TransitionType transitionType) {
            return executors.get(transitionType);
        }

        @Override
        public synchronized HandlerThread getOverlordThread() {
            return overlordThread;
        }

        @Override
        public synchronized void onStart(final ISicsCache cache, final ThreadPriority priority) {
            if (caches.isEmpty()) {
                overlordThread = new HandlerThread("SICS_" + name + "_Overlord");
                overlordThread.start();
                executors.put(TransitionType.Network, newPool("Network", 4));
                executors.put(TransitionType.Disk, newPool("Disk", 1));
                executors.put(TransitionType.Cpu, newPool("CPU", 2));
                executors.put(TransitionType.Mmf, newPool("MMF", 1));
            }
            caches.add(cache);
        }

        @Override
        public void onThreadPriorityChanged(final ISicsCache cache, final ThreadPriority priority) {
            // The cache's own threads keep their priority.
        }

        @Override
        public synchronized void onStop(final ISicsCache cache) {
            if (caches.remove(cache) && caches.isEmpty()) {
                overlordThread.quit();
                overlordThread = null;
                for (final ThreadPoolExecutor executor : executors.values()) {
                    executor.shutdownNow();
                }
                executors.clear();
            }
        }

        private ThreadPoolExecutor newPool(final String kind, final int threads) {
            final AtomicInteger count = new AtomicInteger();
            final ThreadFactory factory = new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable runnable) {
                    return new Thread(runnable, "SICS_" + name + "_" + kind + "_" + count.incrementAndGet());
                }
            };
            final ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(), factory);
            executor.allowCoreThreadTimeOut(true);
            return executor;
        }
    }
}
