package com.amazon.avod.ads.api;

/**
 * Error code for {@link AdBreakInfo#sendError(AdBreakErrorCode, String)}.
 */
public enum AdBreakErrorCode {

    /**
     * An error occurred in a part of the system other than the ones specified below.
     */
    UNDEFINED_ERROR(900),
    
    /**
     * The VMAP formatting cannot be validated against the defined schema.
     */
    VMAP_SCHEMA_ERROR(1000),
    
    /**
     * This VMAP version is not supported.
     */
    VMAP_VERSION_UNSUPPORTED(1001),
    
    /**
     * The VMAP cannot be parsed, typically due to malformed XML.
     */
    VMAP_PARSING_ERROR(1002),
    
    /**
     * The Ad Break type is not supported by the player; for example, the 
     * player may not support nonlinear Ad Breaks.
     */
    ADBREAK_TYPE_UNSUPPORTED(1003),
    
    /**
     * A general error occurred with the underlying document to which this
     * AdBreak refers.
     */
    GENERAL_DOCUMENT_ERROR(1004),
    
    /**
     * The underlying document into which this AdBreak refers is not of a
     * supported type.
     */
    TEMPLATE_TYPE_UNSUPPORTED(1005),
    
    /**
     * The underlying document into which this AdBreak refers cannot be
     * parsed for use into the player.  This may be due to a malformed
     * XML document or a document that does not follow the VAST specification
     * correctly.
     */
    DOCUMENT_EXTRACTION_ERROR(1006),
    
    /**
     * The URI to the underlying document into which this AdBreak refers
     * timed out while being retrieved.
     */
    DOCUMENT_RETRIVAL_TIMEOUT(1007),
    
    /**
     * The URI to the underlying document into which this AdBreak refers
     * could not be retrieved due to a non-timeout error.
     */
    DOCUMENT_RETRIVAL_ERROR(1008);
    
    /**
     * The code reported to the ad server for this error. VMAP-specific errors use 1000 to 1008.
     * The catch-all uses 900, the same value as AdInfoErrorCode.UNDEFINED_ERROR.
     */
    private int mErrorCode;
    
    /**
     * Each constant sets its own code here and nothing checks for duplicates, so a new constant
     * must pick a value not already in use.
     */
    private AdBreakErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }
    
    /**
     * The system-specific error code expected by the server for this
     * error type.
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
