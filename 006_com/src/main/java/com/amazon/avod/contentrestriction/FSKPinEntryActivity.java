/*
 * Shows a numeric PIN dialog with one single-digit field per PIN digit and checks the entered PIN
 * against a remote service on a background task. It finishes with RESULT_OK when the PIN is valid
 * and with RESULT_CANCELED when the user cancels. The PIN length is read from the launching intent
 * in onBeforeInject. Each start builds a full-screen loading spinner and a fresh dialog, and each
 * stop cancels any running check and dismisses the dialog. On confirm, the digits are collected
 * and the fields cleared; a wrong-length entry shows an inline message, otherwise the dialog is
 * hidden behind the spinner until ValidatePinTask finishes the activity or shows the dialog again
 * with a message.
 */
package com.amazon.avod.contentrestriction;

import amazon.android.di.AsyncDependencyInjectingActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.contentrestriction.dialog.ContentRestrictionDialogsFactory;
import com.amazon.avod.contentrestriction.service.ValidatePinServiceClient;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.layout.BaseActivityLayoutController;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;
import org.json.JSONException;

/**
 * This activity is launched when an action is requested whose source is FSK 18 content.
 * <p>
 * Expected extras of the launching intent are as follows:
 * <ul>
 * <li>pinLength: Expected PIN length that must be provided in order to successfully unlock a restricted action
 * </ul>
 * <p>
 * This activity will return {@link Activity#RESULT_OK} if the PIN length was valid and the PIN successfully validated
 * as the correct PIN.
 * <p>
 * This activity will return {@link Activity#RESULT_CANCELED} if the user canceled the dialog.
 */
public class FSKPinEntryActivity extends AsyncDependencyInjectingActivity implements PageInfoSource {
    /**
     * Both ref-marker settings in configureRefMarkerTracker use the value "fsk18", one as the
     * incoming fallback suffix and one as the outgoing back-press prefix.
     */
    private static final String FSK18 = "fsk18";
    private static final String GO_TO_FSK18 = "fsk18";

    @Nonnull
    private final ActivityRefMarkerTracker mRefMarkerTracker = new ActivityRefMarkerTracker();
    @Nonnull
    private final ValidatePinServiceClient mValidatePinServiceClient = new ValidatePinServiceClient();
    @Nonnull
    private final ContentRestrictionConfig mContentRestrictionConfig = ContentRestrictionConfig.getInstance();
    @Nonnull
    private final ContentRestrictionRefMarkers mContentRefMarkers = ContentRestrictionRefMarkers.getContentRestrictionRefMarkers();

    /**
     * Sets both the number of digit fields and the exact length a PIN must have before it is sent;
     * it is set once in getPinLength and read by addFields, constructPinString and the confirm
     * listener.
     */
    private int mPinLength;
    /**
     * Holds the most recently started check so onStopAfterInject can cancel it; it stays null
     * until the first confirm with a full-length PIN.
     */
    private ValidatePinTask mValidatePinTask = null;
    /**
     * Rebuilt on every start by createPinEntryDialog; its views, including the pinFields container
     * and the invalidPinText label, are only reachable after show().
     */
    private AlertDialog mPinDialog = null;
    @Nullable
    private LoadingSpinner mLoadingSpinner = null;

    /* The inflated invalid PIN text field, cached. */
    @Nullable
    private TextView mInvalidPinText = null;

    @Override
    protected void onBeforeInject(@Nullable final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);

        // The PIN length is read first so a bad length finishes the activity early; the ref-marker
        // tracker is configured before initialize and then registered for the remaining lifecycle
        // callbacks.
        getPinLength();
        configureRefMarkerTracker(mRefMarkerTracker);
        mRefMarkerTracker.initialize(this);        
        registerBeforeInjectLifecycleListener(mRefMarkerTracker);
    }

    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();
        // The spinner must exist before the dialog because the confirm listener hands it to
        // ValidatePinTask; since the dialog and its fields are built anew on each start, digits
        // typed before a stop are not kept.
        createSpinner();
        createPinEntryDialog();
    }

    @Override
    public void onStopAfterInject() {
        // Cancelling the task and dismissing the dialog on stop keep a pending check or an open
        // dialog from outliving the visible activity; the next start builds both again.
        if (mValidatePinTask != null) {
            mValidatePinTask.cancel(true);
        }
        mPinDialog.dismiss();
        super.onStopAfterInject();
    }

    @Override
    public PageInfo getPageInfo() {
        return PageInfoBuilder.newBuilder(PageType.FSK18).build();
    }

    @Override
    public String toString() {
        return String.format("%s@%x (%s)", this.getClass().getSimpleName(), this.hashCode(), getPageInfo());
    }
    
    private void getPinLength() {
        Intent prevIntent = getIntent();
        // Falls back to the server-configured default, 4 unless the server sends another value,
        // when the intent has no pinLength extra. A zero or negative length, for example an extra
        // of 0, is logged and the activity finishes without calling setResult, which leaves the
        // default RESULT_CANCELED.
        mPinLength = prevIntent.getIntExtra("pinLength", mContentRestrictionConfig.getDefaultFSKPinLength());
        if (mPinLength <= 0) {
            DLog.warnf("Bad pin length passed to FSKPinEntryActivity, expected > 0, length = %s", mPinLength);
            finish();
        }
    }
    
    private void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker refMarkerTracker) {
        refMarkerTracker.configureIncomingFallbackSuffix(FSK18);
        refMarkerTracker.configureOutgoingBackPressPagePrefix(GO_TO_FSK18);
    }
        
    private void createPinEntryDialog() {
        final ContentRestrictionDialogsFactory contentRestrictionDialogsFactory = new ContentRestrictionDialogsFactory();
              
        final View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            @SuppressClickstreamReason("Clickstream confirm event is reported below in onClick")
            public void onClick(final View v) {
                // The click is reported before any validation, so a confirm is counted even when
                // the entry turns out too short.
                Clickstream.newEvent()
                .withHitType(HitType.PAGE_TOUCH)
                .withPageInfo(getPageInfo())
                .withRefMarker(mContentRefMarkers.getPinEntryConfirm())
                .report();
                
                // constructPinString also clears every field, so after either branch the user
                // types all digits again. With a length of 4 and three filled fields, the string
                // is "123"; its length 3 differs from 4, so the inline message is shown and the
                // dialog stays open.
                final String pin = constructPinString();
                if (pin.length() != mPinLength) {
                    if (mInvalidPinText == null) {
                        mInvalidPinText = (TextView) mPinDialog.findViewById(R.id.invalidPinText);
                    }
                    mInvalidPinText.setText(getString(R.string.fsk18_content_pin_dialog_invalid_message));
                    mInvalidPinText.setVisibility(View.VISIBLE);
                } else {
                    // Dismissing hides the dialog so the spinner shown by the task is visible; the
                    // task keeps the same dialog object and shows it again when the PIN is
                    // rejected or the check fails.
                    mPinDialog.dismiss();
                    mValidatePinTask = new ValidatePinTask(FSKPinEntryActivity.this, mPinDialog, mLoadingSpinner,
                            mValidatePinServiceClient, pin);
                    mValidatePinTask.execute();
                }
            }
        };
        
        final DialogClickAction cancelAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                // Cancel ends the activity with RESULT_CANCELED and skips validation entirely.
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        
        mPinDialog = contentRestrictionDialogsFactory.createFSK18PinEntryDialog(this, cancelAction);
        // The positive button only exists once the dialog is shown, so its listener is attached in
        // onShow. Setting a View listener replaces any listener the button already had, so a
        // wrong-length entry leaves the dialog open instead of closing it.
        mPinDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Ref-marker and clickstream tracking is handled by the callback.
                final Button confirmButton = mPinDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(confirmClickListener);
            }
        });
        
        // show() must come first because the title, the pinFields container and the window are
        // reached through the dialog's views, which are created on first show; the title text is
        // formatted with the digit count.
        mPinDialog.show();
        mPinDialog.setCanceledOnTouchOutside(false);
        final TextView title = (TextView) mPinDialog.findViewById(R.id.title);
        title.setText(getString(R.string.fsk18_content_pin_dialog_title, mPinLength));
        // Clearing these flags lets the digit fields take focus and work with the soft keyboard,
        // and the soft input mode asks for the keyboard to be shown whenever the dialog window has
        // focus.
        mPinDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mPinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        addFields();
    }
    
    private void addFields() {
        final ViewGroup pinFieldParent = (ViewGroup) mPinDialog.findViewById(R.id.pinFields);
        // Adds one equal-width field per digit, each masked as a numeric password and limited to
        // one character, so the fields together hold at most mPinLength digits. Each field moves
        // focus to the right after a digit is typed and treats the Done key as a confirm click.
        for (int i = 0; i < mPinLength; i++) {
            final EditText field = new EditText(mPinDialog.getContext());
            field.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
            field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1)});
            field.addTextChangedListener(new NextFocusTextWatcher(field));
            field.setImeOptions(EditorInfo.IME_ACTION_DONE);
            field.setOnEditorActionListener(new FieldOnEditorActionListener(mPinDialog));
            field.setGravity(Gravity.CENTER);
            pinFieldParent.addView(field);
        }
    }
    
    /**
     * Turns the keyboard's Done action in any digit field into a click on the dialog's positive
     * button, which runs the confirm listener attached in onShow.
     */
    private static class FieldOnEditorActionListener implements TextView.OnEditorActionListener {
        @Nonnull
        private final AlertDialog mPinDialog;

        FieldOnEditorActionListener(@Nonnull final AlertDialog pinDialog) {
            mPinDialog = Preconditions.checkNotNull(pinDialog, "null pinDialog");
        }
        
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
            //If action id is done, we will automatically click the confirm button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mPinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // Returning false leaves the event unconsumed, so the editor's default handling of the
            // Done action still runs.
            return false;
        }        
    }
    
    private static class NextFocusTextWatcher implements TextWatcher {
        @Nonnull
        private final TextView mCurrentField;
        
        NextFocusTextWatcher(@Nonnull final TextView currentField) {
            mCurrentField = Preconditions.checkNotNull(currentField, "null currentField");
        }
        
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            // do nothing
        }
        
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // do nothing
        }
        
        @Override
        public void afterTextChanged(final Editable s) {
            // Moves focus to the next field once this field holds one digit. Deleting a digit
            // leaves a length of 0, so focus stays; focus also stays when no view is found to the
            // right, as can happen at the last field.
            final View nextField = mCurrentField.focusSearch(View.FOCUS_RIGHT);
            if (nextField != null && s.toString().length() == 1) {
                nextField.requestFocus();
            }
        }        
    }

    /**
     * The spinner fills the activity's only content view, and the PIN dialog floats above it.
     */
    private void createSpinner() {
        // The spinner is shown inside an otherwise empty activity.
        mLoadingSpinner = new LoadingSpinner(
                this, R.layout.loading_spinner, R.color.avod_black_half_opaque, R.string.description_loading);
        BaseActivityLayoutController layoutController = new BaseActivityLayoutController(this, mLoadingSpinner);
        setContentView(layoutController.getView(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the first mPinLength children of pinFields in order and appends each non-empty digit,
     * so an empty field is skipped rather than holding a position; fields 1, empty, 3, 4 give
     * "134". Each field is cleared as it is read, and focus returns to the first field, ready for
     * a new entry.
     */
    private String constructPinString() {
        final StringBuilder pin = new StringBuilder();
        final ViewGroup pinFieldParent = (ViewGroup) mPinDialog.findViewById(R.id.pinFields);
        for (int i = 0; i < mPinLength; ++i) {
            final TextView field = (TextView) pinFieldParent.getChildAt(i);
            final String fieldVal = field.getText().toString();
            if (!Strings.isNullOrEmpty(fieldVal)) {
                pin.append(Integer.parseInt(fieldVal));
            }

            field.setText("");
            if (i == 0) {
                field.requestFocus();
            }

        }
        return pin.toString();
    }

    /**
     * Outcome of one check: VALID finishes the activity with RESULT_OK, while INVALID and ERROR
     * reopen the dialog with different messages.
     */
    private enum ValidateResult {
        VALID,
        INVALID,
        ERROR;
    }
    
    private static class ValidatePinTask extends ATVAndroidAsyncTask<Void, Void, ValidateResult> {

        @Nonnull
        private final Reference<Activity> mActivity;
        @Nonnull
        private final Dialog mPinDialog;
        @Nonnull
        private final LoadingSpinner mLoadingSpinner;
        @Nonnull
        private final ValidatePinServiceClient mValidatePinServiceClient;
        @Nonnull
        private final String mPin;
        
        ValidatePinTask(@Nonnull final Activity fskActivity, @Nonnull final Dialog pinDialog, @Nonnull final LoadingSpinner loadingSpinner,
                @Nonnull final ValidatePinServiceClient validatePinServiceClient, @Nonnull final String pinDigits) {
            // The activity is held only weakly, so a pending check does not keep a finished
            // activity in memory; onPostExecute reads it back and does nothing if it is gone or
            // finishing.
            mActivity = new WeakReference<>(Preconditions.checkNotNull(fskActivity, "null fskActivity"));
            mPinDialog = Preconditions.checkNotNull(pinDialog, "null pinDialog");
            mLoadingSpinner = Preconditions.checkNotNull(loadingSpinner, "null loadingSpinner");
            mValidatePinServiceClient = Preconditions.checkNotNull(validatePinServiceClient, "null validatePinServiceClient");
            mPin = Preconditions.checkNotNull(pinDigits, "null pinDigits");
        }
        
        @Override
        protected void onPreExecute() { 
            // The spinner covers the screen while the service call runs in doInBackground off the
            // main thread.
            mLoadingSpinner.show();
        }
        
        @Override
        protected ValidateResult doInBackground(final Void... params) {
            return validatePin();
        }       
                   
        @Override
        protected void onPostExecute(final ValidateResult isValid) {
            final Activity activity = mActivity.get();
            final TextView invalidPinText = (TextView) mPinDialog.findViewById(R.id.invalidPinText);

            // Only update the UI if the activity is still alive and not finishing.
            if (activity != null && !activity.isFinishing()) {
                // On a rejected PIN or a failed check, the same dialog is shown again with its
                // fields already cleared by constructPinString. It shows the invalid-PIN message
                // for INVALID and the error message for ERROR; the spinner is hidden only on this
                // live-activity path.
                if (isValid.equals(ValidateResult.VALID)) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    mPinDialog.show();
                    invalidPinText.setText(isValid.equals(ValidateResult.INVALID)?
                            activity.getString(R.string.fsk18_content_pin_dialog_invalid_message):
                                activity.getString(R.string.fsk18_content_pin_dialog_error));
                    invalidPinText.setVisibility(View.VISIBLE);
                }
                mLoadingSpinner.hide();
            }
        }
        
        /**
         * Maps the service answer to VALID or INVALID. AVODRemoteException, HttpException and
         * JSONException are logged and become ERROR, so the user sees the error message rather
         * than the invalid-PIN message.
         */
        private ValidateResult validatePin() {
            try {
                if (mValidatePinServiceClient.getValidatePinResult(mPin)) {
                    return ValidateResult.VALID;
                }
                return ValidateResult.INVALID;
            } catch (final AVODRemoteException e) {
                DLog.exception(e, "AVODRemoteException in validatePin");
            } catch (final HttpException e) {
                DLog.exception(e, "HttpException in validatePin");
            } catch (final JSONException e) {
                DLog.exception(e, "JSONException in validatePin");
            }
            return ValidateResult.ERROR;
        }
    }
}
