/*
 * Screen that signs the device in to a different account from an email and password. Sign In first
 * shows a confirmation dialog; accepting it shows a non-cancelable progress dialog and queues a
 * SwitchAccountRunnable on a single-thread executor. The worker calls the account manager; success
 * is only logged, while each failure status is turned into a message and posted to the UI thread,
 * where the progress dialog is dismissed and an error dialog shown. That posted step and
 * onDestroyAfterInject both run on the UI thread and share mIsDestroyed, so an error that arrives
 * after destruction shows nothing. The forgot-password link opens the configured URL in
 * WebViewActivity with a user agent suffix built in onCreateAfterInject.
 */
package com.amazon.avod.client.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.config.SwitchAccountConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ViewUtils;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Simple activity that allows the user to switch their account.
 */
public class SwitchAccountActivity extends BaseClientActivity {

    /**
     * Shared by every instance; no sub page type is set.
     */
    private static final PageInfo PAGE_INFO = PageInfoBuilder.newBuilder(PageType.SWITCH_ACCOUNT).build();

    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PAGE_INFO);
    /**
     * One worker thread, so switch requests from repeated accepts run one at a time in the order
     * they were queued.
     */
    private final ExecutorService mFeatureExecutorService = NamedExecutors.newSingleThreadExecutor("AIV.SwitchAccountExecutor", Profiler.TRACE_LV_2);

    /**
     * Built once in onCreateAfterInject and only read by the forgot-password click handler.
     */
    private String mUserAgentSuffix;
    /**
     * Created on the UI thread when the user accepts the confirmation, before the worker is
     * queued, so the worker's error path always finds it set.
     */
    private ProgressDialog mLoadingDialog;
    /**
     * mErrorDialog is assigned only by the error path posted from the worker and is dismissed in
     * onDestroyAfterInject.
     */
    private AlertDialog mErrorDialog, mConfirmationDialog;
    /**
     * Set in onDestroyAfterInject, on the UI thread, so an error the worker posts after it shows no
     * dialog on the destroyed window.
     */
    private boolean mIsDestroyed = false;

    /**
     * Package-private so SwitchAccountActivity$$InjectAdapter, in the same package, can assign
     * them directly.
     */
    @Inject DialogBuilderFactory mDialogBuilderFactory;
    @Inject DialogsFactory mDialogsFactory;

    @Override
    protected void configureRefMarkerTracker(@Nonnull final ActivityRefMarkerTracker refMarkerTracker) {
        // The same "act_swtch" token serves as the fallback incoming suffix and as the prefix for
        // ref markers sent when Back is pressed.
        refMarkerTracker.configureIncomingFallbackSuffix("act_swtch");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("act_swtch");
    }

    @Override
    protected void onBeforeInject(@Nullable final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        // Registered before injection so the reporter receives the lifecycle callbacks that
        // follow.
        registerBeforeInjectLifecycleListener(mPageHitReporter);
    }

    @Override
    protected void onCreateAfterInject(@Nullable final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        // The leading space lets the text be appended to an existing user agent; with device type
        // id "X" and serial "123" the result is " DMS:X#123##".
        mUserAgentSuffix = " " + String.format("DMS:%s#%s##",
                Identity.getInstance().getDeviceProperties().getDeviceTypeId(), Build.SERIAL);

        getLoadingSpinner().hide();
        setContentView(R.layout.activity_switch_account);
        setHeaderTitle(R.string.switch_videos_account);

        final ScrollView scrollView = ViewUtils.findViewById(this, R.id.SwitchAccountScrollView, ScrollView.class);
        // Passes the scroll view to the base class as the body that scrolls.
        onScrollableBodyChanged(scrollView);

        final EditText emailEditText = ViewUtils.findViewById(this, R.id.emailAddress, EditText.class);
        final EditText passwordEditText = ViewUtils.findViewById(this, R.id.password, EditText.class);

        final Button signInButton = ViewUtils.findViewById(this, R.id.signInButton, Button.class);
        // A click only opens the confirmation dialog; nothing is switched until the user accepts
        // it.
        signInButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final DialogClickAction acceptAction = new DialogClickAction() {
                    @Override
                    public void executeAction(@Nonnull final DialogInterface dialog) {
                        // Empty title, indeterminate, not cancelable, so the user cannot dismiss
                        // it while the switch runs.
                        mLoadingDialog = ProgressDialog.show(SwitchAccountActivity.this, "", mActivity.getResources().getString(R.string.registering_your_account), true, false);
                        // The email and password are read when the user accepts, not when Sign In
                        // was clicked, and are copied as strings before they reach the worker
                        // thread.
                        mFeatureExecutorService.execute(new SwitchAccountRunnable(emailEditText.getText().toString(), passwordEditText.getText().toString()));
                    }
                };

                mDialogsFactory.createSwitchAccountConfirmationDialog(SwitchAccountActivity.this, acceptAction).show();
            }
        }));

        final CheckBox hidePasswordCheckBox = ViewUtils.findViewById(this, R.id.hidePasswordCheckBox, CheckBox.class);
        hidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@Nonnull CompoundButton buttonView, boolean isChecked) {
                // Checked masks the password; unchecked removes the transformation so the text
                // shows in plain form.
                if (isChecked) {
                    passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    passwordEditText.setTransformationMethod(null);
                }
            }
        });

        final TextView forgotPasswordTextView = ViewUtils.findViewById(this, R.id.forgotPassword, TextView.class);
        forgotPasswordTextView.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Bundle intentExtras = new Bundle();
                // WebViewActivity appends this extra to its user agent before loading the page.
                intentExtras.putString(WebViewActivity.EXTRA_STRING_USER_AGENT_SUFFIX, mUserAgentSuffix);
                ActivityUtils.launchURIInWebViewActivity(SwitchAccountActivity.this, SwitchAccountConfig.getInstance().getForgotPasswordUrl(), intentExtras);
            }
        }));
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        // Reports a page transition on every resume; getRefMarkerOrThrow throws if no ref marker
        // is available.
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), PAGE_INFO);
    }

    @Override
    protected void onPauseAfterInject() {
        // Dismissed before the base pause runs; the field still holds the dialog, so a later error
        // path can call dismiss on it again.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        super.onPauseAfterInject();
    }

    @Override
    protected void onDestroyAfterInject() {
        if (mConfirmationDialog != null) {
            mConfirmationDialog.dismiss();
        }
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        // Set only after the dialogs are dismissed and before the base teardown; it is read later
        // by the runnable the worker posts.
        mIsDestroyed = true;
        super.onDestroyAfterInject();
    }

    /**
     * Runnable that switches the account.
     */
    private class SwitchAccountRunnable implements Runnable {

        /**
         * Captured once at construction; the runnable never reads the edit fields itself.
         */
        private final String mUserName;
        private final String mPassword;

        /**
         * Constructor.
         * @param userName
         *            String user name.
         * @param password
         *            String password
         */
        public SwitchAccountRunnable(final String userName, final String password) {
            mUserName = userName;
            mPassword = password;
        }

        @SuppressWarnings("boxing")
        @Override
        public void run() {
            final AccountManager accountManager = Identity.getInstance().getAccountManager();
            // Runs on the executor thread, off the UI thread; the activity is passed as the
            // context.
            final AccountManager.AccountSwitchStatus switchStatus = accountManager.switchAccountForPackage(SwitchAccountActivity.this, mUserName, mPassword);
            if (switchStatus == AccountManager.AccountSwitchStatus.SUCCESS) {
                DLog.log("account switching was successful");
            } else {
                // The message is resolved here on the worker so the posted UI step only has to
                // build and show the dialog.
                final Resources resources = getBaseContext().getResources();
                final String message;

                if (switchStatus == AccountManager.AccountSwitchStatus.AUTHENTICATION_FAILED) {
                    message = resources.getString(R.string.authentication_error);
                } else if (switchStatus == AccountManager.AccountSwitchStatus.REGISTRATION_FAILED) {
                    message = resources.getString(R.string.registration_error);
                } else if (switchStatus == AccountManager.AccountSwitchStatus.FAILED_SAME_ACCOUNT) {
                    message = resources.getString(R.string.same_account_error);
                } else if (switchStatus == AccountManager.AccountSwitchStatus.FAILED_DIFFERENT_MARKETPLACE) {
                    message = resources.getString(R.string.different_marketplace_error);
                } else {
                    // Any status without a message ends the worker with this exception; nothing is
                    // posted and no error dialog appears.
                    throw new IllegalStateException("Unexpected SwitchAccountStatus: " + switchStatus);
                }

                // Any call to dialog code needs to happen on the UI thread.
                UIThreadUtils.postToUIThread(new ProfiledRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The user left or rotated the page while the switch ran: its window is
                        // gone, so no error dialog can be shown on it.
                        if (mIsDestroyed) {
                            return;
                        }
                        // Dismissed before the error dialog is created, so the two dialogs are
                        // never shown together.
                        mLoadingDialog.dismiss();
                        // Stored in mErrorDialog so onDestroyAfterInject can dismiss it; the user
                        // must acknowledge it, and its cancel button reads "Close".
                        mErrorDialog = mDialogBuilderFactory.newBuilder(SwitchAccountActivity.this)
                                .setTitle(R.string.sign_in_error)
                                .setMessage(message)
                                .setUserMustAcknowledge()
                                .setCancelButtonText(R.string.close)
                                .create();
                        mErrorDialog.show();
                    }
                },
                Profiler.TraceLevel.INFO,
                "SwitchAccountActivity:ShowSignInError"));
            }
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }
}
