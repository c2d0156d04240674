/*
 * Keeps the per-file image objects that callers see and manages nested transactions that batch
 * state requests. Callers obtain images with get, which creates pooled entries on demand, and
 * request states inside start/commit pairs; requests go into the dispatcher, and only the
 * outermost commit hands the batch to the overlord. The overlord reports back through handleReady,
 * handleChanged and handleError, which post onto the handler's looper before touching the images
 * map and notifying observers. Nearly all public calls throw SicsNotReadyException until
 * handleReady has run on the looper, and again after shutdown clears the flag.
 */
package com.amazon.sics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.ParamCheck;
import com.amazon.sau.UnboundedObjectPool;
import com.amazon.sau.Utils;
import com.amazon.sau.inspector.InspectorTool;
import com.amazon.sau.logging.LogLevel;
import com.amazon.sau.logging.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Internal implementation of SICS
 */
class SicsCache implements ISicsCache {
    private static final String INTERNAL_TAG = Utils.getTag(SicsCache.class);

    /**
     * Runs every overlord callback on one looper, so the images map is updated on that looper
     * rather than on the overlord's thread.
     */
    private final Handler handler;
    private final SicsRequestDispatcher dispatcher;
    /**
     * One SicsImage per identifier; an entry stays until releaseImageFromPool removes it, so
     * repeated get calls with an equal identifier return the same object.
     */
    private final Map<IFileIdentifier, SicsImage> images;
    private final List<ISicsObserver> observers;
    private final SicsCacheInspector inspector;
    /**
     * Names of the open transactions, innermost on top; its size is the nesting depth that decides
     * when a commit dispatches.
     */
    private final Deque<String> transactionStack;
    /**
     * Recycles SicsImage objects; released images go back here and are reinitialised on the next
     * obtain.
     */
    private final IObjectPool<SicsImage> imagePool;
    private final Lock imagePoolLock = new ReentrantLock();
    private final Logger log;
    private final ISicsConfig externalConfig;
    private final SicsInternalConfig internalConfig;
    private final SicsOverlord cacheOverlord;
    /**
     * False until handleReady runs on the handler's looper, and set back to false at the start of
     * shutdown; checkReady reads it.
     */
    private boolean ready = false;

    /**
     * Create a SICS Cache using the given configuration, custom SicsOverlord and a looper to handle events on
     *
     * @param config The configuration to be used with this SicsCache
     * @param testOverlord A custom SicsOverlord to be used
     * @param testOverlordThread not used
     * @param handlerLooper the looper to handle events on or null
     */
    SicsCache(ISicsConfig config, SicsOverlord testOverlord, HandlerThread testOverlordThread, Looper handlerLooper) {
        ParamCheck.notNull(config);
        externalConfig = config;
        internalConfig = new SicsInternalConfig(config);
        // The threading model is started before the looper check, so it has already received this
        // cache even when that check then throws.
        internalConfig.getThreadingModel().onStart(this, ISicsThreadingModel.ThreadPriority.Normal);
        // Without an explicit looper the creating thread must have one, because the handler is
        // bound to it and every callback runs there.
        if (null == handlerLooper && null == Looper.myLooper()) {
            throw new RuntimeException("SicsCache must be created from a thread that has a Looper");
        }
        log = new Logger(INTERNAL_TAG, internalConfig.getName(), internalConfig.getLogLevel());
        transactionStack = new ArrayDeque<String> (5);
        handler = new Handler(null == handlerLooper ? Looper.myLooper() : handlerLooper);
        final SicsGraph graph = SicsGraphFactory.from(internalConfig);
        images = new HashMap<IFileIdentifier, SicsImage>();
        dispatcher = new SicsRequestDispatcher(internalConfig);
        observers = new CopyOnWriteArrayList<ISicsObserver>();
        // Starts with one pooled image and grows quadratically when empty; destroy does nothing
        // because a SicsImage holds nothing to close.
        imagePool = new UnboundedObjectPool<SicsImage>(imagePoolLock,
                new IObjectPool.IFactory<SicsImage>() {
                    @Override
                    public SicsImage[] createArray(int size) {
                        return new SicsImage[size];
                    }
                    @Override
                    public SicsImage create() {
                        return new SicsImage();
                    }
                    @Override
                    public void destroy(SicsImage item) {
                    }
                }, 1, UnboundedObjectPool.GrowthMethod.QUADRATIC_GROWTH);
        // A supplied overlord replaces the default one, which would otherwise run on the threading
        // model's overlord thread and build its graph from the config.
        if (null != testOverlord) {
            cacheOverlord = testOverlord;
        } else {
            final HandlerThread overlordThread = internalConfig.getThreadingModel().getOverlordThread();
            cacheOverlord = new SicsOverlord(overlordThread.getLooper(), graph, internalConfig, this);
        }
        // The handler, images map and dispatcher already exist at this point, so callbacks from
        // the started overlord (which receives this cache) can post and be handled.
        cacheOverlord.start();
        externalConfig.display();
        inspector = new SicsCacheInspector(this);
        InspectorTool.registerInspector(internalConfig.getContext(), inspector);
    }

    /**
     * Create a SICS Cache using the given configuration and a default SicsOverlord
     *
     * @param config the configuration to be used with this SicsCache
     */
    SicsCache(ISicsConfig config) {
        // Default path: no custom overlord, and the handler uses the calling thread's looper.
        this(config, null, null, null);
    }

    /**
     * @return the external config used with this SicsCache
     */
    @Override
    public ISicsConfig getConfig() {
        return externalConfig;
    }

    /**
     * Guard used by the transaction, query and image methods; it fails both before the ready
     * callback and after shutdown.
     */
    void checkReady() throws SicsNotReadyException {
        if (!ready) {
            throw new SicsNotReadyException();
        }
    }

    /**
     * @see com.amazon.sics.ISicsCache#registerObserver(ISicsObserver)
     */
    @Override
    public void registerObserver(ISicsObserver iSicsObserver) {
        ParamCheck.notNull(iSicsObserver);
        // Duplicates are not filtered, so an observer registered twice is notified twice per
        // event.
        observers.add(iSicsObserver);
    }

    /**
     * @see com.amazon.sics.ISicsCache#deregisterObserver(ISicsObserver)
     */
    @Override
    public void deregisterObserver(ISicsObserver iSicsObserver) {
        ParamCheck.notNull(iSicsObserver);
        // Removes one occurrence; an observer registered twice must be deregistered twice.
        observers.remove(iSicsObserver);
    }

    /**
     * @see com.amazon.sics.ISicsCache#startTransaction()
     */
    @Override
    public boolean startTransaction() throws SicsNotReadyException {
        return startTransaction("[ANONYMOUS]");
    }

    /**
     * @see com.amazon.sics.ISicsCache#startTransaction(String)
     */
    @Override
    public boolean startTransaction(String transactionName) throws SicsNotReadyException {
        checkReady();
        if (log.isEnabled(LogLevel.Verbose)) {
            log.v("Starting transaction: %s", transactionName);
        }
        // Nesting example: start "A" then "B" leaves [B, A]; only the first call returned true
        // because the size was then 1.
        transactionStack.push(transactionName);
        return transactionStack.size() == 1;
    }

    /**
     * @see com.amazon.sics.ISicsCache#commitTransaction()
     */
    @Override
    public boolean commitTransaction() throws SicsNotReadyException, SicsTransactionException, SicsIllegalStateException {
        checkReady();
        if (log.isEnabled(LogLevel.Verbose)) {
            log.v("Commit transaction request: %d remaining", transactionStack.size() - 1);
        }
        // Only the outermost commit dispatches. With [B, A], the first commit sees size 2, just
        // pops and returns false; the second sees size 1, dispatches, pops and returns true.
        if (transactionStack.size() == 1) { // exactly 1 transaction on the stack
            try {
                if (log.isEnabled(LogLevel.Debug)) {
                    log.d("Commit transaction %s triggered dispatch.", transactionStack.peek());
                }
                dispatcher.dispatch(cacheOverlord);
                if (log.isEnabled(LogLevel.Debug)) {
                    log.d("Dispatch completed for transaction %s.", transactionStack.peek());
                }
            } catch (SicsTransactionException e) {
                log.w(e, "Transaction %s failed with error.", transactionStack.peek());
                // On failure every open transaction is cancelled and the stack emptied; rethrowing
                // skips the pop below, which would otherwise act on an empty deque.
                cancelAllTransactions();
                throw e;
            } catch (SicsIllegalStateException e) {
                log.w(e, "Transaction %s failed with error.", transactionStack.peek());
                cancelAllTransactions();
                throw e;
            }
        } else if (transactionStack.isEmpty()) {
            // A commit with no open transaction throws before popping, so the stack is left empty.
            throw new SicsTransactionException("Called more commitTransaction than startTransaction", SicsError.Type.Other);
        } else {
            if (log.isEnabled(LogLevel.Verbose)) {
                log.v("Commit request received but did not trigger a dispatch on transaction %s.", transactionStack.peek());
            }
        }
        // Removes the transaction just committed; the result is true only when this closed the
        // outermost one.
        transactionStack.pop();
        return transactionStack.isEmpty();
    }

    /**
     * @see com.amazon.sics.ISicsCache#cancelAllTransactions
     */
    @Override
    public void cancelAllTransactions() throws SicsNotReadyException {
        checkReady();
        // Pending dispatcher requests are discarded only while a transaction is open, since
        // requestImageState refuses to queue without one.
        if (!transactionStack.isEmpty()) {
            dispatcher.cancel();
        }
        if (log.isEnabled(LogLevel.Verbose)) {
            // Popping one at a time only serves to log each cancelled name; otherwise a single
            // clear empties the stack.
            while (!transactionStack.isEmpty()) {
                log.v("Transaction cancelled: %s", transactionStack.pop());
            }
        } else {
            transactionStack.clear();
        }
        if (log.isEnabled(LogLevel.Info)) {
            log.i("All transactions have been cancelled.");
        }
    }

    /**
     * @see com.amazon.sics.ISicsCache#get(IFileIdentifier)
     */
    @Override
    public ISicsImage get(IFileIdentifier fileId) throws SicsNotReadyException {
        ParamCheck.notNull(fileId);
        checkReady();
        // Unknown identifiers get a fresh NotLoaded, non-CSR image that is stored, so later
        // lookups find it.
        SicsImage img = images.get(fileId);
        if (null == img) {
            // With a CSR cache enabled, an identifier that is not a FileIdentifier is rejected
            // unless a FileIdentifier factory is configured.
            if (internalConfig.getCsrCacheSize() > 0 && !(fileId instanceof FileIdentifier) && null == externalConfig.getFileIdentifierFactory()) {
                throw new IllegalArgumentException("Used a custom IFileIdentifier without defining SicsConfigs.setFileIdentifierFactory");
            }
            img = imagePool.obtain();
            img.initialize(fileId, this, SicsImageState.NotLoaded, false, 0);
            images.put(fileId, img);
        }
        return img;
    }

    /**
     * @see com.amazon.sics.ISicsCache#query(SicsOperationProgress, SicsImageState)
     */
    @Override
    public Iterable<ISicsImage> query(SicsOperationProgress operationType, SicsImageState state) throws SicsNotReadyException {
        ParamCheck.notNull(operationType);
        ParamCheck.notNull(state);
        checkReady();
        // Linear scan over every known image; the result is a new list, so later changes to the
        // map do not alter it.
        final List<ISicsImage> items = new ArrayList<ISicsImage>();
        for (Map.Entry<IFileIdentifier, SicsImage> imgPair : images.entrySet()) {
            if (imgPair.getValue().getImageState(operationType) == state) {
                items.add(imgPair.getValue());
            }
        }
        return items;
    }

    /**
     * @see com.amazon.sics.ISicsCache#query(SicsOperationProgress, boolean)
     */
    @Override
    public Iterable<ISicsImage> query(SicsOperationProgress operationType, boolean csr) throws SicsNotReadyException {
        ParamCheck.notNull(operationType);
        checkReady();
        final List<ISicsImage> items = new ArrayList<ISicsImage>();
        for (Map.Entry<IFileIdentifier, SicsImage> imgPair : images.entrySet()) {
            // Selects images whose CSR flag for the given progress equals csr, for example false
            // to list those not marked CSR.
            if (imgPair.getValue().getCsr(operationType) == csr) {
                items.add(imgPair.getValue());
            }
        }
        return items;
    }

    /**
     * @see com.amazon.sics.ISicsCache#query(SicsQuery)
     */
    @Override
    public Iterable<ISicsImage> query(SicsQuery querySpecifics) throws SicsNotReadyException {
        ParamCheck.notNull(querySpecifics);
        checkReady();
        final List<ISicsImage> items = new ArrayList<ISicsImage>();
        for (Map.Entry<IFileIdentifier, SicsImage> imgPair : images.entrySet()) {
            // Same scan as the other queries, with the match test left to the supplied SicsQuery.
            if (querySpecifics.match(imgPair.getValue())) {
                items.add(imgPair.getValue());
            }
        }
        return items;
    }

    /**
     * @see com.amazon.sics.ISicsCache#shutdown()
     */
    @Override
    public void shutdown() throws SicsNotReadyException {
        checkReady();
        log.i("Overlord shutdown started.");
        ready = false; // This will block new requests being queued, cache is now "locked"
        // Waits for the overlord to stop before stopping the threading model, so the model is not
        // stopped while the overlord may still be working.
        cacheOverlord.waitForShutdown(1000);
        internalConfig.getThreadingModel().onStop(this);
        log.i("Overlord shutdown fully completed.");
        // The inspector is removed last, after the cache is locked and the overlord has stopped.
        InspectorTool.unregisterInspector(internalConfig.getContext(), inspector);
    }

    /**
     * @see ISicsCache#isShutdown()
     */
    @Override
    public boolean isShutdown() {
        // Reports the overlord's shutdown, unlike isReady, which is also false before the ready
        // callback has arrived.
        return cacheOverlord.isShutdown();
    }

    /**
     * @see ISicsCache#isReady
     */
    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * @see ISicsCache#trimMemory()
     */
    @Override
    public void trimMemory() throws SicsNotReadyException {
        checkReady();
        // 7 is the overlord's trim memory message
        final Message msg = cacheOverlord.obtainMessage(7);
        msg.sendToTarget();
    }

    /**
     * @see ISicsCache#evictAllAvailableAndTrim(com.amazon.sics.SicsImageState)
     */
    @Override
    public void evictAllAvailableAndTrim(SicsImageState lowerState) throws SicsNotReadyException {
        // Lowering pending-Available images to Available would change nothing, so that target is
        // refused before any work starts.
        if (lowerState == SicsImageState.Available) {
            throw new IllegalArgumentException("Can't evict to Available");
        }
        try {
            startTransaction("SicsCache.evictAllAvailableAndTrim()");
            // Selects images whose pending state is Available, so images already being lowered are
            // left out.
            final Iterable<ISicsImage> pendingAvailableImages = query(SicsOperationProgress.Pending, SicsImageState.Available);
            for (ISicsImage image : pendingAvailableImages) {
                image.requestImageState(lowerState);
                // Only a full unload also drops the CSR request; lowering to any other state keeps
                // it.
                if (lowerState == SicsImageState.NotLoaded) {
                    image.requestCsr(false);
                }
            }
            commitTransaction();
            // Trimming is queued after the commit, so the overlord receives the state requests
            // before the trim message; any SicsException from these steps is swallowed.
            trimMemory();
        } catch (SicsException ignored) {
            // Errors are silently ignored here.
        }
    }

    void requestImageState(SicsImage sicsImage) throws SicsTransactionException {
        // State requests are only accepted inside a transaction; outside one the image's request
        // is undone before the exception, so the image does not keep a pending state that was
        // never queued.
        if (transactionStack.isEmpty()) {
            sicsImage.cancelRequest();
            throw new SicsTransactionException("Requested new state without starting a transaction", SicsError.Type.Other);
        }
        dispatcher.add(sicsImage);
    }

    void handleReady(final Collection<Pair<IFileIdentifier, SicsInternalState>> preloadedList) {
        // Posting makes the preload run on the handler's looper, the thread the images map is
        // updated on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShutdown()) {
                    // Counts preloaded images already marked CSR and gives the total to the
                    // dispatcher, for example 3 of 10 preloaded entries flagged gives a counter of
                    // 3.
                    int csrCounter = 0;
                    for (Pair<IFileIdentifier, SicsInternalState> item: preloadedList) {
                        final SicsImage img = imagePool.obtain();
                        img.initialize(item.first, SicsCache.this, item.second.getExternalState(), item.second.isCsr(), 0);
                        if (item.second.isCsr()) {
                            csrCounter++;
                        }
                        images.put(item.first, img);
                        if (log.isEnabled(LogLevel.Verbose)) {
                            log.v("READY: %s", img);
                        }
                    }
                    dispatcher.setCsrCounter(csrCounter);
                    // Ready is set before observers are notified, so an observer may start
                    // transactions from onSicsReady.
                    ready = true;
                    for (ISicsObserver observer : observers) {
                        observer.onSicsReady();
                    }
                }
            }
        });
    }

    void handleChanged(final IFileIdentifier fileId, final SicsInternalState state, final long bytesLoaded, final IDrawableBuilder drawable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Callbacks that arrive after the overlord has shut down are dropped, and so are
                // changes for identifiers no longer in the map.
                if (!isShutdown()) {
                    final SicsImage img = images.get(fileId);
                    if (null != img) {
                        // Observers are notified only when the image reports a real state change;
                        // repeated identical updates are silent.
                        final boolean stateChanged = img.handleChanged(state.getExternalState(), state.isCsr(), bytesLoaded, drawable);
                        if (stateChanged) {
                            if (log.isEnabled(LogLevel.Verbose)) {
                                log.v("Image in new state: %s", img);
                            }
                            // Notifies in reverse registration order, last registered first.
                            for (int i = observers.size() - 1; i >= 0; i--) {
                                observers.get(i).onSicsImageChanged(img);
                            }
                            // Runs after the observers, so they still see the image before it may
                            // be released back to the pool.
                            img.releaseIfSettled();
                        }
                    }
                }
            }
        });
    }

    void handleError(final IFileIdentifier fileId, final SicsInternalState pendingState, final SicsInternalException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isShutdown()) {
                    final SicsImage img = images.get(fileId);
                    if (null != img) {
                        // If img is null, it's been purged
                        if (log.isEnabled(LogLevel.Verbose)) {
                            log.v("Error on image: '%s', image is now in new state: %s.", e.getErrorType(), img);
                        }
                        // The dispatcher's pending bookkeeping is moved from the image's old
                        // pending state to the one reported with the error, before the image
                        // itself is updated.
                        dispatcher.updatePendingImage(img.getPendingState(), pendingState);
                        final SicsError error = new SicsError(fileId, e.getDescription(), e.getRelatedThrowable(), e.getErrorType());
                        img.handleError(error, pendingState.getExternalState(), pendingState.isCsr());
                        // Observers get the same SicsError object that was recorded on the image,
                        // in reverse registration order.
                        for (int i = observers.size() - 1; i >= 0; i--) {
                            observers.get(i).onSicsError(img, error);
                        }
                    }
                }
            }
        });
    }

    void releaseImageFromPool(SicsImage img) {
        // The map entry is removed first, so a later get for that identifier builds a new image
        // instead of returning the recycled object.
        images.remove(img.getFileIdentifier());
        imagePool.release(img);
    }

    /**
     * @see ISicsCache#getModeUsed()
     */
    @Override
    public SicsMode getModeUsed() {
        final SicsGraph graph = cacheOverlord.getGraph();
        // Returns null until the overlord has a graph.
        return graph != null ? graph.getModeUsed() : null;
    }
}
