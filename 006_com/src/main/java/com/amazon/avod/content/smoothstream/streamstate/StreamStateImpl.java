package com.amazon.avod.content.smoothstream.streamstate;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy.CheckpointPolicy;
import com.amazon.avod.content.smoothstream.streamstate.retentionpolicy.RetentionPolicy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The state of one stream of a session: which of its chunks are stored (and at which quality),
 * where the reader is, and which chunk to download next. Fragments are read from and released to
 * the content store; the retention policy decides which chunks are kept around the play position,
 * and the checkpoint policy saves and restores what is stored across sessions.
 */
@ThreadSafe
public class StreamStateImpl implements StreamDownloaderState {
    private final SmoothStreamingContentStore mContentStore;
    private final Object mLock = new Object();
    private final CachedContentView mStoredChunks = new CachedContentView();
    private final List<StreamStateObserver> mObservers = new CopyOnWriteArrayList<>();

    private ContentSessionContext mContext;
    private SmoothStreamingStreamIndex mStream;
    private RetentionPolicy mRetentionPolicy;
    private CheckpointPolicy mCheckpointPolicy;
    /** The chunk the reader is at; downloads proceed from here. */
    private int mReaderChunkIndex;

    public StreamStateImpl(@Nonnull final SmoothStreamingContentStore contentStore) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
    }

    /**
     * Must be called once before the state is used. Restores the chunks earlier sessions stored.
     */
    public void initialize(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingStreamIndex stream,
            @Nonnull final RetentionPolicy retentionPolicy, @Nonnull final CheckpointPolicy checkpointPolicy) {
        synchronized (mLock) {
            mContext = Preconditions.checkNotNull(context, "context");
            mStream = Preconditions.checkNotNull(stream, "stream");
            mRetentionPolicy = Preconditions.checkNotNull(retentionPolicy, "retentionPolicy");
            mCheckpointPolicy = Preconditions.checkNotNull(checkpointPolicy, "checkpointPolicy");
            mReaderChunkIndex = stream.getChunkIndex(context.getState().getPlayPosition());
            mStoredChunks.clear();
            mCheckpointPolicy.restore(mStoredChunks);
        }
    }

    @Override
    @Nullable
    public FragmentStreamRequestResult getFragment(@Nonnull final GrowableBuffer buffer, @Nonnull final SmoothStreamingURI uri) {
        final SmoothStreamingURI storedUri;
        final boolean readerMoved;
        final List<SmoothStreamingURI> released;
        synchronized (mLock) {
            checkInitialized();
            readerMoved = uri.getChunkIndex() != mReaderChunkIndex;
            mReaderChunkIndex = uri.getChunkIndex();
            released = readerMoved ? applyRetention() : ImmutableList.<SmoothStreamingURI>of();
            final CachedContentView.EntryTuple entry = mStoredChunks.findContainingRange(uri.getChunkIndex());
            storedUri = entry == null ? null : uri.getSmoothStreamingUriForQuality(entry.getKey());
        }
        releaseFragments(released);
        if (readerMoved) {
            notifyStateChanged();
        }
        if (storedUri == null) {
            return null;
        }

        try {
            final int fragmentLength = mContentStore.loadFragment(mContext, storedUri, buffer);
            return new FragmentStreamRequestResult(storedUri, buffer, fragmentLength);
        } catch (final ContentException e) {
            DLog.warnf("Could not read stored fragment %s: %s", storedUri, e);
            markAsErrored(storedUri);
            return null;
        }
    }

    @Override
    @Nullable
    public SmoothStreamingURI getEarliestExistingUri() {
        synchronized (mLock) {
            checkInitialized();
            return mStoredChunks.isEmpty() ? null : storedUri(mStoredChunks.getMin());
        }
    }

    @Override
    @Nullable
    public SmoothStreamingURI getLatestExistingUri() {
        synchronized (mLock) {
            checkInitialized();
            return mStoredChunks.isEmpty() ? null : storedUri(mStoredChunks.getMax());
        }
    }

    @Override
    public void markAsErrored(@Nonnull final SmoothStreamingURI uriToMarkAs) {
        synchronized (mLock) {
            checkInitialized();
            mStoredChunks.remove(uriToMarkAs.getChunkIndex());
        }
        mContentStore.deleteErroredFragment(mContext, uriToMarkAs);
        notifyStateChanged();
    }

    @Override
    public void onSeek(@Nonnull final TimeSpan targetTimeMs) {
        final List<SmoothStreamingURI> released;
        synchronized (mLock) {
            checkInitialized();
            mReaderChunkIndex = mStream.getChunkIndex(targetTimeMs);
            released = applyRetention();
        }
        releaseFragments(released);
        for (final StreamStateObserver observer : mObservers) {
            observer.onStreamPositionChanged();
        }
    }

    @Override
    public void registerObserver(@Nonnull final StreamStateObserver streamStateObserver) {
        mObservers.add(Preconditions.checkNotNull(streamStateObserver, "streamStateObserver"));
    }

    @Override
    public void restrictToQuality(@Nonnull final SmoothStreamingQualityLevel unavailableQualityLevel,
            @Nonnull final TimeSpan targetTimeMs) {
        final List<SmoothStreamingURI> released = Lists.newArrayList();
        synchronized (mLock) {
            checkInitialized();
            final List<CachedContentView.EntryTuple> removed =
                    mStoredChunks.restrictToQuality(unavailableQualityLevel, mStream.getChunkIndex(targetTimeMs));
            for (final CachedContentView.EntryTuple entry : removed) {
                for (int chunk = entry.getValue().lowerEndpoint(); chunk <= entry.getValue().upperEndpoint(); chunk++) {
                    released.add(new SmoothStreamingURI(mContext.getManifest(), mStream, entry.getKey(), chunk));
                }
            }
        }
        releaseFragments(released);
        if (!released.isEmpty()) {
            DLog.logf("Dropped %d fragments of %s above %s", released.size(), mStream, unavailableQualityLevel);
            notifyStateChanged();
        }
    }

    @Override
    @Nonnull
    public TimeSpan getDurationAfterPosition(@Nonnull final TimeSpan position) {
        synchronized (mLock) {
            checkInitialized();
            final Range<Integer> range = mStoredChunks.getContainingRangeIgnoringQuality(mStream.getChunkIndex(position));
            if (range == null) {
                return TimeSpan.ZERO;
            }
            final int last = range.upperEndpoint();
            final TimeSpan end = TimeSpan.add(mStream.getChunkTime(last), mStream.getChunkDuration(last));
            return end.greaterThan(position) ? TimeSpan.difference(end, position) : TimeSpan.ZERO;
        }
    }

    @Override
    @Nullable
    public SmoothStreamingURI getNextRequest() {
        synchronized (mLock) {
            checkInitialized();
            for (int chunk = mReaderChunkIndex; chunk < mStream.getNumChunks(); chunk++) {
                if (!mStoredChunks.contains(chunk)) {
                    return new SmoothStreamingURI(mContext.getManifest(), mStream, chunk);
                }
            }
            return null;
        }
    }

    @Override
    public boolean shouldDownloadUri(@Nonnull final SmoothStreamingURI smoothUri) {
        synchronized (mLock) {
            checkInitialized();
            return smoothUri.isValid() && mRetentionPolicy.shouldRetain(smoothUri, mContext.getState().getPlayPosition());
        }
    }

    @Override
    public boolean isUriDownloaded(@Nonnull final SmoothStreamingURI smoothUri) {
        synchronized (mLock) {
            checkInitialized();
            return mStoredChunks.contains(smoothUri.getChunkIndex());
        }
    }

    @Override
    public void onSuccessfulDownload(@Nonnull final SmoothStreamingURI smoothUri) {
        final List<SmoothStreamingURI> released;
        synchronized (mLock) {
            checkInitialized();
            mStoredChunks.add(smoothUri.getChunkIndex(), smoothUri.getQualityLevel());
            mCheckpointPolicy.onFragmentDownloaded(mStoredChunks);
            released = applyRetention();
        }
        releaseFragments(released);
        notifyStateChanged();
    }

    /**
     * Drops from the view the chunks behind the reader that the retention policy no longer keeps.
     * Must be called holding the lock; the returned fragments are released after it is let go.
     */
    private List<SmoothStreamingURI> applyRetention() {
        final List<SmoothStreamingURI> released = Lists.newArrayList();
        final TimeSpan playPosition = mContext.getState().getPlayPosition();
        while (!mStoredChunks.isEmpty() && mStoredChunks.getMin() < mReaderChunkIndex) {
            final SmoothStreamingURI oldest = storedUri(mStoredChunks.getMin());
            if (mRetentionPolicy.shouldRetain(oldest, playPosition)) {
                break;
            }
            mStoredChunks.remove(oldest.getChunkIndex());
            released.add(oldest);
        }
        return released;
    }

    private void releaseFragments(final List<SmoothStreamingURI> fragments) {
        for (final SmoothStreamingURI fragment : fragments) {
            mContentStore.releaseFragment(mContext, fragment);
        }
    }

    private SmoothStreamingURI storedUri(final int chunkIndex) {
        final CachedContentView.EntryTuple entry = mStoredChunks.findContainingRange(chunkIndex);
        return new SmoothStreamingURI(mContext.getManifest(), mStream, entry == null ? null : entry.getKey(), chunkIndex);
    }

    private void notifyStateChanged() {
        for (final StreamStateObserver observer : mObservers) {
            observer.onStreamStateChanged();
        }
    }

    private void checkInitialized() {
        Preconditions.checkState(mStream != null, "initialize must be called first");
    }
}
