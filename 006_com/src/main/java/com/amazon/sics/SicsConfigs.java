package com.amazon.sics;

import android.content.Context;
import android.util.Log;

import com.amazon.sau.ParamCheck;
import com.amazon.sau.Utils;
import com.amazon.sau.logging.LogLevel;

import java.io.File;

/**
 * Makes {@link ISicsConfig}s.
 */
public final class SicsConfigs {
    private static final String TAG = Utils.getTag(SicsConfigs.class);
    private static final String DEFAULT_FOLDER = "sics";

    private SicsConfigs() {
    }

    /**
     * Builds a cache configuration. Name, sizes and maximum image dimensions are required; the
     * rest have defaults: no cold start ready images, downloads in the app's cache folder under
     * "sics", the cache's own threads, best-effort transactions, automatic mode.
     */
    public static final class Builder {
        private final Context context;
        private final String name;
        private final int dlCacheSize;
        private final int aCacheSize;
        private final int imageMaxWidth;
        private final int imageMaxHeight;
        private int csrCacheSize = 0;
        private File csrCacheFile;
        private File dlCacheDir;
        private LogLevel logLevel = LogLevel.getDefault();
        private SicsMode mode = SicsMode.Automatic;
        private ISicsThreadingModel threadingModel;
        private IFileIdentifier.Factory fileIdentifierFactory;
        private SicsTransactionErrorResolution transactionErrorResolution = SicsTransactionErrorResolution.ContinueWithBestEffort;

        /**
         * @param context any context of the app.
         * @param name the cache's name.
         * @param dlCacheSize how many images the download cache is meant to hold.
         * @param aCacheSize how many images may be available at once.
         * @param imageMaxWidth the widest image the cache holds in memory; wider ones are scaled down.
         * @param imageMaxHeight the highest image the cache holds in memory.
         */
        public Builder(final Context context, final String name, final int dlCacheSize, final int aCacheSize,
                final int imageMaxWidth, final int imageMaxHeight) {
            ParamCheck.notNull(context);
            ParamCheck.notNull(name);
            this.context = context;
            this.name = name;
            this.dlCacheSize = dlCacheSize;
            this.aCacheSize = aCacheSize;
            this.imageMaxWidth = imageMaxWidth;
            this.imageMaxHeight = imageMaxHeight;
        }

        public Builder setCsrCacheSize(final int csrCacheSize) {
            this.csrCacheSize = csrCacheSize;
            return this;
        }

        public Builder setCsrCacheFile(final File csrCacheFile) {
            this.csrCacheFile = csrCacheFile;
            return this;
        }

        public Builder setDlCacheDir(final File dlCacheDir) {
            this.dlCacheDir = dlCacheDir;
            return this;
        }

        public Builder setLogLevel(final LogLevel logLevel) {
            ParamCheck.notNull(logLevel);
            this.logLevel = logLevel;
            return this;
        }

        public Builder setMode(final SicsMode mode) {
            ParamCheck.notNull(mode);
            this.mode = mode;
            return this;
        }

        public Builder setThreadingModel(final ISicsThreadingModel threadingModel) {
            this.threadingModel = threadingModel;
            return this;
        }

        public Builder setFileIdentifierFactory(final IFileIdentifier.Factory fileIdentifierFactory) {
            this.fileIdentifierFactory = fileIdentifierFactory;
            return this;
        }

        public Builder setTransactionErrorResolution(final SicsTransactionErrorResolution resolution) {
            ParamCheck.notNull(resolution);
            this.transactionErrorResolution = resolution;
            return this;
        }

        /**
         * @throws IllegalArgumentException if a size or dimension is out of range.
         */
        public ISicsConfig build() {
            if (name.length() == 0) {
                throw new IllegalArgumentException("A SICS cache needs a name");
            }
            if (aCacheSize <= 0 || dlCacheSize < 0 || csrCacheSize < 0) {
                throw new IllegalArgumentException(String.format("Invalid cache sizes: available=%d, download=%d, csr=%d",
                        aCacheSize, dlCacheSize, csrCacheSize));
            }
            if (imageMaxWidth <= 0 || imageMaxHeight <= 0) {
                throw new IllegalArgumentException(String.format("Invalid maximum image size %dx%d", imageMaxWidth, imageMaxHeight));
            }
            final File dlDir = dlCacheDir != null ? dlCacheDir : new File(context.getCacheDir(), DEFAULT_FOLDER);
            final File csrFile = csrCacheFile != null ? csrCacheFile
                    : new File(new File(context.getFilesDir(), DEFAULT_FOLDER), name.replaceAll("[^A-Za-z0-9._-]", "_") + ".csr");
            return new Config(context, name, aCacheSize, csrCacheSize, csrFile, dlCacheSize, dlDir, imageMaxWidth,
                    imageMaxHeight, logLevel, mode, threadingModel, fileIdentifierFactory, transactionErrorResolution);
        }
    }

    /**
     * The immutable configuration a builder makes.
     */
    private static final class Config implements ISicsConfig {
        private final Context context;
        private final String name;
        private final int aCacheSize;
        private final int csrCacheSize;
        private final File csrCacheFile;
        private final int dlCacheSize;
        private final File dlCacheDir;
        private final int imageMaxWidth;
        private final int imageMaxHeight;
        private final LogLevel logLevel;
        private final SicsMode mode;
        private final ISicsThreadingModel threadingModel;
        private final IFileIdentifier.Factory fileIdentifierFactory;
        private final SicsTransactionErrorResolution transactionErrorResolution;

        Config(final Context context, final String name, final int aCacheSize, final int csrCacheSize, final File csrCacheFile,
                final int dlCacheSize, final File dlCacheDir, final int imageMaxWidth, final int imageMaxHeight,
                final LogLevel logLevel, final SicsMode mode, final ISicsThreadingModel threadingModel,
                final IFileIdentifier.Factory fileIdentifierFactory, final SicsTransactionErrorResolution transactionErrorResolution) {
            this.context = context;
            this.name = name;
            this.aCacheSize = aCacheSize;
            this.csrCacheSize = csrCacheSize;
            this.csrCacheFile = csrCacheFile;
            this.dlCacheSize = dlCacheSize;
            this.dlCacheDir = dlCacheDir;
            this.imageMaxWidth = imageMaxWidth;
            this.imageMaxHeight = imageMaxHeight;
            this.logLevel = logLevel;
            this.mode = mode;
            this.threadingModel = threadingModel;
            this.fileIdentifierFactory = fileIdentifierFactory;
            this.transactionErrorResolution = transactionErrorResolution;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getACacheSize() {
            return aCacheSize;
        }

        @Override
        public int getCsrCacheSize() {
            return csrCacheSize;
        }

        @Override
        public File getCsrCacheFile() {
            return csrCacheFile;
        }

        @Override
        public int getDlCacheSize() {
            return dlCacheSize;
        }

        @Override
        public File getDlCacheDir() {
            return dlCacheDir;
        }

        @Override
        public int getImageMaxWidth() {
            return imageMaxWidth;
        }

        @Override
        public int getImageMaxHeight() {
            return imageMaxHeight;
        }

        @Override
        public LogLevel getLogLevel() {
            return logLevel;
        }

        @Override
        public SicsMode getMode() {
            return mode;
        }

        @Override
        public ISicsThreadingModel getThreadingModel() {
            return threadingModel;
        }

        @Override
        public IFileIdentifier.Factory getFileIdentifierFactory() {
            return fileIdentifierFactory;
        }

        @Override
        public SicsTransactionErrorResolution getTransactionErrorResolution() {
            return transactionErrorResolution;
        }

        @Override
        public void display() {
            if (logLevel.ordinal() <= LogLevel.Info.ordinal()) {
                Log.i(TAG, String.format("SICS cache %s: available=%d, csr=%d (%s), download=%d (%s), max image %dx%d, mode=%s, "
                        + "custom threading=%b, errors=%s", name, aCacheSize, csrCacheSize, csrCacheFile.getAbsolutePath(),
                        dlCacheSize, dlCacheDir.getAbsolutePath(), imageMaxWidth, imageMaxHeight, mode,
                        threadingModel != null, transactionErrorResolution));
            }
        }
    }
}
