/*
 * Shows a single error dialog per controller when remote communication with a device fails, with a
 * message that names that device. displayDialog creates the dialog on first use and reuses it
 * afterwards; dismissDialog hides it but keeps the instance, and isDisplayed reports whether it is
 * on screen. The dialog comes from createFatalErrorDialog, so pressing its accept button also
 * finishes the activity. Showing and hiding are skipped while the activity is finishing.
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
 * Controller for the dialog that indicates an error has occurred during remote communication.
 */
public class CommunicationErrorDialogController
{
    private final Activity mActivity;
    private final ATVRemoteDevice mATVRemoteDevice;
    private final CompanionModeDialogFactory mCompanionModeDialogFactory;
    /**
     * Null until the first displayDialog call; never cleared after that, so later calls show the
     * same instance.
     */
    private AlertDialog mCommunicationErrorDialog;

    public CommunicationErrorDialogController(@Nonnull final Activity activity,
                                              @Nonnull final ATVRemoteDevice atvRemoteDevice,
                                              @Nonnull final CompanionModeDialogFactory companionModeDialogFactory)
    {
        mActivity = Preconditions.checkNotNull(activity);
        mATVRemoteDevice = Preconditions.checkNotNull(atvRemoteDevice);
        mCompanionModeDialogFactory = Preconditions.checkNotNull(companionModeDialogFactory);
    }

    /**
     * Displays the communication error dialog, creating one if it doesn't already exist.
     */
    public void displayDialog()
    {
        // Throws when called off the main thread, because the dialog is created and shown here.
        ThreadUtils.throwIfNotOnUIThread();

        // A finishing activity gets no dialog; the call only logs a warning.
        if (mActivity.isFinishing()) {
            DLog.warn("Attempted to show communication error dialog but the activity was finishing");
        } else {
            // The device name is read once, here, so a later rename is not reflected in an
            // existing dialog.
            if (null == mCommunicationErrorDialog) {
                mCommunicationErrorDialog = createCommunicationErrorDialog();
            }
            DLog.log("Showing communication error dialog");
            mCommunicationErrorDialog.show();
        }
    }

    /**
     * Hides the communication error dialog non-destructively (does not clear out the reference).
     */
    public void dismissDialog()
    {
        // Does nothing if the dialog was never created.
        if (mActivity.isFinishing()) {
            DLog.warn("Attempted to dismiss communication error dialog but the activity was finishing");
        } else if (null != mCommunicationErrorDialog) {
            DLog.log("Hiding communication error dialog");
            mCommunicationErrorDialog.dismiss();
        }
    }

    /**
     * @return true if the dialog exists and is showing.
     */
    public boolean isDisplayed()
    {
        // The null check comes first, so this returns false before the first display instead of
        // throwing.
        return null != mCommunicationErrorDialog && mCommunicationErrorDialog.isShowing();
    }

    private AlertDialog createCommunicationErrorDialog()
    {
        final String deviceName = mATVRemoteDevice.getDeviceDetails().getDeviceName();
        // The device name fills the placeholder in the message resource; for a device named
        // "Living Room", that name appears in the message text.
        final String message = mActivity.getString(R.string.secondscreen_communication_error, deviceName);
        final String title = mActivity.getString(R.string.secondscreen_communication_error_title);
        return mCompanionModeDialogFactory.createFatalErrorDialog(mActivity, title, message);
    }
}
