package com.amazon.sics;

/**
 * An image cache that downloads images, decodes them and keeps them on disk and in memory as its
 * users request. Requests are made on {@link ISicsImage}s inside transactions; the cache reports
 * state changes to its {@link ISicsObserver}s on the thread whose looper it was created with.
 */
public interface ISicsCache {
    /**
     * @return the configuration the cache was created with.
     */
    ISicsConfig getConfig();

    void registerObserver(ISicsObserver observer);

    void deregisterObserver(ISicsObserver observer);

    /**
     * Opens a transaction. Transactions nest; only the outermost commit sends the requests.
     *
     * @return true if this is the outermost transaction.
     */
    boolean startTransaction() throws SicsNotReadyException;

    /**
     * @see #startTransaction()
     * @param transactionName a name for the logs.
     */
    boolean startTransaction(String transactionName) throws SicsNotReadyException;

    /**
     * Closes the innermost transaction; the outermost sends its requests.
     *
     * @return true if no transaction is left open.
     */
    boolean commitTransaction() throws SicsNotReadyException, SicsTransactionException, SicsIllegalStateException;

    /**
     * Drops every open transaction and the requests made in them.
     */
    void cancelAllTransactions() throws SicsNotReadyException;

    /**
     * @return the image for the identifier; the same object until the image is released.
     */
    ISicsImage get(IFileIdentifier fileId) throws SicsNotReadyException;

    /**
     * @return the images whose state at the given progress is the given state.
     */
    Iterable<ISicsImage> query(SicsOperationProgress operationType, SicsImageState state) throws SicsNotReadyException;

    /**
     * @return the images whose cold start ready flag at the given progress is the given value.
     */
    Iterable<ISicsImage> query(SicsOperationProgress operationType, boolean csr) throws SicsNotReadyException;

    /**
     * @return the images the query matches.
     */
    Iterable<ISicsImage> query(SicsQuery querySpecifics) throws SicsNotReadyException;

    /**
     * Stops the cache; images still to be made available are left downloaded.
     */
    void shutdown() throws SicsNotReadyException;

    boolean isShutdown();

    boolean isReady();

    /**
     * Frees memory held for images that are no longer available.
     */
    void trimMemory() throws SicsNotReadyException;

    /**
     * Lowers every image that is, or is becoming, available to the given state and trims memory.
     */
    void evictAllAvailableAndTrim(SicsImageState lowerState) throws SicsNotReadyException;

    /**
     * @return the mode the cache holds images in, or null before it has one.
     */
    SicsMode getModeUsed();
}
