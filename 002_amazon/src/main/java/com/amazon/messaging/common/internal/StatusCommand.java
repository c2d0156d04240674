package com.amazon.messaging.common.internal;

import com.amazon.messaging.common.Command;

/**
 * The command and command response values used to exchange status.
 */
public class StatusCommand extends Command {
    /** The Command to getStatus */
    public static final StatusCommand REQUEST_STATUS = new StatusCommand("getStatus");

    /** The Command to setStatus */
    public static final StatusCommand CONSUME_STATUS = new StatusCommand("setStatus");

    /** The details key passed in the payload */
    public static final String JSON_KEY_DETAILS = "details";

    /**
     * The constructor is private, so REQUEST_STATUS and CONSUME_STATUS are the only instances of
     * this command type.
     */
    private StatusCommand(final String commandName) {
        super(commandName);
    }
}
