package com.amazon.messaging.common.whisperplay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;

/**
 * Forwards ServiceConnection callbacks to the given executor, so subclass work runs off the thread
 * that delivered the callback. Ordering between connect and disconnect work depends on the
 * executor: one with several threads may run them out of order.
 */
public abstract class BackgroundServiceConnection implements ServiceConnection {

    private final ExecutorService mExecutorService;

    public BackgroundServiceConnection(final ExecutorService executorService) {
        mExecutorService = executorService;
    }

    /**
     * Called on a background thread when a connection to the Service has been
     * established, with the <code>IBinder</code> of the communication channel to
     * the Service.
     * 
     * @param className The concrete component name of the service that has been
     *        connected.
     * @param service The IBinder of the Service's communication channel, which you can
     *        now make calls on.
     */
    public abstract void backgroundOnServiceConnected(ComponentName className, IBinder service);

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
        // Returns as soon as the task is queued, before the subclass has seen the binder. Both
        // arguments are captured as finals for the task.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                backgroundOnServiceConnected(className, service);
            }

        });
    }

    /**
     * Called on a background thread when a connection to the Service has been
     * lost.  This typically happens when the process hosting the service has crashed
     * or been killed.  This does <em>not</em> remove the ServiceConnection itself
     * -- this binding to the service will remain active, and you will receive a call
     * to {@link #onServiceConnected} when the Service is next running.
     * 
     * @param className The concrete component name of the service whose
     *        connection has been lost.
     */
    public abstract void backgroundOnServiceDisconnected(ComponentName className);

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // A task rejected by a shut-down executor throws from this callback and the subclass is
        // never called.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                backgroundOnServiceDisconnected(className);
            }
        });
    }
}
