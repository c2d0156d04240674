package com.amazon.avod.util.io;

import com.amazon.avod.util.DLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Collects {@link Closeable}s so that one {@link #close()} (typically in a finally block) closes
 * them all, the last added first. A failure to close one is logged and the others are still
 * closed.
 */
public class Closer {
    @GuardedBy("mCloseables")
    private final Deque<Closeable> mCloseables = new ArrayDeque<Closeable>();

    /**
     * @param closeable the thing to close later; null is ignored
     * @return the given closeable
     */
    @Nullable
    public <C extends Closeable> C add(@Nullable final C closeable) {
        if (closeable != null) {
            synchronized (mCloseables) {
                mCloseables.push(closeable);
            }
        }
        return closeable;
    }

    /**
     * Closes everything added so far, the last added first, and forgets it.
     */
    public void close() {
        while (true) {
            final Closeable closeable;
            synchronized (mCloseables) {
                closeable = mCloseables.poll();
            }
            if (closeable == null) {
                return;
            }
            try {
                closeable.close();
            } catch (final IOException | RuntimeException e) {
                DLog.exception(e, "Failed to close ", closeable);
            }
        }
    }
}
