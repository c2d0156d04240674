package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

/** 
 * This is the WPT specific descendant of TTransportException.
 *
 * <p>WPT client calls can throw this exception.
 *   Constants that represent different types of WPT specific errors
 *   are defined here.
 * </p>
 */
public class WPTException extends TTransportException {
    /**
     * No route to the specified device could be resolved.
     */
    public static final int ERROR_NO_ROUTE_TO_DEVICE = 1;
    
    /**
     * The specified device is unreachable.
     */
    public static final int ERROR_DEVICE_UNREACHABLE = 2;
    
    /**
     * The WP Core service reported a failure.
     */
    public static final int CORE_SERVICE_FAILURE = 1000;
    
    /**
     * WP Core on the remote device is busy.
     */
    public static final int REMOTE_WP_CORE_BUSY = 1001;
    
    /**
     * Remote service is busy.
     */
    public static final int REMOTE_SERVICE_BUSY = 1002;
    
    /**
     * Remote service is not found.
     */
    public static final int REMOTE_SERVICE_NOT_FOUND = 1003;
    
    /**
     * Remote service reported an internal error.
     */
    public static final int REMOTE_SERVICE_INTERNAL_ERROR = 1004;
    
    /**
     * The remote device could not be authenticated.
     */
    public static final int REMOTE_DEVICE_AUTHENTICATION_ERROR = 1005;
    
    /**
     * The connection-check codes use the 600 range, apart from the 1..2 routing codes and the
     * 1000+ remote failures. Callers compare getType() against these numbers, so renumbering
     * changes what existing handlers match.
     */
    public static final int INVALID_VERSION_IN_CONNECTION = 601;
    public static final int INVALID_SERVICE_ID_IN_CONNECTION = 602;
    public static final int INVALID_DEVICE_UUID_IN_CONNECTION = 603;
    public static final int INVALID_HEADER_FORMAT_IN_CONNECTION = 604;
    public static final int INVALID_PROTOCOL_IN_CONNECTION = 605;
    
    /**
     * Sits between the field-level codes (601..605) and 699, still inside the 600 range.
     */
    public static final int INVALID_CONNECTION_REQUEST = 650;
    /**
     * The remote side closed the connection prematurely
     */
    public static final int REMOTE_SIDE_CLOSED_PREMATURELY = 699;

    /**
     * Used when the cause of the failure is unknown.
     */
    public static final int UNKNOWN_ERROR = -1;

    /**
     * Public constructor for the exception.
     *
     * @param reason One of the public constants defined in this class.
     */
    public WPTException (int reason) {
        // The reason is stored as the TTransportException type, so getType() returns it.
        super(reason);
    }
    
    /**
     * Public constructor for the exception.
     *
     * @param reason One of the public constants defined in this class.
     * @param message The error message.
     */
    public WPTException(int reason, String message) {
        super(reason, message);
    }
    
    /**
     * Passing the cause up keeps the underlying failure in the stack trace.
     */
    public WPTException(int reason, Throwable cause) {
    	super(reason, cause);
    }
    
    /**
     * Deprecated replaced by getType()
     */
    @Deprecated
    public int getReason() {
    	// Returns exactly getType(), so both accessors always agree.
    	return this.getType();
    }
}
