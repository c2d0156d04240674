/*
 * Finishes a failed video dispatch. executeAction first reports the error through the context's
 * event reporter, then picks a UI path from the error's ErrorHandlerAction: log only, a
 * no-connection dialog, a general or purchase error message built by an error code handler, or a
 * choice between connection and general messaging based on the current data connection. A shown
 * dialog cancels the video dispatch when it is dismissed or its post action runs. If the activity
 * is gone, the state either cancels the dispatch directly or moves to an ACTIVITY_UNAVAILABLE
 * error state, which only logs.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.errorhandlers.PostErrorMessageAction;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.playbackclient.errorhandlers.types.PlaybackErrorTypes;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.amazon.avod.playbackclient.reporting.MetricEventReporter;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Indicates that an error has occurred that requires clients to handle the current
 * {@link VideoDispatchContext}
 */
public class ErrorState extends VideoPlayState {
    
    /**
     * Never null; its ErrorHandlerAction selects the branch in executeAction and its name is what
     * gets reported.
     */
    private final Error mError;
    /**
     * May be null. It falls back to "VDSM" as the reported message and to UNKNOWN_ERROR for
     * general messages, and a purchase error without it is cancelled instead of shown.
     */
    private final String mErrorCode;
    private final String mErrorDescription;
    /**
     * Only read in handleError, to decide between connection and general messaging.
     */
    private final DataConnection mDataConnection;
    private final ErrorCodeHandlerBuilder.Factory mErrorCodeHandlerBuidlerFactory;
    /**
     * Resolved lazily on the UI thread, and only when a no-connection dialog is actually built.
     */
    private final Provider<UnifiedDialogsFactory> mUnifiedDialogsFactoryProvider;
    
    /**
     * Delegates to the full constructor with a fresh ErrorCodeHandlerBuilder.Factory.
     */
    ErrorState(@Nonnull final Error error, @Nullable final String errorCode,
                @Nullable final String errorDescription,
               @Nonnull final DataConnection dataConnection,
               @Nonnull final Provider<UnifiedDialogsFactory> unifiedDialogsFactoryProvider) {
        this(error, errorCode, errorDescription,
               dataConnection, unifiedDialogsFactoryProvider, new ErrorCodeHandlerBuilder.Factory());
    }
    
    /**
     * Accepts an injected handler builder factory; only the error is null-checked, so the other
     * arguments must be valid or the failure shows up later when they are used.
     */
    @VisibleForTesting
    ErrorState(@Nonnull final Error error, @Nullable final String errorCode,
            @Nullable final String errorDescription,
               final DataConnection dataConnection,
               final Provider<UnifiedDialogsFactory> unifiedDialogsFactoryProvider,
               final ErrorCodeHandlerBuilder.Factory errorCodeHandlerBuilderFactory) {
        mError = Preconditions.checkNotNull(error);
        mErrorCode = errorCode;
        mDataConnection = dataConnection;
        mErrorDescription = errorDescription;
        mUnifiedDialogsFactoryProvider = unifiedDialogsFactoryProvider;
        mErrorCodeHandlerBuidlerFactory = errorCodeHandlerBuilderFactory;
    }
    
    @Override
    public void executeAction() {
        final Error.ErrorHandlerAction errorHandlerAction = mError.getErrorHandlerAction();
        
        // Runs before the branch, so every error is reported, including LOG_ERROR ones that show
        // nothing.
        reportErrorToQoS();
        
        if (errorHandlerAction == Error.ErrorHandlerAction.LOG_ERROR) {
            // No UI is shown for this error; just log it and finish silently
            DLog.warnf("%s: Error: %s; finishing silently", "VDSM", mError);
            
        } else if (errorHandlerAction == Error.ErrorHandlerAction.SHOW_CONNECTION_ERROR) {
            displayConnectionError();
            
        } else if (errorHandlerAction == Error.ErrorHandlerAction.SHOW_GENERAL_ERROR) {
            DLog.errorf("%s: Encountered %s error trying to initiate playback. Displayed general "
                    + "error messaging to the customer.", "VDSM", mError);
            displayGenericErrorMessage();
            
        } else if (errorHandlerAction == Error.ErrorHandlerAction.SHOW_CONNECTION_OR_GENERAL_ERROR) {
            // For PREPARE_FAILED the prefix is "Error (PREPARE_FAILED)", and handleError then logs
            // it followed by " when online." or " when offline.".
            handleError(String.format("Error (%s)", mError));
            
        } else if (errorHandlerAction == Error.ErrorHandlerAction.SHOW_PURCHASE_ERROR) {
            displayPurchaseError();
        }
    }
    
    private void reportErrorToQoS() {
        final VideoDispatchContext context = getContext();
        final MetricEventReporter reporter = context.getEventReporter();
        // firstNonNull gives mErrorCode when set and "VDSM" otherwise, so the reporter never
        // receives a null message; the description may still be null.
        final String errorMessage = MoreObjects.firstNonNull(mErrorCode, "VDSM");
        reporter.reportError(mError.getErrorName(), errorMessage, mErrorDescription);
    }
    
    private void handleError(final String errorPrefix) {
        // Read once, so the logged state and the dialog chosen always agree.
        final boolean hasConnection = mDataConnection.hasDataConnection();
        DLog.errorf("%s: %s when %s.", "VDSM", errorPrefix,
                (hasConnection) ? "online" : "offline");

        if (hasConnection) {
            displayGenericErrorMessage();
        } else {
            displayConnectionError();
        }
    }
    
    private void displayGenericErrorMessage() {
        final Activity activity = getActivityIfAvailable();

        // With no activity there is nowhere to show a message, so the dispatch is cancelled here
        // rather than moving to an ACTIVITY_UNAVAILABLE state.
        if (activity == null) {
            cancelVideoDispatch();
        } else {
            // Fall back to an unknown error code when none was provided
            displayErrorMessage(activity, (mErrorCode == null) ? ServiceResponseStatus.UNKNOWN_ERROR
                    .name() : mErrorCode, PlaybackErrorTypes.class);
        }
    }
    
    private void displayPurchaseError() {
        // The purchase handler is built from this code, so without one there is nothing to
        // display.
        if (mErrorCode == null) {
            DLog.warn("VDSM", ": Was told to display a purchase error with no message indicating what it was. Cancelling Dispatch.");
            cancelVideoDispatch();
        } else {
            final Activity activity = getActivityIfAvailable();
            if (activity == null) {
                // Moves to a new error state, which reports ACTIVITY_UNAVAILABLE and then only
                // logs.
                goToAndExecute(getFactory().newErrorState(Error.ACTIVITY_UNAVAILABLE));
            } else {
                displayErrorMessage(activity, mErrorCode, PurchaseErrorTypes.class);
            }
        }
    }
    
    private void displayErrorMessage(@Nonnull final Activity activity,
            @Nonnull final String errorCode,
            @Nonnull final Class<? extends ErrorCodeHandlerBuilder.ErrorCodeTypeGroup>
                    errorTypeClass) {
        Preconditions.checkNotNull(activity, "Activity cannot be null");
        Preconditions.checkNotNull(errorCode, "Error code cannot be null");
        
        // Runs after the error code handler has finished with its message, ending the dispatch.
        final PostErrorMessageAction postErrorMessageAction = new PostErrorMessageAction() {
            
            @Override
            public void doAction() {
                // Once the error message has been handled, cancel the dispatch
                cancelVideoDispatch();
            }
        };

        // Built on the calling thread; only show() is deferred to the UI thread.
        final ErrorCodeHandlerBuilder.ErrorCodeHandler errorCodeHandler =
                mErrorCodeHandlerBuidlerFactory.create(activity).load(errorTypeClass)
                    .setPostAction(postErrorMessageAction).build(errorCode);

        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, since the activity may stop between posting and
                // running; if it is not in the foreground nothing is shown and this path does not
                // cancel the dispatch.
                if (!PlaybackActivityUtils.isActivityInForeground(activity)) {
                    DLog.warn("VDSM", ": Tried to show error message and cannot show "
                            + "it; our activity is unavailable as its reference has been GC'ed or "
                            + "the activity itself is stopped/finishing");
                } else {
                    errorCodeHandler.show();
                }
            }
        });
    }

    private void displayConnectionError() {
        // The activity lookup happens inside the runnable, so it reflects the activity at the time
        // the dialog would be shown.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivityIfAvailable();

                if (activity == null) {
                    goToAndExecute(getFactory().newErrorState(Error.ACTIVITY_UNAVAILABLE));
                } else {
                    final AlertDialog dialog = mUnifiedDialogsFactoryProvider.get().
                            createNoConnectionDialog(activity);
                    // Cancellation is tied to dismissal, so the dispatch stays open while the
                    // dialog is on screen.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            cancelVideoDispatch();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
    
    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        // Adds the possibly null error code under "addtl" to the parent's description.
        return super.toStringHelper().add("addtl", mErrorCode);
    }
    
    /**
     * A catalog of acceptable errors that this state is known to handle.
     */
    public static enum Error {
        /**
         * Each constant pairs the name passed to reportError with the action executeAction takes;
         * ACTIVITY_UNAVAILABLE is the only one that shows no UI.
         */
        ACTIVITY_UNAVAILABLE("ActivityUnavailable", ErrorHandlerAction.LOG_ERROR),
        PLAYBACK_UNAVAILABLE_NO_DATA_CONNECTION("PlaybackUnavailableNoDataConnection", ErrorHandlerAction.SHOW_CONNECTION_ERROR),
        PREPARE_FAILED("PlaybackPrepareFailed", ErrorHandlerAction.SHOW_CONNECTION_OR_GENERAL_ERROR),
        SERVICE_CALL_FAILED("ServiceCallFailed", ErrorHandlerAction.SHOW_CONNECTION_OR_GENERAL_ERROR),
        ITEM_UNAVAILABLE("ItemUnavailable", ErrorHandlerAction.SHOW_CONNECTION_OR_GENERAL_ERROR),
        OFFER_UNAVAILABLE("OfferUnavailable", ErrorHandlerAction.SHOW_CONNECTION_OR_GENERAL_ERROR),
        ASIN_AND_ITEM_MISSING("AsinAndItemMissing", ErrorHandlerAction.SHOW_GENERAL_ERROR),
        OWNERSHIP_INFO_INVALID_CONTINUOUSLY("InvalidOwnershipInfoContinuously", ErrorHandlerAction.SHOW_GENERAL_ERROR),
        NOT_ENTITLED("NotEntitled", ErrorHandlerAction.SHOW_GENERAL_ERROR),
        PURCHASE_FAILED("PurchaseFailed", ErrorHandlerAction.SHOW_PURCHASE_ERROR);
        
        /**
         * Each value maps to one branch in executeAction; SHOW_CONNECTION_OR_GENERAL_ERROR defers
         * the choice to the data connection at run time.
         */
        public enum ErrorHandlerAction {
            LOG_ERROR,
            
            SHOW_CONNECTION_ERROR,
            
            SHOW_GENERAL_ERROR,
            
            SHOW_CONNECTION_OR_GENERAL_ERROR,
            
            SHOW_PURCHASE_ERROR;
        }
        
        private final String mErrorName;
        private final ErrorHandlerAction mErrorHandlerAction;
        
        Error(final String errorName, ErrorHandlerAction errorHandlerAction) {
            // Null-checked so getErrorName can be declared non-null for the reporter.
            mErrorName = Preconditions.checkNotNull(errorName, "Error name cannot be null.");
            mErrorHandlerAction = errorHandlerAction;
        }
        
        @Nonnull
        public String getErrorName() {
            return mErrorName;
        }
        
        public ErrorHandlerAction getErrorHandlerAction() {
            return mErrorHandlerAction;
        }
    }
}
