package com.amazon.avod.secondscreen.exception;

/**
 * Thrown when an invalid Intent is encountered.
 */
public class InvalidIntentException extends Exception
{
    /**
     * Fixed because Exception is Serializable. Changing it breaks deserializing instances already
     * written.
     */
    private static final long serialVersionUID = 7565595026322466700L;

    /**
     * Creates instance of InvalidIntentException.
     * @param msg Message containing information about cause or consequence.
     */
    public InvalidIntentException(final String msg)
    {
        super(msg);
    }
}
