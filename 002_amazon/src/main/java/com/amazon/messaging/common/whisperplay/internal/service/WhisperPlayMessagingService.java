/*
 * Receives raw WhisperPlay messages through send and parses them as JSON. It takes the sender's
 * RemoteDeviceKey out of the metricsContext object, removes the device fields from it and passes
 * the message on. send runs on the caller's thread but blocks until initialize has counted down
 * the latch. It then hands the rest of the work to the supplied executor, where the sender is
 * looked up in RemoteDeviceRegistry and, if known, given with the message to the
 * IncomingMessageHandler. Messages that fail to parse, that arrive when initialize does not
 * complete within the timeout, or that come from an unregistered device are logged and dropped.
 */
package com.amazon.messaging.common.whisperplay.internal.service;

import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics.SecondScreenPerfEvent;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics.SecondScreenPerfEventType;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.amazon.messaging.common.whisperplay.internal.messaging.WhisperPlayMessaging;
import com.amazon.whisperlink.services.DefaultService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service class is responsible WhisperPlay message handling logic
 */
public class WhisperPlayMessagingService extends DefaultService implements WhisperPlayMessaging.Iface {

    /**
     * If initialize has not completed within 5 seconds of a message reaching send, that message is
     * dropped.
     */
    private static final int INIT_TIMEOUT_SECS = 5;

    /**
     * The count starts at 1 and reaches 0 only in initialize. Besides signalling readiness, the
     * countDown/await pair makes the two fields written before countDown visible to any thread
     * whose await returned true.
     */
    private final CountDownLatch mInitializedLatch;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    /**
     * Null until initialize, and read only after the latch wait succeeds.
     */
    private ExecutorService mExecutorService;
    private IncomingMessageHandler mMessageHandler;

    @VisibleForTesting
    WhisperPlayMessagingService(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        super("amzn.aiv.messaging");
        mInitializedLatch = new CountDownLatch(1);
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
    }

    public WhisperPlayMessagingService() {
        this(RemoteDeviceRegistry.getRegistry());
    }

    @Override
    public void send(byte[] bytes) throws TException {
        String byteString = new String(bytes);
        final JSONObject message;
        final RemoteDeviceKey senderKey;

        try {
            message = new JSONObject(byteString);
            // The key must be read before stripJsonMessage, which removes the very fields it is
            // built from. A payload without a metricsContext object, or without either string
            // field, throws JSONException here, and the message is ignored.
            senderKey  = getRemoteDeviceKeyFromContext(message);
            stripJsonMessage(message);
        } catch (JSONException e) {
            DLog.exception(e, "Failed to construct JSON object from incoming byte payload. " +
                    "The message will be ignored!");
            return;
        }

        SecondScreenProfiler.onEvent(SecondScreenPerfEvent.WP_MESSAGE_PROCESSING, SecondScreenPerfEventType.ATTEMPT, senderKey);
        boolean initialized;
        try {
            // Blocks the incoming thread and returns false on timeout, which the check below
            // treats the same as an interrupt.
            initialized = mInitializedLatch.await(INIT_TIMEOUT_SECS, TimeUnit.SECONDS);
        } catch(InterruptedException ex) {
            DLog.exception(ex, "Interrupted while waiting for the service to be initialized. " +
                    "Service is considered as not initialized.");
            initialized = false;
        }

        if (!initialized) {
            SecondScreenProfiler.onEvent(SecondScreenPerfEvent.WP_MESSAGE_PROCESSING_FAILED_NO_INIT, SecondScreenPerfEventType.FAILURE, senderKey);
            DLog.warnf("Received a message (%s) from device (%s), but the service is not yet initialized. Ignore!",
                    message, senderKey);
            return;
        }

        //propagates message from WP threadpool to pre-configured threadpool
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                DLog.logf("received message: %s from device %s",
                        message, senderKey);

                // The lookup runs on the executor thread when the task runs, so the sender must be
                // registered by then, not when the bytes arrived.
                final RemoteDevice senderDevice = mRemoteDeviceRegistry.getDeviceByDeviceKey(senderKey);

                if (senderDevice == null) {
                    SecondScreenProfiler.onEvent(SecondScreenPerfEvent.WP_MESSAGE_PROCESSING_FAILED_UNKNOWN_PEER, SecondScreenPerfEventType.FAILURE, senderKey);
                    DLog.warnf("Received a message (%s) from an unknown device (%s). " +
                            "Ignore! Devices in registry: %s", message, senderKey, mRemoteDeviceRegistry.getAllDevices());
                    return;
                }

                mMessageHandler.onMessage(message, senderDevice);
            }
        });
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public TProcessor createProcessor() {
        return new WhisperPlayMessaging.Processor(this);
    }

    /**
     * Set dependencies that are necessary for correct message handling
     */
    public void initialize(@Nonnull final IncomingMessageHandler messageHandler,
                           @Nonnull final ExecutorService executorService) {
        // Zero means initialize already ran, so a second call is rejected rather than replacing
        // the handler and executor in use.
        if (mInitializedLatch.getCount() == 0) {
            throw new IllegalStateException("Must not invoke initialize() more than one time");
        }

        mMessageHandler = Preconditions.checkNotNull(messageHandler);
        mExecutorService = Preconditions.checkNotNull(executorService);

        mInitializedLatch.countDown();
    }

    /**
     * Remove the private information from the message Context
     */
    private static void stripJsonMessage(@Nonnull final JSONObject messageJson) throws JSONException {
        // Edits the parsed message in place, so the handler never sees the sender's device id,
        // type id or name; throws JSONException if metricsContext is absent.
        final JSONObject privateInformationJson = messageJson.getJSONObject("metricsContext");
        privateInformationJson.remove("deviceId");
        privateInformationJson.remove("deviceTypeId");
        privateInformationJson.remove("deviceName");
    }

    private static @Nonnull RemoteDeviceKey getRemoteDeviceKeyFromContext(@Nonnull JSONObject messageContextJson) throws JSONException {
        final JSONObject messageKeyJson = messageContextJson.getJSONObject("metricsContext");
        final String deviceId = messageKeyJson.getString("deviceId");
        final String deviceTypeId = messageKeyJson.getString("deviceTypeId");
        return new RemoteDeviceKey(deviceId, deviceTypeId);
    }

}
