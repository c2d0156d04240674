package com.amazon.avod.media.framework.platform;

import android.os.Handler;
import android.os.Looper;

import javax.annotation.Nonnull;

/**
 * Shared {@link Handler}s of the media framework.
 */
public final class Handlers {
    private static volatile Handler sUIHandler;

    private Handlers() {
    }

    /**
     * @return A handler that runs its messages on the main (UI) thread.
     */
    @Nonnull
    public static Handler getUIHandler() {
        Handler handler = sUIHandler;
        if (handler == null) {
            synchronized (Handlers.class) {
                handler = sUIHandler;
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                    sUIHandler = handler;
                }
            }
        }
        return handler;
    }
}
