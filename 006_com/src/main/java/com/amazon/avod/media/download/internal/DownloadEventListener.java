package com.amazon.avod.media.download.internal;

import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.IDownloadServiceCallback;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;

/**
 * Observable for download events: passes each status and progress change on to the registered
 * {@link IDownloadServiceCallback}s, on the given executor so that no listener runs on the thread
 * that drives the downloads.
 */
public class DownloadEventListener implements IDownloadServiceCallback {
    private final Executor mExecutor;
    private final Set<IDownloadServiceCallback> mListeners = new CopyOnWriteArraySet<>();

    public DownloadEventListener(@Nonnull final Executor executor) {
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    /**
     * Registers a listener; one already registered is not added twice.
     */
    public void addListener(@Nonnull final IDownloadServiceCallback listener) {
        mListeners.add(Preconditions.checkNotNull(listener, "listener"));
    }

    public void removeListener(final IDownloadServiceCallback listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onDownloadStatusChanged(final String asin, final DownloadStatus status) {
        for (final IDownloadServiceCallback listener : mListeners) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadStatusChanged(asin, status);
                }
            });
        }
    }

    @Override
    public void onDownloadProgressChanged(final String asin, final float percentage, final long readyToWatch) {
        for (final IDownloadServiceCallback listener : mListeners) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadProgressChanged(asin, percentage, readyToWatch);
                }
            });
        }
    }

    private void dispatch(final Runnable event) {
        try {
            mExecutor.execute(event);
        } catch (final RejectedExecutionException e) {
            DLog.exception(e, "Download event dropped, the executor is shut down");
        }
    }
}
