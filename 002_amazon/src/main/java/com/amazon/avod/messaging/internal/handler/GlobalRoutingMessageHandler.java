package com.amazon.avod.messaging.internal.handler;

import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.internal.CommandHelper;
import com.amazon.avod.messaging.internal.PlaybackCommand;
import com.amazon.avod.messaging.internal.WhisperCacheCommand;
import com.amazon.avod.messaging.metrics.IncomingMessageMetricsReporter;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.IncomingMessageHandler;
import com.amazon.messaging.common.internal.SequenceNumberCommand;
import com.amazon.messaging.common.internal.StatusCommand;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * Handler for all incoming messages that dispatches each message to the appropriate handler
 * based on its command name.
 */
public class GlobalRoutingMessageHandler implements IncomingMessageHandler {
    // names of StatusCommand are copied here to be handled by StatusEventDispatchMessageHandler
    @VisibleForTesting
    static final Set<String> STATUS_COMMAND_NAMES =
            Sets.newHashSet(StatusCommand.CONSUME_STATUS.getName(), StatusCommand.REQUEST_STATUS.getName());

    // names of SequenceNumberCommand are copied here to be handled by SequenceNumberDispatchMessageHandler
    @VisibleForTesting
    static final Set<String> SEQUENCE_NUMBER_COMMAND_NAMES =
            Sets.newHashSet(SequenceNumberCommand.CONSUME_SEQUENCE_NUMBER.getName(),
                    SequenceNumberCommand.REQUEST_SEQUENCE_NUMBER.getName());

    // names of PlaybackCommand are copied here to be handled by PlaybackAPIMessageHandler
    @VisibleForTesting
    static final Set<String> PLAYBACK_COMMAND_NAMES =
            Sets.newHashSet(PlaybackCommand.PLAY.getName(), PlaybackCommand.PAUSE.getName(),
                    PlaybackCommand.SEEK.getName(), PlaybackCommand.STOP.getName(), PlaybackCommand.START.getName());

    // names of WhisperCacheCommand are copied here to be handled by WhisperCacheMessageHandler
    @VisibleForTesting
    static final Set<String> WHISPER_CACHE_COMMAND_NAMES =
            Sets.newHashSet(WhisperCacheCommand.CACHE.getName());

    /**
     * Each handler receives only the commands whose names are in its set above; none is called for
     * any other command.
     */
    private final StatusEventDispatchMessageHandler mStatusEventHandler;
    private final PlaybackAPIMessageHandler mPlaybackApiHandler;
    private final SequenceNumberDispatchMessageHandler mSequenceNumberHandler;
    private final WhisperCacheMessageHandler mWhisperCacheMessageHandler;

    /**
     * Default constructor.
     * @param selfDevice RemoteDevice representing self. Mainly used to track the latest status of self.
     * @param metricsContextManager Manages the metrics context attached to each incoming TComm message.
     * @param incomingMessageMetricsReporter Reporter for metrics associated with incoming messages.
     */
    public GlobalRoutingMessageHandler(
            @Nonnull final ATVRemoteDevice selfDevice,
            @Nonnull final MetricsContextManager metricsContextManager,
            @Nonnull final IncomingMessageMetricsReporter incomingMessageMetricsReporter
    ) {
        // All four handlers share the same self device and metrics context manager. Only the
        // playback and whisper cache handlers also get the metrics reporter.
        this(new StatusEventDispatchMessageHandler(selfDevice, metricsContextManager),
             new PlaybackAPIMessageHandler(selfDevice, metricsContextManager, incomingMessageMetricsReporter),
             new SequenceNumberDispatchMessageHandler(selfDevice, metricsContextManager),
             new WhisperCacheMessageHandler(selfDevice, metricsContextManager, incomingMessageMetricsReporter));
    }

    /**
     * Lets tests inject the four handlers directly. Every handler is required, and a null one
     * fails at construction rather than on the first message.
     */
    @VisibleForTesting
    GlobalRoutingMessageHandler(
            @Nonnull final StatusEventDispatchMessageHandler statusEventHandler,
            @Nonnull final PlaybackAPIMessageHandler playbackAPIHandler,
            @Nonnull final SequenceNumberDispatchMessageHandler sequenceNumberHandler,
            @Nonnull final WhisperCacheMessageHandler whisperCacheMessageHandler) {
        mStatusEventHandler = Preconditions.checkNotNull(statusEventHandler);
        mPlaybackApiHandler = Preconditions.checkNotNull(playbackAPIHandler);
        mSequenceNumberHandler = Preconditions.checkNotNull(sequenceNumberHandler);
        mWhisperCacheMessageHandler = Preconditions.checkNotNull(whisperCacheMessageHandler);
    }


    /**
     * Handler for messages such as StatusCommand etc
     * @param message incoming message
     * @param senderDevice remote sender device
     */
    @Override
    public void onMessage(@Nonnull final JSONObject message, @Nonnull final RemoteDevice senderDevice) {
        DLog.logf("Received message: %s", message);

        // A message with a missing or empty command name is logged and dropped. No handler sees it
        // and nothing is sent back to the sender.
        final String commandName = CommandHelper.getCommandName(message);
        if (commandName == null || commandName.isEmpty()) {
            DLog.errorf("Could not handle this message (%s). There's no command name in it.", message);
            return;
        }

        // The sets are checked in this order and only the first match is dispatched. A name added
        // to two sets would reach only the earlier handler, so the sets should stay disjoint.
        if (STATUS_COMMAND_NAMES.contains(commandName)) {
            mStatusEventHandler.onMessage(message, senderDevice);
        } else if (PLAYBACK_COMMAND_NAMES.contains(commandName)) {
            mPlaybackApiHandler.onMessage(message, senderDevice);
        } else if (SEQUENCE_NUMBER_COMMAND_NAMES.contains(commandName)) {
            mSequenceNumberHandler.onMessage(message, senderDevice);
        } else if (WHISPER_CACHE_COMMAND_NAMES.contains(commandName)) {
            mWhisperCacheMessageHandler.onMessage(message, senderDevice);
        } else {
            // Names in none of the sets are logged and dropped. A command added to one of the
            // command types is ignored here until its name is also added to the matching set.
            DLog.errorf("Could not handle this message because there's no handler that can handle it. Message = %s", message);
        }
    }
}
