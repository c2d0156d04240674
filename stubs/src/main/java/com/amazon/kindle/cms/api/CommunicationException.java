/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

/**
 * A call to the content-management service failed.
 */
public class CommunicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommunicationException(final String message) {
        super(message);
    }
}
