package com.amazon.avod.perf.internal;

import com.amazon.avod.perf.TraceKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates a "trace" perf event, including the name and duration.
 */
public final class Trace {
    /**
     * Both times stay 0 until begin() and end() run. If begin() runs without end(), the duration
     * is negative (0 - start).
     */
    private long mStartTime = 0L;
    private long mEndTime = 0L;
    private String mOverriddenName = null;
    private final TraceKey mKey;

    /**
     * Constructs an instance readable by external listeners.
     */
    public Trace(@Nonnull final TraceKey key) {
        mKey = key;
    }

    /**
     * @return unique key for this trace. (Non-Null)
     */
    @Nonnull
    public TraceKey getKey() {
        return mKey;
    }

    /**
     * @return descriptive name of trace. (Non-Null)
     */
    @Nonnull
    public String getName() {
        // A non-null override wins. An empty string counts as non-null, so end("") gives an empty
        // name.
        return mOverriddenName != null ? mOverriddenName : mKey.getName();
    }

    /** Records the time the trace started. */
    public void begin() {
        mStartTime = System.currentTimeMillis();
    }

    /** Records the end of the trace with the specified overridden name.
     * @param overriddenName New name of the trace; can be {@code null} or empty string
     */
    public void end(@Nullable final String overriddenName) {
        // end() may be called again; the last call sets both the name and the end time.
        mOverriddenName = overriddenName;
        mEndTime = System.currentTimeMillis();
    }

    /**
     * @return time trace was started. This time is captured from {@link System#currentTimeMillis()}.
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * @return Duration of trace.
     */
    public long getDuration() {
        // Example: a start of 1000 and an end of 1250 give 250.
        return mEndTime - mStartTime;
    }

    @Override
    public String toString() {
        return String.format("Trace[key=%s, duration=%s]", mKey.toString(), mEndTime - mStartTime);
    }
}
