/*
 * Displays and drives the download controls for one title: a start, pause, resume or retry button,
 * a progress bar, an action text that offers options, delete or confirm, and messages for missing
 * licenses or missing Wi-Fi. setData stores the item and its download info and calls
 * configureDownloadAndUI, which may open an insufficient-space dialog before
 * configureMainDownloadSections picks the license messaging and either the not-started layout or
 * the in-progress section. The in-progress section derives mActionButtonState from the download
 * info, and click handlers switch on that shared state to open option, error or confirmation
 * dialogs whose actions call the download manager. onProgressChanged only refreshes the progress
 * bar, while onPause and orientation changes dismiss the storage dialog.
 */
package com.amazon.avod.client.views;

import amazon.android.di.DependencyInjector;
import amazon.android.di.DependencyInjectorFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DownloadDialogFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.internal.ClientDownloadDialogFactory;
import com.amazon.avod.errorhandlers.ErrorCodeUtils;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.error.ServiceErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An Android View for displaying and managing downloads for a single Movie.
 */
public class MovieDownloadStatusView extends LinearLayout {

    /**
     * A state machine for managing the states of the Download Button.
     */
    private static enum DownloadButtonState {
        /**
         * Each constant carries the string resource shown on the button, so a caller changes the
         * button's look and behaviour by picking a constant and calling updateButton with the
         * matching icon and listener.
         */
        DEFAULT(R.string.download_action_download),
        IN_PROGRESS(R.string.download_action_pause_button),
        PAUSED(R.string.download_action_resume_button),
        ERRORED(R.string.yvl_download_option_retry),
        /**
         * COMPLETE passes -1 because its override only hides the button and never reaches the
         * getString call that reads mStringId.
         */
        COMPLETE(-1) {
            @Override
            public void updateButton(@Nullable final Drawable icon,
                                     @Nonnull final Button button,
                                     @Nullable final View.OnClickListener onClickListener) {
                Preconditions.checkNotNull(button, "Download button cannot be null");
                button.setVisibility(View.GONE);
            }
        };

        private final int mStringId;

        DownloadButtonState(final int stringId) {
            mStringId = stringId;
        }

        /**
         * Updates the state of the download button.
         * @param icon The icon to be displayed on the button.
         * @param button The button to update.
         * @param onClickListener The onClick action that this button will take.
         */
        public void updateButton(@Nullable final Drawable icon,
                                 @Nonnull final Button button,
                                 @Nullable final View.OnClickListener onClickListener) {
            Preconditions.checkNotNull(button, "Download button cannot be null");

            button.setVisibility(View.VISIBLE);
            // The label is resolved through the button's own context on every call, so the
            // constant stores only the resource id.
            final String text = button.getContext().getString(mStringId);

            // The icon is drawn on the left at its intrinsic size; passing null clears any icon
            // left by an earlier state.
            button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            button.setText(text);
            // Swapping the listener is what lets the one button act as download, pause, resume or
            // retry; a null listener leaves no click action.
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * A state machine for managing the states of the Action Button.
     */
    private static enum ActionButtonState {
        /**
         * Invalid hides the action text, the four option states all show the options label, Delete
         * shows the delete label with the file size, and Confirm is the second step of a delete.
         * resetActionButtonState sets all of them except Confirm, which only
         * actionInitDeleteDownload sets and which resetActionButtonState keeps instead of
         * overwriting with Delete.
         */
        Invalid,
        Resume,
        OptionsError,
        OptionsMakeActive,
        OptionsPause,
        Delete,
        Confirm
    }

    /**
     * These collaborators are taken once in the constructor from the dependency injector or from
     * singletons and reused by every handler.
     */
    private final ClientDownloadManager mDownloadManager;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final DownloadDialogFactory mDownloadDialogFactory;
    private final ClickListenerFactory mClickListenerFactory;
    private final NetworkConnectionManager mDataConnection;
    private final UnifiedDialogsFactory mUnifiedDialogsFactory;
    private final ClientDownloadDialogFactory mClientDownloadDialogFactory;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;

    private final Context mContext;
    private final Button mStartDownloadButton;
    private final ViewGroup mProgressBarContainer;
    private final ProgressBar mProgressBar;
    private final TextView mActionButton;
    private final TextView mNoLicensesAvailableTextView;
    private final TextView mNoPivDownloadLicensesAvailableTextView;
    private final TextView mNoWifiConnectionTextView;

    private final Drawable mPauseIcon;
    private final Drawable mDownloadIcon;
    private final Drawable mResumeIcon;
    private final Drawable mErrorIcon;
    /**
     * Holds the connection-aware wrapper around mOnStartDownloadListener; the DEFAULT button state
     * reinstalls this wrapper, not the raw listener.
     */
    private final View.OnClickListener mStartDownloadClickListener;

    /**
     * disableAllDownloads takes no title, so pausing acts on the manager as a whole; the button
     * flips to PAUSED at once without waiting for a progress callback.
     */
    private final View.OnClickListener mPauseDownloadOnClick = Clickstream.newOnClickListener(
            new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mDownloadManager.disableAllDownloads();
            DownloadButtonState.PAUSED.updateButton(mResumeIcon, mStartDownloadButton,
                    mResumeDownloadOnClick);
        }
    });

    /**
     * actionMakeActiveDownload may show a no-connection dialog instead of retrying, but the button
     * is switched to IN_PROGRESS in either case.
     */
    private final View.OnClickListener mResumeDownloadOnClick = Clickstream.newOnClickListener(
            new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The cast requires the button to sit in an Activity context; any other context throws
            // ClassCastException.
            final Activity activity = (Activity) v.getContext();
            actionMakeActiveDownload(activity);
            DownloadButtonState.IN_PROGRESS.updateButton(mPauseIcon, mStartDownloadButton,
                    mPauseDownloadOnClick);
        }
    });

    /**
     * Retry passes true, so the item goes to the front of the queue, unlike the first Download
     * press, which appends it to the end.
     */
    private final View.OnClickListener mRetryDownloadOnClick = Clickstream.newOnClickListener(
            new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Activity activity = (Activity) v.getContext();
            actionStartDownload(activity, true);
        }
    });

    /**
     * A null value means no download exists for the item; the configure methods and
     * actionGatekeeper check it before using it.
     */
    private DownloadInfo mDownloadInfo;
    private Item mItem;
    private boolean mIsItemHD = false;
    /**
     * Written by setData, resetActionButtonState and the delete actions, and read at click time by
     * the action button and the options dialog, so it must match what the action text shows.
     */
    private ActionButtonState mActionButtonState = ActionButtonState.Invalid;
    private boolean mIsTitleDownloadable;
    /**
     * Non-null only while the insufficient-space dialog is open; it also stops
     * configureDownloadAndUI from opening a second copy on each refresh.
     */
    private Dialog mInsufficientStorageDialog;

    /**
     * Used as the cancel action of the error, geo-IP, make-active and pause dialogs; it asks for
     * confirmation instead of deleting straight away.
     */
    final DialogClickAction mOnDownloadCancel = new DialogClickAction() {
        @Override
        public void executeAction(final DialogInterface dialog) {
            showCancelConfirmationMessage();
       }
    };

    private final View.OnClickListener mOnStartDownloadListener = Clickstream.newOnClickListener(
            new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Activity activity = (Activity) view.getContext();
            actionStartDownload(activity, false);
        }
    });

    /**
     * The action is chosen by the state at click time. Delete takes two clicks: the first arms
     * Confirm and the second removes the download. Resume, OptionsMakeActive and OptionsPause
     * share the options dialog, which branches again on the state.
     */
    private final View.OnClickListener mOnActionButtonListener = Clickstream.newOnClickListener(
            new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Activity activity = (Activity) view.getContext();

            switch (mActionButtonState) {
            case OptionsError:
                actionShowError(activity);
                break;
            case Resume:
            case OptionsMakeActive:
            case OptionsPause:
                actionShowOptions(activity);
                break;
            case Delete:
                actionInitDeleteDownload();
                break;
            case Confirm:
                actionDeleteDownload();
                break;
            case Invalid:
            default:
                break;
            }
        }
    });

    /**
     * Shows a plain dialog with only a close button; it is reached through the connection-aware
     * wrapper set in configureNoAvailableLicensesText.
     */
    private final View.OnClickListener mNoLicensesAvailableClickListener = Clickstream.newOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                    dialogBuilder.setTitle(R.string.download_no_available_download_license_link)
                            .setMessage(R.string.download_no_available_download_license)
                            .setNeutralButton(R.string.close, null)
                            .create()
                            .show();
                }
            }
    );

    /**
     * Accepting opens the video library activity, tagged with the ref marker that
     * configureNoAvailableLicensesText put on the text view.
     */
    private final View.OnClickListener mPivDownloadsLicensesAvailableClickListener =
            Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final DialogClickAction action = new DialogClickAction() {

                @Override
                public void executeAction(final DialogInterface dialog) {
                    final String refMarker = RefMarkerUtils.getRefMarker(mNoPivDownloadLicensesAvailableTextView);
                    final Intent intent = ActivityIntentBuilder.newBuilder().withRefMarker(refMarker).build();
                    ActivityUtils.startYvlActivity(MovieDownloadStatusView.this.getContext(), intent);
                }
            };

            mDialogBuilderFactory.newBuilder((Activity) mContext)
                    .setTitle(R.string.download_no_available_download_license_link)
                    .setMessage(R.string.download_no_available_piv_download_license)
                    .setAcceptButtonText(R.string.your_video_library)
                    .setAcceptAction(action)
                    .setCancelButtonText(R.string.close)
                    .create()
                    .show();
        }
    });

    /**
     * Accepting opens the system wireless settings so the user can join Wi-Fi.
     */
    private final View.OnClickListener mNoWifiConnectionClickListener = Clickstream.newOnClickListener(
            new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
                final DialogClickAction acceptAction = new DialogClickAction() {

                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        ActivityUtils.startWirelessSettingsActivity(mContext);
                    }
                };

                mClientDownloadDialogFactory.createNoWifiConnectionDownloadDialog((Activity) mContext, acceptAction).show();
            }
        }
    );

    /**
     * Field initializers run before this body, so the listener fields are already non-null when
     * they are wired below. The layout must be inflated before findViewById, and
     * mClickListenerFactory must be assigned before the configure calls that use it.
     */
    public MovieDownloadStatusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        final DependencyInjector di = DependencyInjectorFactory.getDependencyInjector(context);
        mDownloadManager = di.getInstance(ClientDownloadManager.class);
        mDialogBuilderFactory = di.getInstance(DialogBuilderFactory.class);
        mDownloadDialogFactory = di.getInstance(DownloadDialogFactory.class);
        mClickListenerFactory = di.getInstance(ClickListenerFactory.class);
        mDataConnection = NetworkConnectionManager.getInstance();
        mUnifiedDialogsFactory = di.getInstance(UnifiedDialogsFactory.class);
        mClientDownloadDialogFactory = new ClientDownloadDialogFactory();
        mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();

        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this LinearLayout, and
        // that is why the findViewById calls below can find them.
        inflater.inflate(R.layout.download_status, this, true);

        mStartDownloadButton = (Button) findViewById(R.id.StartDownloadButton);
        mProgressBarContainer = (ViewGroup) findViewById(R.id.ProgressBarContainer);
        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        mActionButton = (TextView) findViewById(R.id.ActionButton);
        mNoLicensesAvailableTextView = (TextView) findViewById(R.id.NoLicensesMessage);
        mNoPivDownloadLicensesAvailableTextView = (TextView) findViewById(R.id.NoPrimeDownloadsLicensesMessage);
        mNoWifiConnectionTextView = (TextView) findViewById(R.id.NoWifiMessage);

        final Resources res = context.getResources();
        mPauseIcon = res.getDrawable(R.drawable.ic_pause_amazon_dark);
        mDownloadIcon = res.getDrawable(R.drawable.ic_download_amazon_dark);
        mResumeIcon = res.getDrawable(R.drawable.btn_resume_amzn);
        mErrorIcon = res.getDrawable(R.drawable.ic_error_amazon_dark);

        // These two calls need the views found above and the factories already assigned.
        configureNoAvailableLicensesText();
        configureNoWifiConnectionText();

        // The start button gets the connection-aware wrapper, and its ref marker and page action
        // tag its clicks for Clickstream.
        mStartDownloadClickListener = mClickListenerFactory.newConnectionAwareOnClickListener(mOnStartDownloadListener);
        mStartDownloadButton.setOnClickListener(mStartDownloadClickListener);
        RefMarkerUtils.setRefMarker(mStartDownloadButton, mContext.getString(R.string.ref_download_start_from_detail));
        RefMarkerUtils.setPageAction(mStartDownloadButton, PageAction.DOWNLOAD);

        mActionButton.setOnClickListener(mOnActionButtonListener);
    }

    /**
     * Both license messages share one ref marker; only the general message goes through the
     * connection-aware wrapper, while the Prime message uses its listener directly.
     */
    private void configureNoAvailableLicensesText() {
        mNoLicensesAvailableTextView.setOnClickListener(mClickListenerFactory
                .newConnectionAwareOnClickListener(mNoLicensesAvailableClickListener));

        final String refDownloadNoLicensesDetail = getResources().getString(R.string.ref_download_no_licenses_detail);
        RefMarkerUtils.setRefMarker(mNoLicensesAvailableTextView, refDownloadNoLicensesDetail);
        mNoPivDownloadLicensesAvailableTextView.setOnClickListener(mPivDownloadsLicensesAvailableClickListener);
        RefMarkerUtils.setRefMarker(mNoPivDownloadLicensesAvailableTextView, refDownloadNoLicensesDetail);
    }

    private void configureNoWifiConnectionText() {
        mNoWifiConnectionTextView.setOnClickListener(mNoWifiConnectionClickListener);

        RefMarkerUtils.setRefMarker(mNoWifiConnectionTextView,
                getResources().getString(R.string.ref_download_no_wifi_detail));
    }

    /**
     * Stores the item and downloadJob information and configures the UI.
     */
    public void setData(@Nullable final ClientDownloadInfo clientDownloadInfo,
                        @Nonnull final Item item, final boolean isTitleDownloadable) {
        // Must be called before any refresh, since configureMainDownloadSections builds an
        // ownership model from mItem.
        mItem = item;

        mDownloadInfo = clientDownloadInfo == null ? null : clientDownloadInfo.getDownloadInfo();
        // Resetting to Invalid drops a pending Confirm from an earlier binding, because
        // resetActionButtonState would otherwise keep it.
        mActionButtonState = ActionButtonState.Invalid;
        final TitleOffer downloadOffer = mItem.getTitleOffers().getContentDownloadOffer();
        // The item counts as HD only when a download offer exists and reports HD; the storage
        // dialog and the quality choice in the options dialog both use this.
        mIsItemHD = downloadOffer != null && downloadOffer.isHD();
        mIsTitleDownloadable = isTitleDownloadable;

        configureDownloadAndUI();
    }

    /**
     * Checks run in order: no info gives Invalid; any error or warning gives OptionsError; an
     * unfinished download whose title is still downloadable gives one of the three option states;
     * anything else gives Delete unless Confirm is already set. For example, a finished download
     * whose title is no longer downloadable, with no warning, ends in Delete.
     */
    private void resetActionButtonState() {
        // True when a download exists but the title can no longer be downloaded, so such a
        // download skips the option states even when unfinished.
        final boolean isInvalidDownloadPresent = mDownloadInfo != null && !mIsTitleDownloadable;

        if (mDownloadInfo == null) {
            mActionButtonState = ActionButtonState.Invalid;
        } else if (isErrorWarningPresent()) {
            mActionButtonState = ActionButtonState.OptionsError;
        } else if (!mDownloadInfo.isDownloaded() && !isInvalidDownloadPresent) {
            // The current download while queued counts as paused and gives Resume; the current
            // download otherwise gives OptionsPause; a download that is not current gives
            // OptionsMakeActive.
            if (mDownloadManager.isCurrentDownload(mDownloadInfo.getAsin()) && mDownloadInfo.isQueued()) {
                mActionButtonState = ActionButtonState.Resume;
            } else if (mDownloadManager.isCurrentDownload(mDownloadInfo.getAsin())) {
                mActionButtonState = ActionButtonState.OptionsPause;
            } else {
                mActionButtonState = ActionButtonState.OptionsMakeActive;
            }
        } else if (mActionButtonState != ActionButtonState.Confirm) {
            mActionButtonState = ActionButtonState.Delete;
        }
    }

    /**
     * Reconfigures the UI elements due to a change in download progress.
     */
    public void onProgressChanged() {
        // Only the bar is updated; the status text and buttons stay as they were until setData
        // runs again.
        if (mDownloadInfo != null) {
            configureProgressBars();
        }
    }

    /**
     * Dismisses the insufficient storage dialog due to a change in the screen orientation.
     */
    public void onOrientatonChanged() {
        // Dropping the dialog here keeps it from outliving the activity being recreated for the
        // new orientation.
        dismissAndClearInsufficientStorageDialog();
    }

    /**
     * Dismisses the insufficient storage dialog when paused.
     */
    public void onPause() {
        // Clearing the dialog on pause lets configureDownloadAndUI show it again on a later
        // refresh if the disk-full error remains.
        dismissAndClearInsufficientStorageDialog();
    }

    /**
     * Dismisses and clears the dialog if it is currently showing
     */
    private void dismissAndClearInsufficientStorageDialog() {
        // Nulling the field after dismissing is what reopens the guard in configureDownloadAndUI.
        if (mInsufficientStorageDialog != null) {
            mInsufficientStorageDialog.dismiss();
            mInsufficientStorageDialog = null;
        }
    }

    // Handles any error state problems with downloads

    private void configureDownloadAndUI() {
        // If the downloadJob errored due to no-space and there is no dialog showing, then show the insufficient space dialog
        if (mDownloadInfo != null
                && mDownloadInfo.isErrored()
                && mDownloadInfo.getErrorCode() == StandardErrorCode.DISK_FULL
                && mDownloadInfo.getPercentage() == 0
                && mInsufficientStorageDialog == null) {
            // The dialog opens only for a DISK_FULL error at exactly 0 percent; a download that
            // ran out of space partway through does not trigger it.
            final Activity activity = (Activity) mContext;
            final MediaQuality mediaQuality = mDownloadInfo.getDownloadQuality();

            // Every dialog action first dismisses and clears the dialog so the guard reopens, then
            // does its work; cancelling deletes the download.
            final DialogClickAction cancelAction = new DialogClickAction() {
                @Override
                    public void executeAction(final DialogInterface dialog) {
                        dismissAndClearInsufficientStorageDialog();
                        actionDeleteDownload();
                    }
                };

                // Changing quality keeps the download and asks the manager to re-download the item
                // at another quality.
                final DialogClickAction changeQualityAction = new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        dismissAndClearInsufficientStorageDialog();
                        actionChangeQuality(activity);
                    }
                };

                // Manage storage opens the system storage settings and also deletes the download,
                // so the user starts again after freeing space.
                final DialogClickAction manageStorageAction = new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        dismissAndClearInsufficientStorageDialog();
                        actionManageStorage(activity);
                        actionDeleteDownload();
                    }
                };

                mInsufficientStorageDialog = mDownloadDialogFactory.createInsufficientSpaceDialog(
                        activity, mIsItemHD, mediaQuality, changeQualityAction, manageStorageAction, cancelAction);
                mInsufficientStorageDialog.show();
        }

        // Runs whether or not the dialog was shown, so the rest of the view still reflects the
        // current state.
        configureMainDownloadSections();
    }

    /**
     * Both license messages are hidden first so at most one of them is shown; the ownership model
     * is rebuilt from mItem on every call.
     */
    private void configureMainDownloadSections() {
        final TitleOwnershipModel ownershipModel = new TitleOwnershipModel(mItem);

        final boolean licensesAvailable = ownershipModel.getAvailableDownloadRights() > 0;
        final boolean pivDownloadsLicensesAvailable = ownershipModel.getPrimeAvailableDownloadRights() > 0;
        final boolean isDownloadableThroughPrimeOffer = ownershipModel.isDownloadableThroughPrimeOffer();

        mNoLicensesAvailableTextView.setVisibility(View.GONE);
        mNoPivDownloadLicensesAvailableTextView.setVisibility(View.GONE);

        // Example: with 0 movie rights, 0 Prime rights and the title downloadable through Prime,
        // the Prime message shows; with 0 movie rights and 2 Prime rights, the general message
        // shows.
        if (!licensesAvailable) {
            DLog.logf("Showing licenses messaging. movie licenses=%d piv licenses=%d",
                    ownershipModel.getAvailableDownloadRights(),
                    ownershipModel.getPrimeAvailableDownloadRights());

            configureNoDownloadLicensesMessaging(pivDownloadsLicensesAvailable, isDownloadableThroughPrimeOffer);
        }

        // A non-null download info counts as an already started download, whatever its status.
        configureDownloadMessaging(licensesAvailable, mDownloadInfo != null);
    }

    /**
     * A started download shows the action text and the in-progress section. Otherwise the button
     * returns to DEFAULT, enabled only with licenses and download support. For example, on a WAN
     * connection without WAN-download support, the button is disabled and the no-Wi-Fi message
     * shows if licenses exist; without licenses the license message shows and the no-Wi-Fi message
     * stays hidden.
     */
    private void configureDownloadMessaging(final boolean licensesAvailable, final boolean downloadAlreadyStarted) {
        if (downloadAlreadyStarted) {
            mNoWifiConnectionTextView.setVisibility(View.GONE);
            mActionButton.setVisibility(View.VISIBLE);
            configureDownloadInProgressSection();
        } else {
            mActionButton.setVisibility(View.GONE);
            mProgressBarContainer.setVisibility(View.GONE);
            DownloadButtonState.DEFAULT.updateButton(mDownloadIcon, mStartDownloadButton,
                    mStartDownloadClickListener);

            // Downloading is allowed when hasWANConnection is false or when the device config
            // allows WAN downloading.
            final boolean supportsDownload = !mDataConnection.hasWANConnection()
                    || mDeviceCapabilityConfig.supportsWANDownloading();

            mStartDownloadButton.setVisibility(View.VISIBLE);
            mStartDownloadButton.setEnabled(licensesAvailable && supportsDownload);
            mNoWifiConnectionTextView.setVisibility(supportsDownload || !licensesAvailable
                    ? View.GONE : View.VISIBLE);
        }
    }

    private void configureNoDownloadLicensesMessaging(final boolean pivDownloadsLicensesAvailable,
            final boolean isDownloadableThroughPrimeOffer) {
        if (isDownloadableThroughPrimeOffer && !pivDownloadsLicensesAvailable) {
            mNoPivDownloadLicensesAvailableTextView.setVisibility(View.VISIBLE);
        } else {
            mNoLicensesAvailableTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: the error icon is set first, then the status text, which may override the
     * button, then the progress bar, then the action section, which recomputes the state.
     * configureStatusText reads mActionButtonState before configureActionSection recomputes it, so
     * a Confirm set by actionInitDeleteDownload is still seen. Lastly COMPLETE hides the button
     * for finished downloads, overriding any state set above.
     */
    private void configureDownloadInProgressSection() {
        configureErrorWarningIcon();
        configureStatusText();
        configureProgressBars();
        configureActionSection();

        if (mDownloadInfo.isDownloaded()) {
            DownloadButtonState.COMPLETE.updateButton(null, mStartDownloadButton, null);
        }
    }

    /**
     * When there is no warning the button is left as it was, so a later step or the earlier state
     * decides it.
     */
    private void configureErrorWarningIcon() {
        if (mDownloadInfo != null && isErrorWarningPresent()) {
            DownloadButtonState.ERRORED.updateButton(mErrorIcon, mStartDownloadButton,
                    mRetryDownloadOnClick);
        }
    }

    /**
     * Confirm wins first, then the final statuses error, expired and downloaded; a download that
     * is not current reads as queued whatever its status; only the current download can show
     * downloading or paused. Any other status throws, and a null status leaves the text empty.
     */
    private void configureStatusText() {
        if (mDownloadInfo != null) {
            int textResourceId = -1;
            final DownloadStatus downloadStatus = mDownloadInfo.getStatus();
            if (downloadStatus != null) {
                if (mActionButtonState == ActionButtonState.Confirm) {
                    textResourceId = R.string.download_status_delete_confirm;
                } else if (downloadStatus == DownloadStatus.ERROR) {
                    textResourceId = R.string.download_status_error;
                    DownloadButtonState.ERRORED.updateButton(mErrorIcon, mStartDownloadButton,
                            mRetryDownloadOnClick);
                } else if (downloadStatus == DownloadStatus.EXPIRED) {
                    textResourceId = R.string.download_status_rental_expired;
                } else if (downloadStatus == DownloadStatus.DOWNLOADED) {
                    textResourceId = R.string.download_status_downloaded;
                } else if (!mDownloadManager.isCurrentDownload(mDownloadInfo.getAsin())) {
                    textResourceId = R.string.queued;
                } else if (downloadStatus == DownloadStatus.DOWNLOADING) {
                    textResourceId = R.string.download_status_downloading;
                    DownloadButtonState.IN_PROGRESS.updateButton(mPauseIcon, mStartDownloadButton,
                            mPauseDownloadOnClick);
                } else if (downloadStatus == DownloadStatus.QUEUED) {
                    DownloadButtonState.PAUSED.updateButton(mResumeIcon, mStartDownloadButton,
                            mResumeDownloadOnClick);
                    textResourceId = R.string.download_status_paused;
                } else {
                    throw new IllegalStateException("Unexpected downloadJob status: " + mDownloadInfo.getStatus());
                }
            }

            // -1 is the marker for no text, which happens when the status is null.
            if (textResourceId < 0) {
                mActionButton.setText("");
            } else {
                mActionButton.setText(textResourceId);
            }
        }
    }

    /**
     * Calculates the progress bar positions and sets them accordingly.
     */
    private void configureProgressBars() {
        if (mDownloadInfo != null) {
            // The bar's container disappears once the download is complete.
            mProgressBarContainer.setVisibility(mDownloadInfo.isDownloaded() ? View.GONE
                    : View.VISIBLE);
            // Scales the percentage to the bar's maximum in float, and the cast truncates; with a
            // maximum of 1000 and 37 percent the progress is 370, and with a maximum of 100 and 45
            // percent it is 45.
            final int currentProgress = (int) ((float) mProgressBar.getMax() * mDownloadInfo.getPercentage() / 100.0f);
            mProgressBar.setProgress(currentProgress);
        }
    }

    /**
     * Recomputes the state, then hides the action text for Invalid or sets both the label and the
     * ref marker from the new state.
     */
    private void configureActionSection() {
        if (mDownloadInfo != null) {
            resetActionButtonState();

            if (mActionButtonState == ActionButtonState.Invalid) {
                mActionButton.setVisibility(View.GONE);
            } else {
                mActionButton.setVisibility(View.VISIBLE);

                mActionButton.setText(getActionText());
                RefMarkerUtils.setRefMarker(mActionButton, getActionRefMarker());
            }
        }
    }

    /**
     * Expired or errored downloads count as warnings, and so does a finished download whose file
     * fails verification.
     */
    private boolean isErrorWarningPresent() {
        boolean isWarningPresent = false;
        if (mDownloadInfo != null) {
            if (mDownloadInfo.isErrored()
                    || mDownloadInfo.isExpired()) {
                isWarningPresent = true;
            } else if (mDownloadInfo.isDownloaded() && !mDownloadInfo.isDownloadedVerifyFile()) { // Not an error condition, but show as warning.
                isWarningPresent = true;
            }
        }
        return isWarningPresent;
    }

    /**
     * Maps each state to its label; the four option states share one label, so the options dialog
     * has to branch on the state itself.
     */
    private String getActionText() {
        String text;

        switch (mActionButtonState) {
        case OptionsError:
        case OptionsMakeActive:
        case OptionsPause:
        case Resume:
            text = mContext.getString(R.string.download_action_options);
            break;
        case Delete:
            // The size comes from getFormattedFileSize, which gives an empty string when the total
            // size is 0 or less.
            text = mContext
                    .getString(R.string.download_action_delete, getFormattedFileSize(mDownloadInfo.getTotalFileSize()));
            break;
        case Confirm:
            text = mContext.getString(R.string.confirm);
            break;
        case Invalid:
        default:
            text = "";
            break;
        }

        return text;
    }

    /**
     * Returns null only for Invalid, and configureActionSection never sets a ref marker in that
     * state.
     */
    private String getActionRefMarker() {
        String refMarker;

        switch (mActionButtonState) {
        case OptionsError:
        case OptionsMakeActive:
        case OptionsPause:
        case Resume:
            refMarker = mContext.getString(R.string.ref_download_options_from_detail);
            break;
        case Delete:
            refMarker = mContext.getString(R.string.ref_download_delete_from_detail);
            break;
        case Confirm:
            refMarker = mContext.getString(R.string.ref_download_remove_confirm);
            break;
        case Invalid:
        default:
            refMarker = null;
            break;
        }

        return refMarker;
    }

    // Actions

    /**
     * Called when the user either presses the Download or the Retry button.
     */
    private void actionStartDownload(final Activity activity, final boolean downloadNow) {
        // True puts the item at the front of the queue for retries; false appends it for a first
        // download.
        if (downloadNow) {
            mDownloadManager.addToFrontOfQueue(activity, mItem);
        } else {
            mDownloadManager.addToEndOfQueue(activity, mItem);
        }
    }

    // Called when the user either presses the Resume or the ActionMakeActive button on the dialog.
    private void actionMakeActiveDownload(final Activity activity) {
        // The connection is checked twice: the gatekeeper checks it only in the Resume state, and
        // this check covers every state.
        if (actionGatekeeper("actionMakeActive")) {
            if (!mDataConnection.hasDataConnection()) {
                mUnifiedDialogsFactory.createNoConnectionDialog(activity).show();
            } else {
                mDownloadManager.retryDownload(activity, mDownloadInfo.getAsin());
            }
        }
    }

    // Called when new quality is selected for downloadJob
    private void actionChangeQuality(final Activity activity) {
        if (actionGatekeeper("actionChangeQuality")) {
            mDownloadManager.changeQualityOfDownload(activity, mItem);
        }
    }

    /**
     * No gatekeeper here, so it runs even without download info; it only opens the system storage
     * settings.
     */
    private void actionManageStorage(final Activity activity) {
        ActivityUtils.startManageStorageSettingsActivity(activity);
    }

    // Called when the user either presses the Pause button on the dialog.
    private void actionPauseDownload() {
        // After pausing, the sections are rebuilt so the status text and action state show the
        // paused download.
        if (actionGatekeeper("actionPauseDownload")) {
            mDownloadManager.disableAllDownloads();
            configureMainDownloadSections();
        }
    }

    // Called when the user presses the Action button, in order to delete an existing downloadJob.
    private void actionInitDeleteDownload() {
        // Only arms the delete: the manager is not called, and the text switches to the confirm
        // prompt and label until the second click.
        if (actionGatekeeper("actionDeleteDownload")) {
            mActionButtonState = ActionButtonState.Confirm;
            configureStatusText();
            configureActionSection();
        }
    }

    // Called when the user either presses the Confirm button, in order to really delete.
    private void actionDeleteDownload() {
        // Removes the download by its ASIN and drops a pending Confirm. If the title is no longer
        // downloadable the whole view is hidden, since nothing could be started again.
        if (actionGatekeeper("actionDeleteDownload")) {
            mDownloadManager.removeDownload(mDownloadInfo.getAsin());
            if (mActionButtonState == ActionButtonState.Confirm) {
                mActionButtonState = ActionButtonState.Invalid;
            }
            configureMainDownloadSections();
            if (!mIsTitleDownloadable) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * A geo-IP error gets its own dialog; any other error gets the generic dialog with the code
     * from ErrorCodeUtils. In both, retry is connection-aware and puts the item at the front of
     * the queue.
     */
    private void actionShowError(final Activity activity) {
        if (actionGatekeeper("actionShowError")) {
            final DialogClickAction onDownloadRetry = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    actionStartDownload(activity, true);
                }
            };

            final Dialog dialog;

            if (mDownloadInfo.getErrorCode() == ServiceErrorCode.INVALID_GEO_IP) {
                dialog = mDownloadDialogFactory.createGeoIpDialog(activity, mOnDownloadCancel,
                        createConnectionAwareDialogClickAction(activity, onDownloadRetry));
            } else {
                dialog = mDownloadDialogFactory.createErrorDialog(activity,
                        ErrorCodeUtils.getErrorCode(mDownloadInfo), mOnDownloadCancel,
                        createConnectionAwareDialogClickAction(activity, onDownloadRetry),
                        R.string.ref_download_options_close_from_detail,
                        R.string.ref_download_cancel_from_detail,
                        R.string.ref_download_retry_from_detail);
            }

            dialog.show();
        }
    }

    // Options dialogs

    private void actionShowOptions(final Activity activity) {
        // && binds tighter than ?:, so an HD item on a device that can play HD uses the HD quality
        // setting, and every other case uses the SD one. When the setting is off a null
        // change-quality action is passed and the dialog has no quality choice.
        if (actionGatekeeper("actionShowOptions")) {
            final DialogClickAction onChangeQuality;
            final boolean shouldShowQualityForFormat = mIsItemHD && mDeviceCapabilityConfig.canPlayHD()
                    ? mDeviceCapabilityConfig.supportsHDDownloadQualityInSettings()
                    : mDeviceCapabilityConfig.supportsSDDownloadQualityInSettings();

            if (shouldShowQualityForFormat) {
                onChangeQuality = new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        actionChangeQuality(activity);
                    }
                };
            } else {
                onChangeQuality = null;
            }

            final Dialog dialog;

            // Resume and OptionsMakeActive share one dialog and differ only in the action label
            // and ref marker.
            if (mActionButtonState == ActionButtonState.OptionsMakeActive
                    || mActionButtonState == ActionButtonState.Resume) {
                final DialogClickAction onDownloadMakeActive = new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        actionMakeActiveDownload(activity);
                    }
                };

                final int actionTextId;
                final int actionMarkerId;

                if (mActionButtonState == ActionButtonState.Resume) {
                    actionTextId = R.string.download_action_resume;
                    actionMarkerId = R.string.ref_download_resume_from_detail;
                } else {
                    actionTextId = R.string.download_action_make_active_download;
                    actionMarkerId = R.string.ref_download_make_active_from_detail;
                }

                dialog = mDownloadDialogFactory.createMakeActiveDialog((Activity) getContext(),
                        mOnDownloadCancel,
                        createConnectionAwareDialogClickAction(activity, onDownloadMakeActive),
                        onChangeQuality,
                        actionTextId,
                        R.string.ref_download_options_close_from_detail,
                        R.string.ref_download_cancel_from_detail,
                        actionMarkerId,
                        R.string.ref_download_change_quality_from_detail);

            } else if (mActionButtonState == ActionButtonState.OptionsPause) {
                // Pausing goes through the same connection-aware wrapper as the other dialog
                // actions.
                final DialogClickAction onDownloadPause = new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        actionPauseDownload();
                    }
                };

                dialog = mDownloadDialogFactory.createPauseDialog((Activity) getContext(),
                        mOnDownloadCancel,
                        createConnectionAwareDialogClickAction(activity, onDownloadPause),
                        onChangeQuality,
                        R.string.ref_download_options_close_from_detail,
                        R.string.ref_download_cancel_from_detail,
                        R.string.ref_download_pause_from_detail,
                        R.string.ref_download_change_quality_from_detail);
            } else {
                // OptionsError, Delete, Confirm and Invalid never reach this method from
                // mOnActionButtonListener, so this branch only fires if it is called from some
                // other path.
                throw new IllegalStateException("Unexpected mActionButtonState: " + mActionButtonState);
            }

            dialog.show();
        }
    }

    /**
     * Refuses when there is no download info; in the Resume state without a data connection it
     * shows the no-connection dialog and refuses; otherwise it allows the action. The name is used
     * only in the log.
     */
    private boolean actionGatekeeper(final String callingActionName) {
        final boolean proceed;

        if (mDownloadInfo == null) {
            DLog.log(callingActionName, ": no data.");
            proceed = false;
        } else if (mActionButtonState == ActionButtonState.Resume
                && !mDataConnection.hasDataConnection()) {
            DLog.log("Can't resume download without data connection.");
            mUnifiedDialogsFactory.createNoConnectionDialog((Activity) mContext).show();
            proceed = false;
        } else {
            DLog.log("Proceeding.");
            proceed = true;
        }

        return proceed;
    }

    /**
     * The connection is checked when the dialog button is pressed, not when the action is built,
     * so a connection lost while the dialog is open still gets the no-connection dialog.
     */
    private DialogClickAction createConnectionAwareDialogClickAction(
            final Activity activity, final DialogClickAction dialogClickAction) {

        return new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                if (mDataConnection.hasDataConnection()) {
                    dialogClickAction.executeAction(dialog);
                } else {
                    mUnifiedDialogsFactory.createNoConnectionDialog(activity).show();
                }
            }
        };
    }

    /**
     * Accepting dismisses the dialog before deleting; the close button only closes it, so the
     * download remains.
     */
    private void showCancelConfirmationMessage() {
        mDialogBuilderFactory
                .newBuilder((Activity) mContext)
                .setTitle(R.string.download_status_cancel_confirm)
                .setMessage(R.string.download_status_cancel_confirm_message)
                .setCancelButtonText(R.string.close)
                .setCancelRefMarker(R.string.ref_download_remove_decline)
                .setAcceptButtonText(R.string.confirm)
                .setAcceptRefMarker(R.string.ref_download_remove_confirm)
                .setAcceptAction(
                        new DialogClickAction() {
                            @Override
                            public void executeAction(final DialogInterface dialog) {
                                dialog.dismiss();
                                actionDeleteDownload();
                            }
                        }).create().show();
    }

    /**
     * A size of 0 or less gives an empty string. Otherwise the megabyte value is truncated and
     * raised to at least 1, so a value that converts to 734.6 shows 734 and one under 1 megabyte
     * shows 1.
     */
    private String getFormattedFileSize(final long totalFileSize) {
        final String formattedMegaBytes;
        if (totalFileSize <= 0) {
            formattedMegaBytes = "";
        } else {
            long megaBytes = (long) DataUnit.BYTES.toMegaBytes(totalFileSize);

            if (megaBytes < 1) {
                megaBytes = 1;
            }
            formattedMegaBytes = String.format(mContext.getString(R.string.file_size), megaBytes);
        }

        return formattedMegaBytes;
    }
}
