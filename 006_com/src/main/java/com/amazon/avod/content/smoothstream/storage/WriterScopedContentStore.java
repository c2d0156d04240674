package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One session's view of the shared store. Writes through it are accepted only while the session
 * is open: once {@link #endWriterScope()} has returned, no write through it reaches the store, so
 * a download that completes after its session ended cannot add files to content that may already
 * have been released. Reads and deletions always pass through.
 */
public class WriterScopedContentStore extends AbstractDecoratingContentStore {
    private final SmoothStreamingContentStore mContentStore;
    /** Writes hold the read lock; ending the scope takes the write lock, so it waits for them. */
    private final ReadWriteLock mScopeLock = new ReentrantReadWriteLock();
    private boolean mIsScopeEnded = false;

    public WriterScopedContentStore(@Nonnull final SmoothStreamingContentStore contentStore) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(@Nonnull final ContentSessionType sessionType) {
        return mContentStore;
    }

    /**
     * Ends the session's writes. Writes in progress finish first; later ones are dropped.
     */
    public void endWriterScope() {
        mScopeLock.writeLock().lock();
        try {
            mIsScopeEnded = true;
        } finally {
            mScopeLock.writeLock().unlock();
        }
    }

    @Override
    public void storeManifest(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent content,
            @Nullable final String encodeId, @Nonnull final byte[] manifest, final int length) throws ContentException {
        mScopeLock.readLock().lock();
        try {
            if (isScopeEnded("manifest of " + content)) {
                return;
            }
            super.storeManifest(sessionType, content, encodeId, manifest, length);
        } finally {
            mScopeLock.readLock().unlock();
        }
    }

    @Override
    public void storeFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingURI uri,
            @Nonnull final byte[] data, final int offset, final int length) throws ContentException {
        mScopeLock.readLock().lock();
        try {
            if (isScopeEnded("fragment " + uri)) {
                return;
            }
            super.storeFragment(context, uri, data, offset, length);
        } finally {
            mScopeLock.readLock().unlock();
        }
    }

    @Override
    public void storeStatFile(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingStreamIndex streamIndex,
            @Nonnull final byte[] statsFile) throws ContentException {
        mScopeLock.readLock().lock();
        try {
            if (isScopeEnded("stats of " + streamIndex)) {
                return;
            }
            super.storeStatFile(context, streamIndex, statsFile);
        } finally {
            mScopeLock.readLock().unlock();
        }
    }

    private boolean isScopeEnded(final String what) {
        if (mIsScopeEnded) {
            DLog.devf("Session ended; not storing %s", what);
        }
        return mIsScopeEnded;
    }
}
