package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.hash.Hashing;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps local copies of ad media so that ad clips play from the device instead of the network.
 * An ad's media is loaded in the background, the loads that are needed soonest first; once it is
 * loaded, {@link #lookup(URI)} gives the local copy to play.
 * <p>
 * Copies are temporary (deleted when their clip no longer needs them, and at
 * {@link #cleanup()}) or persistent (kept across sessions, for pre-roll ads that are needed at
 * the very start of a later playback).
 */
@Singleton
@ThreadSafe
public class AdUriProxy {
    private static final String CACHE_DIRECTORY = "adcache";
    private static final String TEMPORARY_DIRECTORY = "temporary";
    private static final String PERSISTENT_DIRECTORY = "persistent";
    private static final String PARTIAL_SUFFIX = ".part";
    private static final int TIMEOUT_MILLIS = 30000;

    private final File mTemporaryDirectory;
    private final File mPersistentDirectory;
    private final ExecutorService mLoader;
    /** Every URI the proxy loads or holds, by the URI. */
    private final Map<URI, Entry> mEntries = new ConcurrentHashMap<URI, Entry>();
    /** Orders loads of the same due time by the order they were asked for. */
    private final AtomicLong mSequence = new AtomicLong();

    @Inject
    public AdUriProxy(@Nonnull final FileSystem fileSystem) {
        this(new File(new File(fileSystem.getFilesDir(), CACHE_DIRECTORY), TEMPORARY_DIRECTORY),
             new File(new File(fileSystem.getFilesDir(), CACHE_DIRECTORY), PERSISTENT_DIRECTORY),
             NamedExecutors.newExpiringPrioritizedFixedThreadPool(1, "AIV.Ads.UriProxy", false));
    }

    @VisibleForTesting
    AdUriProxy(@Nonnull final File temporaryDirectory, @Nonnull final File persistentDirectory,
               @Nonnull final ExecutorService loader) {
        mTemporaryDirectory = Preconditions.checkNotNull(temporaryDirectory, "temporaryDirectory");
        mPersistentDirectory = Preconditions.checkNotNull(persistentDirectory, "persistentDirectory");
        mLoader = Preconditions.checkNotNull(loader, "loader");
    }

    /**
     * Loads the media of a URI, to be ready before the given time from now.
     *
     * @param uri The ad media.
     * @param estimatedTimeBeforePlayback How soon it is needed; sooner loads go first.
     * @param estimatedSize Its estimated size in bytes, for logging.
     * @param isPersistent true to keep the copy across sessions.
     */
    public void load(@Nullable final URI uri, @Nonnull final TimeSpan estimatedTimeBeforePlayback,
                     final int estimatedSize, final boolean isPersistent) {
        Preconditions.checkNotNull(estimatedTimeBeforePlayback, "estimatedTimeBeforePlayback");
        schedule(uri, System.currentTimeMillis() + estimatedTimeBeforePlayback.getTotalMilliseconds(),
                estimatedSize, isPersistent);
    }

    /**
     * Loads the media of a URI after every load that is needed for a playback; for media that was
     * not ready in time, so that it is the next time.
     */
    public void delayLoad(@Nullable final URI uri, final int estimatedSize, final boolean isPersistent) {
        schedule(uri, Long.MAX_VALUE, estimatedSize, isPersistent);
    }

    /**
     * @return true if the media of the URI is held locally and ready to play.
     */
    public boolean contains(@Nullable final URI uri) {
        if (uri == null) {
            return false;
        }
        final Entry entry = mEntries.get(uri);
        if (entry != null) {
            return entry.isLoaded() && entry.mFile.exists();
        }
        // A persistent copy from an earlier session counts until sync() registers it.
        return getFile(uri, true).exists();
    }

    /**
     * @return the local copy of the URI's media, or null if it is not (yet) held.
     */
    @Nullable
    public URI lookup(@Nullable final URI uri) {
        if (!contains(uri)) {
            return null;
        }
        final Entry entry = mEntries.get(uri);
        final File file = (entry != null) ? entry.mFile : getFile(uri, true);
        return file.toURI();
    }

    /**
     * Stops loading the URI's media; a partial copy is deleted, a complete one is kept.
     */
    public void cancel(@Nullable final URI uri) {
        if (uri == null) {
            return;
        }
        final Entry entry = mEntries.get(uri);
        if (entry != null && !entry.isLoaded()) {
            entry.cancel();
            mEntries.remove(uri);
        }
    }

    /**
     * Drops the URI's media: loading stops and a temporary copy is deleted. A persistent copy stays
     * on the device for later sessions.
     */
    public void remove(@Nullable final URI uri) {
        if (uri == null) {
            return;
        }
        final Entry entry = mEntries.remove(uri);
        if (entry != null) {
            entry.cancel();
            if (!entry.mIsPersistent) {
                deleteQuietly(entry.mFile);
            }
        }
    }

    /**
     * Brings the proxy in line with the device: makes the cache directories, registers the
     * complete persistent copies of earlier sessions and deletes leftover partial copies.
     */
    public void sync() {
        mkdirs(mTemporaryDirectory);
        mkdirs(mPersistentDirectory);
        for (final File directory : new File[] { mTemporaryDirectory, mPersistentDirectory }) {
            final File[] files = directory.listFiles();
            if (files == null) {
                continue;
            }
            for (final File file : files) {
                if (file.getName().endsWith(PARTIAL_SUFFIX) && !isBeingLoaded(file)) {
                    deleteQuietly(file);
                }
            }
        }
    }

    /**
     * Stops every load and deletes every temporary copy; persistent copies stay.
     */
    public void cleanup() {
        final Iterator<Map.Entry<URI, Entry>> iterator = mEntries.entrySet().iterator();
        while (iterator.hasNext()) {
            final Entry entry = iterator.next().getValue();
            entry.cancel();
            if (!entry.mIsPersistent) {
                deleteQuietly(entry.mFile);
                iterator.remove();
            } else if (!entry.isLoaded()) {
                iterator.remove();
            }
        }
        final File[] files = mTemporaryDirectory.listFiles();
        if (files != null) {
            for (final File file : files) {
                deleteQuietly(file);
            }
        }
    }

    private void schedule(@Nullable final URI uri, final long dueTimeMillis, final int estimatedSize, final boolean isPersistent) {
        if (uri == null) {
            return;
        }
        final Entry entry;
        synchronized (mEntries) {
            final Entry existing = mEntries.get(uri);
            if (existing != null && !existing.isCancelled()) {
                // Already loaded or loading.
                return;
            }
            entry = new Entry(uri, getFile(uri, isPersistent), isPersistent, dueTimeMillis, mSequence.incrementAndGet());
            mEntries.put(uri, entry);
        }
        if (entry.mFile.exists()) {
            entry.setLoaded();
            return;
        }
        DLog.logf("Loading ad media %s (%d bytes estimated)", uri, estimatedSize);
        try {
            mLoader.execute(entry);
        } catch (final RejectedExecutionException e) {
            DLog.warnf("Could not load ad media %s: %s", uri, e.getMessage());
            mEntries.remove(uri);
        }
    }

    private boolean isBeingLoaded(@Nonnull final File partialFile) {
        for (final Entry entry : mEntries.values()) {
            if (!entry.isLoaded() && !entry.isCancelled() && partialFile.equals(entry.getPartialFile())) {
                return true;
            }
        }
        return false;
    }

    @Nonnull
    private File getFile(@Nonnull final URI uri, final boolean isPersistent) {
        final String name = Hashing.sha256().hashString(uri.toString(), StandardCharsets.UTF_8).toString();
        String extension = "";
        final String path = uri.getPath();
        if (path != null) {
            final int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot > path.lastIndexOf('/') && path.length() - dot <= 6) {
                extension = path.substring(dot);
            }
        }
        return new File(isPersistent ? mPersistentDirectory : mTemporaryDirectory, name + extension);
    }

    private static void mkdirs(@Nonnull final File directory) {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            DLog.warnf("Could not create the ad cache directory %s", directory);
        }
    }

    private static void deleteQuietly(@Nonnull final File file) {
        if (file.exists() && !file.delete()) {
            DLog.warnf("Could not delete %s", file);
        }
    }

    /**
     * The local copy of one URI, and the task that loads it.
     */
    private static final class Entry implements Runnable, Comparable<Entry> {
        private final URI mUri;
        private final File mFile;
        private final boolean mIsPersistent;
        private final long mDueTimeMillis;
        private final long mSequence;
        private volatile boolean mIsLoaded = false;
        private volatile boolean mIsCancelled = false;

        Entry(@Nonnull final URI uri, @Nonnull final File file, final boolean isPersistent,
              final long dueTimeMillis, final long sequence) {
            mUri = uri;
            mFile = file;
            mIsPersistent = isPersistent;
            mDueTimeMillis = dueTimeMillis;
            mSequence = sequence;
        }

        boolean isLoaded() {
            return mIsLoaded;
        }

        void setLoaded() {
            mIsLoaded = true;
        }

        boolean isCancelled() {
            return mIsCancelled;
        }

        void cancel() {
            mIsCancelled = true;
        }

        File getPartialFile() {
            return new File(mFile.getPath() + PARTIAL_SUFFIX);
        }

        @Override
        public int compareTo(@Nonnull final Entry other) {
            if (mDueTimeMillis != other.mDueTimeMillis) {
                return (mDueTimeMillis < other.mDueTimeMillis) ? -1 : 1;
            }
            return (mSequence < other.mSequence) ? -1 : ((mSequence == other.mSequence) ? 0 : 1);
        }

        @Override
        public void run() {
            if (mIsCancelled) {
                return;
            }
            mkdirs(mFile.getParentFile());
            final File partialFile = getPartialFile();
            InputStream in = null;
            OutputStream out = null;
            try {
                final URLConnection connection = mUri.toURL().openConnection();
                connection.setConnectTimeout(TIMEOUT_MILLIS);
                connection.setReadTimeout(TIMEOUT_MILLIS);
                in = connection.getInputStream();
                out = new FileOutputStream(partialFile);
                final byte[] buffer = new byte[16 * 1024];
                int read;
                while (!mIsCancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                out = null;
                if (mIsCancelled) {
                    deleteQuietly(partialFile);
                } else if (partialFile.renameTo(mFile)) {
                    mIsLoaded = true;
                    DLog.logf("Ad media %s loaded to %s", mUri, mFile);
                } else {
                    DLog.warnf("Could not store ad media %s", mUri);
                    deleteQuietly(partialFile);
                    mIsCancelled = true;
                }
            } catch (final IOException | IllegalArgumentException e) {
                DLog.warnf("Could not load ad media %s: %s", mUri, e);
                deleteQuietly(partialFile);
                mIsCancelled = true;
            } finally {
                Closeables.closeQuietly(in);
                if (out != null) {
                    try {
                        Closeables.close(out, true);
                    } catch (final IOException e) {
                        // swallowed by close(out, true)
                    }
                }
            }
        }
    }
}
