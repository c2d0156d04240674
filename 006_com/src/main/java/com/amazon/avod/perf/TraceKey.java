package com.amazon.avod.perf;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A unique key associated with a perf trace. The key is defined using the trace's string name and
 * the thread that begins the trace. The key is immutable.
 */
@Immutable
public final class TraceKey {
    private final String mName;
    private final long mThreadId;
    private final String mThreadName;

    /**
     * Computed once in the constructor, since every field is final.
     */
    private final int mHashCode;

    /**
     * Constructs a new {@code TraceKey} instance. Captures the current thread info. Trace name
     * must be non-null.
     *
     * @param name Identifies the descriptive name of the tracked event (Non-Null)
     */
    TraceKey(@Nonnull final String name) {
        // Captures the thread that calls this constructor, not the thread that later uses the key.
        this(name, Thread.currentThread().getId(), Thread.currentThread().getName());
    }

    @VisibleForTesting
    TraceKey(@Nonnull final String name, final long threadId, @Nonnull final String threadName) {
        mName = name;
        mThreadId = threadId;
        mThreadName = threadName;

        // The thread id is folded from 64 to 32 bits. For example, thread id 5 gives longHash 5
        // and a result of 31 * name hash + 5. The thread name is left out, in line with equals.
        int result = mName == null ? 0 : mName.hashCode();
        final int longHash = (int)(mThreadId ^ (mThreadId >>> 32));
        result = 31 * result + longHash;
        mHashCode = result;
    }

    /**
     * @return descriptive name of the trace (Non-Null)
     */
    @Nonnull
    public String getName() {
        return mName;
    }

    /**
     * @return unique id for thread on which trace was created.
     */
    @Nonnull
    public long getThreadId() {
        return mThreadId;
    }

    /**
     * @return descriptive name of the thread on which trace was created.
     */
    @Nonnull
    public String getThreadName() {
        return mThreadName;
    }

    @Override
    public boolean equals(final Object thatObj) {
        boolean result = true;
        if (this != thatObj) {
            if (!(thatObj instanceof TraceKey)) {
                result = false;
            } else {
                final TraceKey that = (TraceKey)thatObj;

                // Only the thread id and name are compared. Two keys differing only in thread name
                // are equal.
                result = this.mThreadId == that.mThreadId
                        && Objects.equal(this.mName, that.mName);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    @Override
    public String toString() {
        return String.format("TraceKey[name=%s, thread=%s %s]", mName, mThreadId, mThreadName);
    }

}
