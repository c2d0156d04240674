package com.amazon.sics;

/**
 * What a commit does when a transaction would break the cache's limits.
 */
public enum SicsTransactionErrorResolution {
    /** The transaction is cancelled and commitTransaction throws. */
    CancelWithException,
    /** A warning is logged and the requests are sent anyway. */
    ContinueWithBestEffort
}
