package com.amazon.avod.media.framework.uriproxy;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.storage.DiskStorage;
import com.amazon.avod.media.framework.storage.StorageFullException;
import com.amazon.avod.media.framework.storage.StorageIOException;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * Transparent proxy to cache and make available files via a local {@link URI}. The local file
 * paths are resolved by consulting managed set of objects and generating
 * normalized String, i.e "[cached][hash code][extension]".
 */
public class UriProxy {
    protected static final String FILE_PREFIX = "cached";

    protected final ExecutorService mExecutorService;
    protected final DiskStorage mStorage;
    protected final TimeSpan mDownloadTimeout;
    /**
     * Guards mPendingItems, a plain HashMap, and makes check-then-act across both collections
     * atomic. Download callbacks take it too.
     */
    protected final Object mSetsLock;
    protected final UriCacheMap mDownloadedItems;
    /**
     * Keyed by remote URI, while mDownloadedItems is keyed by the translated local URI.
     */
    protected final HashMap<URI, DownloadRequest> mPendingItems;
    protected final String mCacheDirectory;
    protected final DownloadService mDownloadService;
    private final FileSystem mFileSystem;

    /**
     * @param downloadService Service used to submit and cancel downloads.
     * @param fileSystem Used to track the cache location.
     * @param executorService Used for async tasks that do not need to block call sites. For
     * example, delete file from disk.
     * @param contentDirectory Cache directory to store content.
     * @param downloadTimeout The total amount of time that the download may take.
     */
    public UriProxy(final DownloadService downloadService,
            final FileSystem fileSystem,
            final ExecutorService executorService,
            final String contentDirectory,
            final TimeSpan downloadTimeout) {
        this(downloadService, fileSystem, executorService, contentDirectory, new DiskStorage(), downloadTimeout);
    }

    // This is used for testing purposes. Allows us to inject a DiskStorage object.
    @VisibleForTesting
    UriProxy(final DownloadService downloadService,
            final FileSystem fileSystem,
            final ExecutorService executorService,
            final String contentDirectory,
            final DiskStorage diskStorage,
            final TimeSpan downloadTimeout) {
        Preconditions.checkNotNull(contentDirectory);

        mDownloadService = Preconditions.checkNotNull(downloadService);
        mFileSystem = Preconditions.checkNotNull(fileSystem);
        mExecutorService = Preconditions.checkNotNull(executorService);
        mStorage = Preconditions.checkNotNull(diskStorage);
        mDownloadTimeout = Preconditions.checkNotNull(downloadTimeout);

        mSetsLock = new Object();
        mDownloadedItems = new UriCacheMap();
        mPendingItems = Maps.newHashMap();

        // Absolute files directory plus contentDirectory, e.g. "/data/files" and "ads" give
        // "/data/files/ads".
        mCacheDirectory = mFileSystem.getFilesDir().getAbsolutePath() + File.separator + contentDirectory;
    }

    /**
     * Download the content from URL, and store into local disk. The caller of load should
     * consult lookup() to find out whether the object is ready to use.
     *
     * @param remoteUri The URL of the file to be cached
     */
    public void load(final URI remoteUri, final TimeSpan estimatedTimeToUse, final int estimatedSizeBytes, boolean isPersistent) {
        this.load(remoteUri, estimatedTimeToUse, estimatedSizeBytes, isPersistent, PriorityTier.AUXILIARY);
    }

    /**
     * Download the content from URL, and store into local disk. The caller of load should
     * consult lookup() to find out whether the object is ready to use.
     *
     * @param remoteUri - The URL of the file to be cached
     * @param estimatedTimeToUse - The time until the file will be used. Used to calculate a priority for the download alongside estimatedSizeBytes and priorityTier
     * @param estimatedSizeBytes - The size of the file being downloaded. Used to calculate a priority for the download alongside estimatedTimeToUse and priorityTier
     * @param isPersistent - Only logged with the submitted request
     * @param priorityTier - Tier for the download. The priority of the file download compared to other files
     */
    public void load(final URI remoteUri, final TimeSpan estimatedTimeToUse, final int estimatedSizeBytes, final boolean isPersistent, final PriorityTier priorityTier) {
        // Sanity check of non-null.
        Preconditions.checkNotNull(remoteUri);

        // Check and submit happen under one lock, so concurrent loads of the same URL submit a
        // single request.
        synchronized (mSetsLock) {
            URI localUri = translateToLocalUri(remoteUri);
            // Do not re-download already pending or completed downloads.
            if (!mPendingItems.containsKey(remoteUri) && !mDownloadedItems.contains(localUri)) {
                final DownloadRequestPriority priority = new DownloadRequestPriority(priorityTier, estimatedSizeBytes, estimatedTimeToUse);
                final BasicDownloadRequest request = new BasicDownloadRequest(
                    remoteUri.toString(),
                    new UriProxySaveCallback(localUri.getPath()),
                    new UriProxyDownloadListener(remoteUri),
                    mDownloadTimeout,
                    priority
                );

                // Recorded before submitting, so a listener callback, even one run during submit
                // on this thread, finds the entry to remove.
                mPendingItems.put(remoteUri, request);
                mDownloadService.submitDownloadRequest(request);

                DLog.logf("Submitted download request for URL: %s, prime preroll: %s, priority: %s", request
                    .getUrl(), isPersistent, priorityTier);
            }
        }
    }

    /**
     * Loads the file specified by the given Uri if that file is available as a local Uri.
     *
     * @param remoteUri The remote Uri for the file that we wish to load.
     * @return The local Uri of the file.
     */
    public URI lookup(final URI remoteUri) {
        // Unlike the persistent override, a hit here neither reorders the map nor touches the
        // file. A null remoteUri throws from translateToLocalUri.
        synchronized (mSetsLock) {
            final URI translatedLocalUri = translateToLocalUri(remoteUri);
            if (!mDownloadedItems.contains(translatedLocalUri)) {
                return null;
            }
            return translatedLocalUri;
        }
    }

    /**
     * Checks to see if the file is available.
     *
     * @param remoteUri The remote Uri for the file that we wish to load.
     * @return True if the file is available, and false otherwise.
     */
    public boolean contains(final URI remoteUri) {
        // Check our local state for existence of url keyed in.
        synchronized (mSetsLock) {
            // A null URI is reported as absent, unlike lookup, which throws.
            if (remoteUri == null) {
                return false;
            }
            final URI translatedLocalUri = translateToLocalUri(remoteUri);
            return mDownloadedItems.contains(translatedLocalUri);
        }
    }

    /**
     * Cancels pending download. Canceling download does not remove the file that's created, however the proxy
     * state will get updated.
     */
    public void cancel(final URI remoteUri) {
        // Issue cancel to pending requests.
        DownloadRequest requestToCancel;
        synchronized (mSetsLock) {
            requestToCancel = mPendingItems.get(remoteUri);
        }

        // cancelDownloadRequest runs outside mSetsLock. The pending entry is removed later by the
        // listener's onCancel, not here.
        if (requestToCancel != null) {
            mDownloadService.cancelDownloadRequest(requestToCancel);
        }
    }

    /**
     * Removes file specified by remote uri from the cache.
     */
    public void remove(final URI remoteUri) {
        // Cancel the pending download, if one exists
        cancel(remoteUri);

        boolean removedFromMemory = false;
        synchronized (mSetsLock) {
            final URI translatedLocalUri = translateToLocalUri(remoteUri);
            // Memory state is dropped at once so lookups miss immediately. The file is deleted
            // later on the executor.
            removedFromMemory = mDownloadedItems.remove(translatedLocalUri) != null;
        }

        // Only remove if we've most likely removed from memory as well
        if (removedFromMemory) {
            mExecutorService.execute(new RemoveTask(remoteUri));
        }
    }

    /**
     * Clears the cache and deletes its directory.
     */
    public void cleanup() {
        synchronized (mSetsLock) {
            // Cleared synchronously so lookups miss at once. Pending downloads are cancelled and
            // the directory deleted later.
            mDownloadedItems.clear();
        }

        mExecutorService.execute(new ClearTask());
    }

    class ClearTask implements Runnable {
        @Override
        public void run() {
            // Clear the pending requests
            synchronized (mSetsLock) {
                // Iterates a copy, so an onCancel that removes from mPendingItems during the loop
                // does not alter the collection being walked.
                ImmutableList<DownloadRequest> pendingRequests = ImmutableList
                        .copyOf(mPendingItems.values());
                for (DownloadRequest pendingRequest : pendingRequests) {
                    mDownloadService.cancelDownloadRequest(pendingRequest);
                }
            }

            try {
                // Deletes the whole directory; a failure is only logged.
                mStorage.delete(mCacheDirectory);
            } catch (StorageIOException e) {
                DLog.warnf("Failed to clean session cache folder: %s", mCacheDirectory);
            }
        }
    }

    class RemoveTask implements Runnable {
        private final URI mRemoteUriToRemove;

        public RemoveTask(URI remoteUriToRemove) {
            mRemoteUriToRemove = remoteUriToRemove;
        }

        @Override public void run() {
            URI localUriToRemove = translateToLocalUri(mRemoteUriToRemove);

            // the file specified by remoteUri may have been removed when this method got on thread
            // context.
            File file = new File(localUriToRemove);
            // Rechecked under the lock: a reload that completed or is pending again since remove()
            // keeps the file. The result of delete is ignored.
            synchronized (mSetsLock) {
                if (!mDownloadedItems.contains(localUriToRemove)) {
                    // Do not remove it when someone steps in with a pending request
                    if (!mPendingItems.containsKey(mRemoteUriToRemove) && file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    @VisibleForTesting
    URI translateToLocalUri(@Nonnull final URI remoteUri) {
        Preconditions.checkNotNull(remoteUri);
        String url = remoteUri.getPath();
        int extensionIndex = url.lastIndexOf(".");
        String extension = "";
        // Keeps the last dot plus exactly three characters when at least three follow it:
        // "/a/clip.mp4" gives ".mp4", "/a/clip.mpeg" gives ".mpe", and "/a/x.js" gives none.
        if (extensionIndex >= 0 && url.length() >= extensionIndex + 4) {
            extension = url.substring(extensionIndex, extensionIndex + 4);
        }

        // The name is the prefix, the whole remote URI's hashCode (possibly negative) and the
        // extension, e.g. "cached-1234.mp4". Remote URIs with equal hash codes and extensions
        // share one file.
        return new File(mCacheDirectory + File.separator + FILE_PREFIX + remoteUri.hashCode() + extension).toURI();
    }

    class UriProxySaveCallback implements SaveCallback {
        private final String mSavePath;

        public UriProxySaveCallback(String savePath) {
            super();

            mSavePath = savePath;
        }

        @Override
        public void save(final byte[] objectInByte, final int byteLength) throws MediaException {
            Exception innerException = null;
            try {
                // Save `objectInByte` to storage at `mSavePath`
                mStorage.put(mSavePath, objectInByte, byteLength);
            } catch (StorageIOException exception) {
                innerException = exception;
            } catch (StorageFullException exception) {
                innerException = exception;
            }

            // Propagate the wrapped up exceptions to the caller of `save`
            if (innerException != null) {
                // Either storage failure is rethrown through GenericMediaException.wrapIfNeeded; a
                // successful put returns normally.
                throw GenericMediaException.wrapIfNeeded(innerException);
            }
        }
    }

    class UriProxyDownloadListener implements DownloadListener {
        private final URI mRemoteUri;

        public UriProxyDownloadListener(URI remoteUri) {
            super();

            mRemoteUri = remoteUri;
        }

        @Override
        public void onSuccess(DownloadRequest request, DownloadStatistics statistics) {
            // Moving from pending to downloaded in one locked step means load never sees the URL
            // in neither set and resubmits it. add requires getBytesSaved() to be positive.
            synchronized (mSetsLock) {
                // pending request is a high level artifact of request.
                mPendingItems.remove(mRemoteUri);
                mDownloadedItems.add(translateToLocalUri(mRemoteUri), statistics.getBytesSaved());
            }

            DLog.logf("Completed download from: %s", request.getUrl());
        }

        @Override
        public void onFailure(DownloadRequest request, Exception failureCause,
                DownloadStatistics statistics) {
            // Stop tracking the failed requests
            removePendingUri();

            DLog.logf("Failed to download from: %s", request.getUrl());
        }

        @Override
        public void onCancel(DownloadRequest request) {
            // Stop tracking the canceled requests
            removePendingUri();

            DLog.logf("Canceled download from: %s", request.getUrl());
        }

        private void removePendingUri() {
            synchronized (mSetsLock) {
                mPendingItems.remove(mRemoteUri);
            }
        }
    }
}
