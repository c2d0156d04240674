/*
 * Turns the asynchronous DownloadService into a blocking call. submitRequestAndBlock submits a
 * request while holding a monitor, then waits until one of the DownloadListener callbacks, or an
 * interrupt, stores a result through setDownloadResult, which wakes the waiter. The monitor guards
 * the current request, the result and the cancelled flag, which cancel reads and sets from another
 * thread. Only the first result stored for a request is kept. Once cancel has been called the flag
 * is never cleared, so every later submission returns CANCELLED without reaching the service.
 */
package com.amazon.avod.media.downloadservice;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

public class BlockingDownloadAdapter implements DownloadListener {
    
    private final Object mDownloadResultMonitor = new Object();
    private final DownloadService mDownloadScheduler;
    private DownloadRequest mDownloadRequest = null;
    private BlockingDownloadResult mDownloadResult = null;
    /**
     * Set by cancel and never reset, so an adapter that has been cancelled once stays cancelled.
     */
    private boolean mIsCancelled = false;
    
    public BlockingDownloadAdapter(final DownloadService downloadScheduler) {
        mDownloadScheduler = downloadScheduler;
    }

    /**
     * Cancel the currently executing request
     */
    public void cancel() {
        // Mark as cancelled and take a copy of the submitted request under the monitor lock,
        // then cancel that request outside the lock if one was submitted.
        DownloadRequest downloadRequestDefensiveCopy;
        
        synchronized (mDownloadResultMonitor) {
            mIsCancelled = true;
            downloadRequestDefensiveCopy = mDownloadRequest;
        }
        
        // This is null when cancel runs before any request was submitted. In that case only the
        // flag takes effect, and the next submit returns CANCELLED at once.
        if (downloadRequestDefensiveCopy != null) { 
            DLog.devf("Attempting to cancel request for %s", downloadRequestDefensiveCopy.getUrl());
            mDownloadScheduler.cancelDownloadRequest(downloadRequestDefensiveCopy);
        }
    }
    
    public BlockingDownloadResult submitRequestAndBlock(final DownloadRequest request) {
        synchronized (mDownloadResultMonitor) {
            // Cleared so the previous call's result is not returned, and so setDownloadResult will
            // accept a new one.
            mDownloadResult = null;
            
            if (mIsCancelled) {
                setDownloadResult(BlockingDownloadResult.ResultType.CANCELLED, null, null);
            } else {
                DLog.devf("Submitting request for %s", request.getUrl());
                // The request is submitted while the monitor is held. Java monitors are reentrant,
                // so a callback delivered on this same thread during submission still stores its
                // result, and the loop below then does not wait.
                mDownloadScheduler.submitDownloadRequest(request);
                mDownloadRequest = request;
                
                // wait releases the monitor, which lets callbacks on other threads and cancel run.
                // The loop guards against spurious wakeups and exits only once a result is
                // non-null.
                while (mDownloadResult == null) {
                    try {
                        mDownloadResultMonitor.wait();
                    } catch (final InterruptedException ie) {
                        DLog.warn("Downloader was interrupted - probably shutting down");
                        // Stores FAILURE with the InterruptedException and no statistics, which
                        // ends the loop. A callback that arrives later is ignored because a result
                        // already exists.
                        setDownloadResult(BlockingDownloadResult.ResultType.FAILURE, ie, null);
                    }
                }
            }
            
            return mDownloadResult;
        }
    }
    
    /*
     * DownloadListener methods
     */
    
    @Override
    public void onSuccess(final DownloadRequest request, final DownloadStatistics statistics) {
        setDownloadResult(BlockingDownloadResult.ResultType.SUCCESS, null, statistics);
    }
    
    @Override
    public void onFailure(final DownloadRequest request, final Exception failureCause, final DownloadStatistics statistics) {
        setDownloadResult(BlockingDownloadResult.ResultType.FAILURE, failureCause, statistics);
    }
    
    @Override
    public void onCancel(final DownloadRequest request) {
        setDownloadResult(BlockingDownloadResult.ResultType.CANCELLED, null, null);
    }
    
    
    /**
     * Set the final result on the monitor and notify anyone waiting.
     */
    private void setDownloadResult(
            final BlockingDownloadResult.ResultType type, 
            final Exception thrownException,
            final DownloadStatistics statistics) {
        synchronized (mDownloadResultMonitor) {
            // Yes, one could argue that we should throw an exception...
            if (mDownloadResult == null) {
                // The null check lets the first of success, failure, cancel or interrupt win.
                // Later calls are dropped without error.
                mDownloadResult = new BlockingDownloadResult(type, statistics, thrownException);
                mDownloadResultMonitor.notifyAll();
            }
        }
    }
    
    /**
     * Encapsulates the final result of a blocking download.
     */
    public static class BlockingDownloadResult {
    	/**
         * The possible blocking download results.
         */
        public enum ResultType {
            SUCCESS, FAILURE, CANCELLED;
        }
        
        private final ResultType mType;
        private final DownloadStatistics mStatistics;
        private final Exception mException;
       
        
        public BlockingDownloadResult(final ResultType type, final DownloadStatistics statistics, final Exception exception) {
            mType = type;
            // Null for CANCELLED results and for failures produced by an interrupt.
            mStatistics = statistics;
            mException = exception;
        }
        
        public ResultType getType() {
            return mType;
        }
        
        public boolean isSuccess() {
            return mType == ResultType.SUCCESS;
        }
        
        public boolean isFailure() {
            return mType == ResultType.FAILURE;
        }
        
        @Nullable
        public DownloadStatistics getStatistics() {
            return mStatistics;
        }
        
        public Exception getException() {
            // Throws IllegalStateException unless the type is FAILURE, so callers should check
            // isFailure first.
            Preconditions.checkState(isFailure(), "can only get exception of failed operation!");
            return mException;
        }
    }
}
