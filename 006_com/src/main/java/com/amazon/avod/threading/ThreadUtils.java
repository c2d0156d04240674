package com.amazon.avod.threading;

import android.os.Looper;

/**
 * Checks on the thread a method runs on.
 */
public final class ThreadUtils {
    private ThreadUtils() {
    }

    /**
     * @return true if the calling thread is the UI (main) thread
     */
    public static boolean isOnUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Guards work that must not block the UI, such as disk or network access.
     *
     * @throws IllegalStateException if called on the UI thread
     */
    public static void throwIfCalledFromUI() {
        if (isOnUIThread()) {
            throw new IllegalStateException("This must not be called on the UI thread");
        }
    }

    /**
     * Guards work that touches views or other state owned by the UI thread.
     *
     * @throws IllegalStateException if called on any other thread than the UI thread
     */
    public static void throwIfNotOnUIThread() {
        if (!isOnUIThread()) {
            throw new IllegalStateException("This must be called on the UI thread, not on "
                    + Thread.currentThread().getName());
        }
    }
}
