package com.amazon.avod.ads.api;

/**
 * The error codes used for reporting Ad errors.
 */
public enum AdInfoErrorCode {

    /** 100. A Bad XML document was sent by the Ad Network. */
    XML_PARSING_ERROR(100), 
    
    /** 101. Triggered by VAST schemas that do not meet specifications per the AdInfo specification. */
    VAST_SCHEMA_VALIDATION_ERROR(101),

    /** 102. The supported version of AdInfo was not matched by the server. */
    VAST_VERSION_NOT_SUPPORTED(102),
    
    /** 2xx. Trafficking and Player-Related Errors. */

    /** 200. Triggered by files that do not pass formatting specifications. */
    AD_TYPE_UNSUPPORTED(200),
    
    /** 201. Triggered by the player not wanting a different linearity from the ad. */
    PLAYER_EXPECTING_DIFFERENT_LINEARITY(201),
    
    /** 202. Triggered by the player not wanting a different duration from the ad. */
    PLAYER_EXPECTING_DIFFERENT_DURATION(202),
    
    /** 203. Triggered by the player not wanting a different size from the ad. */
    PLAYER_EXPECTING_DIFFERENT_SIZE(203),

    /** 3xx. Wrapper Errors. */

    /** 300. General Wrapper error. XML parsing errors must be sent through the "VAST Parsing error" error code instead. */
    GENERAL_WRAPPER_ERROR(300),
    
    /** 301. Generated the timout has passed before a response was received through a wrapper-linked ad tag. */
    WRAPPER_HTTP_TIMEOUT(301),
    
    /** 302. Wrapper limit reached, as defined by the video player. This error code minimizes the risks of circular references and video ‘waterfall.’. */
    WRAPPER_LIMIT_REACHED(302),
    
    /** 303. No ads Response after one or more wrappers. */
    NO_ADS_AFTER_FOLLOWING_WRAPPER(303),

    /** 4xx. In-Line Errors. */

    /** 400. General linear error. Video player is unable to display the linear ad. */
    GENERAL_LINEAR_ERROR(400),
    
    /** 401. File not found - Unable to find Linear/MediaFile from URI. */
    MEDIA_FILE_NOT_FOUND(401),
    
    /** 402. Error displaying MediaFile – Timeout. */
    MEDIA_FILE_URI_TIMEOUT(402),
    
    /** 403. Could not find MediaFile that is supported by this video player, based on the attributes of the MediaFile element. */
    MEDIA_FILE_NOT_SUPPORTED(403),
    
    /**
     * 405. The Linear Ad could not be played by the player.
     */
    MEDIA_FILE_DISPLAY_PROBLEM(405),

    /** 500. General NonLinear Ads Error. */
    GENERAL_NONLINEAR_ERROR(500),
    
    /** 501. Unable to display NonLinear Ad because creative dimensions do not align with creative display area (i.e. creative dimension too large). */
    NONLINEAR_DIMENSIONS_PROBLEM(501),
    
    /** 502. Unable to fetch NonLinear/NonLinearResource URI. */
    NONLINEAR_FETCH_PROBLEM(502),
    
    /** 503. Could not find NonLinearResource with a supported type. */
    NONLINEAR_NOT_SUPPORTED(503),

    /** 600. General Companion Ads error. */
    GENERAL_COMPANION_ADS_ERROR(600),
    
    /** 601. Unable to display Companion because creative dimensions do not fit within Companion display area (i.e. too large for placement). */
    COMPANION_ADS_DIMENSIONS_PROBLEM(601),
    
    /** 
     * 602. Unable to display required Companion. These errors should relate to the "required" attribute, included in the Companion element. For more information about the "required" attribute, please review the AdInfo specification
     */
    COMPANION_ADS_REQUIRED_BUT_NOT_DISPLAYABLE(602),
    
    /** 603. Unable to fetch CompanionResource. */
    COMPANION_ADS_FETCH_PROBLEM(603),
    
    /** 604. Could not find Companion Resource with a supported type. */
    COMPANION_ADS_RESOURCE_NOT_SUPPORTED(604),

    /** 9xx. Other */

    /** 900. Undefined Error. */
    UNDEFINED_ERROR(900),
    
    /** 
     * 901. Ad can't play or A VPAID programmatic error (typically one which indicates that critical functionality could not be loaded).
     */
    GENERAL_VPAID_ERROR(901);
    
    /**
     * Codes are grouped by hundreds: 1xx document parsing, 2xx trafficking and player, 3xx
     * wrapper, 4xx linear, 5xx nonlinear, 6xx companion, 9xx other. These numbers are what the ad
     * server receives, so changing one changes what gets reported, not just a local label.
     */
    private final int mErrorCode;
    /**
     * Each constant passes its code once, and the field is final, so a constant's code cannot
     * change at runtime.
     */
    private AdInfoErrorCode(final int errorCode) {
        mErrorCode = errorCode;
    }
    
    /**
     * The unique integer code representing the category of Ad error.
     * 
     * @return The integer code for this Ad error.
     */
    public int getErrorCode() {
        // Returns the assigned number, not ordinal(). Reordering or inserting constants therefore
        // leaves reported codes unchanged, while editing a number does not. UNDEFINED_ERROR
        // matches AdBreakErrorCode.UNDEFINED_ERROR at 900.
        return mErrorCode;
    }
}
