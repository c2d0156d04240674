package com.amazon.avod.errorhandlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.errorhandlers.types.DefaultNetworkErrorTypes;
import com.amazon.avod.guice.DependencyInjector;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ServiceResponseStatus;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * A builder for an ErrorCodeHandler. This is used to add activity-specific ErrorCodeTypeGroups
 * to the default ErrorCodeTypeGroups that all activities have.
 */
public class ErrorCodeHandlerBuilder {
    private static final ErrorType GENERIC_ERROR = new ErrorType(ServiceResponseStatus.UNKNOWN_ERROR,
        "err_unknown_generic", ErrorType.ErrorDisplayType.DIALOG, false, R.string.generic_error_title,
        R.string.generic_error, R.string.error_ok);

    /**
     * Types are searched in load order and the first match wins. The defaults loaded in create
     * therefore take precedence over a later group with the same code.
     */
    private final List<ErrorType> mErrorTypeList = Lists.newLinkedList();
    private final List<DialogOption> mDialogOptions = Lists.newLinkedList();
    /**
     * A weak reference keeps the builder and its handlers from holding the activity alive. All
     * handlers share this one reference.
     */
    private final WeakReference<Activity> mActivityRef;
    /**
     * The class name is captured up front so it can still be logged after the activity is gone.
     */
    private final String mActivityClassName;

    private PostErrorMessageAction mRetryAction;
    private PostErrorMessageAction mPostAction;

    private ErrorCodeHandlerBuilder(final Activity activity) {
        mActivityClassName = activity.getClass().getName();
        mActivityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Create a new ErrorCodeHandlerBuilder, attached to an activity, to handle error messages
     * @param activity the activity the error code handler will be attached to
     * @return an ErrorCodeHandlerBuilder that can be used to add ErrorCodeTypeGroups that the
     * activity handles, and an ErrorCodeHandler that can be used to handle actual error responses.
     */
    public static ErrorCodeHandlerBuilder create(final Activity activity) {
        final ErrorCodeHandlerBuilder errorMessageHandlerBuilder = new ErrorCodeHandlerBuilder(activity);
        // Defaults are loaded before any activity-specific group.
        errorMessageHandlerBuilder.load(DefaultNetworkErrorTypes.class);
        return errorMessageHandlerBuilder;
    }

    /**
     * Use this to build an ErrorCodeHandler for your Activity, after any other ErrorCodeTypeGroups
     * have been loaded
     * @param errorCode the errorCode for which to search
     * @return ErrorCodeHandler with the ErrorType set for the errorCode passed in, or GENERIC_ERROR
     *          if the errorCode is not found in any ErrorCodeTypeGroup registered.
     */
    public ErrorCodeHandler build(final String errorCode) {
        final ErrorType errorType = getErrorType(errorCode);
        // Logged at error level on every build, including for known codes.
        DLog.error("ErrorCode: ", errorType.getErrorCode(), " in ", mActivityClassName);
        // The handler receives the builder's live dialog-options list, so options added later also
        // appear in handlers already built. The retry and post actions are copied as they are at
        // this moment.
        return new ErrorCodeHandler(errorType, mActivityRef, mDialogOptions, mRetryAction, mPostAction);
    }

    /**
     * Use this to build an ErrorCodeHandler for your Activity, after any other ErrorCodeTypeGroups
     * have been loaded
     * @param statusCode the status code for which to search
     * @return ErrorCodeHandler with the ErrorType set for the errorCode passed in, or GENERIC_ERROR
     *          if the errorCode is not found in any ErrorCodeTypeGroup registered.
     */
    public ErrorCodeHandler build(final ServiceResponseStatus statusCode) {
        // The enum constant's name is used as the code string.
        return build(statusCode.name());
    }

    /**
     * @param mediaErrorCode the media error for which to search, by its name
     * @return ErrorCodeHandler with the ErrorType set for the error, or GENERIC_ERROR if it is not registered.
     */
    public ErrorCodeHandler build(final MediaErrorCode mediaErrorCode) {
        return build(mediaErrorCode.getName());
    }

    /**
     * Use this to build an ErrorCodeHandler for your Activity, after any other ErrorCodeTypeGroups
     * have been loaded
     * @param message the status code  message for which to search
     * @return ErrorCodeHandler with the ErrorType set for the errorCode passed in, or GENERIC_ERROR
     *          if the errorCode is not found in any ErrorCodeTypeGroup registered.
     */
    public ErrorCodeHandler build(final Message message) {
        return build(ErrorCodeUtils.getErrorCode(message));
    }

    private ErrorType getErrorType(final String errorCode) {
        for (final ErrorType errorType : mErrorTypeList) {
            // The comparison is exact and case-sensitive.
            if (errorType.getErrorCode().equals(errorCode)) {
                return errorType;
            }
        }

        DLog.error("Error code (", errorCode, ") not found. Using GENERIC_ERROR.");

        return GENERIC_ERROR;
    }

    /**
     * Use this to add additional ErrorCodeTypeGroups that represent error messages that can be 
     * handled with an ErrorCodeHandler.
     * @param errorListClass the error list class to add
     */
    public ErrorCodeHandlerBuilder load(final Class<? extends ErrorCodeTypeGroup> errorListClass) {
        try {
            // The group class needs an accessible no-argument constructor. Otherwise the failure
            // is only logged, the group is skipped, and the builder is still returned.
            final ErrorCodeTypeGroup list = errorListClass.newInstance();
            // The activity may already be null here, and it is passed on as is.
            mErrorTypeList.addAll(list.getErrorTypes(mActivityRef.get()));
        } catch (IllegalAccessException | InstantiationException e) {
            DLog.error("Could not add ", errorListClass.getName(), " to ErrorCodeHandler");
        }
        return this;
    }

    /**
     * @param action used to retry an action after a particular error message. Calling this
     *      sets a retry action for an ErrorCodeHandler so that the user can retry an operation
     *      that failed.
     */
    public ErrorCodeHandlerBuilder setRetryAction(final PostErrorMessageAction action) {
        mRetryAction = action;
        return this;
    }

    /**
     * Set an action that should be executed after button is pressed to acknowledge error dialog.
     * An ErrorType can have its own postAction, too, and those will happen after this one,
     * but if you want something to happen for all error dialogs shown by an activity, set it here.
     */
    public ErrorCodeHandlerBuilder setPostAction(final PostErrorMessageAction action) {
        mPostAction = action;
        return this;
    }

    /**
     * @param dialogOptions the options to be displayed below the error dialog message
     * @return ErrorCodeHandlerBuilder
     */
    public ErrorCodeHandlerBuilder addDialogOptions(final List<DialogOption> dialogOptions) {
        // Options accumulate across calls and are never replaced.
        mDialogOptions.addAll(dialogOptions);
        return this;
    }

    /**
     * Creates builders, so that a caller can be handed the way they are made.
     */
    public static class Factory {
        public ErrorCodeHandlerBuilder create(final Activity activity) {
            return ErrorCodeHandlerBuilder.create(activity);
        }
    }

    /**
     * Handles passing back error titles and messages based on an corresponding error codes
     */
    public static class ErrorCodeHandler {
        private final WeakReference<Activity> mActivityRef;
        private final ErrorType mErrorType;

        private final List<PostErrorMessageAction> mPostActions = Lists.newLinkedList();
        private final List<DialogOption> mDialogOptions;
        private final PostErrorMessageAction mRetryAction;

        private final String mAcceptButtonRefMarker;
        private final String mCancelButtonRefMarker;

        /**
         * Post-actions run in a fixed order: the builder-wide action first, then the error type's
         * own action.
         */
        private ErrorCodeHandler(final ErrorType errorType, final WeakReference<Activity> activityRef, final List<DialogOption> dialogOptions, final PostErrorMessageAction retryAction, final PostErrorMessageAction postAction) {
            mErrorType = errorType;
            mActivityRef = activityRef;
            mDialogOptions = dialogOptions;
            mRetryAction = retryAction;

            // Ref markers are computed once per handler from the type's ref prefix.
            this.mAcceptButtonRefMarker = RefMarkerUtils.join(mErrorType.getRefPrefix(), "_accept");
            this.mCancelButtonRefMarker = RefMarkerUtils.join(mErrorType.getRefPrefix(), "_cancel");

            if (postAction != null) {
                mPostActions.add(postAction);
            }

            if (mErrorType.getPostAction() != null) {
                mPostActions.add(mErrorType.getPostAction());
            }
        }

        /**
         * @return the error message string, not the error message resource id
         */
        public String getErrorString() {
            final Activity activity = mActivityRef.get();
            // Returns null once the activity has been collected.
            return (activity != null) ? activity.getString(mErrorType.getErrorMessageResId()) : null;
        }

        /**
         * Show a dialog or a toast depending on the ErrorType's display type, otherwise do the post-actions
         */
        public void show() {
            // SILENT or any other display type shows nothing and only runs the post-actions.
            if (mErrorType.getErrorDisplayType() == ErrorType.ErrorDisplayType.DIALOG) {
                showDialog();
            } else if (mErrorType.getErrorDisplayType() == ErrorType.ErrorDisplayType.TOAST) {
                showToast();
            } else {
                doPostActions();
            }
        }

        /**
         * Shows the error dialog, or only does the post-actions if the activity is gone or finishing.
         */
        public void showDialog() {
            final Activity activity = mActivityRef.get();
            /**
             * A dialog cannot be shown on a finishing activity (for example during an
             * orientation change), so in that case the error is not shown.
             */
            if (activity != null && !activity.isFinishing()) {
                final DialogBuilderFactory dialogBuilderFactory = DependencyInjector.getInstance(activity, DialogBuilderFactory.class);

                final DialogBuilder builder = dialogBuilderFactory.newBuilder(activity)
                        .setTitle(mErrorType.getErrorTitleResId())
                        .setAcceptRefMarker(mAcceptButtonRefMarker)
                        .setCancelRefMarker(mCancelButtonRefMarker)
                        .setMessage(mErrorType.getErrorMessageResId())
                        .setAcceptButtonText(mErrorType.getButtonTextResId())
                        .setAcceptAction(new DialogClickAction() {
                            @Override
                            public void executeAction(final DialogInterface dialog) {
                                doPostActions();
                            }
                        })
                        .setCancelAction(new DialogClickAction() {
                            @Override
                            public void executeAction(final DialogInterface dialog) {
                                doPostActions();
                            }
                        });


                // Add secondary button if type has one
                if (mErrorType.hasSecondaryButton()) {
                    final PostErrorMessageAction action = mErrorType.getSecondaryButtonAction();
                    builder.setCancelButtonText(mErrorType.getSecondaryButtonTextResId())
                        .setCancelAction(new DialogClickAction() {
                            @Override
                            public void executeAction(final DialogInterface dialog) {
                                // When the type has no secondary action, pressing the button runs
                                // nothing.
                                if (action != null) {
                                    action.doAction();
                                }
                            }
                        });

                } else if (mErrorType.canRetry() && mRetryAction != null) {
                    builder.setCancelButtonText(R.string.error_retry).setCancelAction(new DialogClickAction() {
                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            mRetryAction.doAction();
                        }
                    });
                }

                if (mDialogOptions.size() > 0) {
                    builder.addListItems(mDialogOptions);
                }

                builder.create().show();
            } else {
                // Post-actions still run when no dialog can be shown.
                doPostActions();
            }
        }

        /**
         * Shows the error message in a toast instead of dialog.
         */
        private void showToast() {
            final Activity activity = mActivityRef.get();
            if (activity != null) {
                Toast.makeText(activity, mErrorType.getErrorMessageResId(), Toast.LENGTH_SHORT).show();
            }
            // we still want the postAction to happen even if we aren't showing anything...
            doPostActions();
        }

        /**
         * Execute each post-action that has been set.
         */
        private void doPostActions() {
            // Actions run in list order. An exception from one action stops the ones after it.
            for (final PostErrorMessageAction postAction : mPostActions) {
                DLog.log("Executing ", postAction.getClass().getName(), " post action");
                postAction.doAction();
            }
        }
    }

    /**
     * A group of ErrorTypes that can be loaded into an ErrorCodeHandlerBuilder.
     * Implementations must have a public no-argument constructor.
     */
    public interface ErrorCodeTypeGroup {
        /**
         * activity may be null if it has already been collected.
         */
        List<ErrorType> getErrorTypes(Activity activity);

        /**
         * Shorthand values that implementations pass when building their ErrorType lists.
         */
        static final boolean CAN_RETRY = true;
        static final boolean CANNOT_RETRY = false;

        static final ErrorType.ErrorDisplayType DIALOG = ErrorType.ErrorDisplayType.DIALOG;
        static final ErrorType.ErrorDisplayType TOAST = ErrorType.ErrorDisplayType.TOAST;
        static final ErrorType.ErrorDisplayType SILENT = ErrorType.ErrorDisplayType.SILENT;
    }
}
