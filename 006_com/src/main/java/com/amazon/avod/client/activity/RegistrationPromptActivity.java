package com.amazon.avod.client.activity;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.dialog.AmazonNoAccountDialog;
import amazon.dialog.AmazonOnDialogButtonClickListener;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.UnmodifiablePageInfo;
import com.amazon.avod.client.util.RelaunchApplicationTask;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.threading.AsyncTaskExecutor;

import javax.inject.Inject;

/**
 * Activity that spawns a dialog telling the user they need to have an AccountManager account.
 * If the user presses "Cancel", finish() will be called on this Activity.  If the user presses
 * "Register", the account registration UI is launched.  If the user turns out to be registered
 * already, the application is relaunched.
 */
public class RegistrationPromptActivity extends AsyncDependencyInjectingActivity {
    /**
     * Both button events report against this same login page info.
     */
    private static final PageInfo PAGE_INFO = new UnmodifiablePageInfo(PageType.LOGIN);

    private final Identity mIdentity = Identity.getInstance();
    private final AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor();

    /**
     * Null whenever no identity check is pending: set on each start, cleared once the check
     * completes.
     */
    private ValidateIdentityBeforeShowingDialogTask mCurrentTask;
    private amazon.dialog.AmazonNoAccountDialog mDialog;

    @Inject UserConfig mUserConfig;

    @Override
    protected void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        // Built once per activity instance, so each start can re-show the same dialog and destroy
        // can dismiss it.
        mDialog = new AmazonNoAccountDialog(this);
        mDialog.setOnButtonClickListener(new AmazonOnDialogButtonClickListener() {

            @Override
            public void onNegativeButtonClick(final DialogInterface dialog) {
                // Report metric
                Clickstream.newEvent()
                           .withHitType(HitType.PAGE_HIT)
                           .withPageInfo(PAGE_INFO)
                           .withRefMarker(RegistrationPromptActivity.this.getResources()
                                                                         .getString(R.string.ref_no_account_dialog_dont_register))
                           .report();
                RegistrationPromptActivity.this.finish();
            }

            @Override
            public void onPositiveButtonClick(final DialogInterface dialog) {
                // Report metric
                Clickstream.newEvent()
                           .withHitType(HitType.PAGE_HIT)
                           .withPageInfo(PAGE_INFO)
                           .withRefMarker(RegistrationPromptActivity.this.getResources()
                                                                         .getString(R.string.ref_no_account_dialog_register))
                           .report();

                final AccountManager accountManager = Identity.getInstance().getAccountManager();

                accountManager.registerAccountWithUI(RegistrationPromptActivity.this);
            }
        });
        // Back or an outside touch finishes the activity just like the negative button, but
        // reports no clickstream event.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        finish();
                    }
        });
    }

    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();

        // First validate Identity before attempting to show a dialog
        mCurrentTask = new ValidateIdentityBeforeShowingDialogTask();
        // Runs on every start, so returning from the registration UI re-checks identity; if the
        // user is now registered, the app relaunches.
        mAsyncTaskExecutor.execute(mCurrentTask);
    }

    @Override
    public void onStopAfterInject() {
        if (mCurrentTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so a stopped activity never pops the
            // dialog or starts a relaunch.
            mCurrentTask.cancel(true);
        }
    }

    @Override
    protected void onDestroyAfterInject() {
        // Dismiss before teardown so the dialog window does not outlive the activity.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }

        super.onDestroyAfterInject();
    }

    /**
     * This task will attempt to refresh the identity before showing the registration
     * prompt.  If it finds the user is actually registered, the application is relaunched.
     * If the user still isn't registered, the registration dialog will be shown.
     */
    private class ValidateIdentityBeforeShowingDialogTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(final Void... params) {
            // Blocking network refresh, kept off the UI thread; onPostExecute reads the refreshed
            // registration state.
            mIdentity.refreshIdentitySync(Identity.RefreshSource.NETWORK);

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // Check if user is actually registered, if so relaunch the app
            if (Identity.getInstance().getAccountManager().isRegistered()) {
                // The relaunch runs as its own task; this activity is not finished here.
                mAsyncTaskExecutor.execute(new RelaunchApplicationTask(RegistrationPromptActivity.this, mUserConfig));
            } else {
                final boolean isShowing = mDialog.isShowing();

                // A restart can run this check while the dialog is already visible, so it is shown
                // only once.
                if (!isShowing) {
                    mDialog.show();
                }
            }
            // Cleared so a later stop does not cancel a task that has already finished.
            mCurrentTask = null;
        }
    }
}
