package com.amazon.sics;

import android.graphics.drawable.Drawable;

/**
 * One image of a cache. Its states are read per {@link SicsOperationProgress}; requests are made
 * inside a transaction of its cache and take effect at the outermost commit.
 */
public interface ISicsImage {
    IFileIdentifier getFileIdentifier();

    /**
     * @return false once the cache has released this image; get() then gives a new one.
     */
    boolean isValid();

    SicsImageState getImageState(SicsOperationProgress operationProgress);

    /**
     * @return whether the image is (or is requested to be) cold start ready.
     */
    boolean getCsr(SicsOperationProgress operationProgress);

    long getPriority(SicsOperationProgress operationProgress);

    /**
     * @return a drawable of the image while it is available, otherwise null.
     */
    Drawable getDrawable();

    void requestImageState(SicsImageState imageState) throws SicsTransactionException;

    void requestCsr(boolean csr) throws SicsTransactionException;

    /**
     * Higher priorities are served first.
     */
    void requestPriority(long priority) throws SicsTransactionException;

    /**
     * Adds an observer told about this image only: when it reaches the state last requested for
     * it, or when that request fails. It is then removed.
     */
    void registerObserver(ISicsObserver observer);

    /**
     * @return the object the user attached, or null.
     */
    Object getUserObject();

    void setUserObject(Object userObject);
}
