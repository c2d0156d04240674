package com.amazon.avod.client.views.buttons;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.client.views.TitleUnavailableViewCreator;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.OwnershipModelFactory;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator;
import com.amazon.avod.resume.WatchOptionType;
import com.amazon.avod.resume.WatchOptions;
import com.amazon.avod.secondscreen.CompanionModeLauncher;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.SecondScreenConfigHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.devicepicker.DeviceListController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonController;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.secondscreen.util.PreferredRemoteDeviceResolver;
import com.amazon.avod.secondscreen.whispercache.SecondScreenWhisperCacheSubEntryPoint;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.EpisodeUtils;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.OfferUtils;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Provider;

/**
 * Coordinates the control and view of actions an item can take.
 */
@NotThreadSafe
public class DetailPageButtonBoxController {
    /**
     * Refreshes from the remote playback helper's listeners are posted to the UI thread because
     * updateButtonBox touches mView and this controller is not thread-safe. Only updateButtonBox
     * is called, not onModelData, so a refresh never re-registers the listeners that triggered it.
     */
    private final OnModelUpdateListener mOnModelUpdateListener = new OnModelUpdateListener() {
        @Override
        public void onModelUpdate(final Item item, final ImmutableList<Item> episodeItems, final OwnershipModel ownershipModel) {
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    updateButtonBox(item, episodeItems, ownershipModel);
                }
            });
        }
    };

    /**
     * Readability constant. Secondary, episode-level buy items pass its negation.
     */
    private static final boolean IS_PRIMARY_ITEM = true;

    private final OfferUtils mOfferUtils;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final AccountManager mAccountManager;
    private final NetworkConnectionManager mNetworkConnectionManager;
    private final BuyButtonViewCreator mBuyButtonViewCreator;
    private final Provider<TitleUnavailableViewCreator> mTitleUnavailableViewCreatorProvider;
    private final Context mContext;
    private final DialogBuilderFactory mDialogBuilderFactory;
    private final PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;
    private final ClickListenerFactory mClickListenerFactory;
    private final PurchaseInitiator mPurchaseInitiator;
    private final RemoteDeviceAwareWatchOptionGenerator mWatchOptionGenerator;
    private final ClientDownloadManager mDownloadManager;
    private final AsinResolver mAsinResolver;
    private final SecondScreenConfig mSecondScreenConfig;
    private final DevicePickerButtonController.DevicePickerButtonControllerFactory mDevicePickerButtonControllerFactory;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final ActivityLoadtimeTracker mActivityLoadtimeTracker;
    private final PurchaseInitiator.OnPurchaseComplete mOnPurchaseComplete;
    private final BuyButtonViewToggleGroup mBuyButtonViewToggleGroup;
    private final DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;
    private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
    private final DeviceListController mDeviceListController;
    private final ButtonBoxRemotePlaybackHelper mButtonBoxRemotePlaybackHelper;
    private final boolean mIsDevicePickerAvailable;
    private final Optional<WatchlistButtonViewCreator> mWatchlistButtonViewCreator;

    private Activity mActivity;
    private DetailPageButtonBoxViewModel mModel;
    private DetailPageButtonBoxView mView;
    @Nullable
    private ATVAndroidAsyncTask<Void, Void, WatchOptions> mWatchOptionsTask;

    /**
     * Recomputed on every updateButtonBox; false until the first update.
     */
    private boolean mCanWatchForFree;

    @Nullable
    private DevicePickerButtonController mDevicePickerButtonController = null;

    /**
     * DetailPageButtonBoxController constructor.
     */
    @VisibleForTesting
    DetailPageButtonBoxController(final AccountManager accountManager, final NetworkConnectionManager networkConnectionManager,
                                  final OfferUtils offerUtils, final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                  final BuyButtonViewCreator buyButtonViewCreator,
                                  final Provider<TitleUnavailableViewCreator> titleUnavailableViewCreatorProvider,
                                  final Context context,
                                  final DialogBuilderFactory dialogBuilderFactory,
                                  final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory,
                                  final ClickListenerFactory clickListenerFactory,
                                  final PurchaseInitiator purchaseInitiator,
                                  final RemoteDeviceAwareWatchOptionGenerator watchOptionGenerator,
                                  final ClientDownloadManager downloadManager,
                                  final AsinResolver asinResolver,
                                  final SecondScreenConfig secondScreenConfig,
                                  final DevicePickerButtonController.DevicePickerButtonControllerFactory devicePickerButtonControllerFactory,
                                  final RemoteDeviceRegistry remoteDeviceRegistry,
                                  final ActivityLoadtimeTracker activityLoadtimeTracker,
                                  final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
                                  @Nonnull final BuyButtonViewToggleGroup buyButtonViewToggleGroup,
                                  final DetailPageTimeToWatchNowMetricsLogger timeToWatchNowLogger,
                                  final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
                                  final DeviceListController deviceListController,
                                  final PreferredRemoteDeviceResolver preferredRemoteDeviceResolver,
                                  @Nullable final WatchlistButtonViewCreator watchlistButtonViewCreator) {
        mOfferUtils = offerUtils;
        mMarketplaceAwarePriceFormatter = marketplaceAwarePriceFormatter;
        mAccountManager = accountManager;
        mNetworkConnectionManager = networkConnectionManager;
        // A null creator becomes an absent Optional, so the view can tell the watchlist button is
        // unsupported.
        mWatchlistButtonViewCreator = Optional.fromNullable(watchlistButtonViewCreator);
        mBuyButtonViewCreator = buyButtonViewCreator;
        mTitleUnavailableViewCreatorProvider = titleUnavailableViewCreatorProvider;
        mContext = context;
        mDialogBuilderFactory = dialogBuilderFactory;
        mPurchaseDialogBuilderFactory = purchaseDialogBuilderFactory;
        mClickListenerFactory = clickListenerFactory;
        mPurchaseInitiator = purchaseInitiator;
        mWatchOptionGenerator = watchOptionGenerator;
        mDownloadManager = downloadManager;
        mAsinResolver = asinResolver;
        mSecondScreenConfig = secondScreenConfig;
        mDevicePickerButtonControllerFactory = devicePickerButtonControllerFactory;
        mRemoteDeviceRegistry = remoteDeviceRegistry;
        mActivityLoadtimeTracker = activityLoadtimeTracker;
        mOnPurchaseComplete = onPurchaseComplete;
        mBuyButtonViewToggleGroup = buyButtonViewToggleGroup;
        mDPTimeToWatchNowLogger = timeToWatchNowLogger;
        mItemRemotePlaybackHelper = itemRemotePlaybackHelper;
        mDeviceListController = deviceListController;
        // Evaluated once at construction; OnCreate and setView rely on this fixed value.
        mIsDevicePickerAvailable = SecondScreenConfigHelper.isDevicePickerAvailable(mContext, mSecondScreenConfig);
        mButtonBoxRemotePlaybackHelper = new ButtonBoxRemotePlaybackHelper(itemRemotePlaybackHelper, preferredRemoteDeviceResolver, mOnModelUpdateListener, mSecondScreenConfig);
    }

    /**
     * DetailPageButtonBoxController constructor with default dependencies.
     *
     * @param accountManager accountManager to check if the device is registered
     * @param networkConnectionManager to check the network connectivity
     * @param offerUtils to get offer information
     * @param marketplaceAwarePriceFormatter to format prices based on the marketplace
     * @param titleUnavailableViewCreatorProvider Provider required for injections that require arguments
     * @param context the context
     * @param dialogBuilderFactory factory to create dialogs
     * @param purchaseDialogBuilderFactory factory to create purchase dialogs
     * @param clickListenerFactory factory to get click listeners
     * @param purchaseInitiator purchases activity that will launch the purchase
     * @param watchOptionGenerator factory for generating watch options
     * @param downloadManager client download manager
     * @param activityLoadtimeTracker tracks TTI for activities
     * @param onPurchaseComplete second listener to be executed upon purchase completion
     * @param buyButtonViewToggleGroup group of toggles for buy buttons
     * @param timeToWatchNowLogger logs the detail page time-to-watch-now metrics
     * @param itemRemotePlaybackHelper used to query and listen for remote playback on items
     * @param deviceListController Controls opening the device picker, if available
     * @param preferredRemoteDeviceResolver listener for when the user's preferred remote device changes
     * @param watchlistButtonViewCreator Factory to generate/populate watchlist button views
     */
    public DetailPageButtonBoxController(
            final AccountManager accountManager,
            final NetworkConnectionManager networkConnectionManager,
            final OfferUtils offerUtils,
            final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
            final Provider<TitleUnavailableViewCreator> titleUnavailableViewCreatorProvider,
            final Context context,
            final DialogBuilderFactory dialogBuilderFactory,
            final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory,
            final ClickListenerFactory clickListenerFactory,
            final PurchaseInitiator purchaseInitiator,
            final RemoteDeviceAwareWatchOptionGenerator watchOptionGenerator,
            final ClientDownloadManager downloadManager,
            final ActivityLoadtimeTracker activityLoadtimeTracker,
            final PurchaseInitiator.OnPurchaseComplete onPurchaseComplete,
            @Nonnull final BuyButtonViewToggleGroup buyButtonViewToggleGroup,
            final DetailPageTimeToWatchNowMetricsLogger timeToWatchNowLogger,
            final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
            final DeviceListController deviceListController,
            final PreferredRemoteDeviceResolver preferredRemoteDeviceResolver,
            @Nullable final WatchlistButtonViewCreator watchlistButtonViewCreator) {
        // Creates the buy-button creator, ASIN resolver and picker factory, and uses the shared
        // second-screen config and device registry.
        this(accountManager,
                networkConnectionManager,
                offerUtils,
                marketplaceAwarePriceFormatter,
                new BuyButtonViewCreator(purchaseInitiator, clickListenerFactory, marketplaceAwarePriceFormatter),
                titleUnavailableViewCreatorProvider,
                context,
                dialogBuilderFactory,
                purchaseDialogBuilderFactory,
                clickListenerFactory,
                purchaseInitiator,
                watchOptionGenerator,
                downloadManager,
                new AsinResolver(),
                SecondScreenConfig.getInstance(),
                new DevicePickerButtonController.DevicePickerButtonControllerFactory(),
                RemoteDeviceRegistry.getRegistry(),
                activityLoadtimeTracker, onPurchaseComplete, buyButtonViewToggleGroup,
                timeToWatchNowLogger,
                itemRemotePlaybackHelper,
                deviceListController,
                preferredRemoteDeviceResolver,
                watchlistButtonViewCreator);
    }

    /**
     * Initialize click listener and device picker button controller upon the activity creation.
     * @param event activity lifecycle event
     */
    @ListensTo(OnCreate.class)
    public void initializeOnActivityCreation(final LifecycleEvent event) {
        mActivity = event.getTargetActivity();
        // The listener and playback helper are set on the generator here, before any watch options
        // can be requested.
        final DetailPageWatchOptionSelectedListener detailPageWatchOptionSelectedListener = new DetailPageWatchOptionSelectedListener(mItemRemotePlaybackHelper,
                                                                               new CompanionModeLauncher(),
                                                                               mDownloadManager);
        mWatchOptionGenerator.setWatchOptionSelectedListener(detailPageWatchOptionSelectedListener);
        mWatchOptionGenerator.setItemRemotePlaybackHelper(mItemRemotePlaybackHelper);
        if (mIsDevicePickerAvailable) {
            // Created only when the picker is available. setView passes this field as it is at
            // that moment, so a view set before OnCreate receives null.
            this.mDevicePickerButtonController = mDevicePickerButtonControllerFactory.createRemotePlaybackAware(
                    mActivity,
                    mNetworkConnectionManager,
                    mDialogBuilderFactory,
                    mRemoteDeviceRegistry,
                    mDeviceListController,
                    mItemRemotePlaybackHelper,
                    SecondScreenLaunchContext.LaunchMode.START_SESSION,
                    false,
                    null);
        }
    }

    /**
     * Cancel any running tasks that hold a reference to the view on stop.
     * @param event activity lifecycle event
     */
    @ListensTo(OnStop.class)
    public void cancelWatchOptionsTaskOnStop(final LifecycleEvent event) {
        // Stopping cancels the pending watch-options task, so its onPostExecute does not update
        // the view afterwards.
        cancelWatchOptionsTask();
    }

    /**
     * On destroy, cancel any outstanding callbacks.
     * @param event activity lifecycle event
     */
    @ListensTo(OnDestroy.class)
    public void destroy(final LifecycleEvent event) {
        // Null when the picker was unavailable or OnCreate never ran.
        if (mDevicePickerButtonController != null) {
            // Traces Picker button cleanUp
            final String traceString = String.format("%s: clean up  DevicePickerButtonController: " + "%s",
                                                     getClass().getSimpleName(),
                                                     this.mDevicePickerButtonController);
            Profiler.beginTrace(traceString);

            mDevicePickerButtonController.cleanUp();

            Profiler.endTrace(traceString);
        }

        // Always runs, because updateModel may have registered playback and preferred-device
        // listeners regardless of picker availability.
        mButtonBoxRemotePlaybackHelper.cleanUp();
    }

    /**
     * Instructs the view to update state in response to an orientation change.
     */
    public void onOrientationChanged() {
        // Orientation and pause events can arrive before setView; they are ignored until a view
        // exists.
        if (hasViewInflated()) {
            mView.onOrientationChanged();
        }
    }

    /**
     * Clean up when the hosting Fragment pauses and the Activity tears down.
     */
    public void onPause() {
        if (hasViewInflated()) {
            mView.onPause();
        }
    }

    /**
     * Cancels the asynchronous task if it's running.
     */
    private void cancelWatchOptionsTask() {
        if (mWatchOptionsTask != null) {
            // Cancels with interruption, then drops the reference so the view is not kept alive
            // through the task.
            mWatchOptionsTask.cancel(true);
            mWatchOptionsTask = null;
        }
    }

    /**
     * Set the view used by this controller.
     * @param view the view
     */
    public void setView(@Nonnull final DetailPageButtonBoxView view) {
        mView = Preconditions.checkNotNull(view, "view must not be null");
        // A new TitleUnavailableViewCreator is obtained from the provider on every setView call.
        mView.initialize(mTitleUnavailableViewCreatorProvider.get(),
                         mBuyButtonViewCreator,
                         mBuyButtonViewToggleGroup,
                         mOnPurchaseComplete,
                         mMarketplaceAwarePriceFormatter,
                         mPurchaseDialogBuilderFactory,
                         mDPTimeToWatchNowLogger,
                         mOfferUtils,
                         mClickListenerFactory,
                         mPurchaseInitiator,
                         mWatchlistButtonViewCreator,
                         mRemoteDeviceRegistry,
                         mDevicePickerButtonController);
    }

    /**
     * @return Whether the view has been inflated and set for this controller
     */
    public boolean hasViewInflated() {
        return mView != null;
    }

    /**
     * Updates the button box with the current item.
     *
     * @param item which the capabilities represent. If the buy button needs to be created this must be a Movie item.
     * @param episodeItems the episode items
     * @param ownershipModel the content ownership model
     */
    public void updateModel(@Nonnull final Item item, @Nonnull final ImmutableList<Item> episodeItems,
            @Nonnull final OwnershipModel ownershipModel) {
        Preconditions.checkNotNull(item, "item");
        Preconditions.checkNotNull(episodeItems, "episodeItems");
        Preconditions.checkNotNull(ownershipModel, "ownershipModel");

        // The button box is drawn first, then the remote-playback listeners are re-registered for
        // this data. Later playback changes redraw it from this same snapshot.
        updateButtonBox(item, episodeItems, ownershipModel);
        mButtonBoxRemotePlaybackHelper.onModelData(item, episodeItems, ownershipModel);
    }

    /**
     * @return {@code true} if the user can watch the content for free, otherwise {@code false}.
     */
    public boolean canWatchForFree() {
        return mCanWatchForFree;
    }

    /**
     * Rebuilds the view model from scratch on every call. It runs both from updateModel and from
     * the remote-playback listeners, so it must not register listeners itself. Requires setView to
     * have been called first, since mView is dereferenced unconditionally.
     */
    private final void updateButtonBox(final Item item, final ImmutableList<Item> episodeItems, final OwnershipModel ownershipModel) {
        final Item itemToWatch;
        final boolean isSeason = ContentType.isSeason(item.getContentType());
        final ImmutableList.Builder<DetailPageButtonBoxViewModel.DetailPageButtonBoxItem> buttonBoxItemBuilder = ImmutableList.builder();

        if (isSeason) {
            // For a season, an episode playing remotely takes precedence over the next unwatched
            // episode.
            final int indexOfEpisodeToWatch = getIndexOfEpisodeToWatch(episodeItems);

            // A negative index means there is no episode to watch: itemToWatch stays null and the
            // watch options are hidden.
            if (indexOfEpisodeToWatch >= 0) {
                final Item nextEpisode = episodeItems.get(indexOfEpisodeToWatch);
                final TitleOwnershipModel nextEpisodeOwnershipModel = new TitleOwnershipModel(nextEpisode);
                final boolean isEntitledToWatch = nextEpisodeOwnershipModel.isEntitledToWatch();

                // When the user is not entitled to the chosen episode, no watch button is built
                // for it. Instead, a secondary buy item for that episode is added.
                if (isEntitledToWatch) {
                    itemToWatch = nextEpisode;
                } else {
                    // Add a button-box item for buying the next episode, which the user is not entitled to watch.
                    itemToWatch = null;
                    final DetailPageButtonBoxViewModel.DetailPageButtonBoxItem episodeItem = new DetailPageButtonBoxViewModel.DetailPageButtonBoxItem(
                            ImmutableList.copyOf(nextEpisodeOwnershipModel.getBuyableUnownedOffers()),
                            isEntitledToWatch,
                            nextEpisode,
                            !IS_PRIMARY_ITEM);
                    // This is added before the primary item, so in the built list the episode item
                    // comes first and the primary item last.
                    buttonBoxItemBuilder.add(episodeItem);
                }
            } else {
                itemToWatch = null;
            }
        } else {
            // For non-season content the item itself is watched, but only if the user is entitled
            // to it.
            itemToWatch = ownershipModel.isEntitledToWatch() ? item : null;
        }

        // Free viewing is judged on the item that will actually be played, which for a season is
        // the episode, not the season's own ownership model.
        if (itemToWatch != null) {
            final OwnershipModel ownershipModelForWatchable = (new OwnershipModelFactory()).newTitleOwnershipModel(itemToWatch);
            mCanWatchForFree =
                    ownershipModelForWatchable.isEntitledViaAVOD()
                    || ownershipModelForWatchable.isEntitledViaFVOD();
        } else {
            // With nothing to watch, this is reset to false so a previous item's value does not
            // survive a refresh.
            mCanWatchForFree = false;
        }

        // The primary item is always added, whether or not there is anything to watch.
        final DetailPageButtonBoxViewModel.DetailPageButtonBoxItem primaryItem = new DetailPageButtonBoxViewModel.DetailPageButtonBoxItem(ImmutableList.copyOf(ownershipModel.getBuyableUnownedOffers()),
                ownershipModel.isEntitledToWatch(),
                item,
                IS_PRIMARY_ITEM);
        buttonBoxItemBuilder.add(primaryItem);

        final ClientDownloadInfo downloadInfo = getDownloadInfo(item);
        mModel = new DetailPageButtonBoxViewModel(getTitleViewModel(item.getContentType(), item.getSeasonNumber()),
                                                  buttonBoxItemBuilder.build(),
                                                  shouldDisplayWatchlistState(item),
                                                  downloadInfo,
                                                  ownershipModel.isEntitledToDownload(),
                                                  isContentDownloadedAndReadyToWatch(downloadInfo));

        // The offers view is updated before the watch button, and the "OFFERS" marker is fired as
        // soon as offers are on screen.
        mView.updateView(mModel);
        mActivityLoadtimeTracker.trigger("OFFERS");
        // The ownership model passed here is always the primary item's, even when itemToWatch is
        // an episode.
        updateWatchButton(itemToWatch, ownershipModel);
    }

    /**
     * Returns an index into episodeItems, or a negative value when there is no episode to watch.
     */
    private int getIndexOfEpisodeToWatch(final ImmutableList<Item> episodeItems) {
        int indexOfRemotelyPlayingEpisode = mButtonBoxRemotePlaybackHelper.getIndexOfRemotelyPlayingEpisodeItem(episodeItems);

        // Falls back to the next episode to watch only when nothing is playing remotely.
        if (indexOfRemotelyPlayingEpisode == ButtonBoxRemotePlaybackHelper.NO_REMOTELY_PLAYING_EPISODE) {
            indexOfRemotelyPlayingEpisode = EpisodeUtils.getNextEpisodeIndexToWatch(episodeItems);
        }

        return indexOfRemotelyPlayingEpisode;
    }

    private void updateWatchButton(@Nullable final Item item, @Nullable final OwnershipModel ownershipModel) {
        if (item != null) {
            // A non-null item must always come with its ownership model, because the async task
            // hands both to the view.
            Preconditions.checkArgument(ownershipModel != null, "ownershipModel must not be null when item is nonnull");
            updateWatchOptionsAsync(item, ownershipModel);

            // The picker controller exists only when the device picker is available and OnCreate
            // has run, so the whisper cache is signalled only in that case.
            if (mDevicePickerButtonController != null) {
                mDevicePickerButtonController.signalSecondScreenWhisperCache(item, SecondScreenWhisperCacheSubEntryPoint.DETAIL_PAGE);
            }
        } else {
            // When there is nothing to watch, "WATCH_BUTTONS" is still triggered so the load-time
            // tracker gets its marker on both paths.
            mView.hideWatchOptions();
            mActivityLoadtimeTracker.trigger("WATCH_BUTTONS");
        }
    }

    private ClientDownloadInfo getDownloadInfo(final Item item) {
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(item);
        return mDownloadManager.getDownloadInfo(downloadAsin);
    }

    private void updateWatchOptionsAsync(@Nonnull final Item item, @Nonnull final OwnershipModel ownershipModel) {
        // Only one task is tracked. An earlier request is cancelled so its result cannot overwrite
        // the options for a newer item.
        cancelWatchOptionsTask();
        mWatchOptionsTask = new ATVAndroidAsyncTask<Void, Void, WatchOptions>() {
            @Override
            protected WatchOptions doInBackground(final Void... params) {
                // Runs off the UI thread; generating watch options may block.
                return mWatchOptionGenerator.getWatchOptions(item);
            }

            @Override
            protected void onPostExecute(final WatchOptions watchOptions) {
                // An empty result hides the watch options instead of showing an empty button row.
                if (!watchOptions.isEmpty()) {
                    if (ContentType.isEpisode(item.getContentType())) {
                        final WatchOptions.Builder episodeWatchOptionsBuilder = WatchOptions.builder();
                        // Create and update the episode watch options because we don't want to show the "start over" button.
                        for (final IWatchOption watchOption : watchOptions) {
                            // Episodes drop only START_OVER; every other option type is kept in
                            // its original order.
                            if (watchOption.getType() != WatchOptionType.START_OVER) {
                                episodeWatchOptionsBuilder.addWatchOption(watchOption);
                            }
                        }
                        final WatchOptions episodeWatchOptions = episodeWatchOptionsBuilder.build();
                        mView.updateWatchOptions(episodeWatchOptions, item, ownershipModel);
                    } else {
                        mView.updateWatchOptions(watchOptions, item, ownershipModel);
                    }
                } else {
                    mView.hideWatchOptions();
                }
                mActivityLoadtimeTracker.trigger("WATCH_BUTTONS");
                // Cleared on completion, so a later cancelWatchOptionsTask does not cancel a
                // finished task.
                mWatchOptionsTask = null;
            }
        };
        mWatchOptionsTask.execute();
    }

    private DetailPageButtonBoxView.TitleViewModel getTitleViewModel(final ContentType contentType, final int seasonNumber) {
        // A season whose number is 0 gets no title. For example, season 3 gets a
        // SeasonTitleViewModel, and season 0 gets NoTitleViewModel.
        return ContentType.isSeason(contentType) && seasonNumber != 0
                ? new SeasonTitleViewModel(mContext, seasonNumber)
                : new NoTitleViewModel();
    }

    private boolean isContentDownloadedAndReadyToWatch(final ClientDownloadInfo downloadInfo) {
        // A null download info means nothing is downloaded for this item.
        return downloadInfo != null && downloadInfo.getDownloadInfo().isReadyToWatch();
    }

    private boolean shouldDisplayWatchlistState(final Item item) {
        // Watchlist state is shown only when the item carries watchlist data and the account is
        // registered.
        return item.hasWatchlistData() && mAccountManager.isRegistered();
    }

    /**
     * Handles changes in a download's download status.
     *
     * @param asin ASIN of the download that had its intent updated.
     * @param downloadStatusBeforeUpdate Download status of the download before it's status was
     *                                   updated.
     */
    public void onDownloadStatusChanged(final String asin, final DownloadStatus downloadStatusBeforeUpdate) {
        // Events for other ASINs are dropped. This reads mModel, so updateModel must have run
        // before download events arrive.
        if (shouldIgnoreDownloadInfo(asin)) {
            return;
        }

        // Download info is looked up again instead of being taken from the model, so the view sees
        // the status after the change.
        final ClientDownloadInfo downloadInfo = getDownloadInfo(mModel.mPrimaryItem);
        mView.onDownloadStatusChanged(downloadInfo, mModel.mPrimaryItem, mModel.mIsContentDownloadable);
    }

    /**
     * Handles changes in a download's download progress.
     *
     * @param asin ASIN of the download that's progress was updated.
     */
    public void onDownloadProgressChanged(final String asin) {
        if (shouldIgnoreDownloadInfo(asin)) {
            return;
        }

        mView.onDownloadProgressChanged();
    }

    /**
     * Checks to see if the download with the given asin is used by this button box controller.
     *
     * @param asin to check
     * @return true if this asin is irrelevant to this class
     */
    private boolean shouldIgnoreDownloadInfo(final String asin) {
        // Check if the asin is relevant to the button box controller.
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(mModel.mPrimaryItem);
        // Compares against the resolved download ASIN of the primary item, which can differ from
        // the item's own ASIN.
        return !downloadAsin.equals(asin);
    }

    /**
     * A helper class that attempts to provide any necessary remote-playback-aware context
     * to a DetailPageButtonBoxController.
     *
     * This includes, but is not limited to: registering for and handling playback updates
     * about items being played (or paused/stopped) remotely; and handling updates to
     * one-tap fling state.
     */
    @VisibleForTesting
    static class ButtonBoxRemotePlaybackHelper {

        /**
         * Sentinel that getIndexOfEpisodeToWatch checks before falling back to the next episode.
         */
        public static final int NO_REMOTELY_PLAYING_EPISODE = -1;

        private final SecondScreenConfig mSecondScreenConfig;
        private final PreferredRemoteDeviceResolver mPreferredRemoteDeviceResolver;

        private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
        private final OnModelUpdateListener mOnModelUpdateListener;

        @Nullable
        private RemoteDevicePlaybackListener mRemoteDevicePlaybackListener;
        @Nullable
        private PreferredRemoteDeviceChangeListener mPreferredRemoteDeviceChangeListener;

        public ButtonBoxRemotePlaybackHelper(@Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
                                             @Nonnull final PreferredRemoteDeviceResolver preferredRemoteDeviceResolver,
                                             @Nonnull final OnModelUpdateListener onModelUpdateListener,
                                             @Nonnull final SecondScreenConfig secondScreenConfig) {
            mItemRemotePlaybackHelper = Preconditions.checkNotNull(itemRemotePlaybackHelper);
            mPreferredRemoteDeviceResolver = Preconditions.checkNotNull(preferredRemoteDeviceResolver);
            mOnModelUpdateListener = Preconditions.checkNotNull(onModelUpdateListener);
            mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig);
        }

        /**
         * Fire up any necessary observers with the data provided.
         *
         * @param item the primary item
         * @param episodeItems the episode items
         * @param ownershipModel the content ownership model
         */
        public void onModelData(@Nonnull final Item item,
                                @Nonnull final ImmutableList<Item> episodeItems,
                                @Nonnull final OwnershipModel ownershipModel) {
            Preconditions.checkNotNull(item, "item");
            Preconditions.checkNotNull(episodeItems, "episodeItems");
            Preconditions.checkNotNull(ownershipModel, "ownershipModel");

            // Listeners from the previous model are removed first, so only the latest data
            // triggers refreshes.
            deregisterListenersIfNeeded();

            mRemoteDevicePlaybackListener = new RemoteDevicePlaybackListener(item, episodeItems, ownershipModel);
            final ImmutableList.Builder<Item> allItemsBuilder = ImmutableList.builder();
            // The primary item and every episode are watched, so a playback change on any of them
            // triggers a refresh.
            allItemsBuilder.add(item);
            allItemsBuilder.addAll(episodeItems);

            final ImmutableList<Item> allItems = allItemsBuilder.build();
            mItemRemotePlaybackHelper.registerItemRemotePlaybackStatusListener(allItems, mRemoteDevicePlaybackListener);

            // The preferred-device listener exists only with One-Tap Fling enabled; otherwise the
            // field keeps its previous value.
            if (mSecondScreenConfig.isOneTapFlingEnabled()) {
                mPreferredRemoteDeviceChangeListener =
                        new PreferredRemoteDeviceChangeListener(item, episodeItems, ownershipModel);
                mPreferredRemoteDeviceResolver.addListener(mPreferredRemoteDeviceChangeListener);
            }
        }

        /**
         * Clean up any persisting listeners.
         */
        public void cleanUp() {
            deregisterListenersIfNeeded();
        }

        /**
         * @param episodeItems Group to search for remote playing episode.
         *
         * @return 0-indexed value corresponding to the episode that's playing remotely, if found
         *         in the provided ImmutableList. -1 is returned in any other case.
         */
        public int getIndexOfRemotelyPlayingEpisodeItem(final ImmutableList<Item> episodeItems) {
            Preconditions.checkNotNull(episodeItems, "episodeItems must not be null.");
            // Iterate (in reverse) to find the latest episode that is playing remotely.

            for (int i = episodeItems.size() - 1; i >= 0; --i) {
                Item item = episodeItems.get(i);

                if (mItemRemotePlaybackHelper.isItemPlayingRemotely(item)) {
                    return i;
                }
            }

            return NO_REMOTELY_PLAYING_EPISODE;
        }

        private void deregisterListenersIfNeeded() {
            // Each listener is removed only if it was created; the fields are left as they are
            // after removal.
            if (mRemoteDevicePlaybackListener != null) {
                mItemRemotePlaybackHelper.deregisterItemRemotePlaybackListener(mRemoteDevicePlaybackListener);
            }

            if (mPreferredRemoteDeviceChangeListener != null) {
                mPreferredRemoteDeviceResolver.removeListener(
                        mPreferredRemoteDeviceChangeListener);
            }
        }


        /**
         * Listens for changes to the user's preferred remote device. Only registered if
         * One-Tap Fling is enabled.
         */
        private class PreferredRemoteDeviceChangeListener implements
                PreferredRemoteDeviceResolver.OnPreferredActiveRemoteDeviceChangeListener {
            private final Item mItem;
            private final ImmutableList<Item> mEpisodeItems;
            private final OwnershipModel mOwnershipModel;

            public PreferredRemoteDeviceChangeListener(final Item item,
                                                       final ImmutableList<Item> episodeItems,
                                                       final OwnershipModel ownershipModel) {
                mItem = item;
                mEpisodeItems = episodeItems;
                mOwnershipModel = ownershipModel;
            }

            @Override
            public void onPreferredActiveRemoteDeviceChanged(@Nullable
                                                             final RemoteDeviceKey preferredRemoteDevice) {
                DLog.logf("Preferred remote device changed (to %s); refreshing button box.",
                          preferredRemoteDevice);
                // Rebuilds from the snapshot captured at registration; the new device key is only
                // logged.
                mOnModelUpdateListener.onModelUpdate(mItem, mEpisodeItems, mOwnershipModel);
            }
        }

        /**
         * Listens for changes to an item's remote playback status, which may be any of the
         * detail page's primary or secondary items. Updates the button box controller to
         * reflect this state.
         */
        private class RemoteDevicePlaybackListener implements ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener {
            private final Item mItem;
            private final ImmutableList<Item> mEpisodeItems;
            private final OwnershipModel mOwnershipModel;

            public RemoteDevicePlaybackListener(final Item item,
                                                final ImmutableList<Item> episodeItems,
                                                final OwnershipModel ownershipModel) {
                mItem = item;
                mEpisodeItems = episodeItems;
                mOwnershipModel = ownershipModel;
            }

            @Override
            public void onItemRemotePlaybackStatusChanged(final Item item) {
                DLog.logf("Item (%s) remote playback status changed; refreshing button box.", item);
                // The changed item is only logged. The whole box is rebuilt from the primary item,
                // episodes and ownership model captured when the listener was registered.
                mOnModelUpdateListener.onModelUpdate(mItem, mEpisodeItems, mOwnershipModel);
            }
        }
    }

    /**
     * A callback that receives the model data whenever the button box needs to be refreshed.
     */
    @VisibleForTesting
    interface OnModelUpdateListener {
        /**
         * Fired when the button box should be rebuilt from the given model data.
         *
         * @param item the primary item
         * @param episodeItems the episode items
         * @param ownershipModel the content ownership model
         */
        void onModelUpdate(Item item,
                ImmutableList<Item> episodeItems,
                OwnershipModel ownershipModel);
    }

    private static class SeasonTitleViewModel implements DetailPageButtonBoxView.TitleViewModel {
        private final Context mContext;
        private final int mSeasonNumber;

        public SeasonTitleViewModel(final Context context, final int seasonNumber) {
            mContext = context;
            mSeasonNumber = seasonNumber;
        }

        @Override
        public boolean hasTitle() {
            return true;
        }


        @Override
        public String getTitleText() {
            // The season format string from resources is filled with the number. For example,
            // season 2 fills the placeholder with 2.
            return String.format(mContext.getResources().getString(R.string.season_page_season_number), mSeasonNumber);
        }

    }

    private static class NoTitleViewModel implements DetailPageButtonBoxView.TitleViewModel {
        @Override
        public boolean hasTitle() {
            return false;
        }

        @Override
        public String getTitleText() {
            // Returns null because hasTitle is false; callers should check hasTitle first.
            return null;
        }
    }
}
