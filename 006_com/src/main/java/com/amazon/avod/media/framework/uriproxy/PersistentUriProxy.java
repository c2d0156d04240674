/*
 * Keeps downloaded files in a size-capped cache that favours recent use, on top of the base URI
 * proxy. A lookup hit moves the entry to the end of the in-memory map and touches the file on the
 * executor. Cleanup trims the least recently used entries and their files instead of clearing
 * everything. Sync rebuilds or prunes the in-memory map from the cache directory on disk. The
 * background tasks mutate the shared map under mSetsLock.
 */
package com.amazon.avod.media.framework.uriproxy;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.media.framework.storage.StorageIOException;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nullable;

/**
 * A caching proxy for reading/updating last modified time and trimming from multiple threads.
 */
public class PersistentUriProxy extends UriProxy {
    /**
     * Sorts ascending by last-modified time, oldest first, so SyncTask rebuilds the map with the
     * oldest files at the front, where trimTo removes first.
     */
    private static final Comparator<File> COMPARE_BY_LAST_MODIFIED_TIME = new Comparator<File>() {
        @Override
        public int compare(final File f1, final File f2) {
            Long f1Time = new Long(f1.lastModified());
            Long f2Time = new Long(f2.lastModified());
            return f1Time.compareTo(f2Time);
        }
    };

    // supported size in byte
    private final long mMaxSizeBytes;

    /**
     * Ctor. See {@link UriProxy#UriProxy} for the description of arguments.
     * @param maxSizeBytes    Max size that can be taken up by cache
     */
    public PersistentUriProxy(final DownloadService downloadService,
            final FileSystem fileSystem,
            final ExecutorService executorService,
            final String contentDirectory,
            final TimeSpan downloadTimeout,
            final long maxSizeBytes) {
        // The public constructor supplies a fresh DiskStorage; tests can inject one through the
        // package-private constructor.
        this(downloadService, fileSystem, executorService, contentDirectory, new DiskStorage(), downloadTimeout, maxSizeBytes);
    }

    @VisibleForTesting
    PersistentUriProxy(final DownloadService downloadService,
            final FileSystem fileSystem,
            final ExecutorService executorService,
            final String contentDirectory,
            final DiskStorage diskStorage,
            final TimeSpan downloadTimeout,
            final long maxSizeBytes) {
        super(downloadService, fileSystem, executorService, contentDirectory, diskStorage, downloadTimeout);
        // A zero or negative cap throws IllegalArgumentException.
        Preconditions.checkArgument(maxSizeBytes > 0L);
        mMaxSizeBytes = maxSizeBytes;
    }

    @Override
    @Nullable
    public URI lookup(final URI url) {
        // A null URL yields null instead of reaching translateToLocalUri, which rejects null.
        if (url == null) {
            return null;
        }

        URI result = translateToLocalUri(url);
        // A hit is removed and re-put in the LinkedHashMap, moving it to the end so trimTo evicts
        // it last.
        boolean hit = mDownloadedItems.containsThenUpdates(result);
        if (hit) {
            // Touching the file keeps its modified time in line with use, so a later sync rebuilds
            // the same recency order.
            mExecutorService.execute(new SetLastModifiedTimeTask(result.getPath()));
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Submit task to synchronize cache data from disk.
     */
    public void sync() {
        mExecutorService.execute(new SyncTask());
    }

    @Override
    public void cleanup() {
        // A total equal to the cap schedules nothing, e.g. 100 of 100 bytes; 150 of 100 schedules
        // a trim.
        if (mDownloadedItems.getTotalSizeInBytes() > mMaxSizeBytes) {
            mExecutorService.execute(new TrimTask());
        }
    }

    class TrimTask implements Runnable {
        @Override
        public void run() {
            // The size is checked again because entries can change between scheduling and running.
            if (mDownloadedItems.getTotalSizeInBytes() >= mMaxSizeBytes) {
                synchronized (mSetsLock) {
                    // For entries A=60, B=50, C=40 (total 150) and a cap of 100, only A is
                    // removed, leaving 90, and the call returns [A].
                    final List<URI> objectsToRemove = mDownloadedItems.trimTo(mMaxSizeBytes);

                    // Clean up objects from device
                    for (int i = objectsToRemove.size() - 1; i >= 0; i--) {
                        try {
                            DLog.logf("Persistent ad cache trimmed: %s", objectsToRemove.get(i));
                            // The entry is already gone from the map, so a failed delete leaves an
                            // untracked file until a later sync finds it.
                            mStorage.delete(objectsToRemove.get(i).getPath());
                        } catch (StorageIOException e) {
                            // Log and continue if a file can't be deleted
                            DLog.warnf("Failed to delete cached file: %s", objectsToRemove.get(i));
                        }
                    }
                }
            }
        }
    }

    class SyncTask implements Runnable {
        @Override
        public void run() {
            if (mStorage.contains(mCacheDirectory)) {
                List<File> files = mStorage.getChildrenOf(mCacheDirectory);

                // this may end up costly, might need some throttling or constraining
                List<URI> managedObjectUris = Lists.newArrayList();
                boolean locallySaved = false;
                synchronized (mSetsLock) {
                    for (File file : files) {
                        final URI uriFromFile = file.toURI();
                        managedObjectUris.add(uriFromFile);
                        // Any file on disk that the map does not know forces a full rebuild below.
                        if (!mDownloadedItems.contains(uriFromFile)) {
                            locallySaved = true;
                        }
                    }

                    if (locallySaved) {
                        // Managed cache might not match with the files. Let's rebuild the UriCacheMap
                        // sorted by file modification time
                        Collections.sort(files, COMPARE_BY_LAST_MODIFIED_TIME);
                        // Rebuilt oldest-modified first. UriCacheMap.add requires a positive
                        // length, so empty files are skipped.
                        mDownloadedItems.clear();
                        for (File file : files) {
                            final long length = file.length();
                            if (length > 0L) {
                                mDownloadedItems.add(file.toURI(), length);
                            }
                        }
                    } else if (mDownloadedItems.size() > managedObjectUris.size()) {
                        mDownloadedItems.trimIfNotIn(managedObjectUris);
                    }
                }
            } else {
                // A missing cache directory means nothing is cached, so the map is emptied.
                synchronized (mSetsLock) {
                    mDownloadedItems.clear();
                }
            }
        }
    }

    class SetLastModifiedTimeTask implements Runnable {
        private final String mFilePath;

        public SetLastModifiedTimeTask(final String filePath) {
            mFilePath = filePath;
        }

        @Override
        public void run() {
            // Runs off the caller's thread so a lookup does not wait on disk I/O.
            mStorage.touch(mFilePath);
        }
    }
}
