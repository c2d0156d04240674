package com.amazon.whisperlink.services.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

public abstract class DefaultAndroidWhisperPlayService extends Service implements
        DefaultService.ThreadExecutor {
    private static final String TAG = "DefaultAndroidWhisperPlayService";

    /** The max number of threads to be used by the server. */
    protected static final int MAX_THREADS = 10;

    protected WPServer server;

    private WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {

        @Override
        public void onConnected() {
            Log.debug(TAG, "binded to core=" + getCurrentTimestamp());
            // The server is built before setUp and started only after it. Requests cannot arrive
            // before subclass state is ready.
            initializeServer();

            setUp();

            // Start the service now that initialization is done.
            try {
                server.start();
            } catch (TException e) {
                // A start failure escapes the listener callback as an unchecked exception.
                // WhisperLinkPlatform catches and logs exceptions thrown from dispatched
                // callbacks.
                throw new RuntimeException("Failed to start service.", e);
            }
            Log.debug(TAG, "fully started the server=" + getCurrentTimestamp());
        }

        @Override
        public void onConnectFailed(int reason) {
        }

        @Override
        public void onDisconnected() {
            Log.debug(TAG, "service disconnected=" + getCurrentTimestamp());

            // Subclass state is torn down before the server stops. The server field stays set, so
            // a reconnect restarts the same instance.
            tearDown();

            // Stop the service.
            server.stop(3000L);
        }

        @Override
        public void onDisconnectFailed(int reason) {
        }
    };

    /**
     * Allow child applications to set up their state.
     * <p>
     * By default this is a no op, allowing the client to only implement it it
     * needs to.
     */
    protected void setUp() {
    }

    /**
     * Allow child applications to tear down their state.
     * <p>
     * By default this is a no op, allowing the client to only implement it it
     * needs to.
     */
    protected void tearDown() {
    }

    /**
     * Returns the maximum number of worker threads Thrift will use to process
     * each request. Extending callbacks should override this method if they
     * think more than 10 worker threads are needed, i.e. if they spend a lot of
     * time processing detailed requests.
     *
     * @return Max number of worker threads.
     */
    protected int getMaxServerThreads() {
        return MAX_THREADS;
    }

    /**
     * Whether the server threads should also run the callbacks of the
     * processors that are DefaultService instances.
     */
    protected boolean useServerThreadsForCallbacks() {
        return true;
    }

    protected abstract WPProcessor[] getProcessors();

    @Override
    public void execute(Runnable runnable) throws TTransportException {
        // execute() needs a built server, so DefaultService callbacks fail until the core has
        // connected at least once.
        if (server == null) {
            throw new RuntimeException("Service not started!");
        }
        server.execute(runnable);
    }

    @Override
    public void shutdown() {
        if (server != null) {
            server.shutdown();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // No binder is returned, so clients that bind to this service get no interface.
        return null;
    }

    /**
     * Initializes the thrift server.
     */
    protected void initializeServer() {
        // Only the first connect builds the server. A later reconnect reuses the same instance and
        // processors.
        if (server == null) {
            // Set the executor to be this service.
            WPProcessor[] processors = getProcessors();
            // Each DefaultService processor gets this service as its executor, so its callbacks go
            // through execute() onto the server's threads.
            if (useServerThreadsForCallbacks()) {
                for (WPProcessor processor : processors) {
                    if (processor instanceof DefaultService) {
                        ((DefaultService) processor).setExecutor(this);
                    }
                }
            }

            // The same processor instances that had the executor set are passed to the server.
            server = WhisperLinkUtil.createDefaultServer(processors,
                    getMaxServerThreads());
        }
    }

    // Java API for lifecycle of service.
    @Override
    public void onCreate() {
        Log.debug(TAG, "onCreating wp android service");
        super.onCreate();
        WhisperLinkPlatform.bind(this, whisperLinkPlatformListener);
        Log.debug(TAG, "after platform initialize and bind="
                + getCurrentTimestamp());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tearDown();

        // Stop the service.
        if (server != null) {
            server.stop();
        }
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
    }

    private long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
}
