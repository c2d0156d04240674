package com.amazon.avod.errorhandlers;

/**
 * A parent class for an ErrorCode, which can be used to setup the ErrorCodeHandler and associate error
 * specific strings and references. Make sure to set the referenceString to a new reference tag
 * specific to this action.
 *
 * NOTE : The buttonText should be accompanied by an action that is called when the button is hit.
 */
public class ErrorType {

    public enum ErrorDisplayType {
        SILENT,
        TOAST,
        DIALOG,
    }

    /**
     * Named values for the canRetry argument, so the type groups never pass a bare boolean.
     */
    public final static boolean CAN_RETRY = true;
    public final static boolean CANNOT_RETRY = false;

    /**
     * Sentinel read by hasSecondaryButton; a real secondary text resource id must never equal -1.
     */
    public static final int NO_SECONDARY_BUTTON = -1;

    /**
     * Lookup key for this type. The enum constructors store name(), so it must match the string
     * ErrorCodeUtils produces, such as a status name or a service code.
     */
    private final String mErrorCode;

    private final ErrorDisplayType mDisplayType;
    private final boolean mCanRetry;
    private final int mErrorTitleResId;
    private final int mErrorMessageResId;
    private final int mButtonTextResId;
    private final PostErrorMessageAction mPostAction;
    private final String mRefPrefix;

    /**
     * These two fields are the only mutable state and are set only through setSecondaryButton. The
     * literal -1 equals NO_SECONDARY_BUTTON, so new types start without a secondary button.
     */
    private int mSecondaryButtonTextResId = -1;
    private PostErrorMessageAction mSecondaryButtonAction = null;

    /**
     * Create an instance of the ErrorType object with the specified fields.
     * It can be extended by other classes.
     * @param errorCode The error code of the error message to process.
     * @param refPrefix The prefix of the ref tag to be assigned to the button on the error dialog.
     * @param displayType The type of display needed to properly display this error.
     * @param canRetry Will the operation be retried upon retry button being hit.
     * @param errorTitleResId The error title string id to be display.
     * @param errorMessageResId The error message resource to be displayed to the user.
     * @param buttonTextResId The text of the button:
     * @param postAction The action to perform when the user confirms the alert dialog.
     */
    public ErrorType(final String errorCode,
                     final String refPrefix,
                     final ErrorDisplayType displayType,
                     final boolean canRetry,
                     final int errorTitleResId,
                     final int errorMessageResId,
                     final int buttonTextResId,
                     final PostErrorMessageAction postAction) {
        mErrorCode = errorCode;
        mDisplayType = displayType;
        mCanRetry = canRetry;
        mErrorTitleResId = errorTitleResId;
        mErrorMessageResId = errorMessageResId;
        mButtonTextResId = buttonTextResId;
        mPostAction = postAction;
        mRefPrefix = refPrefix;
    }

    /**
     * No post action is set, so getPostAction returns null for types built this way.
     */
    public ErrorType(final Enum<?> errorCode,
                     final String refPrefix,
                     final ErrorDisplayType displayType,
                     final boolean canRetry,
                     final int errorTitleResId,
                     final int errorMessageResId,
                     final int buttonTextResId) {
        this(errorCode, refPrefix, displayType, canRetry, errorTitleResId, errorMessageResId, buttonTextResId, null);
    }

    public ErrorType(final Enum<?> errorCode,
                     final String refPrefix,
                     final ErrorDisplayType displayType,
                     final boolean canRetry,
                     final int errorTitleResId,
                     final int errorMessageResId,
                     final int buttonTextResId,
                     final PostErrorMessageAction postAction) {
        // Enum codes are keyed by name(), not by any string the enum carries. For example,
        // LoginErrorTypes.LinkErrorCodes.INVALID_AUTH registers as "INVALID_AUTH". A null
        // errorCode throws here.
        this(errorCode.name(), refPrefix, displayType, canRetry, errorTitleResId, errorMessageResId, buttonTextResId, postAction);
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public ErrorDisplayType getErrorDisplayType() {
        return mDisplayType;
    }

    public boolean canRetry() {
        return mCanRetry;
    }

    public int getErrorTitleResId() {
        return mErrorTitleResId;
    }

    public int getErrorMessageResId() {
        return mErrorMessageResId;
    }

    public int getButtonTextResId() {
        return mButtonTextResId;
    }

    public PostErrorMessageAction getPostAction() {
        return mPostAction;
    }

    /**
     * True after any setSecondaryButton call whose id is not NO_SECONDARY_BUTTON.
     */
    public boolean hasSecondaryButton() {
        return mSecondaryButtonTextResId != NO_SECONDARY_BUTTON;
    }

    public int getSecondaryButtonTextResId() { return mSecondaryButtonTextResId; }

    public PostErrorMessageAction getSecondaryButtonAction() {
        return mSecondaryButtonAction;
    }

    /**
     * Mutates this instance and returns it. Passing NO_SECONDARY_BUTTON hides the button again,
     * but the action is kept.
     */
    public ErrorType setSecondaryButton(final int secondaryButtonTextResId,
                                        final PostErrorMessageAction secondaryButtonAction ) {
        mSecondaryButtonTextResId = secondaryButtonTextResId;
        mSecondaryButtonAction = secondaryButtonAction;

        // Return the modified version to allow call chaining in design
        return this;
    }

    public String getRefPrefix() {
        return mRefPrefix;
    }
}
