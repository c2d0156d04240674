/*
 * Holds one process-wide WhisperLink server that hosts the playback-control property-change
 * callback. initialize() must run before start() or stop(). It builds a subscription info for each
 * of three property names, creates the callback and wraps it in a default server. Later
 * initialize() calls do nothing. start() and stop() check that initialization happened and then
 * delegate to the wrapped server.
 */
package com.amazon.messaging.common.whisperplay.internal.wpen;

import com.amazon.avod.util.DLog;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;

/**Publishes the property change for AIV
 *
 */
public class WPENPlaybackControlServer {
    private WPServer mWPServer;
    private final List<String> mPropertyNames = new ArrayList<>();
    private WPENPlaybackControlPropertyCallback mWPENPlaybackControlPropertyCallback;
    private List<PropertySubscriptionInfo> mPropertySubscriptionInfos;
    /**
     * Set to true once, inside initialize(); start() and stop() require it as a precondition.
     */
    private final AtomicBoolean mIsInitialized;

    public static WPENPlaybackControlServer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized only on the first getInstance() call, and JVM class
     * initialization creates the instance exactly once.
     */
    private static final class SingletonHolder {
        public static WPENPlaybackControlServer INSTANCE = new WPENPlaybackControlServer();
    }

    @VisibleForTesting
    WPENPlaybackControlServer() {
        // These three names are the ones initialize() turns into PropertySubscriptionInfo entries,
        // one for each name.
        mPropertyNames.add("player_status");
        mPropertyNames.add("title");
        mPropertyNames.add("status");

        mIsInitialized = new AtomicBoolean(false);
    }

    /**
     * Initialize the server. Does nothing if already initialized.
     */
    public void initialize() {
        DLog.log("Init WPEN server");

        // getAndSet returns the previous value, so only the first caller, on any thread, runs the
        // setup block; every later call skips it.
        if (!mIsInitialized.getAndSet(true)) {
            mPropertySubscriptionInfos = new ArrayList<>();

            // build the subscription info for each property
            for (final String prop : mPropertyNames) {
                mPropertySubscriptionInfos.add(new PropertySubscriptionInfo(prop));
            }

            mWPENPlaybackControlPropertyCallback = new WPENPlaybackControlPropertyCallback();
            // The server is built around the callback, which supplies its own Thrift processor
            // through createProcessor().
            mWPServer = WhisperLinkUtil.createDefaultServer(mWPENPlaybackControlPropertyCallback);
        }
    }

    /**
     * Start the server
     *
     * @throws TException
     */
    public void start() throws TException {
        // Fails with IllegalStateException before mWPServer, which is null until initialize(), is
        // dereferenced.
        Preconditions.checkState(mIsInitialized.get(), "Must invoke initialize() before invoking start()");
        DLog.log("Start WPEN server");
        mWPServer.start();
    }

    /**
     * stop the server.
     *
     * Throws an exception if {@link #initialize()} was not invoked.
     */
    public void stop() {
        // Uses the same guard as start(), so stop() without initialize() throws instead of
        // dereferencing a null server.
        Preconditions.checkState(mIsInitialized.get(), "Must invoke initialize() before invoking stop()");
        DLog.log("Stop WPEN server");
        mWPServer.stop();
    }
}
