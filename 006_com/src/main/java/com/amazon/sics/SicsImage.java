package com.amazon.sics;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.amazon.sau.ParamCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache's {@link ISicsImage}. It keeps the image's state, cold start ready flag and priority
 * for each {@link SicsOperationProgress}: Request is changed by the user inside a transaction,
 * copied to Pending when the outermost transaction is committed, and Current follows the changes
 * the overlord reports. It lives on the cache's looper thread and is reused through the cache's
 * pool once it has settled back at not loaded.
 */
final class SicsImage implements ISicsImage {
    private static final int PREVIOUS = SicsOperationProgress.Previous.ordinal();
    private static final int CURRENT = SicsOperationProgress.Current.ordinal();
    private static final int PENDING = SicsOperationProgress.Pending.ordinal();
    private static final int REQUEST = SicsOperationProgress.Request.ordinal();

    private final SicsImageState[] states = new SicsImageState[SicsOperationProgress.values().length];
    private final boolean[] csrs = new boolean[SicsOperationProgress.values().length];
    private final long[] priorities = new long[SicsOperationProgress.values().length];
    private final List<ISicsObserver> observers = new ArrayList<>();
    private IFileIdentifier fileIdentifier;
    private SicsCache cache;
    private IDrawableBuilder drawableBuilder;
    private SicsError lastError;
    private Object userObject;
    private boolean valid;
    private boolean queued;

    /**
     * Makes this (new or pooled) object the image of the given identifier, in the given state at
     * every progress.
     */
    void initialize(final IFileIdentifier fileIdentifier, final SicsCache cache, final SicsImageState state,
            final boolean csr, final long priority) {
        ParamCheck.notNull(fileIdentifier);
        ParamCheck.notNull(cache);
        ParamCheck.notNull(state);
        this.fileIdentifier = fileIdentifier;
        this.cache = cache;
        for (int i = 0; i < states.length; i++) {
            states[i] = state;
            csrs[i] = csr;
            priorities[i] = priority;
        }
        observers.clear();
        drawableBuilder = null;
        lastError = null;
        userObject = null;
        queued = false;
        valid = true;
    }

    @Override
    public IFileIdentifier getFileIdentifier() {
        return fileIdentifier;
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    @Override
    public SicsImageState getImageState(final SicsOperationProgress operationProgress) {
        return states[operationProgress.ordinal()];
    }

    @Override
    public boolean getCsr(final SicsOperationProgress operationProgress) {
        return csrs[operationProgress.ordinal()];
    }

    @Override
    public long getPriority(final SicsOperationProgress operationProgress) {
        return priorities[operationProgress.ordinal()];
    }

    @Override
    public Drawable getDrawable() {
        final IDrawableBuilder builder = drawableBuilder;
        return (builder != null && states[CURRENT] == SicsImageState.Available) ? builder.build() : null;
    }

    @Override
    public void requestImageState(final SicsImageState imageState) throws SicsTransactionException {
        ParamCheck.notNull(imageState);
        checkValid();
        states[REQUEST] = imageState;
        queue();
    }

    @Override
    public void requestCsr(final boolean csr) throws SicsTransactionException {
        checkValid();
        csrs[REQUEST] = csr;
        queue();
    }

    @Override
    public void requestPriority(final long priority) throws SicsTransactionException {
        checkValid();
        priorities[REQUEST] = priority;
        queue();
    }

    @Override
    public void registerObserver(final ISicsObserver observer) {
        ParamCheck.notNull(observer);
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public Object getUserObject() {
        return userObject;
    }

    @Override
    public void setUserObject(final Object userObject) {
        this.userObject = userObject;
    }

    /**
     * @return the last error reported for the image, or null.
     */
    SicsError getLastError() {
        return lastError;
    }

    private void checkValid() throws SicsTransactionException {
        if (!valid) {
            throw new SicsTransactionException("Image " + fileIdentifier + " was released by its cache", SicsError.Type.Other);
        }
    }

    /**
     * Hands the image to the open transaction once.
     */
    private void queue() throws SicsTransactionException {
        if (!queued) {
            queued = true;
            cache.requestImageState(this);
        }
    }

    /**
     * @return the state the request asks for, or null if it asks for no change of state.
     */
    SicsInternalState getFinalRequestState() throws SicsIllegalStateException {
        if (states[REQUEST] == SicsImageState.NotLoaded && csrs[REQUEST]) {
            throw new SicsIllegalStateException("Image " + fileIdentifier + " cannot be cold start ready while not loaded");
        }
        if (states[REQUEST] == states[PENDING] && csrs[REQUEST] == csrs[PENDING]) {
            return null;
        }
        return toInternalState(states[REQUEST], csrs[REQUEST]);
    }

    /**
     * @return the state the image is moving towards.
     */
    SicsInternalState getPendingState() {
        return toInternalState(states[PENDING], csrs[PENDING]);
    }

    private static SicsInternalState toInternalState(final SicsImageState state, final boolean csr) {
        switch (state) {
            case Available:
                return csr ? SicsGraph.STATE_AVAILABLECSR : SicsGraph.STATE_AVAILABLE;
            case Downloaded:
                return csr ? SicsGraph.STATE_COLDSTARTREADY : SicsGraph.STATE_DOWNLOADED;
            default:
                return SicsGraph.STATE_NOTLOADED;
        }
    }

    /**
     * The request has been sent: it becomes the pending state. Observers of an image that is
     * already in that state are told so right after the commit.
     */
    void setPendingFromRequest() {
        states[PENDING] = states[REQUEST];
        csrs[PENDING] = csrs[REQUEST];
        priorities[PENDING] = priorities[REQUEST];
        queued = false;
        if (!observers.isEmpty() && isCurrentPending()) {
            final Looper looper = Looper.myLooper();
            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        if (valid && isCurrentPending()) {
                            notifyImageObserversChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * Drops the request of the open transaction.
     */
    void cancelRequest() {
        states[REQUEST] = states[PENDING];
        csrs[REQUEST] = csrs[PENDING];
        priorities[REQUEST] = priorities[PENDING];
        queued = false;
    }

    private boolean isCurrentPending() {
        return states[CURRENT] == states[PENDING] && csrs[CURRENT] == csrs[PENDING];
    }

    /**
     * Applies a change the overlord reported.
     *
     * @return true if the state or cold start ready flag changed.
     */
    boolean handleChanged(final SicsImageState state, final boolean csr, final long priority, final IDrawableBuilder drawable) {
        if (state == states[CURRENT] && csr == csrs[CURRENT]) {
            priorities[CURRENT] = priority;
            if (state == SicsImageState.Available && drawable != null) {
                drawableBuilder = drawable;
            }
            return false;
        }
        states[PREVIOUS] = states[CURRENT];
        csrs[PREVIOUS] = csrs[CURRENT];
        priorities[PREVIOUS] = priorities[CURRENT];
        states[CURRENT] = state;
        csrs[CURRENT] = csr;
        priorities[CURRENT] = priority;
        drawableBuilder = state == SicsImageState.Available ? drawable : null;
        lastError = null;
        if (isCurrentPending()) {
            notifyImageObserversChanged();
        }
        return true;
    }

    /**
     * Applies an error the overlord reported: the image now moves to the given state. The request
     * is kept, so committing the image again retries it.
     */
    void handleError(final SicsError error, final SicsImageState pendingState, final boolean pendingCsr) {
        lastError = error;
        states[PENDING] = pendingState;
        csrs[PENDING] = pendingCsr;
        if (!observers.isEmpty()) {
            final List<ISicsObserver> toNotify = new ArrayList<>(observers);
            observers.clear();
            for (final ISicsObserver observer : toNotify) {
                observer.onSicsError(this, error);
            }
        }
    }

    private void notifyImageObserversChanged() {
        if (!observers.isEmpty()) {
            final List<ISicsObserver> toNotify = new ArrayList<>(observers);
            observers.clear();
            for (final ISicsObserver observer : toNotify) {
                observer.onSicsImageChanged(this);
            }
        }
    }

    /**
     * Gives the image back to its cache's pool once nothing holds it in any state: not loaded at
     * every progress, nothing queued and no observer waiting.
     */
    void releaseIfSettled() {
        if (valid && !queued && observers.isEmpty()
                && states[CURRENT] == SicsImageState.NotLoaded && states[PENDING] == SicsImageState.NotLoaded
                && states[REQUEST] == SicsImageState.NotLoaded && !csrs[CURRENT] && !csrs[PENDING] && !csrs[REQUEST]) {
            valid = false;
            drawableBuilder = null;
            userObject = null;
            cache.releaseImageFromPool(this);
        }
    }

    @Override
    public String toString() {
        return String.format("SicsImage[%s: current=%s%s, pending=%s%s, request=%s%s, priority=%d%s]", fileIdentifier,
                states[CURRENT], csrs[CURRENT] ? "+CSR" : "", states[PENDING], csrs[PENDING] ? "+CSR" : "",
                states[REQUEST], csrs[REQUEST] ? "+CSR" : "", priorities[PENDING],
                lastError == null ? "" : ", error=" + lastError.getErrorType());
    }
}
