package com.amazon.messaging.common.internal;

import com.amazon.messaging.common.Command;

/**
 * The commands and command response values used to agree on sequence numbers.
 */
public class SequenceNumberCommand extends Command {
    /** The Command to request sequence number (used as request with requestId) */
    public static final SequenceNumberCommand REQUEST_SEQUENCE_NUMBER =
            new SequenceNumberCommand("requestSequenceNumber");

    /** The Command to consume sequence number (used as response to request with requestId
     * from request sequence number) */
    public static final SequenceNumberCommand CONSUME_SEQUENCE_NUMBER =
            new SequenceNumberCommand("consumeSequenceNumber");

    /** The requestId key passed in the payload */
    public static final String JSON_KEY_REQUEST_ID = "requestId";

    /** The sequenceNumber key passed in the payload */
    public static final String JSON_KEY_SEQUENCE_NUMBER = "sequenceNumber";

    /**
     * The constructor is private, so the request and consume constants above are the only
     * instances; the two JSON keys name the payload fields these commands carry.
     */
    private SequenceNumberCommand(final String commandName) {
        super(commandName);
    }
}
