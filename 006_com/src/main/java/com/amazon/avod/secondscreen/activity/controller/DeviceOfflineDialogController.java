/*
 * Shows a no-connection dialog over the activity and, when the user cancels it, sends them to the
 * offline detail page for the title that is currently loaded. The dialog is built once by the
 * unified no-connection factory and reused by later calls. displayDialog and dismissDialog both do
 * nothing but log while the activity is finishing, and isDisplayed reports whether the dialog is
 * on screen. Hiding through dismissDialog does not run the cancel listener, so only a user cancel
 * triggers the transition.
 */
package com.amazon.avod.secondscreen.activity.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.amazon.avod.R;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.secondscreen.activity.CompanionModeDialogFactory;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * The controller for managing the offline dialog UI.
 */
public class DeviceOfflineDialogController
{
    private final Activity mActivity;
    private final CompanionModeDialogFactory mDialogFactory;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final MediaPlayerContext mMediaPlayerContext;

    /**
     * Null until the first displayDialog call, then kept for reuse; createDialog also sets it.
     */
    private AlertDialog mNoConnectionDialog;

    public DeviceOfflineDialogController(
            @Nonnull final Activity activity,
            @Nonnull final CompanionModeDialogFactory dialogFactory,
            @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
            @Nonnull final MediaPlayerContext mediaPlayerContext)
    {
        mActivity = Preconditions.checkNotNull(activity, "activity");
        mDialogFactory = Preconditions.checkNotNull(dialogFactory, "dialogFactory");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "offlineFeature");
        mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext, "mediaPlayerContext");
    }

    /**
     * Displays the offline dialog, creating one if it doesn't already exist.
     */
    public void displayDialog()
    {
        // Throws when called off the main thread.
        ThreadUtils.throwIfNotOnUIThread();

        if (mActivity.isFinishing()) {
            DLog.warn("Attempted to show wifi dialog but the activity was finishing");
        } else {
            // Creates the dialog and its cancel listener only once, so repeated calls never stack
            // listeners or dialogs.
            if (null == mNoConnectionDialog) {
                mNoConnectionDialog = createDialog();
            }

            mNoConnectionDialog.show();
        }
    }

    /**
     * Removes a possibly displayed no wifi dialog.
     */
    public void dismissDialog()
    {
        // Does nothing if the dialog was never created.
        if (mActivity.isFinishing()) {
            DLog.warn("Attempted to dismiss wifi dialog but the activity was finishing");
        } else if (null != mNoConnectionDialog) {
            mNoConnectionDialog.dismiss();
        }
    }

    /**
     * @return true if the dialog exists and is showing.
     */
    public boolean isDisplayed()
    {
        // Checks for null first, so this is false before the first display.
        return null != mNoConnectionDialog && mNoConnectionDialog.isShowing();
    }

    private AlertDialog createDialog()
    {
        // The ref marker is read once and captured by the listener, so every cancel reports the
        // same marker.
        final String offlineRefMarker = mActivity.getString(R.string.ref_ss_companionMode_offline_dialog);
        // Assigns the field here as well as returning the dialog; displayDialog stores the same
        // instance again.
        mNoConnectionDialog = mDialogFactory.createNoConnectionDialog(mActivity);
        mNoConnectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(final DialogInterface dialog)
            {
                // Title id and content type are read when the cancel happens, not when the dialog
                // is built, so they follow whatever the media player context holds at that moment.
                String asin = mMediaPlayerContext.getVideoSpec().getTitleId();
                ContentType contentType = mMediaPlayerContext.getContentType();

                mOfflineTransitionFeature.processOfflineDetailPageTransition(asin, offlineRefMarker, contentType);
            }
        });

        return mNoConnectionDialog;
    }
}
