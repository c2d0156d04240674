package com.amazon.avod.errorhandlers;

/**
 * Holds the error message for a download error, whether the current download may be retried,
 * and an optional action to perform after the error message
 */
@Deprecated
public final class DownloadErrorAction {

    /**
     * postAction may be null. The two-argument constructor always passes null.
     */
    public DownloadErrorAction(final boolean retryError, final String errorMessage, final PostErrorMessageAction postAction) {
        mErrorMessage = errorMessage;
        mRetryError = retryError;
        mPostErrorMessageAction = postAction;
    }

    public DownloadErrorAction(final boolean retryError, final String errorMessage) {
        this(retryError,errorMessage,null);
    }




    public boolean getRetryError() {
        return mRetryError;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public PostErrorMessageAction getPostErrorMessageAction() {
        return mPostErrorMessageAction;
    }

    /**
     * Setters are package-private. DownloadErrors hands out the same instance for a given code on
     * every lookup, so a change here is seen by all later lookups of that code.
     */
    void setRetryError(final boolean retryError) {
        this.mRetryError = retryError;
    }

    void setErrorMessage(final String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    void setPostErrorMessageAction (final PostErrorMessageAction errorMessageAction) {
        this.mPostErrorMessageAction = errorMessageAction;
    }

    // can override the error message to display to user
    private String mErrorMessage;
    // can we retry?
    private boolean mRetryError;

    // An action to perform once the error dialog is dismissed
    private PostErrorMessageAction mPostErrorMessageAction;


}
