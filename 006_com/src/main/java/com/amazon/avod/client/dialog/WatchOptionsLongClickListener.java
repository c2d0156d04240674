/*
 * Handles a long click on a title's cover art by showing a menu of options for that title. With no
 * data connection and no copy on the device, it shows the no-connection dialog. Otherwise it shows
 * a loading spinner and runs an AsyncTask that builds the options off the UI thread, either online
 * from an ASIN-details lookup or offline from the local download record. The task's onPostExecute
 * dismisses the spinner and shows either a generic error or a list dialog of the built choices
 * plus any extra options. Listeners set on both watch-option generators start playback at the
 * chosen option's timecode.
 */
package com.amazon.avod.client.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnLongClickListener;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.page.ItemMenuPageInfoBuilder;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.LibraryItemBasedWatchOptionGenerator;
import com.amazon.avod.resume.WatchOptionGenerator;
import com.amazon.avod.resume.WatchOptionSelectedListener;
import com.amazon.avod.resume.WatchOptions;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Opens a dialog on long-click
 */
public class WatchOptionsLongClickListener implements OnLongClickListener {

    /**
     * Inner listener that holds the real long-click logic; the public onLongClick only delegates
     * to it. It captures additionalOptions from the constructor, which is not otherwise stored in
     * a field.
     */
    private final OnLongClickListener mLongClickListener;

    private final ClientDownloadManager mDownloadManager;
    private final YVLDownloadDialogBuilderFactory mDownloadDialogBuilderFactory;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final UnifiedDialogsFactory mUnifiedDialogsFactory;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final DataConnection mDataConnection;
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    /**
     * The only non-final field. It is reused while still showing and replaced once dismissed or
     * cancelled.
     */
    private ProgressDialog mLoadingDialog;
    private final WatchOptionGenerator mWatchOptionGenerator;
    private final LibraryItemBasedWatchOptionGenerator mLibraryItemBasedWatchOptionGenerator;
    private final Activity mActivity;
    private final CoverArtTitleModel mCoverArtTitleModel;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final ItemLongClickMenuRefMarkerHolder mRefMarkerHolder;
    private final SmartlistOptionsModel mSmartlistOptionsModel;
    private final BlackCurtainAgeVerificationListener mAgeVerificationListener;

    /**
     * Every argument is checked non-null, and a null throws NullPointerException naming that
     * argument. additionalOptions is appended to every options menu this listener shows.
     */
    public WatchOptionsLongClickListener(
            @Nonnull final YVLDownloadDialogBuilderFactory downloadDialogBuilderFactory,
            @Nonnull final DialogBuilderFactory dialogBuilderFactory,
            @Nonnull final UnifiedDialogsFactory unifiedDialogsFactory,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final AsyncTaskExecutor asyncTaskExecutor,
            @Nonnull final ClientDownloadManager downloadManager,
            @Nonnull final Activity activity,
            @Nonnull final CoverArtTitleModel coverArtTitleModel,
            @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
            @Nonnull final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
            @Nonnull final SmartlistOptionsModel smartlistOptions,
            @Nonnull final BlackCurtainAgeVerificationListener ageVerificationListener,
            @Nonnull final WatchOptionGenerator watchOptionGenerator,
            @Nonnull final LibraryItemBasedWatchOptionGenerator libraryItemBasedWatchOptionGenerator,
            @Nonnull final ImmutableList<DialogOption> additionalOptions) {
        mDownloadDialogBuilderFactory = Preconditions.checkNotNull(downloadDialogBuilderFactory,
                "downloadDialogBuilderFactory");
        mDialogBuilderFactory = Preconditions.checkNotNull(dialogBuilderFactory,
                "dialogBuilderFactory");
        mUnifiedDialogsFactory = Preconditions.checkNotNull(unifiedDialogsFactory,
                "unifiedDialogsFactory");
        mGetAsinDetailsServiceClient = Preconditions.checkNotNull(getAsinDetailsServiceClient, "getAsinDetailsServiceClient");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
        mAsyncTaskExecutor = Preconditions.checkNotNull(asyncTaskExecutor, "asyncTaskExecutor");
        mDownloadManager = Preconditions.checkNotNull(downloadManager, "downloadManager");
        mWatchOptionGenerator = Preconditions.checkNotNull(watchOptionGenerator, "watchOptionGenerator");
        mLibraryItemBasedWatchOptionGenerator = Preconditions.checkNotNull(libraryItemBasedWatchOptionGenerator,
                "libraryItemBasedWatchOptionGenerator");
        mActivity = Preconditions.checkNotNull(activity, "activity");
        mCoverArtTitleModel = Preconditions.checkNotNull(coverArtTitleModel, "coverArtTitleModel");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "offlineTransitionFeature");
        mRefMarkerHolder = Preconditions.checkNotNull(refMarkerHolder, "refMarkerHolder");
        mSmartlistOptionsModel = Preconditions.checkNotNull(smartlistOptions, "smartlistOptions");
        mAgeVerificationListener = Preconditions.checkNotNull(ageVerificationListener, "ageVerificationListener");

        mLongClickListener = new OnLongClickListener() {
            @SuppressClickstreamReason("Duplicate report.")
            @Override
            public boolean onLongClick(final View clickedView) {
                // If we don't have network connection and this isn't offline playable then show
                // the no network connection dialog, or else show the download dialog which at
                // least allows viewing the resume watch history.
                if (!mDataConnection.hasDataConnection()
                        && !isItemAvailableOnDevice()) {
                    final AlertDialog dialog = mUnifiedDialogsFactory
                            .createNoConnectionDialog(mActivity);
                    dialog.show();
                } else {
                    DLog.logf("Invoking long click for asin %s", mCoverArtTitleModel.getAsin());
                    // The spinner is shown before the task starts and is dismissed on either the
                    // error branch or the menu branch of onPostExecute.
                    showLoadingDialog();
                    showOptionsDialog(clickedView, additionalOptions);
                }

                // Returns true in both branches, which consumes the long click so the view does
                // not handle it further.
                return true;
            }
        };

        // The item-based generator serves the online path. Selecting an option starts playback of
        // the fetched Item at that option's timecode and passes the old ref marker to
        // PlaybackInitiator.
        mWatchOptionGenerator.setWatchOptionSelectedListener(new WatchOptionSelectedListener<Item>() {
            @Override
            public void onWatchOptionSelected(final Activity activity,
                    final IWatchOption watchOption,
                    final String oldRefMarker,
                    final Item item) {
                PlaybackInitiator.forActivity(activity, oldRefMarker).startPlayback(item, watchOption.getTimecode());
            }
        });

        // The library-item generator serves the offline path, where only the ASIN string is at
        // hand, so playback starts from the ASIN instead of from an Item.
        mLibraryItemBasedWatchOptionGenerator.setWatchOptionSelectedListener(new WatchOptionSelectedListener<String>() {
            @Override
            public void onWatchOptionSelected(final Activity activity,
                    final IWatchOption watchOption,
                    final String oldRefMarker,
                    final String asin) {
                PlaybackInitiator.forActivity(activity, oldRefMarker).startPlayback(asin, watchOption.getTimecode());
            }
        });
    }

    @Override
    @SuppressClickstreamReason("We have already reported Clickstream using ClickstreamAwareViewClickListener")
    public boolean onLongClick(final View clickedView) {
        return mLongClickListener.onLongClick(clickedView);
    }

    /**
     * True when the download manager has content for this title's ASIN and content type, which
     * lets a long click proceed with no network.
     */
    private boolean isItemAvailableOnDevice() {
        final String asin = mCoverArtTitleModel.getAsin();
        final ContentType contentType = mCoverArtTitleModel.getContentType();

        return mDownloadManager.hasContentAvailableOnDevice(asin, contentType);
    }

    private void showLoadingDialog() {
        // Creates a new spinner only if none exists or the last one is no longer showing. For
        // example, a second long click while the first task is still running keeps the existing
        // spinner instead of stacking a new one.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            // The arguments are an empty title, the long-click message, indeterminate progress and
            // a cancelable flag.
            mLoadingDialog = ProgressDialog.show(mActivity, "",
                    mActivity.getResources().getString(R.string.gallery_long_click_message), true,
                    true);
            // Back can close it as well as dismissLoadingDialog, so it never stays up after the
            // task skips the dismiss.
            mLoadingDialog.setCancelable(true);
        }
    }

    private void showOptionsDialog(final View clickedView,
            @Nonnull final ImmutableList<DialogOption> additionalOptions) {
        // With a connection, fresh details are fetched by ASIN; without one, the options are built
        // from the local download record instead.
        if (mDataConnection.hasDataConnection()) {
            final String asin = mCoverArtTitleModel.getAsin();
            // new Void[0] supplies the empty parameter array, which doInBackground ignores.
            mAsyncTaskExecutor.execute(new BuildOnlineDialogOptions(clickedView, asin,
                    additionalOptions), new Void[0]);
        } else {
            mAsyncTaskExecutor.execute(new BuildOfflineDialogOptions(clickedView,
                    mCoverArtTitleModel, additionalOptions), new Void[0]);
        }
    }

    /**
     * Does nothing if no spinner has been shown yet.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Shared AsyncTask base. Subclasses produce a YVLDownloadDialogBuilder in doInBackground off
     * the UI thread, and the final onPostExecute turns it into the shown dialog on the UI thread.
     * A null result means failure and leads to the generic error.
     */
    private abstract class BuildDialogOptions 
            extends AsyncTask<Void, Void, YVLDownloadDialogBuilder> {
        private final View mClickedView;
        private final ImmutableList<DialogOption> mAdditionalOptions;

        public BuildDialogOptions(@Nonnull final View clickedView, 
                @Nonnull final ImmutableList<DialogOption> additionalOptions) {
            mClickedView = Preconditions.checkNotNull(clickedView, "ClickedView");
            mAdditionalOptions = Preconditions.checkNotNull(additionalOptions, "AdditionalOptions");
        }

        /**
         * Wraps the options model in a YVLDownloadDialogBuilder built against the clicked view. A
         * false result from build is only logged, so the non-null builder is still returned and an
         * empty menu appears rather than the generic error.
         */
        protected YVLDownloadDialogBuilder getDialogData(final CoverArtOptionsModel optionsModel) {
            final YVLDownloadDialogBuilder dialogData =
                                    mDownloadDialogBuilderFactory.newYVLDownloadDialogBuilder(
                    mActivity, optionsModel, mOfflineTransitionFeature, mRefMarkerHolder,
                    mAgeVerificationListener, mSmartlistOptionsModel);
            if (!dialogData.build(mClickedView)) {
                DLog.warn("Dialog data failed to build, displaying an empty dialog");
            }

            return dialogData;
        }

        @Override
        protected abstract YVLDownloadDialogBuilder doInBackground(Void... ignore);

        @Override
        protected final void onPostExecute(final YVLDownloadDialogBuilder dialogData) {
            // The hosting activity must be a BaseActivity, since isStopped is read from it.
            final BaseActivity activity = (BaseActivity) mActivity;
            // While the activity is finishing or stopped, neither the error nor the menu is shown.
            if (activity.isFinishing() || activity.isStopped()) {
                // Purposely skipping dismissLoadingDialog while the activity is going away.
            } else {
                if (dialogData == null) {
                    // Show an error on failure
                    dismissLoadingDialog();
                    final String errorMessage = mActivity.getString(R.string.generic_error);
                    ErrorCodeHandlerBuilder.create(mActivity).build(errorMessage).show();
                } else {
                    // The caller-supplied extra options are added to the builder before its
                    // choices are read for the dialog.
                    for (final DialogOption option : mAdditionalOptions) {
                        dialogData.addOption(option);
                    }
                    // Page info for the menu comes from this title's ASIN and content type.
                    final PageInfo pageInfo = ItemMenuPageInfoBuilder
                            .createPageInfo(mCoverArtTitleModel.getAsin(),
                                    mCoverArtTitleModel.getContentType());
                    // The spinner is dismissed only now, so it stays up until the menu is ready to
                    // appear.
                    dismissLoadingDialog();

                    // Show dialog box
                    mDialogBuilderFactory.newBuilder(mActivity).setPageInfo(pageInfo)
                                .setTitle(dialogData.getDialogTitle())
                                .addListItems(dialogData.getDialogChoices())
                                .setCancelButtonText(R.string.cancel)
                                .setCancelRefMarker(R.string.ref_item_menu_close)
                                .create().show();
                }
            }
        }
    }

    private class BuildOnlineDialogOptions extends BuildDialogOptions {
        /**
         * A non-empty ASIN, checked in the constructor and used for the details lookup.
         */
        private final String mAsin;
        
        public BuildOnlineDialogOptions(@Nonnull final View clickedView, 
                @Nonnull final String asin,
                @Nonnull final ImmutableList<DialogOption> additionalOptions) {
            super(clickedView, additionalOptions);
            // Throws IllegalArgumentException on a null or empty ASIN; this happens on the
            // caller's thread when showOptionsDialog constructs the task.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Need asin for long-press");
            mAsin = asin;
        }
        
        @Override
        protected YVLDownloadDialogBuilder doInBackground(final Void... params) {
            // Starts as null so that every failure path returns null and triggers the generic
            // error in onPostExecute.
            YVLDownloadDialogBuilder dialogData = null;
            CoverArtOptionsModel optionsModel = null;
            
            try {
                // Network call on the worker thread. A title that is not found returns null, and
                // remote or HTTP errors are logged and leave optionsModel null.
                final Item item = mGetAsinDetailsServiceClient.getASINDetails(GetASINDetailsParamBuilder.buildForAsin(mAsin));

                // If we couldn't find the item via ASIN Details, there's no point in trying to process it further.
                if (item == null) {
                    return dialogData;
                }
                
                final WatchOptions watchOptions = mWatchOptionGenerator.getWatchOptions(item);
                
                // Builds the options model from the fetched item and from the watch options that
                // the item-based generator computed for it.
                optionsModel = CoverArtOptionsModel.newBuilder().buildFromItem(item, watchOptions);
            } catch (final AVODRemoteException e) {
                DLog.error("Unable to get ASIN details for longclick dialog ", e);
            } catch (final HttpException e) {
                DLog.error("Unable to get ASIN details for longclick dialog ", e);
            }

            // Only a successfully built model reaches getDialogData; for example, after an
            // HttpException optionsModel is still null and the task returns null.
            if (optionsModel != null) {
                dialogData = getDialogData(optionsModel);
            }

            return dialogData;
        }
    }
    
    private class BuildOfflineDialogOptions extends BuildDialogOptions {
        /**
         * The title model that showOptionsDialog passes in, which is the listener's own model;
         * this field hides the outer field of the same name.
         */
        private final CoverArtTitleModel mCoverArtTitleModel;

        public BuildOfflineDialogOptions(@Nonnull final View clickedView,
                @Nonnull final CoverArtTitleModel coverArtTitleModel,
                @Nonnull final ImmutableList<DialogOption> additionalOptions) {
            super(clickedView, additionalOptions);
            mCoverArtTitleModel = Preconditions.checkNotNull(coverArtTitleModel);
        }

        @Override
        protected YVLDownloadDialogBuilder doInBackground(final Void... params) {
            // Looks up the local download record by ASIN alone, without using the network.
            final ClientDownloadInfo downloadInfo =
                    mDownloadManager.getDownloadInfo(mCoverArtTitleModel.getAsin());

            final WatchOptions watchOptions;

            // With no download record the menu is still built, using NO_WATCH_OPTIONS instead of
            // options derived from the library item.
            if (downloadInfo != null) {
                final LibraryItem libraryItem = downloadInfo.getLibraryItem();
                watchOptions = mLibraryItemBasedWatchOptionGenerator.getWatchOptions(libraryItem);
            } else {
                watchOptions = WatchOptions.NO_WATCH_OPTIONS;
            }

            // Unlike the online path, this model is assembled from the existing title model plus
            // watch options rather than from a fetched Item, and the method has no null return of
            // its own.
            final CoverArtOptionsModel optionsModel =
                                    CoverArtOptionsModel.newBuilder().setTitleModel(mCoverArtTitleModel)
                    .setWatchOptions(watchOptions).build();

            return getDialogData(optionsModel);
        }

    }
}
