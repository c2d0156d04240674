package com.amazon.avod.messaging.internal.handler;

import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.messaging.internal.WhisperCacheCommand;
import com.amazon.avod.messaging.metrics.IncomingMessageMetricsReporter;
import com.amazon.avod.messaging.metrics.context.ATVRemoteDeviceMetricsContext;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the {@link IncomingMessageHandler} and provides a way to handle incoming
 * messages associated with whisper cache.
 */
public class WhisperCacheMessageHandler implements IncomingMessageHandler {
    /**
     * The device this app runs on. Every accepted cache command is carried out on it, whichever
     * device sent it.
     */
    private final ATVRemoteDevice mSelfRemoteDevice;

    private final MetricsContextManager mMetricsContextManager;
    private final IncomingMessageMetricsReporter mCacheCommandMetricsReporter;

    /**
     * Constructor.
     * 
     * @param selfDevice The pointer back to {@link ATVRemoteDevice} that represents self.
     *            Cache commands will be explicitly handled on this device.
     * @param metricsContextManager The {@link MetricsContextManager} for "SecondScreenMessaging"
     *            metrics context objects
     * @param incomingMessageMetricsReporter The {@link IncomingMessageMetricsReporter} used to
     *            instrument metrics for incoming messaging
     */
    public WhisperCacheMessageHandler(@Nonnull final ATVRemoteDevice selfDevice,
            @Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final IncomingMessageMetricsReporter incomingMessageMetricsReporter) {
        mSelfRemoteDevice = Preconditions.checkNotNull(selfDevice);
        mMetricsContextManager = Preconditions.checkNotNull(metricsContextManager);
        mCacheCommandMetricsReporter = Preconditions.checkNotNull(incomingMessageMetricsReporter);
    }

    @Override
    public void onMessage(@Nonnull final JSONObject messageData,
            @Nonnull final RemoteDevice senderDevice) {
        // Null arguments fail here with a NullPointerException before any parsing, so nothing is
        // cached or reported.
        Preconditions.checkNotNull(messageData);
        Preconditions.checkNotNull(senderDevice);

        final RemoteDeviceDetails senderDetails = senderDevice.getDeviceDetails();
        // This is read outside the try block, so any exception it throws goes straight to the
        // caller and is not logged here.
        final String commandName = CommandHelper.getCommandName(messageData);

        try {
            // The constant is compared against the parsed name, so a null command name falls to
            // the else branch instead of throwing a NullPointerException.
            if (WhisperCacheCommand.CACHE.getName().equals(commandName)) {
                // The metrics context comes from the sender's device key and the raw payload. The
                // same context object is then used for both the cache call and the metric.
                ATVRemoteDeviceMetricsContext metricsContext = mMetricsContextManager.getMetricsContextFromIncomingJSONMessagePayload(
                        senderDetails.getDeviceKey(), messageData);
                JSONArray asinsArray = messageData.getJSONArray("asinList");
                // A HashSet drops duplicate ASINs and does not keep their order. For example,
                // ["a","b","a"] becomes {a, b}. An empty array still reaches cache() as an empty
                // set.
                Set<String> asins = new HashSet<String>();
                for (int i = 0; i < asinsArray.length(); i++) {
                    asins.add(asinsArray.getString(i));
                }
                // If "asinList" or "subEntryPoint" is missing or has the wrong type, a
                // JSONException is thrown and caught below. Nothing is cached and nothing is
                // reported.
                String subEntryPoint = messageData.getString("subEntryPoint");
                mSelfRemoteDevice.cache(asins, subEntryPoint, metricsContext);
                // The metric is recorded only after cache() returns. A ConnectionException from
                // cache() skips it.
                this.mCacheCommandMetricsReporter.onCommandReceived(senderDetails,
                        WhisperCacheCommand.CACHE, metricsContext);
            } else {
                // Unsupported commands are not reported as metrics; they are rejected with an
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown command with name = " + commandName);
            }
        } catch (JSONException jEx) {
            // Malformed payloads are only logged. The sender gets no reply, and the
            // IllegalArgumentException for unknown commands is not caught here.
            DLog.exception(jEx);
        } catch (ConnectionException connEx) {
            DLog.exception(connEx);
        }
    }
}
