package com.amazon.messaging.common.whisperplay;

import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;

import java.util.concurrent.ExecutorService;

/**
 * Implementation of {@link WhisperLinkPlatformListener} that delegates callbacks
 * to background threads
 */
public abstract class BackgroundWhisperLinkPlatformListener implements WhisperLinkPlatformListener {
    /**
     * Executor for all four callbacks. A single-threaded executor keeps connect, disconnect and
     * failure callbacks in the order they arrived.
     */
    private final ExecutorService mExecutorService;

    public BackgroundWhisperLinkPlatformListener(ExecutorService executorService) {
        this.mExecutorService = executorService;
    }

    @Override
    public void onDisconnected() {
        // The platform callback returns right after queuing, so slow subclass work does not hold
        // up the caller.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                backgroundOnDisconnected();
            }
        });
    }

    /**
     * All implementation will be called on a background thread
     */
    public abstract void backgroundOnDisconnected();

    @Override
    public void onDisconnectFailed(final int errorCode) {
        // errorCode is copied into the task, so the value the subclass receives is the one passed
        // to this callback.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                backgroundOnDisconnectFailed(errorCode);
            }
        });
    }

    /**
     * All implementation will be called on a background thread
     * 
     * @see WhisperLinkPlatformListener#onDisconnectFailed(int)
     * @param errorCode the error code for why the disconnect failed
     */
    public abstract void backgroundOnDisconnectFailed(int errorCode);

    @Override
    public void onConnected() {
        // If the executor has been shut down, execute throws RejectedExecutionException here and
        // backgroundOnConnected never runs.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                backgroundOnConnected();
            }
        });
    }

    /**
     * All implementation will be called on a background thread
     * 
     * @see WhisperLinkPlatformListener#onConnected()
     */
    public abstract void backgroundOnConnected();

    @Override
    public void onConnectFailed(final int errorCode) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                backgroundOnConnectFailed(errorCode);
            }
        });
    }

    /**
     * All implementation will be called on a background thread
     * 
     * @see WhisperLinkPlatformListener#onConnectFailed(int)
     * @param errorCode the error code for why the connection failed
     */
    public abstract void backgroundOnConnectFailed(int errorCode);
}
