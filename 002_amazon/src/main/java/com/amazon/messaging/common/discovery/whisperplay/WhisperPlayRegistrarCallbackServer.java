package com.amazon.messaging.common.discovery.whisperplay;

import com.amazon.avod.util.DLog;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.WhisperLinkUtil;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

import org.apache.thrift.TException;

/**
 * Server that is responsible to (1) serve the WhisperPlay RegistrarCallback and (2) register our
 * callback server into WhisperPlay device registrar.
 */
public class WhisperPlayRegistrarCallbackServer {

    /**
     * Set once by initialize(); start() and stop() dereference it without a null check.
     */
    private WPServer mWPServer;

    private final WhisperPlayRegistrarCallback mRegistrarCallback;

    private final AtomicBoolean mIsInitialized;

    /**
     * Constructs the {@link WhisperPlayRegistrarCallbackServer}.
     *
     * @param registrarCallback
     *            {@link WhisperPlayRegistrarCallback} used to handle registry
     *            callback, cannot be null.
     */
    public WhisperPlayRegistrarCallbackServer(@Nonnull final WhisperPlayRegistrarCallback registrarCallback) {
        mRegistrarCallback = Preconditions.checkNotNull(registrarCallback);
        mIsInitialized = new AtomicBoolean(false);
    }

    /**
     * Initializes the WPServer to serve the WP registrar callback.<br>
     * <b>Warning: </b>must be called before {@link #start()} and
     * {@link #stop()}, and must only be called one time. Otherwise, exception
     * will be thrown.
     *
     * @throws IllegalStateException
     *             if this method is invoked more than one time.
     */
    public void initialize() {
        DLog.log("Init Registrar server");
        // getAndSet checks and sets the flag in one atomic step, so of two concurrent first calls
        // only one creates the server.
        if (mIsInitialized.getAndSet(true)) {
            throw new IllegalStateException("Must not invoke initialize() more than one time.");
        }

        mWPServer = WhisperLinkUtil.createDefaultServer(new WPProcessor[] { mRegistrarCallback });
    }

    /**
     * Starts our Registrar Callback Server and add our {@link WhisperPlayRegistrarCallback} to the WP device
     * registrar.
     * <br>
     * <b>Warning</b>: Must be paired with {@link #stop()} after calling this method.
     *
     * @see WhisperPlayRegistrarCallbackServer#stop().
     * @throws TException 
     *             If failed to add registrar callback.
     */
    public void start() throws TException {

        Preconditions.checkState(mIsInitialized.get(), "Must invoke initialize() before invoking start()");

        DLog.log("Start registrar callback server");
        // The server starts before the listener is registered, so it is already serving when the
        // registrar begins sending callbacks.
        mWPServer.start();

        // If this throws, the server is already running, and stop() is still needed to shut it
        // down.
        addRegistrarCallback();
    }

    /**
     * Stop our Registrar Callback Server and remove our {@link WhisperPlayRegistrarCallback} from the WP device
     * registrar.
     * <br>
     * <b>Warning</b>: must be paired with {@link #start()} before calling this
     * method.
     *
     */
    public void stop() {

        Preconditions.checkState(mIsInitialized.get(), "Must invoke initialize() before invoking stop()");

        DLog.log("Stop registrar callback server");

        // This is the reverse of start(): the listener is removed first, so the registrar stops
        // calling before the server goes down.
        removeRegistrarCallback();

        mWPServer.stop();
    }

    /**
     * Add our registrar callback to WP device registrar. After added successfully, the device registrar will invoke
     * callback functions every time when a device AIV sid was found or lost.
     *
     * @throws TException
     *             if failed to add registrar callback
     */
    private void addRegistrarCallback() throws TException {

        Connection<Registrar.Iface, Registrar.Client> registrarConnection = null;
        try {
            registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarClient = registrarConnection.getClient();
            registrarClient.addRegistrarListener(mRegistrarCallback.getRegisteredCallback());
            DLog.log("Successfully add our listener to WP's device registrar");
        } finally {
            // The connection is closed on success and on failure. It stays null if opening it
            // threw.
            if (registrarConnection != null) {
                registrarConnection.close();
            }
        }
    }

    /**
     * Remove our registrar callback from WP device registrar. After removed successfully, the device
     * registrar will no longer invoke callback functions.
     */
    private void removeRegistrarCallback() {

        Connection<Registrar.Iface, Registrar.Client> registrarConnection = null;
        try {
            registrarConnection = WhisperLinkUtil.getRegistrarConnection();
            Registrar.Iface registrarClient = registrarConnection.getClient();
            // A TException here is logged and swallowed, so stop() still goes on to stop the
            // server.
            registrarClient.removeRegistrarListener(mRegistrarCallback.getRegisteredCallback());
            DLog.log("Successfully remove our listener to WP's device registrar");
        } catch (TException ex) {
            // Log it and move on already
            DLog.exception(ex, "An TException occurred when removing WP registrar listener.");
        } finally {
            if (registrarConnection != null) {
                registrarConnection.close();
            }
        }
    }
}
