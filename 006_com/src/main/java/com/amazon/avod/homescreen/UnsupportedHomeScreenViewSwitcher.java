/*
 * Used when the marketplace is not supported: it replaces home screen loading with a dialog the
 * user must acknowledge. Accepting the dialog sends the user to the launcher and finishes the
 * activity. initialize stores the activity and must be called before startLoading, which hides the
 * spinner and shows the dialog. The dialog is built once and reused. onDestroy dismisses it if it
 * is showing.
 */
package com.amazon.avod.homescreen;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Used when homescreen marketplace is not supported.
 */
public class UnsupportedHomeScreenViewSwitcher extends HomeScreenViewSwitcherEmptyImpl {

    private DialogBuilderFactory mDialogBuilderFactory;
    private BaseClientActivity mActivity;
    private AlertDialog mUnsupportedMarketplaceDialog;

    @Inject
    public UnsupportedHomeScreenViewSwitcher(final DialogBuilderFactory dialogBuilderFactory) {
        mDialogBuilderFactory = dialogBuilderFactory;
    }

    /**
     * Hides loading spinner, and displays unsupported marketplace dialog.
     */
    @Override
    public void startLoading() {
        mActivity.getLoadingSpinner().hide();
        displayUnsupportedMarketplaceDialog();
    }

    private void displayUnsupportedMarketplaceDialog() {
        // Built on the first display only; every later startLoading reuses the same dialog
        // instance.
        if (mUnsupportedMarketplaceDialog == null) {
            mUnsupportedMarketplaceDialog = mDialogBuilderFactory.newBuilder(mActivity)
                    .setTitle(R.string.unsupported_marketplace_dialog_title)
                    .setUserMustAcknowledge()
                    .setHtmlMessage(R.string.unsupported_marketplace_dialog_message)
                    .setAcceptButtonText(R.string.ok)
                    .setAcceptAction(new DialogClickAction() {
                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            // The launcher is opened before this activity finishes, so accepting
                            // leaves the app instead of just closing the screen.
                            ActivityUtils.sendToLauncher(mActivity);
                            mActivity.finish();
                        }
                    }).create();
        }

        // No dialog is shown for an activity that is already finishing. The isShowing check stops
        // repeated startLoading calls from showing the dialog a second time.
        if (!mActivity.isFinishing() && !mUnsupportedMarketplaceDialog.isShowing()) {
            DLog.log("Show unsupported marketplace dialog. ");
            mUnsupportedMarketplaceDialog.show();
        }
    }

    @Override
    public void initialize(@Nonnull final BaseClientActivity activity) {
        mActivity = activity;
        AccessibilityUtils.setDescriptionToNotRead(activity);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity it was built with.
        if (mUnsupportedMarketplaceDialog != null && mUnsupportedMarketplaceDialog.isShowing()) {
            mUnsupportedMarketplaceDialog.dismiss();
        }
    }
}
