/*
 * Checked exception raised by cursor transforms, with constructors that wrap a cause, wrap a cause
 * tied to one column name, or carry only a message.
 */
package com.amazon.avod.provider.transformer;

/**
 * Exception marking an issue during a cursor transform operation.
 */
public class CursorTransformException extends Exception {

    private static final long serialVersionUID = 1L;

    public CursorTransformException(final Exception e) {
        super("Could not convert cursor", e);
    }

    public CursorTransformException(final Exception e, final String column) {
        super(String.format("Could not convert column: %s", column), e);
    }

    public CursorTransformException(final String errorMessage) {
        super(errorMessage);
    }
}
