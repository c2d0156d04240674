package com.amazon.avod.playbackclient.errorhandlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.dialog.DialogBuilder;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogOption;
import com.amazon.avod.errorhandlers.ErrorType;
import com.amazon.avod.errorhandlers.PostErrorMessageAction;
import com.amazon.avod.guice.DependencyInjector;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.errorhandlers.types.DefaultNetworkErrorTypes;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ServiceResponseStatus;
import com.amazon.avod.util.ViewUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * A convenient, flexible way to handle errors within the device, using ErrorTypes
 * </p>
 * <p>
 * This class is used in two ways:
 * <ol>
 * <li>As a container for ErrorTypes, loaded from {@link ErrorCodeTypeGroup}s via {@link #load(Class)}.</li>
 * <li>Building a {@link ErrorCodeHandler}, which shows the dialog, toast or nothing for the ErrorType matching
 * an error code, then runs the post actions. As an example, for error code "1000" you could:</li>
 * <code>
 * builder.build("1000").show();
 * </code>
 * </ol>
 * Unknown error codes fall back to a generic error.
 * </p>
 */
public class ErrorCodeHandlerBuilder {
    /**
     * Used for any code that no loaded group defines. It is shown as a dialog and never offers
     * retry.
     */
    private static final ErrorType GENERIC_ERROR =
            new ErrorType(ServiceResponseStatus.UNKNOWN_ERROR, "err_unknown_generic",
                    ErrorType.ErrorDisplayType.DIALOG, false,
                    R.string.generic_error_title, R.string.generic_error, R.string.error_ok);

    /**
     * Keyed by error code. A later load that defines the same code replaces the earlier type.
     */
    private final Map<String, ErrorType> mErrorTypes = Maps.newHashMap();
    /**
     * This list is passed by reference into every handler built from this builder. Options added
     * after a build therefore still appear in that handler's dialog.
     */
    private final List<DialogOption> mDialogOptions = Lists.newLinkedList();
    /**
     * Held weakly so a pending handler does not keep the activity alive. Every use must cope with
     * get() returning null.
     */
    private final WeakReference<Activity> mActivityRef;
    private final String mActivityClassName; // Useful for debugging
    private PostErrorMessageAction mRetryAction;
    private PostErrorMessageAction mPostAction;

    /**
     * A placeholder class for a grouping of error codes. Used to create error codes.
     */
    public static interface ErrorCodeTypeGroup {
        static final boolean CANNOT_RETRY = false;
        static final boolean CAN_RETRY = true;
        static final ErrorType.ErrorDisplayType DIALOG = ErrorType.ErrorDisplayType.DIALOG;
        static final ErrorType.ErrorDisplayType TOAST = ErrorType.ErrorDisplayType.TOAST;
        static final ErrorType.ErrorDisplayType SILENT = ErrorType.ErrorDisplayType.SILENT;

        /**
         * Implement this class to get access to the {@link Activity} needed to set up the error types, which enables
         * translation support.
         */
        public List<ErrorType> getErrorTypes(Activity activity);
    }

    /**
     * Creates an instance of this class for the supplied activity, with the default network error types loaded.
     * 
     * @param activity Activity which the action will be taken against.
     * @return Instance of this class.
     */
    public static ErrorCodeHandlerBuilder create(Activity activity) {
        final ErrorCodeHandlerBuilder errorMessageHandlerBuilder = new ErrorCodeHandlerBuilder(activity);
        errorMessageHandlerBuilder.load(DefaultNetworkErrorTypes.class);
        return errorMessageHandlerBuilder;
    }

    /**
     * Builds an {@link ErrorCodeHandler} for the given error code.
     *
     * @param errorCode The error code that was thrown.
     * @return An ErrorCodeHandler with retry/post actions attached
     */
    public ErrorCodeHandler build(final String errorCode) {
        final ErrorType errorType = getErrorType(errorCode);
        DLog.error("ErrorCode: ", errorType.getErrorCode(), " in ", mActivityClassName);
        return new ErrorCodeHandler(errorType, mActivityRef, mDialogOptions, mRetryAction, mPostAction);
    }

    /**
     * Builds an {@link ErrorCodeHandler} from a {@link ServiceResponseStatus}.
     *
     * @param errorType The status that was returned.
     * @return An ErrorCodeHandler with retry/post actions attached
     */
    public ErrorCodeHandler build(final ServiceResponseStatus errorType) {
        // The enum constant's name is the lookup key, e.g. ServiceResponseStatus.UNKNOWN_ERROR
        // looks up "UNKNOWN_ERROR".
        return build(errorType.name());
    }

    public ErrorCodeHandler build(final MediaErrorCode mediaErrorCode) {
        return build(mediaErrorCode.getName());
    }

    public ErrorCodeHandler build(final Message errorMessage) {
        return build(ErrorCodeUtils.getErrorCode(errorMessage));
    }

    private ErrorType getErrorType(final String errorCode) {
        ErrorType errorType = mErrorTypes.get(errorCode);
        if (errorType == null) {
            DLog.error("Error code (", errorCode,") not found. Using GENERIC_ERROR.");
            // A code with no match, including null, still yields a handler. Callers never need a
            // null check.
            errorType = GENERIC_ERROR;
        }
        return errorType;
    }

    /**
     * Creates the builder for the given activity.
     *
     * @param activity The {@link Activity} to act upon.
     */
    private ErrorCodeHandlerBuilder(Activity activity) {
        // The activity must be non-null here. The class name is read now because the weak
        // reference may be cleared later.
        mActivityClassName = activity.getClass().getName();
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public ErrorCodeHandlerBuilder load(final Class<? extends ErrorCodeTypeGroup> errorList) {
        try {
            // The group needs an accessible no-argument constructor. If it cannot be created, the
            // failure is only logged and the builder keeps its current types. Exceptions thrown by
            // getErrorTypes are not caught.
            final ErrorCodeTypeGroup errorListInstance = errorList.newInstance();
            // The group receives null if the activity has already been collected.
            final List<ErrorType> errorTypes = errorListInstance.getErrorTypes(mActivityRef.get());
            for (ErrorType errorType: errorTypes) {
                mErrorTypes.put(errorType.getErrorCode(), errorType);
            }
        } catch (IllegalAccessException | InstantiationException e) {
            DLog.error("Could not add ", errorList.getName(), " to ErrorCodeHandler");
        }
        return this;
    }

    /**
     * Only one retry action is kept, and a later call replaces it. Handlers already built keep the
     * value they captured.
     */
    public ErrorCodeHandlerBuilder setRetryAction(final PostErrorMessageAction errorAction) {
        mRetryAction = errorAction;
        return this;
    }

    /**
     * Only one builder-level post action is kept. It is captured at build time, like the retry
     * action.
     */
    public ErrorCodeHandlerBuilder setPostAction(final PostErrorMessageAction errorAction) {
        mPostAction = errorAction;
        return this;
    }

    public ErrorCodeHandlerBuilder addDialogOptions(final List<DialogOption> options) {
        mDialogOptions.addAll(options);
        return this;
    }

    /**
     * A class which can display an error message (like an alert) with retry
     * and post actions
     */
    public static class ErrorCodeHandler {
        private final WeakReference<Activity> mActivityRef;
        private final ErrorType mErrorType;
        private final List<DialogOption> mDialogOptions;
        private final PostErrorMessageAction mRetryAction;
        private final List<PostErrorMessageAction> mPostActions = Lists.newLinkedList();
        private final String mAcceptButtonRefMarker;
        private final String mCancelButtonRefMarker;

        private ErrorCodeHandler(final ErrorType error, WeakReference<Activity> activityRef,
                List<DialogOption> options, final PostErrorMessageAction retryAction,
                final PostErrorMessageAction postAction) {
            mErrorType = error;
            mActivityRef = activityRef;
            mDialogOptions = options;
            mRetryAction = retryAction;
            mAcceptButtonRefMarker = RefMarkerUtils.join(mErrorType.getRefPrefix(), "_accept");
            mCancelButtonRefMarker = RefMarkerUtils.join(mErrorType.getRefPrefix(), "_cancel");

            // Order matters: the builder's post action runs before the error type's own post
            // action.
            if (postAction != null) {
                mPostActions.add(postAction);
            }

            if (error.getPostAction() != null) {
                mPostActions.add(error.getPostAction());
            }
        }

        /**
         * @return The error string of the {@link ErrorType}, or null if the activity is gone
         */
        public String getErrorString() {
            final Activity activity = mActivityRef.get();
            return (activity != null) ? activity.getString(mErrorType.getErrorMessageResId()) : null;
        }

        /**
         * Shows the error as a dialog or toast according to its display type; silent errors only run the post actions
         */
        public void show() {
            // Any display type other than DIALOG or TOAST, such as SILENT, shows nothing and only
            // runs the post actions.
            if (mErrorType.getErrorDisplayType() == ErrorType.ErrorDisplayType.DIALOG) {
                showDialog();
            } else if (mErrorType.getErrorDisplayType() == ErrorType.ErrorDisplayType.TOAST) {
                showToast();
            } else {
                doPostActions();
            }
        }

        /**
         * Shows the Error Message Dialog
         */
        public void showDialog() {
            final Activity activity = mActivityRef.get();
            // With no usable activity the dialog is skipped, but the post actions still run so the
            // caller's flow continues.
            if (activity == null || activity.isFinishing()) {
                doPostActions();
            } else {
                final DialogBuilderFactory dialogBuilderFactory = DependencyInjector.getInstance(activity, DialogBuilderFactory.class);
                final DialogBuilder builder = dialogBuilderFactory.newBuilder(activity);
                final View errorView = ProfiledLayoutInflater.from(activity).inflate(R.layout.dialog_error, null);
                final TextView errorMessage = ViewUtils.findViewById(errorView, R.id.errorMessage, TextView.class);
                final TextView errorCode = ViewUtils.findViewById(errorView, R.id.errorCode, TextView.class);
                final String CodeString = activity.getResources().getString(R.string.error_code_format, mErrorType.getErrorCode());

                builder.setTitle(mErrorType.getErrorTitleResId())
                       .setAcceptRefMarker(mAcceptButtonRefMarker)
                       .setCancelRefMarker(mCancelButtonRefMarker)
                       .setView(errorView)
                       .setAcceptButtonText(mErrorType.getButtonTextResId())
                       .setAcceptAction(new DialogClickAction() {
                            @Override
                            public void executeAction(DialogInterface dialog) {
                                doPostActions();
                            }
                        })
                        .setCancelAction(new DialogClickAction() {
                            @Override
                            public void executeAction(DialogInterface dialog) {
                                doPostActions();
                            }
                        });

                // The Identify Error Component is the error message title and the error code.
                errorMessage.setText(mErrorType.getErrorMessageResId());
                errorCode.setText(CodeString);

                // A secondary button or a retry button replaces the cancel action set above.
                // Pressing it runs only its own action, not the post actions. Without either,
                // cancel runs the post actions.
                if (mErrorType.hasSecondaryButton()) {
                    final PostErrorMessageAction action = mErrorType.getSecondaryButtonAction();
                    builder.setCancelButtonText(mErrorType.getSecondaryButtonTextResId())
                    .setCancelAction(new DialogClickAction() {
                                    @Override
                                    public void executeAction(DialogInterface dialog) {
                                        // A secondary button with no action does nothing beyond
                                        // what the dialog does by default.
                                        if (action != null) {
                                            action.doAction();
                                        }
                                    }
                                });
                } else if (mErrorType.canRetry() && mRetryAction != null) {
                    builder.setCancelButtonText(R.string.error_retry).setCancelAction(
                            new DialogClickAction() {
                                @Override
                                public void executeAction(DialogInterface dialog) {
                                    mRetryAction.doAction();
                                }
                            });
                }

                if (mDialogOptions.size() > 0) {
                    builder.addListItems(mDialogOptions);
                }

                builder.create().show();
            }
        }

        /**
         * The post actions run even when the activity is gone and no toast appears.
         */
        private void showToast() {
            final Activity activity = mActivityRef.get();
            if (activity != null) {
                Toast.makeText(activity, mErrorType.getErrorMessageResId(), Toast.LENGTH_SHORT).show();
            }
            // Assume success since there is no option to retry on toast errors and thus succeed
            // or fail are both the same -- do retry/post actions after displaying toast error.
            doPostActions();
        }

        /*
         * Runs every registered post action in order.
         */
        private void doPostActions() {
            // Runs in insertion order. Every call runs all of them again, so showing the same
            // handler twice repeats them.
            for (PostErrorMessageAction postAction: mPostActions) {
                DLog.log("Executing ", postAction.getClass().getName(), " post action");
                postAction.doAction();
            }
        }
    }

    /**
     * A {@link Factory} which is used to create {@link ErrorCodeHandlerBuilder}s.
     */
    public static class Factory {
        
        /**
         * Creates a {@link ErrorCodeHandlerBuilder} for the given {@link Activity}.
         * 
         * @param activity {@link Activity} that the actions will taken against.
         * @return The {@link ErrorCodeHandlerBuilder} created to the given {@link Activity}.
         */
        public ErrorCodeHandlerBuilder create(Activity activity) {
            return ErrorCodeHandlerBuilder.create(activity);
        }
    }
}
