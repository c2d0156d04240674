/*
 * Builds the long-press menu for a video library item (a movie, an episode or a season): a title
 * plus an ordered list of options for another component to show. build() first creates every
 * candidate option through the option factory. Each option is bound to a click action that calls
 * the download manager, the detail page launcher, the watchlist modifier or the smartlist
 * modifier. build() then copies into the shared mDialogChoices list only the options that fit the
 * content type, the data connection, ownership and download state. A download click first fetches
 * item details from the server behind a cancelable progress dialog, and GetItemFromServerHandler
 * either queues the download through StartDownload or shows an error. Call build before
 * getDialogChoices and getDialogTitle, because build clears the list and refreshes the title.
 */
package com.amazon.avod.client.dialog;

import amazon.widget.BadgeableCoverView;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.badges.TemporaryNotificationTextBadgeOptions;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.Item.WatchlistState;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.actions.ActivityDismissAction;
import com.amazon.avod.errorhandlers.types.WatchlistErrorTypes;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.WatchOptionType;
import com.amazon.avod.resume.WatchOptions;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.smartlist.SmartlistModifier;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.avod.util.ServiceResponseStatus;
import com.amazon.avod.util.config.categories.SmartlistContentAction;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.watchlist.WatchlistModifier.WatchlistModificationListener;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/*
 * Dialog creator for the Video Library context menu options. In member functions refer to the 
 * selected movie or episode as Item.
 */
public class YVLDownloadDialogBuilder {
    /**
     * Zero marks a smartlist action with no success message resource, so onSuccess uses an empty
     * message instead of calling getString.
     */
    private static final int INVALID_RESOURCE_ID = 0;
    /**
     * Fallback title returned by getDialogTitle until build replaces it with the model's title.
     */
    private String mDialogTitle = "Options";  
    /**
     * Progress dialog shown while item details load. A non-null value also means a request is
     * pending, and GetItemFromServerHandler checks this before acting on a reply.
     */
    private Dialog mItemLoadingDialog;    
    private final ClientDownloadManager mDownloadManager;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final DialogsFactory mDialogsFactory;
    private final DialogOptionFactory mDialogClickableItemFactory; 
    private final WatchlistModifier mWatchlistModifier;
    private final SmartlistModifier mSmartlistModifier;
    private final ItemLongClickMenuRefMarkerHolder mRefMarkerHolder;    
    private final DataConnection mDataConnection;
    private final OfflineTransitionFeature mOfflineTransitionFeature;
    private final AccountManager mAccountManager;
    private final Activity mActivity;
    private final CoverArtOptionsModel mOptionsModel;
    private final SmartlistOptionsModel mSmartlistOptionsModel;
    private final BlackCurtainAgeVerificationListener mAgeVerificationListener;

    /**
     * Options in display order. initializeDialogChoices clears this list at the start of every
     * build, so anything passed to addOption before build is discarded.
     */
    private final List<DialogOption> mDialogChoices = new ArrayList<DialogOption>();  
    /**
     * One option per entry of the model's WatchOptions, filled by initializeWatchOptions. Where
     * watching is allowed, the whole list is copied into mDialogChoices as a block ahead of the
     * download options.
     */
    private final List<DialogOption> mWatchOptionChoices = Lists.newLinkedList();
    /**
     * Candidate options recreated on each build; only those that match the item's state are copied
     * into mDialogChoices. mWatchlistChoice is assigned only inside addWatchlistDialogChoices.
     */
    private DialogOption mDownloadChoice;
    private DialogOption mDeleteChoice;
    private DialogOption mPauseChoice;
    private DialogOption mRetryChoice;
    private DialogOption mCancelChoice;
    private DialogOption mMakeActiveChoice;
    private DialogOption mWatchlistChoice;
    private DialogOption mViewDetailsChoice;

    /**
     * Constructs the dialog builder with its dependencies.
     */
    public YVLDownloadDialogBuilder(final ClientDownloadManager downloadManager,
          final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
          final DialogsFactory dialogsFactory,
          final DialogOptionFactory dialogClickableItemFactory,
          final AccountManager accountManager,
          final DataConnection dataConnection,
          final OfflineTransitionFeature offlineTransitionFeature,                
          final Activity activity,
          final CoverArtOptionsModel optionsModel,
          final WatchlistModifier watchlistModifier,  
          final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
          final SmartlistModifier smartlistModifier,
          final SmartlistOptionsModel smartlistOptions,
          final BlackCurtainAgeVerificationListener ageVerificationListener) {

        // Only stores dependencies; no option is created until build runs.
        mDownloadManager = downloadManager;
        mGetAsinDetailsServiceClient = getAsinDetailsServiceClient;
        mDialogsFactory = dialogsFactory;  
        mDialogClickableItemFactory = dialogClickableItemFactory;         
        mWatchlistModifier = watchlistModifier; 
        mSmartlistModifier = smartlistModifier;
        mRefMarkerHolder = refMarkerHolder;         
        mDataConnection = dataConnection;
        mOfflineTransitionFeature = offlineTransitionFeature; 
        mAccountManager = accountManager;
        mActivity = activity;
        mOptionsModel = optionsModel;
        mSmartlistOptionsModel = smartlistOptions;
        mAgeVerificationListener = ageVerificationListener;
    }

    /**
     * Allows for the addition of any desired custom options to the end of the dialog choices during 
     * construction.
     * @param dialogOption Additional user choice for this dialog.
     */
    public void addOption(final DialogOption dialogOption) {
        // Appends after whatever build has added. Options added before build do not survive,
        // because build clears the list first.
        mDialogChoices.add(dialogOption);
    }

    /** 
     * Builds the dialog options based on available download information to add the correct
     * options to mDialogChoices.  All options are generated, but only options that are applicable
     * for the current item status are added to the dialog.
     * 
     * @param clickedItemContainer The view that represents the target for a badge, if any.
     * @return boolean indicator of success/failure for dialog creation
     */ 
    public boolean build(final View clickedItemContainer) {
        boolean isBuildSuccessful = false;
        // Creates every candidate option and sets the title before any branch picks from them, so
        // each branch only selects and never creates download or view-details options.
        initializeDialogChoices();

        final ContentType contentType = mOptionsModel.getContentType();
        // Seasons are tested first, then movies, then episodes; only one branch runs.
        if (ContentType.isSeason(contentType)) {      
            isBuildSuccessful = buildSeasonItemDialog(clickedItemContainer);
        } else if (ContentType.isMovie(contentType)) {
            isBuildSuccessful = buildMovieItemDialog(clickedItemContainer);
        } else if (ContentType.isEpisode(contentType)) {
            isBuildSuccessful = buildEpisodeItemDialog(clickedItemContainer);
        } else {
            // For an unrecognised type the list stays empty, because initializeDialogChoices
            // already cleared it, and build returns false.
            DLog.warnf("Cannot build dialog choices for specified content type: %s", contentType);
        }
        return isBuildSuccessful; 
    }

    /**
     * @return the built dialog title string 
     */
    public String getDialogTitle() {
        return mDialogTitle;
    }

    private void setDialogTitle() {
        // Reads the model's title again on each build, replacing the fallback or the previous
        // value.
        mDialogTitle = mOptionsModel.getTitle();
    }

    /**
     * @return the constructed list of dialog choices
     */
    public List<DialogOption> getDialogChoices() {
        return mDialogChoices;
    }

    /**
     * Clears dialog choices, initializes the download options (download, delete, pause, retry,
     * etc.) and the view details option, and sets the dialog title.
     */
    private void initializeDialogChoices() {
        // Captured once, so every click action created below works on the asin the model held when
        // build ran, not at click time.
        final String asin = mOptionsModel.getAsin();
        // Clearing here keeps options from a previous build out of the list.
        mDialogChoices.clear();
        mDownloadChoice = mDialogClickableItemFactory.create(
                R.string.yvl_download_option_download,
                mRefMarkerHolder.getDownloadResId(),
                PageAction.DOWNLOAD,
                getDownloadClickAction()
                );

        mDeleteChoice = mDialogClickableItemFactory.create(
                R.string.yvl_download_option_delete,
                mRefMarkerHolder.getDeleteDownloadResId(),
                PageAction.CLICK,
                new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        // Delete and cancel both call removeDownload for the same asin; they
                        // differ only in label and ref marker.
                        mDownloadManager.removeDownload(asin);
                    }
                });

        mMakeActiveChoice = mDialogClickableItemFactory.create(
                R.string.yvl_download_option_make_active,
                mRefMarkerHolder.getMakeActiveDownloadResId(),
                PageAction.CLICK,
                new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        mDownloadManager.makeActiveDownload(mActivity, asin);
                    }
                });

        mPauseChoice = mDialogClickableItemFactory.create(
                R.string.yvl_download_option_pause,
                mRefMarkerHolder.getPauseDownloadResId(),
                PageAction.CLICK,
                new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        try {
                            // Pausing disables every download through the manager, not only this
                            // asin; the asin is used only in the warning.
                            mDownloadManager.disableAllDownloads();
                        } catch (final IllegalStateException exception) {
                            // An IllegalStateException from the manager is logged and swallowed,
                            // so the dialog click completes without an error being shown.
                            DLog.warn(
                                    "Pausing download on a download that is not in progress for info ",
                                    asin);
                        }
                    }
                });

        mRetryChoice = mDialogClickableItemFactory.create(
                R.string.yvl_download_option_retry,
                mRefMarkerHolder.getRetryDownloadResId(),
                PageAction.CLICK,
                new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        mDownloadManager.retryDownload(mActivity, asin);
                    }
                });

        mCancelChoice = mDialogClickableItemFactory.create(
                R.string.yvl_download_option_cancel,
                mRefMarkerHolder.getCancelDownloadResId(),
                PageAction.CLICK,
                new DialogClickAction() {
                    @Override
                    public void executeAction(final DialogInterface dialog) {
                        mDownloadManager.removeDownload(asin);
                    }
                });

        initializeViewDetailsString();
        setDialogTitle();
    }

    private DialogClickAction getDownloadClickAction() {
        // The default action does not start the download directly. It fetches full item details,
        // and StartDownload queues the returned Item once the server replies.
        DialogClickAction defaultDownloadClickAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                getItemFromServer(new StartDownload());
            }
        };

        // For adult content, the factory receives two actions: one run after age verification,
        // which notifies the listener before fetching, and the plain default. The factory decides
        // which one runs.
        if (mOptionsModel.isAdultContent()) {
            final DialogClickAction downloadClickActionOnAgeVerified =
                    new DialogClickAction() {
                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            mAgeVerificationListener.onAgeVerified();
                            getItemFromServer(new StartDownload());
                        }
                    };
            defaultDownloadClickAction = mDialogsFactory.newBlackCurtainAwareDialogClickAction(
                    downloadClickActionOnAgeVerified, defaultDownloadClickAction, mActivity);
        }

        return defaultDownloadClickAction;
    }

    private void initializeViewDetailsString() {
        // Label by type: movies and seasons have their own strings, and episodes plus any other
        // type use the generic view-details string.
        int resourceToUse;
        final ContentType contentType = mOptionsModel.getContentType(); 
        if (ContentType.isMovie(contentType)) {
            resourceToUse = R.string.yvl_movie_view_details;
        } else if (ContentType.isSeason(contentType)) {
            resourceToUse = R.string.yvl_season_view_details;
        } else {
            resourceToUse = R.string.yvl_download_option_view_details;
        }
        final String detailPageAsin = mOptionsModel.getAsin();

        mViewDetailsChoice = mDialogClickableItemFactory.create(
                resourceToUse,
                mRefMarkerHolder.getViewDetailsDownloadResId(),
                PageAction.CLICK,
                getViewDetailsClickAction(contentType, detailPageAsin));
    }

    private DialogClickAction getViewDetailsClickAction(final ContentType contentType,
            final String detailPageAsin) {
        DialogClickAction defaultViewDetailsClickAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                // Only a season opened with no data connection goes through the offline detail
                // page transition. Offline movies and episodes still launch the detail page
                // activity.
                if (ContentType.isSeason(contentType) && !mDataConnection.hasDataConnection()) {
                    // The ref marker is read from mViewDetailsChoice when clicked, so it reflects
                    // the option stored by the latest initializeViewDetailsString.
                    final String refMarker = mViewDetailsChoice.getRefMarker();
                    mOfflineTransitionFeature.processOfflineDetailPageTransition(detailPageAsin, refMarker,
                            contentType);
                } else {
                    DetailPageActivityLauncherBuilder.newBuilder(mActivity)
                            .withAsin(detailPageAsin)
                            .withContentType(contentType)
                            .withRefMarker(mViewDetailsChoice.getRefMarker())
                            .build()
                            .launchActivity();
                }
            }
        };

        // Adult content uses the single-action wrapper here, unlike download, which passes
        // separate age-verified and default actions.
        if (mOptionsModel.isAdultContent()) {
            defaultViewDetailsClickAction = mDialogsFactory
                    .newBlackCurtainAwareDialogClickAction(defaultViewDetailsClickAction, mActivity);
        }

        return defaultViewDetailsClickAction;
    }

    private void initializeWatchOptions() {
        final WatchOptions watchOptions = mOptionsModel.getWatchOptions();
        final String asin = mOptionsModel.getAsin();
        final String title = mOptionsModel.getTitle();
        final ContentType contentType = mOptionsModel.getContentType();

        // Every watch option gets a label from its type and a ref marker formatted from the same
        // type. For example, a RESUME option becomes the resume label with the ref marker built
        // from RESUME's fragment resource.
        for (final IWatchOption watchOption : watchOptions) {
            final DialogClickAction watchAction = getWatchOptionClickAction(
                    asin, title, contentType, watchOption);

            mWatchOptionChoices.add( mDialogClickableItemFactory.create(
                    textForWatchOptionType(watchOption.getType()),
                    refMarkerForWatchOption(watchOption),
                    PageAction.CLICK,
                    watchAction));
        }
    }

    private DialogClickAction getWatchOptionClickAction(final String asin, final String title,
            final ContentType contentType, final IWatchOption watchOption) {

        DialogClickAction defaultWatchClickAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                // Records the playback start marker before handing off to the watch option. The
                // option's own select logic receives the same ref marker that was used to build
                // the menu entry.
                Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
                watchOption.handleSelect(mActivity, refMarkerForWatchOption(watchOption));
            }
        };

        // Adult content wraps the watch action the same way as view details, through the
        // single-action black-curtain wrapper.
        if (mOptionsModel.isAdultContent()) {
            defaultWatchClickAction = mDialogsFactory
                    .newBlackCurtainAwareDialogClickAction(defaultWatchClickAction, mActivity);
        }

        return defaultWatchClickAction;
    }

    /**
     * Seasons never get watch or download options. The order is watchlist, view details, then
     * smartlist actions, and the method always returns true.
     */
    private boolean buildSeasonItemDialog(final View clickedItemContainer) {
        addWatchlistDialogChoices(ContentType.SEASON, clickedItemContainer);              
        addViewDetailsDialogChoices();
        addSmartlistDialogChoices(ContentType.SEASON, clickedItemContainer);
        return true;
    }

    private boolean buildMovieItemDialog(final View clickedItemContainer) {
        // Download info is looked up before branching; null means the manager has no download for
        // this asin.
        final ClientDownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(mOptionsModel.getAsin());
        // Watch options are built before the branch because both the online and offline paths may
        // copy them.
        initializeWatchOptions();
        if (mDataConnection.hasDataConnection()) {
            addOnlineContentDialogChoices(downloadInfo, ContentType.MOVIE, clickedItemContainer);
        } else {
            addOfflineContentDialogChoices(downloadInfo);
        }
        return true;
    }

    /**
     * Same flow as the movie case. Only the content type passed on for badge context differs.
     */
    private boolean buildEpisodeItemDialog(final View clickedItemContainer) {
        final ClientDownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(mOptionsModel.getAsin());
        initializeWatchOptions();
        if (mDataConnection.hasDataConnection()) {
            addOnlineContentDialogChoices(downloadInfo, ContentType.EPISODE, clickedItemContainer);
        } else {
            addOfflineContentDialogChoices(downloadInfo);
        }
        return true;
    }

    /*
     * Helper method used in building dialog choices for YVL Movie and Episode scenarios
     * when no data connection is available. (Offline mode)
     */
    private void addOfflineContentDialogChoices(final ClientDownloadInfo downloadInfo) {
        // offline, only items with download info get watch and delete options
        if (downloadInfo != null) {
            // Offline with a download: the watch options, then delete. Offline without a download
            // leaves the list empty, with no watchlist, view details or smartlist entries.
            mDialogChoices.addAll(mWatchOptionChoices);
            mDialogChoices.add(mDeleteChoice);
        }
    }

    /*
     * Helper method used in building dialog choices for Movie and Episode scenarios when a data
     * connection is available.
     */
    private void addOnlineContentDialogChoices(final ClientDownloadInfo downloadInfo, final ContentType contentType,
            final View clickedItemContainer) {
        // item can be viewed or downloaded
            if (mOptionsModel.isBought() || mOptionsModel.isSubscribed()) {
                // Bought or subscribed items get options chosen from the download info already
                // fetched in the caller.
                addOwnershipDialogChoices(downloadInfo);
            } else { // item can be neither viewed nor downloaded
                // For an item neither bought nor subscribed, delete is offered only if a download
                // exists. The download info is queried again from the manager rather than reusing
                // the downloadInfo parameter.
                if (mDownloadManager.getDownloadInfo(mOptionsModel.getAsin()) != null) { 
                    mDialogChoices.add(mDeleteChoice);
                }
        }
        // Whatever the ownership outcome, the online list ends with watchlist, view details and
        // smartlist actions, in that order.
        addWatchlistDialogChoices(contentType, clickedItemContainer);
        addViewDetailsDialogChoices();
        addSmartlistDialogChoices(contentType, clickedItemContainer);
    }

    private void addSmartlistDialogChoices(final ContentType contentType,
            final View clickedItemContainer) {
        // No smartlist actions means nothing is added and the callback is not created.
        if (mSmartlistOptionsModel.isEmpty()) {
            return;
        }

        final String asin = mOptionsModel.getAsin();
        final SmartlistModifier.SmartlistActionResponseCallback onResponse = new
                SmartlistModifier.SmartlistActionResponseCallback() {
                    @Override
                    public void onSuccess(final SmartlistContentAction contentAction) {
                        final String successfulResultMessage;
                        // A nonzero user action type is treated as a string resource id. A zero id
                        // yields an empty message, but a badge or toast is still shown.
                        if (contentAction.getUserActionType() != INVALID_RESOURCE_ID) {
                            successfulResultMessage = mActivity.getString(contentAction.getUserActionType());
                        } else {
                            successfulResultMessage = "";
                        }

                        // Looks for the R.id.Image child inside the clicked container. If it is a
                        // BadgeableCoverView, a temporary text badge is applied in carousel
                        // context; otherwise a short toast is shown.
                        final View imageView = clickedItemContainer.findViewById(R.id.Image);
                        if (imageView instanceof BadgeableCoverView) {
                            final BadgeWidgetContext widgetContext =
                                    BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.CAROUSEL, contentType);
                            final TemporaryNotificationTextBadgeOptions notification =
                                    new TemporaryNotificationTextBadgeOptions(widgetContext, successfulResultMessage);
                            ((BadgeableCoverView) imageView).applyBadge(notification);
                        } else {
                            Toast.makeText(mActivity, successfulResultMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(final SmartlistContentAction contentAction) {
                        // Every smartlist failure shows the same generic error toast, whatever the
                        // action was.
                        final String errorMessage = mActivity.getString(R.string.generic_error);
                        Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                };

        // One option per content action, in the model's order, each using the action's own name,
        // ref tag and page action instead of the ref marker holder.
        for (final SmartlistContentAction contentAction : mSmartlistOptionsModel.getContentActions()) {
            final DialogOption dialogAction = mDialogClickableItemFactory.create(
                    contentAction.getReadableName(),
                    contentAction.getRefTag(),
                    contentAction.getPageAction(),
                    new DialogClickAction() {
                        @Override
                        public void executeAction(final DialogInterface dialog) {
                            // Runs the action for the asin captured at build time; all options
                            // share the single onResponse callback.
                            mSmartlistModifier.executeAction(asin, contentAction, onResponse);
                        }
                    }
            );

            mDialogChoices.add(dialogAction);
        }
    }

    /*
     * Helper method used to add watchlist options to the download options |mDialogChoices| object.
     * The options are added in the main download options dialog list.
     */
    private void addWatchlistDialogChoices(final ContentType contentType,
                                           final View clickedItemContainer) {
        // A watchlist option appears only for a registered account with a data connection. For
        // seasons this is the only connectivity check.
        if (mAccountManager.isRegistered() && mDataConnection.hasDataConnection()) {

            final WatchlistState watchlistState = mOptionsModel.getWatchlistState();

            // A null watchlist state means it is unknown, so no watchlist option is added and
            // mWatchlistChoice keeps its earlier value.
            if (watchlistState == null) {
                DLog.warn("Watchlist information unknown. Not displaying watchlist option.");
            } else {
                final String asin = mOptionsModel.getAsin();
                final WatchlistModificationListener onStateWatchListResponse =
                        new WatchlistModificationListener() {

                    @Override
                    public void onProgress(final WatchlistState currentWatchlistState) {
                        // no progress feedback is shown
                    }

                    @Override
                    public void onSuccess(final WatchlistState currentWatchlistState) {
                        final String successfulResultMessage;
                        // The message follows the state reported back: In means added, and any
                        // other state means removed.
                        if (currentWatchlistState == WatchlistState.In) {
                            successfulResultMessage = mActivity.getString(R.string.added_to_watchlist_short);
                        } else {
                            successfulResultMessage = mActivity.getString(R.string.removed_from_watchlist_short);
                        }

                        final View imageView = clickedItemContainer.findViewById(R.id.Image);
                        if (imageView instanceof BadgeableCoverView) {
                            final BadgeWidgetContext widgetContext =
                                    BadgeWidgetContext.obtain(BadgeWidgetContext.WidgetContext.CAROUSEL, contentType);
                            final TemporaryNotificationTextBadgeOptions notification =
                                    new TemporaryNotificationTextBadgeOptions(widgetContext, successfulResultMessage);
                            ((BadgeableCoverView) imageView).applyBadge(notification);
                        } else {
                            Toast.makeText(mActivity, successfulResultMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(final WatchlistState currentWatchlistState) {
                        // On failure, the state's string form is the error key looked up among
                        // WatchlistErrorTypes.
                        ErrorCodeHandlerBuilder.create(mActivity)
                        .load(WatchlistErrorTypes.class)
                        .build(currentWatchlistState.toString())
                        .show();
                    }
                };

                // Any state other than In offers add to watchlist; In offers remove.
                if (WatchlistState.In != watchlistState) {
                    mWatchlistChoice = mDialogClickableItemFactory.create(
                            R.string.add_to_watchlist,
                            mRefMarkerHolder.getAddToWatchlistResId(),
                            PageAction.ADD_TO_WATCH_LIST,
                            new DialogClickAction() {
                                @Override
                                public void executeAction(final DialogInterface dialog) {
                                    mWatchlistModifier.addToWatchlist(asin, onStateWatchListResponse);
                                }
                            });

                } else { // already in watch list
                    mWatchlistChoice = mDialogClickableItemFactory.create(
                            R.string.remove_from_watchlist,
                            mRefMarkerHolder.getRemoveFromWatchlistResId(),
                            PageAction.REMOVE_FROM_WATCH_LIST,
                            new DialogClickAction() {
                                @Override
                                public void executeAction(final DialogInterface dialog) {
                                    mWatchlistModifier.removeFromWatchlist(asin, onStateWatchListResponse);
                                }
                            });
                }
                mDialogChoices.add(mWatchlistChoice);
            }
        }
    }

    /*
     * Helper method used in building dialog choices for Movie and Episode scenarios where content
     * is available because it is bought or subscribed, and might be downloadable as well.
     */
    private void addOwnershipDialogChoices(final ClientDownloadInfo downloadInfo) {
        // Owned but not downloadable: watch options only, with no download-related entries.
        if (mOptionsModel.isDownloadable()) {
            addWatchAndDownloadDialogChoices(downloadInfo);
        } else {
            mDialogChoices.addAll(mWatchOptionChoices);
        }
    }

    /*
     * Helper method used in building dialog choices for Movie and Episode scenarios based on
     * whether a download exists and on its state.
     */
    private void addWatchAndDownloadDialogChoices(final ClientDownloadInfo downloadInfo) {
        
        // No download yet: the watch options followed by download.
        if (downloadInfo == null) {
            mDialogChoices.addAll(mWatchOptionChoices);
            mDialogChoices.add(mDownloadChoice);
        } else { // download exists -- show suitable menu items based on the state of the download
            final DownloadInfo progress = downloadInfo.getDownloadInfo();
            // States are checked in order (downloaded with verified file, queued, errored,
            // downloading), and the first match wins. Any other state adds nothing.
            if (progress.isDownloadedVerifyFile()) {
                mDialogChoices.addAll(mWatchOptionChoices);
                mDialogChoices.add(mDeleteChoice);
            } else if (progress.isQueued()) {
                // A queued download that is already ready to watch also gets the watch options,
                // ahead of make active and cancel.
                if (downloadInfo.getDownloadInfo().isReadyToWatch()) {
                    mDialogChoices.addAll(mWatchOptionChoices);
                }
                mDialogChoices.add(mMakeActiveChoice);
                mDialogChoices.add(mCancelChoice);
            } else if (progress.isErrored()) {
                // An errored download offers no watch options, only retry and cancel.
                mDialogChoices.add(mRetryChoice);
                mDialogChoices.add(mCancelChoice);
            } else if (progress.isDownloading()) {
                // A download in progress that is ready to watch offers the watch options before
                // pause and cancel.
                if (downloadInfo.getDownloadInfo().isReadyToWatch()) {
                    mDialogChoices.addAll(mWatchOptionChoices);
                }
                mDialogChoices.add(mPauseChoice);
                mDialogChoices.add(mCancelChoice);
            }
        }
    }

    /*
     * Helper method used to add the "View Details" item to the download options |mDialogChoices| object.
     * The items are added in the main download options dialog list.
     */
    private void addViewDetailsDialogChoices() {
        // View details is added for every season, and for online movies and episodes whatever
        // their ownership.
        mDialogChoices.add(mViewDetailsChoice);
    }

    // Fetches the item details from the server, showing a loading dialog meanwhile.
    private void getItemFromServer(final BackgroundTaskCallback<Item> onSuccessCallback) {
        // The loading dialog is shown before the request so that the handler's non-null check
        // passes when the reply arrives.
        showItemLoadingDialog(mActivity.getText(R.string.loading));         
        mGetAsinDetailsServiceClient.getASINDetails(
                GetASINDetailsParamBuilder.buildForAsin(mOptionsModel.getAsin()), 
                new GetItemFromServerHandler(onSuccessCallback)
        );        
    }

    private void showItemLoadingDialog(final CharSequence msg) {
        // Only one loading dialog exists at a time; a second call while one is showing keeps the
        // existing dialog and its message.
        if (mItemLoadingDialog == null) {
            // Indeterminate and cancelable. Cancelling goes through dismissItemLoadingDialog,
            // which nulls the field, so a reply arriving later is ignored.
            mItemLoadingDialog = ProgressDialog.show(mActivity, "", msg, true, true);
            mItemLoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    dismissItemLoadingDialog();
                }
            });
        }
    }

    private void dismissItemLoadingDialog() {
        if (mItemLoadingDialog != null) {
            mItemLoadingDialog.dismiss();
            // Nulling the field is what tells GetItemFromServerHandler that no request is pending.
            mItemLoadingDialog  = null;
        }
    }   

    // Helper method used to map watch options to their appropriate text.
    private String textForWatchOptionType(final WatchOptionType watchOptionType) {
        final String watchOptionText;
        // START_OVER and RESUME have their own labels, and every other watch option type uses the
        // default watch label.
        switch (watchOptionType) {
            case START_OVER:
                watchOptionText = mActivity.getString(R.string.download_options_watch_from_beginning);
                break;
            case RESUME:
                watchOptionText = mActivity.getString(R.string.download_options_watch_resume);
                break;
            default:
                watchOptionText = mActivity.getString(R.string.download_options_watch_default);
                break;
        }

        return watchOptionText;
    }

    // Helper method used to map watch options to their appropriate refmarkers.
    private String refMarkerForWatchOption(final IWatchOption watchOption) {
        // Fills the item-menu ref marker format with the string from the watch option type's
        // fragment resource.
        return String.format(mActivity.getString(R.string.ref_fmt_watch_from_item_menu),
                mActivity.getString(watchOption.getType().getRefMarkerFragmentId()));
    }

    /**
     * Receives the details reply as a Message whose what field carries a ServiceResponseStatus
     * code.
     */
    private class GetItemFromServerHandler extends Handler {
        private final BackgroundTaskCallback<Item> mOnSuccessCallback;

        public GetItemFromServerHandler(final BackgroundTaskCallback<Item> onSuccessCallback) {
            mOnSuccessCallback = onSuccessCallback;
        }

        @Override
        public void handleMessage(final Message msg) {        
            // A reply that arrives after the loading dialog was cancelled or dismissed is dropped
            // without any callback or error.
            if (mItemLoadingDialog != null) {                     
                Message errorMessage = msg;
                // A success status with an item dismisses the dialog, runs the callback and
                // returns. A success with no item is turned into an UNKNOWN_ERROR message, and a
                // non-success status passes through unchanged.
                if (ServiceResponseStatus.SUCCESS.getCode() == msg.what) {
                    final Item item = GeneralUtils.getFirstItemFromMessageObject(msg);
                    if (item != null) {
                        dismissItemLoadingDialog();
                        if (mOnSuccessCallback != null) {
                            mOnSuccessCallback.onResult(item);
                        }
                        return;
                    } else {
                        errorMessage = Message.obtain();
                        errorMessage.what = ServiceResponseStatus.UNKNOWN_ERROR.getCode();
                    }
                }

                // On the error path the dialog is dismissed first, then the error handler is shown
                // with a post action that dismisses the activity.
                dismissItemLoadingDialog();
                ErrorCodeHandlerBuilder.create(mActivity)
                    .setPostAction(new ActivityDismissAction(mActivity))
                    .build(errorMessage)
                    .show();
            }
        }
    };

    /**
     * Success callback for the download option: appends the fetched Item to the end of the
     * manager's download queue.
     */
    private class StartDownload implements BackgroundTaskCallback<Item> {
        @Override
        public void onResult(final Item item) {
            mDownloadManager.addToEndOfQueue(mActivity, item);
        }
    }
}
