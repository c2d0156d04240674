/*
 * Tells the user that the connected device cannot play the selected first-episode-free content,
 * naming the device in the message. The dialog is built on first display with a generic error
 * title and then reused; dismissDialog hides it without dropping it, and isDisplayed reports
 * whether it is on screen. Because it comes from createFatalErrorDialog, pressing its accept
 * button finishes the activity. Show and hide are skipped while the activity is finishing.
 */
package com.amazon.avod.secondscreen.activity.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.amazon.avod.R;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.secondscreen.activity.CompanionModeDialogFactory;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Controller for the dialog that indicates the player is not compatible with the selected first episode free content.
 */
public class FirstEpisodeFreeDialogController
{
    private final Activity mActivity;
    private final ATVRemoteDevice mATVRemoteDevice;
    private final CompanionModeDialogFactory mCompanionModeDialogFactory;
    /**
     * Null until the first displayDialog call; never cleared after that.
     */
    private AlertDialog mFefDialog;

    public FirstEpisodeFreeDialogController(@Nonnull final Activity activity,
            @Nonnull final ATVRemoteDevice atvRemoteDevice,
            @Nonnull final CompanionModeDialogFactory companionModeDialogFactory)
    {
        mActivity = Preconditions.checkNotNull(activity);
        mATVRemoteDevice = Preconditions.checkNotNull(atvRemoteDevice);
        mCompanionModeDialogFactory = Preconditions.checkNotNull(companionModeDialogFactory);
    }

    /**
     * Displays the dialog, creating one if it doesn't already exist.
     */
    public void displayDialog()
    {
        // Throws when called off the main thread.
        ThreadUtils.throwIfNotOnUIThread();

        // While the activity is finishing, the call only logs.
        if (mActivity.isFinishing()) {
            DLog.warn("Attempted to show First Episode Free dialog but the activity was finishing");
        } else {
            // The device name is captured at this first creation and not refreshed afterwards.
            if (null == mFefDialog) {
                mFefDialog = createFefDialog();
            }
            mFefDialog.show();
        }
    }

    /**
     * Hides the dialog non-destructively (does not clear out the reference).
     */
    public void dismissDialog()
    {
        // Does nothing if the dialog was never created.
        if (mActivity.isFinishing()) {
            DLog.warn("Attempted to dismiss First Episode Free dialog but the activity was finishing");
        } else if (null != mFefDialog) {
            mFefDialog.dismiss();
        }
    }

    /**
     * @return true if the dialog exists and is showing.
     */
    public boolean isDisplayed()
    {
        // Checks for null first, so this is false before the first display.
        return null != mFefDialog && mFefDialog.isShowing();
    }

    private AlertDialog createFefDialog()
    {
        final String deviceName = mATVRemoteDevice.getDeviceDetails().getDeviceName();
        // The device name fills the message placeholder, while the title uses the shared generic
        // error string.
        final String message = mActivity.getString(R.string.secondscreen_first_episode_free_unsupported_message, deviceName);
        final String title = mActivity.getString(R.string.generic_error_title);
        return mCompanionModeDialogFactory.createFatalErrorDialog(mActivity, title, message);
    }
}
