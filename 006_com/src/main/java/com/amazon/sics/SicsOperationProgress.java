package com.amazon.sics;

/**
 * Which of an image's states a query reads.
 */
public enum SicsOperationProgress {
    /** The state the image was in before its last change. */
    Previous,
    /** The state the image is in now. */
    Current,
    /** The state last sent to the cache, which the image is moving towards. */
    Pending,
    /** The state requested in the open transaction, not yet sent. */
    Request
}
