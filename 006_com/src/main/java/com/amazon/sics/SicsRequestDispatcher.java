/*
 * Collects queued images, turns their requested state or priority changes into at most two Request
 * batches (evictions and the rest), and sends each non-empty batch to the overlord as a message
 * with what set to 1. Before committing anything, dispatch checks the projected drawable-holding
 * (available) and CSR counts against the configured cache sizes. Depending on the configured
 * transaction error resolution, it then either throws or logs a warning. Request objects come from
 * a locked pool and must be reset after obtain. dispatch releases any Request it does not send.
 * The queue is cleared after a successful dispatch or a cancel.
 */
package com.amazon.sics;

import android.os.Message;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.UnboundedObjectPool;
import com.amazon.sau.Utils;
import com.amazon.sau.logging.LogLevel;
import com.amazon.sau.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

class SicsRequestDispatcher {
    private static final String INTERNAL_TAG = Utils.getTag(SicsCache.class);

    /**
     * Images queued by add for the next dispatch or cancel. Invalid images may be present;
     * dispatch skips them when building requests.
     */
    private final List<SicsImage> items = new ArrayList<>();
    private final Logger log;
    private final SicsInternalConfig config;

    /**
     * Running counts of images whose committed pending state is CSR or holds a drawable. dispatch
     * compares them against maxCsr and maxAvailable, and updatePendingImage adjusts them for each
     * transition.
     */
    private int csrCounter;
    private final int maxCsr;
    private int availableCounter;
    private final int maxAvailable;

    private final UnboundedObjectPool<Request> requestPool;

    SicsRequestDispatcher(SicsInternalConfig config) {
        this.log = new Logger(INTERNAL_TAG, config.getName(), config.getLogLevel());
        // The pool starts with one Request, and destroy has nothing to free because a Request
        // holds only lists.
        this.requestPool = new UnboundedObjectPool<>(new ReentrantLock(), new IObjectPool.IFactory<Request>() {

            @Override
            public void destroy(Request object) {

            }

            @Override
            public Request create() {
                return new Request();
            }

            @Override
            public Request[] createArray(int size) {
                return new Request[size];
            }

        }, 1, UnboundedObjectPool.GrowthMethod.PER_ITEM_GROWTH);

        this.csrCounter = 0;
        this.availableCounter = 0;
        this.maxAvailable = config.getACacheSize();
        this.maxCsr = config.getCsrCacheSize();
        this.config = config;
    }

    void setCsrCounter(int csrCounter) {
        this.csrCounter = csrCounter;
    }

    int getCsrCounter() {
        return csrCounter;
    }

    int getAvailableCounter() {
        return availableCounter;
    }

    void add(SicsImage sicsImage) {
        items.add(sicsImage);
    }

    /**
     * Works in two phases: first it computes projected counters and fills both requests, then it
     * checks bounds. Pending states and counters are committed only after both checks pass or
     * merely warn. If a checked exception escapes, both requests go back to the pool, the counters
     * stay unchanged and the queued items are kept.
     */
    void dispatch(SicsOverlord overlord) throws SicsIllegalStateException, SicsTransactionException {
        Request evict = requestPool.obtain();
        Request nonevict = requestPool.obtain();

        // reset binds each Request to the pool and clears data left from its last use, so a later
        // release works.
        evict.reset(requestPool);
        nonevict.reset(requestPool);

        int newAvailableCounter = availableCounter;
        int newCsrCounter = csrCounter;
        int sentCount = 0;
        try {
            int itemsLength = items.size();

            if (log.isEnabled(LogLevel.Debug)) {
                log.d("Dispatching payload of %d requests.", itemsLength);
            }

            for (int i = 0; i < itemsLength; i++) {
                SicsImage img = items.get(i);

                if (!img.isValid()) {
                    continue;
                }

                SicsInternalState pendingState = img.getPendingState();

                SicsInternalState targetState;
                try {
                    // if this throws, we need to handle it properly
                    targetState = img.getFinalRequestState();
                } catch (SicsIllegalStateException e) {
                    // In best-effort mode a failing image is steered to the not-loaded, non-CSR
                    // state instead of aborting the batch, and its counter deltas are computed
                    // against STATE_NOTLOADED.
                    if (config.getTransactionErrorResolution() == SicsTransactionErrorResolution.CancelWithException) {
                        throw e;
                    } else {
                        targetState = SicsGraph.STATE_NOTLOADED;
                        // here we perform our best effort to restore things to a reasonable state.
                        img.requestCsr(false);
                        img.requestImageState(SicsImageState.NotLoaded);
                        log.w(e.toString());
                    }
                }

                // A null target with an unchanged priority means the image needs nothing, so it is
                // left out of both batches.
                if (targetState != null) {
                    // we need to count the differences between pendingState and targetState to ensure we'll stay in legal bounds.
                    newAvailableCounter += (targetState.hasDrawable() ? 1 : 0) - (pendingState.hasDrawable() ? 1 : 0);
                    newCsrCounter += (targetState.isCsr() ? 1 : 0) - (pendingState.isCsr() ? 1 : 0);

                    // eviction only for states that are lower in strict order than pending.
                    boolean isEviction = targetState.getStrictOrder() < pendingState.getStrictOrder();
                    if (isEviction) {
                        evict.add(targetState, img.getPriority(SicsOperationProgress.Request), img.getFileIdentifier());
                    } else {
                        nonevict.add(targetState, img.getPriority(SicsOperationProgress.Request), img.getFileIdentifier());
                    }
                    sentCount++;
                } else if (img.getPriority(SicsOperationProgress.Pending) != img.getPriority(SicsOperationProgress.Request)){
                    // we just need to change a priority.
                    nonevict.add(null, img.getPriority(SicsOperationProgress.Request), img.getFileIdentifier());
                    sentCount++;
                }
            }

            // now we need to do a final check to ensure we don't overflow cache
            if (newAvailableCounter > maxAvailable) {
                String desc = "After transaction Available cache will overflow. Max available: " + maxAvailable
                        + ", Requested Available: " + newAvailableCounter;
                warnOrThrow(desc, SicsError.Type.CacheOverflowError);
            }

            if (newCsrCounter > maxCsr ) {
                String desc = "After transaction CSR cache will overflow. Max CSR: "  + maxCsr
                        + ", Requested CSR: " + newCsrCounter;

                warnOrThrow(desc, SicsError.Type.CacheOverflowError);
            }

            // Covers every queued item, invalid ones included, and runs only after the checks, so
            // a thrown overflow leaves pending states untouched.
            for (int i = 0; i < itemsLength; i++) {
                SicsImage img = items.get(i);
                img.setPendingFromRequest();
            }
        } catch (SicsIllegalStateException e) {
            evict.release();
            nonevict.release();
            throw e;
        } catch (SicsTransactionException e) {
            evict.release();
            nonevict.release();
            throw e;
        }

        availableCounter = newAvailableCounter;
        csrCounter = newCsrCounter;

        // All is good, send message to overlord thread.
        if (log.isEnabled(LogLevel.Debug)) {
            log.d("Sending payload of %d images to overlord.", sentCount);
        }

        // if request has content, send it or release.
        if (evict.hasNext()) {
            evict.logRequest(log);
            Message msg = overlord.obtainMessage(1, evict);
            overlord.sendMessage(msg);
        } else {
            evict.release();
        }

        // if request has content, send it or release.
        if (nonevict.hasNext()) {
            nonevict.logRequest(log);
            Message msg = overlord.obtainMessage(1, nonevict);
            overlord.sendMessage(msg);
        } else {
            nonevict.release();
        }

        // Clears the queue only on the success path; the images themselves are not modified here.
        reset();
    }

    /**
     * Any resolution other than the two handled cases is rejected with an unchecked exception.
     */
    void warnOrThrow(String description, SicsError.Type errorType) throws SicsTransactionException {
        switch (config.getTransactionErrorResolution()) {
            case CancelWithException:
                throw new SicsTransactionException(description, errorType);
            case ContinueWithBestEffort:
                log.w(description);
                break;
            default:
                throw new RuntimeException("Unsupported TransacationErrorResolution!");
        }
    }

    /**
     * Applies the same delta formula as dispatch to a single transition from prev to next, without
     * any bound check.
     */
    void updatePendingImage(SicsInternalState prev, SicsInternalState next) {
        this.availableCounter += (next.hasDrawable() ? 1 : 0) - (prev.hasDrawable() ? 1 : 0);
        this.csrCounter += (next.isCsr() ? 1 : 0) - (prev.isCsr() ? 1 : 0);
    }

    void cancel() {
        log.i("Cancelling %d items from batch dispatcher.", items.size());
        // Asks each queued image to drop its request, last first, then empties the queue. The
        // counters are not touched.
        for (int i = items.size() - 1; i >= 0; i--) {
            SicsImage sicsImage = items.get(i);
            sicsImage.cancelRequest();
        }

        reset();
    }

    void reset() {
        if (log.isEnabled(LogLevel.Verbose)) {
            log.v("Clearing %d items from batch dispatcher.", items.size());
        }
        items.clear();
    }

    /**
     * One batch message made of three parallel lists, kept the same length by add and read through
     * a shared cursor.
     */
    static class Request {
        private ArrayList<SicsInternalState> stateList = new ArrayList<>();
        private ArrayList<Long> priorityList = new ArrayList<>();
        private ArrayList<IFileIdentifier> fileIdList = new ArrayList<>();

        private int readCursor;
        private UnboundedObjectPool<Request> pool;
        private boolean recycled;

        void add(SicsInternalState targetState, long priority, IFileIdentifier fileId) {
            stateList.add(targetState);
            priorityList.add(priority);
            fileIdList.add(fileId);
        }

        /**
         * The cursor starts at -1, so this is true while an entry remains after the current one.
         * With 2 entries it is true at -1 and 0 and false at 1. Callers advance with next before
         * reading getState, getPriority or getFileIdentifier.
         */
        boolean hasNext() {
            return readCursor < stateList.size()-1;
        }

        void next() {
            readCursor++;
        }

        SicsInternalState getState() {
            return stateList.get(readCursor);
        }

        Long getPriority() {
            return priorityList.get(readCursor);
        }

        IFileIdentifier getFileIdentifier() {
            return fileIdList.get(readCursor);
        }

        /**
         * The recycled flag stops the same Request from going back to the pool twice; only reset
         * clears it.
         */
        void release() {
            if (recycled) {
                throw new IllegalStateException("Attempted to release an item that was already released");
            }

            recycled = true;
            pool.release(this);
        }

        void reset(UnboundedObjectPool<Request> pool) {
            this.pool = pool;
            recycled = false;
            stateList.clear();
            priorityList.clear();
            fileIdList.clear();
            readCursor = -1;
        }

        /**
         * Logs every entry from index 0 regardless of the read cursor, and only at verbose level.
         */
        void logRequest(Logger log) {
            if (log.isEnabled(LogLevel.Verbose)) {
                int len = fileIdList.size();
                for (int i = 0; i < len; i++) {
                    SicsInternalState state = stateList.get(i);
                    Long priority = priorityList.get(i);
                    IFileIdentifier fileId = fileIdList.get(i);

                    if (state == null) {
                        log.v("Requesting priority change for image: %s to be priority %s", fileId, priority);
                    } else {
                        log.v("Requesting state for image: %s to be %s with priority %s", fileId, state, priority);
                    }
                }
            }
        }


    }
}
