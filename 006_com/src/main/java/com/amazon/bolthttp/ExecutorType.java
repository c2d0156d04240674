package com.amazon.bolthttp;

/**
 * The kinds of executor a {@link ThreadingModel} supplies. Each command affinity runs on the
 * executor of its type.
 */
public enum ExecutorType {
    /** Single-threaded bookkeeping: de-duplication, memory cache, callbacks. */
    OVERLORD,

    /** Blocking network I/O. */
    NETWORK,

    /** Response parsing. */
    CPU,

    /** Disk cache access. */
    DISK
}
