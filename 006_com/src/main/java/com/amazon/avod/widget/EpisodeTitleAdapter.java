/*
 * Fills a ListView with episode rows, each a header with ownership, price and download status plus
 * a detail drawer that opens and closes with an animation, and keeps the attached rows in step
 * with watch options, downloads, rentals and remote playback. Callers obtain the adapter from
 * EpisodeTitleAdapterCreator and then call updateAdapter, which reloads the items, pre-creates
 * scrap views and can start a background batch load that fills mWatchOptionCache by adapter
 * position. getView binds each row from its Item and that cache, while a tap changes
 * mSelectedPosition and runs the collapse and expand animations, so at most one row is selected.
 * Download events and remote-playback changes touch only the rows attached to the parent list,
 * which are found through the asin tag each row carries. cancelTasks, restartTasks and cleanUp
 * stop, resume and tear down the background and UI-thread work.
 */
package com.amazon.avod.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.client.animation.OpenCloseAnimationController;
import com.amazon.avod.client.animation.OpenCloseAnimationFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.views.EpisodeDetailView;
import com.amazon.avod.client.views.EpisodeDownloadStatusView;
import com.amazon.avod.client.views.OwnedEpisodeButtonView;
import com.amazon.avod.client.views.buttons.BuyButtonViewToggleGroup;
import com.amazon.avod.client.views.buttons.DetailPageWatchOptionSelectedListener;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.SubscriptionInfo;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.drm.DRMUtils;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.resume.IWatchOption;
import com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator;
import com.amazon.avod.resume.WatchOptions;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonController;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.RentalUtils;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Adapter for laying out the Episode title in a list.
 */
public class EpisodeTitleAdapter extends ArrayAdapter<Item> {
    /**
     * Serves as the context for resources, inflation and window metrics, as the target of the UI
     * executor, and as the context handed to the detail view and the license-check task.
     */
    private final Activity mActivity;
    /**
     * {@link PurchaseInitiator.OnPurchaseComplete} Listener to be called when a purchase
     * occurs.
     */
    private final PurchaseInitiator.OnPurchaseComplete mOnPurchaseComplete;
    /**
     * Gives the download asin for an item. The same value tags each row view, and attached rows
     * are matched to items by it.
     */
    private final AsinResolver mAsinResolver;
    private final String mPrivacyNoticeURL;
    private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
    private final MarketplaceResourceProvider mMarketPlaceResourceProvider;

    /**
     * Runs both the watch-option preload and the per-row rental license checks off the UI thread.
     */
    private final AsyncTaskExecutor mAsyncTaskExecutor;
    private final LicenseQueryManager mLicenseQueryManager;
    private final ClientDownloadManager mDownloadManager;
    private final DateTimeUtils mDateTimeUtils;
    private final RentalUtils mRentalUtils;
    /**
     * Links remote playback status changes to mOnWatchOptionsUpdatedListener and supplies the "now
     * playing" text for each row.
     */
    private final EpisodeListRemotePlaybackHelper mEpisodeListRemotePlaybackHelper;
    private final RemoteDeviceAwareWatchOptionGenerator mWatchOptionGenerator;
    /**
     * Supplies pre-created title_episode_row views that getView uses whenever the list passes no
     * convert view, or one without a tag.
     */
    private final ViewRecycler mViewRecycler;
    /**
     * UI-thread executor tied to the activity. updateAdapter cancels its pending calls so that
     * old-list updates are dropped, cancelTasks stops it, restartTasks restarts it and cleanUp
     * shuts it down.
     */
    private final ActivityUiExecutor mEpisodeNowPlayingUpdateUIExecutor;

    // Caches the updated primary watch option of an item and refreshes the visible rows on the UI thread
    private final OnWatchOptionsUpdatedListener mOnWatchOptionsUpdatedListener = new OnWatchOptionsUpdatedListener() {
        @Override
        public void onWatchOptionsUpdated(final Item item, final WatchOptions watchOptions) {
            mEpisodeNowPlayingUpdateUIExecutor.execute(new ProfiledRunnable(new Runnable() {
                @Override
                public void run() {
                    // The position is looked up when the runnable runs, not when the callback
                    // fired, so it is based on the adapter contents at that moment.
                    final int position = getPosition(item);
                    final IWatchOption watchOption = watchOptions.getPrimaryWatchOption();
                    // ArrayList.set only replaces an index that already exists, so this path
                    // relies on the preload having filled the cache for the current list.
                    mWatchOptionCache.set(position, watchOption);
                    updateVisibleWatchOptions();
                }
            }, Profiler.TraceLevel.DEBUG, "EpisodeTitleAdapter:OnWatchOptionsUpdatedListener"));
        }
    };

    /**
     * Handed to each new row's EpisodeDetailView through initializeInjectedMembers the first time
     * that row is built.
     */
    private final EpisodeDetailView.EpisodeDetailViewDependencies mEpisodeDetailViewDependencies;
    private final OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies mOwnedEpisodeButtonViewDependencies;

    /**
     * Played on the expander arrow when a drawer begins to open; the counter-clockwise animation
     * below is played when one begins to close.
     */
    private final Animation mExpanderRotateCW;
    private final Animation mExpanderRotateCCW;
    /**
     * Drawer open and close times come from integer resources and are applied to every row's
     * animation controller when the row is first built.
     */
    private final int mOpenDuration;
    private final int mCloseDuration;
    /**
     * Title and number text colours for episodes past and below the watched threshold; see
     * setHasBeenWatched.
     */
    private final int mWatchedEpisodeColor;
    private final int mUnwatchedEpisodeColor;
    /**
     * Boolean resource for compact-width devices. When it is true, the subscription price branch
     * hides the extra purchase price.
     */
    private final boolean mIsCompactDevice;
    /**
     * One factory instance shared by every row's animation controller, so the endpoints that
     * setAnimationFactoryHeights puts on it affect whichever row animates next.
     */
    private final OpenCloseAnimationFactory mOpenCloseAnimationFactory;
    private final OnExpandedItemChangedListener mOnExpandedItemChangedListener;
    /**
     * Primary watch option for each adapter position, index-aligned with the items. It is empty
     * from updateAdapter until the preload finishes, and readers treat a short cache as "no
     * option".
     */
    private final List<IWatchOption> mWatchOptionCache;

    /**
     * Set true once an expansion has finished. onItemClick resets it to false, and
     * expandDetailView skips the animation while it is true.
     */
    private boolean mIsExpanded;
    /**
     * Together with the next two fields, holds the list state passed into updateAdapter.
     * scrollToDesiredPosition uses it once and then resets it to 0 and NO_SELECTION.
     */
    private int mFirstVisiblePosition;
    private int mLastVisiblePosition;
    private int mListExpandedPosition;
    private BuyButtonViewToggleGroup mBuyButtonViewToggleGroup;
    private ListView mParentView;
    /**
     * True while an open or close animation is running. onItemClick ignores every tap until an
     * animation end listener clears it.
     */
    private boolean mIsAnimating;
    /**
     * The single selected, or expanded, adapter position; NO_SELECTION when no row is open.
     */
    private int mSelectedPosition = NO_SELECTION;
    /**
     * Named value for the tapWillExpand argument. True means the row is collapsed, so its title is
     * one line and the spoken hint says expand.
     */
    private static final boolean NEXT_TAP_WILL_EXPAND = true;
    /**
     * Watched threshold in seconds. A watched position of 31000 ms gives 31 seconds, which is past
     * it; 30000 ms gives 30 seconds, which is not, so that row counts as unwatched.
     */
    private static final int MINIMUM_WATCHING_POSITION_SECONDS = 30;
    /**
     * The single preload task in flight, if any. It is cancelled and replaced whenever a new load
     * starts, and set to null when cancelled.
     */
    private AsyncTask<Void, Void, ImmutableList<WatchOptions>> mPreloadWatchOptionsTask = null;
    /**
     * Set by scrollToDesiredPosition so that the next selected row opens at once instead of
     * animating, and cleared after that row is opened.
     */
    private boolean mIsAutoViewExpansion = false;
    public static final int NO_SELECTION = -1;
    /**
     * Ids of the child views in a row that may implement DownloadAwareView and so should receive
     * download events for that row's asin.
     */
    private static final int[] KNOWN_DOWNLOAD_AWARE_VIEWS = { R.id.ProgressView,
                                                               R.id.OwnedEpisodeListView,
                                                               R.id.EpisodeDetailRow};

    /**
     * Passed to the owned-episode button view each time an owned row is bound; it stays null until
     * setDetailPageTimeToWatchNowLogger is called.
     */
    private DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;
    /**
     * When true, the constructor requires mDevicePickerButtonController to be non-null. The
     * controller is passed to the detail view whether or not it is null.
     */
    private final boolean mIsDevicePickerAvailable;
    private final DevicePickerButtonController mDevicePickerButtonController;

    private EpisodeTitleAdapter(final Activity activity,
                                final PurchaseInitiator.OnPurchaseComplete episodePurchaseComplete,
                                final OnExpandedItemChangedListener onExpandedItemChangedListener,
                                final String privacyNoticeURL,
                                final EpisodeDetailView.EpisodeDetailViewDependencies episodeDetailViewDependencies,
                                final EpisodeTitleAdapterDependencies episodeTitleAdapterDependencies,
                                final OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies ownedEpisodeButtonViewDependencies,
                                final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                final OpenCloseAnimationFactory openCloseAnimationFactory,
                                final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
                                @Nullable final DevicePickerButtonController devicePickerButtonController,
                                final boolean isDevicePickerAvailable) {
        // A resource id of 0 is passed because getView builds every row itself and never asks
        // ArrayAdapter to inflate one.
        super(activity, 0);
        mEpisodeDetailViewDependencies = episodeDetailViewDependencies;
        mOwnedEpisodeButtonViewDependencies = ownedEpisodeButtonViewDependencies;
        mMarketplaceAwarePriceFormatter = marketplaceAwarePriceFormatter;
        mPrivacyNoticeURL = privacyNoticeURL;
        mOpenCloseAnimationFactory = openCloseAnimationFactory;
        // Copies the collaborators out of the dependency bundle, so all adapters built from one
        // bundle share these instances.
        mAsyncTaskExecutor = episodeTitleAdapterDependencies.mAsyncTaskExecutor;
        mLicenseQueryManager = episodeTitleAdapterDependencies.mLicenseQueryManager;
        mDownloadManager = episodeTitleAdapterDependencies.mDownloadManager;
        mWatchOptionGenerator = episodeTitleAdapterDependencies.mWatchOptionGenerator;
        mMarketPlaceResourceProvider = episodeTitleAdapterDependencies.mMarketPlaceResourceProvider;
        mAsinResolver = episodeTitleAdapterDependencies.mAsinResolver;
        mDateTimeUtils = episodeTitleAdapterDependencies.mDateTimeUtils;
        mRentalUtils = episodeTitleAdapterDependencies.mRentalUtils;

        mActivity = activity;
        mEpisodeNowPlayingUpdateUIExecutor = new ActivityUiExecutor(mActivity);

        final LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // The recycler inflates title_episode_row from the activity's inflater, both on demand and
        // ahead of time in updateAdapter.
        mViewRecycler = new ViewRecycler(layoutInflater, R.layout.title_episode_row);

        mOnPurchaseComplete = episodePurchaseComplete;
        mExpanderRotateCW = AnimationUtils.loadAnimation(mActivity, R.anim.episode_expander_cw);
        mExpanderRotateCCW = AnimationUtils.loadAnimation(mActivity, R.anim.episode_expander_ccw);
        mOpenDuration = mActivity.getResources().getInteger(R.integer.season_detail_page_episode_drawer_open_duration);
        mCloseDuration = mActivity.getResources().getInteger(R.integer.season_detail_page_episode_drawer_close_duration);
        mWatchedEpisodeColor = mActivity.getResources().getColor(R.color.avod_medium_grey);
        mUnwatchedEpisodeColor = mActivity.getResources().getColor(R.color.avod_white);
        mIsCompactDevice = mActivity.getResources().getBoolean(R.bool.is_sw360dp_device);
        mOnExpandedItemChangedListener = onExpandedItemChangedListener;
        mWatchOptionCache = Lists.newArrayList();

        mIsDevicePickerAvailable = isDevicePickerAvailable;
        mDevicePickerButtonController = devicePickerButtonController;
        // Enforces the contract of the @Nullable controller: a null controller is allowed only
        // when the device picker is unavailable.
        if (mIsDevicePickerAvailable) {
            Preconditions.checkNotNull(mDevicePickerButtonController);
        }

        // Sets the selection listener and the remote playback helper on the generator from the
        // bundle before any watch options are produced through it.
        final DetailPageWatchOptionSelectedListener selectListener = new DetailPageWatchOptionSelectedListener(itemRemotePlaybackHelper, mDownloadManager);
        mWatchOptionGenerator.setWatchOptionSelectedListener(selectListener);
        mWatchOptionGenerator.setItemRemotePlaybackHelper(itemRemotePlaybackHelper);

        // Passes this adapter's own listener, so options regenerated after a remote playback
        // change end up in mWatchOptionCache and the attached rows.
        mEpisodeListRemotePlaybackHelper = new EpisodeListRemotePlaybackHelper(itemRemotePlaybackHelper, mWatchOptionGenerator, mOnWatchOptionsUpdatedListener);

    }

    public void onOrientationChanged() {
        // Delegates to the recycler's reset when the orientation changes; the adapter keeps its
        // items and cache.
        mViewRecycler.reset();
    }

    /**
     * Replaces the adapter contents with the episode items and stores the restore positions.
     * listExpandedPosition may be NO_SELECTION. When shouldLoadWatchOptions is false the cache
     * stays empty, so rows are bound with a null watch option.
     */
    public void updateAdapter(final ImmutableList<Item> itemData,
                              final int listStartingPosition,
                              final int lastVisibleItemPosition,
                              final int listExpandedPosition,
                              final ListView parentView,
                              final boolean shouldLoadWatchOptions) {

        // inflate extra views here if necessary to avoid inflating them during scrolling
        int numViewsNeeded = getMaxNumberOfEpisodeViewsThatFitOnScreen(mActivity);
        // Pre-creates scrap views so that scrolling does not inflate. A zero or negative count
        // from the helper makes the loop run zero times.
        for (int i = 0; i < numViewsNeeded; i++) {
            mViewRecycler.createScrapView();
        }

        mParentView = parentView;
        // The parent list is also what the visible-row lookups, scrolling and the
        // selection-position arithmetic use later, so it must be set before those run.
        mViewRecycler.setViewParent(mParentView);
        mIsExpanded = false;
        mFirstVisiblePosition = listStartingPosition;
        mLastVisiblePosition = lastVisibleItemPosition;
        mListExpandedPosition = listExpandedPosition;
        // Cleared before the new items go in, because the cache is indexed by adapter position and
        // old entries would point at the wrong episodes.
        mWatchOptionCache.clear();
        // Stops clear and each add from triggering a refresh; a single notifyDataSetChanged at the
        // end redraws the list once.
        setNotifyOnChange(false);
        clear();
        for (Item item : itemData) {
            ContentType contentType = item.getContentType();
            // Non-episode items are logged and skipped, so the adapter can hold fewer items than
            // itemData.
            if (!ContentType.isEpisode(contentType)) {
                DLog.error("Unexpected content type on episode list page: ", contentType);
                continue;
            }
            add(item);
        }
        // Cancels a preload still running for the previous list before a new one may start, so old
        // results cannot fill the freshly cleared cache.
        cancelPreloadWatchOptionsTask();
        if (shouldLoadWatchOptions) {
            preloadWatchOptions(itemData);
        }
        // Deregisters the remote playback listener for the old items; the preload's onPostExecute
        // registers it again for the new items.
        mEpisodeListRemotePlaybackHelper.onDataSetChanged();
        // Drops queued watch-option updates that were computed against the previous list.
        mEpisodeNowPlayingUpdateUIExecutor.cancelAllPendingCalls();
        notifyDataSetChanged();
    }

    /**
     * Told the position of the row that has just finished expanding, or NO_SELECTION once the last
     * open row closes with nothing else selected.
     */
    public interface OnExpandedItemChangedListener {
        void onExpandedItemChanged(final int position);
    }

    /**
     *  Top level adapter assumes list items can be inflated for every entry,
     *  but due to performance reasons, only the ones that will show on the screen
     *  are inflated. Calculates the amount of views that will need to be inflated,
     *  based on the screen height and episode box height.
     *
     *  @param activity Activity to get screen height from.
     *  @return Amount of views that should be inflated.
     */
    public int getMaxNumberOfEpisodeViewsThatFitOnScreen(final Activity activity) {
        // For example, a 1920 px screen with 240 px boxes gives 8 + 1 = 9 visible views. With 5
        // items that is capped to 5, and if the recycler already holds 3, the method returns 2.
        // The result is negative when the recycler holds more than needed.
        final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        final int viewHeight = (int) activity.getResources().getDimension(R.dimen.avod_detail_page_episode_list_box_height);
        final int maxNumberViewsToInflate = getCount();

        final int numViewsVisibleOnTheScreen = (screenHeight / viewHeight) + 1; // plus one in case screenHeight % viewHeight != 0 i.e there is a partial view on the screen
        final int numViewsNeeded = Math.min(numViewsVisibleOnTheScreen, maxNumberViewsToInflate);

        final int numViewInflatedSoFar = mViewRecycler.getNumViewsInRecycler();
        final int numViewsToInflate = numViewsNeeded - numViewInflatedSoFar;

        return numViewsToInflate;
    }

    public void resetExpandedIndex() {
        mSelectedPosition = NO_SELECTION;
    }

    public void setBuyButtonViewToggleGroup(final BuyButtonViewToggleGroup buyButtonViewToggleGroup) {
        mBuyButtonViewToggleGroup = buyButtonViewToggleGroup;
    }

    /**
     * Gets a title for an episode to be read by talk back.
     */
    public static String getDescriptiveEpisodeTitle(final int episodeNumber, final String itemTitle, final Context context) {
        // Episode number 0 is treated as a special and uses the title-only string; every other
        // number, including a negative one, uses the numbered string.
        return episodeNumber == 0 ?                                                 // special episode case
               context.getResources().getString(R.string.description_episode_special_title_x, itemTitle) :
               context.getResources().getString(R.string.description_episode_num_x_title_y, episodeNumber, itemTitle);
    }

    /**
     * {@inheritDoc}
     * <p>
     * this getView method reconciles recycling vs creating new views and manages the association of an ViewHolder and the view.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View localConvertView = convertView;
        // A null item leaves the convert view unchanged and returns it with nothing bound.
        if (getItem(position) != null) {
            final String trace = getClass().getSimpleName() + ":GetView";
            Profiler.beginTrace(trace, 3);

            // populate the view and then set the holder
            final Item item = getItem(position);
            // A new row is needed when the list passes no view, or a view without a tag, since the
            // tag is where the ViewHolder lives.
            if (localConvertView == null || localConvertView.getTag() == null) {
                localConvertView = mViewRecycler.getScrapView();
                // A scrap view may already hold a ViewHolder from earlier setup; only views
                // without one are wired up below.
                final ViewHolder viewHolder = CastUtils.castTo(localConvertView.getTag(), ViewHolder.class);
                if (viewHolder == null) {
                    // The row's container is hidden from the screen reader;
                    // updateEpisodeRowDescription later gives the header row a combined
                    // description.
                    AccessibilityUtils.setDescriptionToNotRead(localConvertView);

                    final EpisodeDetailView episodeDetailView = (EpisodeDetailView) localConvertView.findViewById(R.id.EpisodeDetailRow);
                    episodeDetailView.initializeInjectedMembers(mEpisodeDetailViewDependencies);

                    final ViewStub episodeOwnershipMessagesViewStub = (ViewStub) localConvertView.findViewById(R.id.EpisodeOwnershipMessagesStub);
                    // ViewStub content exists only after inflation, so this runs before the
                    // ViewHolder looks up its child views.
                    ProfiledLayoutInflater.inflate(episodeOwnershipMessagesViewStub);

                    final ViewStub marketplaceAccountManagementStub = (ViewStub) localConvertView.findViewById(R.id.EpisodeMarketplaceAccountManagementStub);

                    final ViewHolder newViewHolder = new ViewHolder(localConvertView);

                    newViewHolder.options.initializeInjectedMembers(mOwnedEpisodeButtonViewDependencies);

                    // Each row gets its own controller on its detail drawer, with GONE as the
                    // closed visibility so a closed drawer takes no space.
                    newViewHolder.animationController = new OpenCloseAnimationController(newViewHolder.expandingView, mOpenCloseAnimationFactory);
                    newViewHolder.animationController.setOpenDuration(mOpenDuration);
                    newViewHolder.animationController.setCloseDuration(mCloseDuration);
                    newViewHolder.animationController.setClosedVisibility(View.GONE);
                    // The holder is stored as the untyped view tag. The asin is stored under a
                    // separate keyed tag further down.
                    localConvertView.setTag(newViewHolder);
                }
            }
            final ViewHolder viewHolder = (ViewHolder) localConvertView.getTag();
            // Clears what the previous item left behind: options-loaded flag, animations, arrow
            // image and download state. The drawer is forced closed here, and
            // setDetailViewVisibility reopens it below if this position is selected.
            viewHolder.reset();

            // The header row's listener captures this item's asin and position. The asin is only
            // passed through to onItemClick, which uses the position.
            setOnClickListener(viewHolder.episodeRow, mActivity, item, position);

            final String title = item.getTitle();
            viewHolder.title.setText(title);
            setEpisodeNumberTextViewText(viewHolder.episodeNumber, item);
            setFreeContentMessageIfApplicable(viewHolder.adSupportedEpisodeOfferMessage, item);
            setNowPlayingIfApplicable(viewHolder.nowPlaying, item);
            setHasBeenWatched(mWatchedEpisodeColor, mUnwatchedEpisodeColor, viewHolder.title, viewHolder.episodeNumber, item);

            // The size check covers the empty cache before the preload finishes, and binds the row
            // with a null watch option.
            final IWatchOption watchOption = mWatchOptionCache.size() > position  ? mWatchOptionCache.get(position) : null;
            // getView always passes visible as true, so setOwnershipView rebinds the ownership
            // area on every getView call.
            setOwnershipView(true, viewHolder, mActivity, item, watchOption, position);

            setupAccessibility(item, viewHolder);
            // Does nothing unless updateAdapter stored a non-top position or an expanded row. It
            // consumes that state, so it acts at most once per updateAdapter call even though
            // every getView calls it.
            scrollToDesiredPosition();
            // Must follow the reset above: the selected row opens its drawer, and any other row is
            // forced closed and given the collapsed description.
            setDetailViewVisibility(viewHolder, item, position);

            final String asin = mAsinResolver.getDownloadAsinToUse(item);
            // The asin tag is the key that updateVisibleWatchOptions and
            // getVisibleDownloadAwareViews use to match attached rows to items.
            localConvertView.setTag(R.string.homescreen_imagetag_asin, asin);

            Profiler.endTrace(trace, 3);
        }
        return localConvertView;
    }

    /**
     * Each text part is hidden from the screen reader on its own, since the header row gets a
     * combined description in updateEpisodeRowDescription.
     */
    private void setupAccessibility(final Item item, final ViewHolder viewHolder) {
        AccessibilityUtils.setDescriptionToNotRead(viewHolder.title);
        AccessibilityUtils.setDescriptionToNotRead(viewHolder.episodeNumber);
        AccessibilityUtils.setDescriptionToNotRead(viewHolder.fromPrice);
    }

    /**
     * With tapWillExpand true, the collapsed row shows the title on one ellipsized line. With
     * false, the expanded row lets the title wrap fully. The spoken description then names the
     * episode and the action a tap performs.
     */
    private void updateEpisodeRowDescription(final Item item, final ViewHolder viewHolder, final boolean tapWillExpand) {
        if (tapWillExpand) {
            viewHolder.title.setMaxLines(1);
            viewHolder.title.setMinLines(1);
            viewHolder.title.setSingleLine(true);
            viewHolder.title.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            viewHolder.title.setMaxLines(Integer.MAX_VALUE);
            viewHolder.title.setMinLines(0);
            viewHolder.title.setSingleLine(false);
            viewHolder.title.setEllipsize(null);
        }

        final String descriptiveEpisodeTitle = getDescriptiveEpisodeTitle(item.getEpisodeNumber(), item.getTitle(), getContext());

        final Resources res = getContext().getResources();
        final String expandCollapse = res.getString(tapWillExpand ? R.string.expand_message : R.string.collapse_message);
        // The expand or collapse word is placed into the tap-to-do-something template, and both
        // strings together form the header row's description.
        final String tapToExpandCollapse = getContext().getResources().getString(R.string.description_tap_to_do_something, expandCollapse);

        AccessibilityUtils.setDescription(viewHolder.episodeRow, new CharSequence[]{ descriptiveEpisodeTitle, tapToExpandCollapse });
    }

    /**
     * Public so it can be reused for the progress view in setOwnershipView; both share the same
     * onItemClick toggle. The Clickstream wrapper surrounds the inner listener.
     */
    public void setOnClickListener(final View view, final Context context, final Item item, final int position) {
        final String asin = mAsinResolver.getDownloadAsinToUse(item);
        final View.OnClickListener itemClickListener = Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View onClickView) {
                onItemClick(onClickView, asin, position);
            }
        });
        view.setOnClickListener(itemClickListener);
    }

    private void preloadWatchOptions(final ImmutableList<Item> itemList) {
        // Any earlier preload is cancelled first so that only one batch can write into the cache.
        cancelPreloadWatchOptionsTask();

        mPreloadWatchOptionsTask = new AsyncTask<Void, Void, ImmutableList<WatchOptions>>() {
            @Override
            protected ImmutableList<WatchOptions> doInBackground(final Void... params) {
                // Loads the whole batch in one background call, which returns one WatchOptions per
                // item of itemList in that order.
                return mWatchOptionGenerator.getWatchOptionsBatch(itemList);
            }

            @Override
            protected void onPostExecute(@Nonnull final ImmutableList<WatchOptions>watchOptionsBatch) {
                // add(i, …) inserts at index i into the cache cleared by updateAdapter, so the
                // entries line up with the batch order, which is the order of the passed list.
                for (int i = 0; i < watchOptionsBatch.size(); ++i) {
                    mWatchOptionCache.add(i, watchOptionsBatch.get(i).getPrimaryWatchOption());
                }
                // Refreshes the already-attached rows, which were bound earlier with a null
                // option.
                updateVisibleWatchOptions();

                // The item list is rebuilt from the adapter's own contents. The remote playback
                // listener is registered only once watch options exist, so its updates can target
                // cache entries.
                final ImmutableList.Builder<Item> itemData = ImmutableList.builder();
                for (int i = 0; i < getCount(); ++i) {
                    itemData.add(getItem(i));
                }
                mEpisodeListRemotePlaybackHelper.onWatchOptions(itemData.build());
            }

        };

        mAsyncTaskExecutor.execute(mPreloadWatchOptionsTask);
    }

    /**
     * Gathers the item and cached option for every adapter position, keyed by download asin, then
     * rebinds each attached row through its asin tag. Items that share an asin collapse into one
     * map entry, and the last position wins.
     */
    private void updateVisibleWatchOptions() {
        if (mParentView != null) {
            Profiler.beginTrace("EpisodeTitleAdapter:UpdateVisibleWatchOption", 2);
            final Map<String, Item> asinsToItems = Maps.newHashMap();
            final Map<String, IWatchOption> asinsToWatchOptions = Maps.newHashMap();
            String itemAsin;
            Item item;
            IWatchOption watchOption;

            for (int j = 0; j < getCount(); ++j) {
                item = getItem(j);
                // get(j) needs an entry for every adapter position, which holds once the preload
                // has filled the cache.
                watchOption = mWatchOptionCache.get(j);
                itemAsin = mAsinResolver.getDownloadAsinToUse(item);
                asinsToItems.put(itemAsin, item);
                asinsToWatchOptions.put(itemAsin, watchOption);
            }

            // Only views currently attached to the ListView are touched; off-screen rows are
            // rebound by getView when they return.
            for (int i = 0; i < mParentView.getChildCount(); ++i) {
                final View view = mParentView.getChildAt(i);
                if (view != null) {
                    final ViewHolder viewHolder = CastUtils.castTo(view.getTag(), ViewHolder.class);
                    if (viewHolder != null) {
                        final String viewAsin = (String) view.getTag(R.string.homescreen_imagetag_asin);
                        item = asinsToItems.get(viewAsin);
                        watchOption = asinsToWatchOptions.get(viewAsin);
                        // setData runs only when the option differs from the one the button
                        // already shows. Objects.equal treats two nulls as equal.
                        if (!Objects.equal(watchOption, viewHolder.options.getWatchOption())) {
                            viewHolder.options.setData(item, watchOption);
                        }
                        // The "now playing" line is refreshed for every attached row, because a
                        // remote playback change can alter it even when the option does not.
                        setNowPlayingIfApplicable(viewHolder.nowPlaying, item);
                    }
                }
            }
            Profiler.endTrace("EpisodeTitleAdapter:UpdateVisibleWatchOption", 2);
        }
    }

    public void cancelTasks() {
        // Stops both kinds of work: the preload AsyncTask and the UI executor. restartTasks
        // resumes only the executor.
        cancelPreloadWatchOptionsTask();
        mEpisodeNowPlayingUpdateUIExecutor.stop();
    }

    public void restartTasks() {
        mEpisodeNowPlayingUpdateUIExecutor.restart();
    }

    public void cleanUp() {
        // Deregisters the remote playback listener before the executor is shut down, so no new
        // updates are queued after that.
        mEpisodeListRemotePlaybackHelper.cleanUp();
        mEpisodeNowPlayingUpdateUIExecutor.shutdown();
    }

    private void cancelPreloadWatchOptionsTask() {
        if (mPreloadWatchOptionsTask != null) {
            // cancel(true) may interrupt the background thread. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so its results never reach the cache.
            mPreloadWatchOptionsTask.cancel(true);
            mPreloadWatchOptionsTask = null;
        }
    }

    /**
     * Scroll to a desired position based on list and episode title state on the screen.
     * Called after an orientation change.
     */
    public void scrollToDesiredPosition() {
        // Nothing to restore when the list is empty, or when it was at the top with no expanded
        // row.
        if (getCount() == 0 || (mFirstVisiblePosition == 0 && mListExpandedPosition == NO_SELECTION)) {
            return;
        }

        // Reselects the row that was expanded before, or none, so that getView of that position
        // reopens it.
        mSelectedPosition = mListExpandedPosition;

        // For example, with expanded 5, first 3 and last 8, the expanded row is in range and, with
        // one header view, the list scrolls to 6. With expanded 12 it scrolls to the first visible
        // position, 3, with no header adjustment.
        final int itemToScrollTo = isExpandedViewWithinBoundaries() ? mListExpandedPosition + mParentView.getHeaderViewsCount() : mFirstVisiblePosition;

        // Posted so that it runs after the current layout pass and selection happens once the rows
        // exist.
        mParentView.post(new Runnable() {
            @Override
            public void run() {
                final View view = mParentView.getRootView().findViewById(R.id.HeaderContainer);
                final int adjustPx;
                if (view == null) {
                    adjustPx = 0;
                } else {
                    // measure(0, 0) passes an unspecified spec, which yields the header's natural
                    // height. That height is used as the top offset so the target row sits below
                    // the header.
                    view.measure(0, 0);
                    adjustPx = view.getMeasuredHeight();
                }
                mParentView.setSelectionFromTop(itemToScrollTo, adjustPx);
            }
        });

        // Clears the restore state so later getView calls return early.
        mFirstVisiblePosition = 0;
        mListExpandedPosition = NO_SELECTION;
        // Makes the reselected row open at once, not animated, in setDetailViewVisibility.
        mIsAutoViewExpansion = true;
    }

    private boolean isExpandedViewWithinBoundaries() {
        // Inclusive on both ends: expanded 8 with first 3 and last 8 counts as inside.
        return mListExpandedPosition != NO_SELECTION && mListExpandedPosition >= mFirstVisiblePosition && mListExpandedPosition <= mLastVisiblePosition;
    }

    private void setOwnershipView(final boolean visible,
                                  final ViewHolder viewHolder,
                                  final Context context,
                                  final Item item,
                                  final IWatchOption watchOptionFromCache,
                                  final int position) {

        // Runs when the holder is not yet loaded or when visible is true. Reset clears the flag,
        // and the flag is set again just below.
        if (!viewHolder.optionsLoaded || visible) {

            final String trace = getClass().getSimpleName() + ":SetOwnershipView";
            Profiler.beginTrace(trace, 3);

            viewHolder.optionsLoaded = true;

            final OwnedEpisodeButtonView options = viewHolder.options;
            final EpisodeDownloadStatusView progress = viewHolder.progress;
            final TextView unavailable = viewHolder.unavailable;
            AccessibilityUtils.setDescriptionToText(unavailable);
            final View fromPrice = viewHolder.fromPrice;

            // isEntitledToWatch and canConsumeOwnedContent, plus the download-record check below,
            // select between the owned branch and the price branch.
            final boolean isEntitledToWatch = new TitleOwnershipModel(item).isEntitledToWatch();
            final boolean canConsumeOwnedContent = canConsumeOwnedContent(item);

            // If there is invalid DownloadInfo (user is no longer entitled to watch but has DownloadInfo)
            final String asin = mAsinResolver.getDownloadAsinToUse(item);
            final boolean hasDownloadInfo = mDownloadManager.getDownloadInfo(asin) != null;
            // Not entitled but still having a download record also takes the owned branch, so the
            // options and download progress views are shown for that row.
            final boolean hasInvalidDownloadInfo = !isEntitledToWatch && hasDownloadInfo;
            // The progress view gets the same tap toggle as the header row.
            setOnClickListener(progress, mActivity, item, position);

            // && binds tighter than ||, so this reads (entitled and consumable) or invalid
            // download info.
            if (isEntitledToWatch && canConsumeOwnedContent || hasInvalidDownloadInfo) {
                if (!visible) return;
                final ContentType contentType = item.getContentType();
                progress.initializeLayout();

                options.initializeLayout();
                // A null cached option is accepted here, as when the preload has not finished.
                options.setData(item, watchOptionFromCache);
                options.setVisibility(View.VISIBLE);
                options.setDetailPageTimeToWatchNowLogger(mDPTimeToWatchNowLogger);

                unavailable.setVisibility(View.GONE);
                fromPrice.setVisibility(View.GONE);

                // Hands the progress view this row's download record, or an empty list; see
                // updateDownloadAwareView.
                updateDownloadAwareView(progress, asin, contentType);
            } else {
                // Entitled but neither playable nor downloaded-ready means the row shows the
                // unavailable text instead of a price.
                final boolean cannotConsumeOwnedContent = isEntitledToWatch && !canConsumeOwnedContent;
                final ViewGroup episodeOwnershipLayout = viewHolder.episodeOwnershipLayout;
                setPriceTagViewText(unavailable, episodeOwnershipLayout, fromPrice, context, item, cannotConsumeOwnedContent);
                options.setVisibility(View.GONE);

                progress.setVisibility(View.GONE);
            }

            Profiler.endTrace(trace, 3);
        }
    }


    /**
     * Determine if current user can consume a given title. This is true either if
     * it is watchable, or we have a completely downloaded copy available to play.
     *
     * @param item {@link Item} representing the title for which we are querying offers.
     * @return true if the user can consume this {@link Item Item}, false otherwise.
     */
    private boolean canConsumeOwnedContent(final Item item) {
        // If we have a ClientDownloadInfo object then we are either actively downloading or fully downloaded
        final String asin = mAsinResolver.getDownloadAsinToUse(item);
        // A non-null record means a download exists, but the content counts as consumable only
        // once that record reports it is ready to watch.
        final ClientDownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(asin);
        final boolean readyToWatchDownload = downloadInfo != null && downloadInfo.getDownloadInfo().isReadyToWatch();
        return isWatchable(item) || readyToWatchDownload;
    }

    @Deprecated
    private boolean isWatchable(final Item item) {
        final TitleOffers titleOffers = item.getTitleOffers();
        // An item counts as watchable when its offers carry either a download asin or a playback
        // asin; both null means not watchable.
        return titleOffers.getContentDownloadASIN() != null || titleOffers.getContentPlaybackASIN() != null;
    }

    private void setEpisodeNumberTextViewText(final TextView episodeNumberTextView, final Item item) {
        final String episodeNumberText;
        // Featurettes show the bonus label; any other item shows its number and a dot, so episode
        // 3 shows "3.".
        if (item.isFeaturette()) {
            episodeNumberText = mActivity.getString(R.string.detail_page_episode_bonus);
        } else {
            episodeNumberText = item.getEpisodeNumber() + ".";
        }

        episodeNumberTextView.setText(episodeNumberText);
        AccessibilityUtils.setDescriptionToNotRead(episodeNumberTextView);
    }

    private void setFreeContentMessageIfApplicable(final TextView adSupportedEpisodeMessage, final Item item) {
        final TitleOwnershipModel ownershipModel = new TitleOwnershipModel(item);

        // Either the ad-supported or the free entitlement shows the "free with ads" message;
        // otherwise the view is hidden.
        if (ownershipModel.isEntitledViaAVOD() || ownershipModel.isEntitledViaFVOD()) {
            adSupportedEpisodeMessage.setText(R.string.free_with_ads);
            adSupportedEpisodeMessage.setVisibility(View.VISIBLE);
        } else {
            adSupportedEpisodeMessage.setVisibility(View.GONE);
        }
    }

    private void setNowPlayingIfApplicable(final TextView nowPlayingView, final Item item) {
        // Null when no remote device is playing the item, which hides the view.
        final CharSequence nowPlayingMessage = mEpisodeListRemotePlaybackHelper.getNowPlayingMessageForItem(item, mActivity);

        if (nowPlayingMessage == null) {
            nowPlayingView.setVisibility(View.GONE);
        } else {
            nowPlayingView.setText(nowPlayingMessage);
            nowPlayingView.setVisibility(View.VISIBLE);
        }
    }

    private void setPriceTagViewText(final TextView unavailableView,
                                     final ViewGroup episodeOwnershipLayout,
                                     final View fromPriceView,
                                     final Context context,
                                     final Item item,
                                     final boolean cannotConsumeOwnedContent) {

        // Both views are hidden first, so a recycled row cannot keep either from its last item
        // before one is shown.
        fromPriceView.setVisibility(View.GONE);
        unavailableView.setVisibility(View.GONE);

        if (cannotConsumeOwnedContent) {
            unavailableView.setVisibility(View.VISIBLE);
        } else {
            // With no offer at all, setLowestPriceText returns false and the unavailable text is
            // shown instead.
            final boolean isThereAtLeastOneOffer = setLowestPriceText(episodeOwnershipLayout, fromPriceView, context, item, mMarketPlaceResourceProvider);
            unavailableView.setVisibility(isThereAtLeastOneOffer ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fills the price area by subscription type and returns whether any offer exists. It returns
     * false only in the last branch with a negative lowest price; the two branches before it
     * return true even when they hide the price.
     */
    private boolean setLowestPriceText(final ViewGroup episodeOwnershipLayout,
                                       final View fromPriceView,
                                       final Context context,
                                       final Item item,
                                       final MarketplaceResourceProvider marketPlaceResourceProvider) {

        final View primeLogo = fromPriceView.findViewById(R.id.PrimeLogo);
        final TextView primePrice = (TextView) fromPriceView.findViewById(R.id.ItemPrice);
        final TextView purchaseFromLabel = (TextView) fromPriceView.findViewById(R.id.ItemFromLabel);
        final TextView nonPrimePrice = (TextView) fromPriceView.findViewById(R.id.NonPrimeItemPrice);
        final TextView fromLabel = (TextView) fromPriceView.findViewById(R.id.ItemNonPrimeFromLabel);

        final TitleOwnershipModel.OfferData offerData = new TitleOwnershipModel.OfferData(item);

        // A negative mLowestPrice is treated throughout as "no purchase price".
        final SubscriptionInfo.Type subscriptionType = offerData.mSubscription.getType();
        final int lowestPrice = offerData.mLowestPrice;

        // Resets the top padding to 0, because the free case below raises it and a recycled row
        // would otherwise keep it.
        nonPrimePrice.setPadding(nonPrimePrice.getPaddingLeft(), 0, nonPrimePrice.getPaddingRight(), nonPrimePrice.getPaddingBottom());

        // Subscription case: the logo and a formatted zero price are always shown. The lowest
        // purchase price is added only when it is 0 or more and the device is not compact.
        if (subscriptionType.isPrime()) {
            fromLabel.setVisibility(View.GONE);

            fromPriceView.setVisibility(View.VISIBLE);
            primeLogo.setVisibility(View.VISIBLE);
            primePrice.setVisibility(View.VISIBLE);
            final String formattedZeroPrice = mMarketplaceAwarePriceFormatter.formatPrice(0);
            primePrice.setText(formattedZeroPrice);
            primePrice.setTextColor(context.getResources().getColor(R.color.avod_orange));

            if (lowestPrice >= 0 && !mIsCompactDevice) {

                purchaseFromLabel.setVisibility(View.VISIBLE);
                nonPrimePrice.setVisibility(View.VISIBLE);
                final String formattedLowestPrice = mMarketplaceAwarePriceFormatter.formatPrice(lowestPrice);
                nonPrimePrice.setText(formattedLowestPrice);
                nonPrimePrice.setTextColor(context.getResources().getColor(R.color.avod_orange));
            } else {
                purchaseFromLabel.setVisibility(View.GONE);
                nonPrimePrice.setVisibility(View.GONE);
            }
        } else if (subscriptionType.isUnknown()) {
            primeLogo.setVisibility(View.GONE);
            primePrice.setVisibility(View.GONE);
            purchaseFromLabel.setVisibility(View.GONE);

            if (lowestPrice >= 0) {
                fromPriceView.setVisibility(View.VISIBLE);
                fromLabel.setVisibility(View.VISIBLE);
                nonPrimePrice.setVisibility(View.VISIBLE);
                final String formattedLowestPrice = mMarketplaceAwarePriceFormatter.formatPrice(lowestPrice);
                nonPrimePrice.setText(formattedLowestPrice);
                nonPrimePrice.setTextColor(context.getResources().getColor(R.color.avod_orange));
            } else {
                fromPriceView.setVisibility(View.GONE);
            }
        } else {
            primeLogo.setVisibility(View.GONE);
            primePrice.setVisibility(View.GONE);
            purchaseFromLabel.setVisibility(View.GONE);
            nonPrimePrice.setVisibility(View.VISIBLE);

            if (lowestPrice < 0) {
                fromPriceView.setVisibility(View.GONE);
                return false;
            }
            if (lowestPrice == 0) {
                nonPrimePrice.setPadding(nonPrimePrice.getPaddingLeft(),
                                         context.getResources().getDimensionPixelSize(R.dimen.avod_spacing_xsmall),
                                         nonPrimePrice.getPaddingRight(),
                                         nonPrimePrice.getPaddingBottom());
                nonPrimePrice.setText(context.getResources().getString(R.string.free_upper));
                nonPrimePrice.setTextColor(context.getResources().getColor(R.color.avod_green));
                fromLabel.setVisibility(View.GONE);
                fromPriceView.setVisibility(View.VISIBLE);
            } else {
                final String formattedLowestPrice = mMarketplaceAwarePriceFormatter.formatPrice(lowestPrice);
                nonPrimePrice.setText(formattedLowestPrice);
                nonPrimePrice.setTextColor(context.getResources().getColor(R.color.avod_orange));
                fromLabel.setVisibility(View.VISIBLE);
                fromPriceView.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    /**
     * Does nothing when the asin is empty or the content type is null. For episodes the list holds
     * the download record, when there is one; any other content type gets an empty list.
     */
    private void updateDownloadAwareView(final DownloadAwareView statusView, final String asin, final ContentType contentType) {
        Profiler.beginTrace("EpisodeTilteAdapter:UpdateDownloadAwareView", 3);

        if (!TextUtils.isEmpty(asin) && contentType != null) {
            final ImmutableList.Builder<ClientDownloadInfo> downloadInfoListBuilder = ImmutableList.builder();
            if (ContentType.isEpisode(contentType)) {
                final ClientDownloadInfo asinDownloadInfo = mDownloadManager.getDownloadInfo(asin);
                if (asinDownloadInfo != null) {
                    downloadInfoListBuilder.add(asinDownloadInfo);
                }
            }
            statusView.initDownloadInfo(downloadInfoListBuilder.build(), asin, contentType);
        }
        Profiler.endTrace("EpisodeTilteAdapter:UpdateDownloadAwareView", 3);
    }

    public void onDownloadStatusChanged(final String asin, final DownloadStatus status) {
        // Rows are matched by the asin tag that getView stores, so events for asins that are not
        // on screen find nothing.
        final List<DownloadAwareView> visibleViews = getVisibleDownloadAwareViews(asin);

        for (final DownloadAwareView view : visibleViews) {
            // A view that has not received its download info yet gets a full initialisation
            // instead of the incremental event.
            if (view.isInitDownloadInfoComplete()) {
                view.onDownloadStatusChanged(asin, status);
            } else {
                updateDownloadAwareView(view, asin, ContentType.EPISODE);
            }
        }
    }

    /**
     * Same routing as onDownloadStatusChanged, but for progress updates.
     */
    public void onDownloadProgressChanged(final String asin, final float percentage) {
        final List<DownloadAwareView> visibleViews = getVisibleDownloadAwareViews(asin);

        for (final DownloadAwareView view : visibleViews) {
            if (view.isInitDownloadInfoComplete()) {
                view.onDownloadProgressChanged(asin, percentage);
            } else {
                updateDownloadAwareView(view, asin, ContentType.EPISODE);
            }
        }
    }

    /**
     * All "tiles" the user sees on the screen will be backed by one or more views. This method will
     * return every view the user sees on the screen that will display download information (i.e., implements
     * DownloadAwareView).
     * @param asin The asin being downloaded or downloaded.
     * @return List of views displaying that Asin
     */
    private List<DownloadAwareView> getVisibleDownloadAwareViews(final String asin) {
        // asin must not be null, since equals is called on it. Each matching attached row adds up
        // to three views, one for each id in KNOWN_DOWNLOAD_AWARE_VIEWS.
        final List<DownloadAwareView> resultViews = Lists.newArrayList();

        if (mParentView != null) {
            for (int i = 0; i < mParentView.getChildCount(); i++) {
                final View view = mParentView.getChildAt(i);

                if (view != null && asin.equals(view.getTag(R.string.homescreen_imagetag_asin))) {
                    resultViews.addAll(getDownloadAwareViewChildren(view));
                }
            }
        }

        return resultViews;
    }

    private List<DownloadAwareView> getDownloadAwareViewChildren(final View parent) {
        final List<DownloadAwareView> result = Lists.newLinkedList();

        for (final int resId : KNOWN_DOWNLOAD_AWARE_VIEWS) {
            // The cast yields null for a missing view or one that does not implement
            // DownloadAwareView, so such ids are skipped.
            final DownloadAwareView currView = CastUtils.castTo(parent.findViewById(resId), DownloadAwareView.class);
            if (currView != null) {
                result.add(currView);
            }
        }

        return result;
    }

    private void onItemClick(final View view, final String asin, final int position) {
        // Taps during an animation are dropped entirely; there is no queue.
        if (!mIsAnimating) {
            mIsExpanded = !NEXT_TAP_WILL_EXPAND;
            final int previouslySelectedPosition = mSelectedPosition;
            // Looked up before mSelectedPosition changes, so this is the holder of the row that is
            // open now, if it is attached.
            final ViewHolder expandedViewHolder = getEpisodeViewHolder(mSelectedPosition);

            // Tapping the open row deselects it; tapping any other row selects that one. For
            // example, open 2 and tap 2 gives NO_SELECTION; open 2 and tap 5 gives 5.
            mSelectedPosition = mSelectedPosition == position ?
                                NO_SELECTION :
                                position;

            // When the open row is on screen it is collapsed first, and the end of that animation
            // opens the newly selected row. Otherwise the new row is opened directly.
            if (expandedViewHolder != null) {
                updateEpisodeRowDescription(getItem(previouslySelectedPosition), expandedViewHolder, NEXT_TAP_WILL_EXPAND);
                collapseDetailView(expandedViewHolder);
            } else {
                final ViewHolder viewToExpandViewHolder = getEpisodeViewHolder(mSelectedPosition);

                setDetailViewVisibility(viewToExpandViewHolder, getItem(mSelectedPosition), mSelectedPosition);
            }
        }
    }

    /**
     * Change the text color of the episodeRow to signify whether a user has watched the episode or not.
     *
     * @param watchedColor - int color int for the watched state.
     * @param unwatchedColor - int color int for the unwatched state.
     * @param titleTextView - TextView representing the title of the episode.
     * @param episodeNumberTextView - TextView Representing the episode number.
     * @param item - item object representing the data for the {@link TextView}s.
     */
    private void setHasBeenWatched(final int watchedColor, final int unwatchedColor, final TextView titleTextView, final TextView episodeNumberTextView, final Item item) {
        // Set color of text based on whether the episode has been watched
        final long watchedPosition = item.getWatchedPosition();
        // Milliseconds are converted to whole seconds before the comparison; see
        // MINIMUM_WATCHING_POSITION_SECONDS.
        if (TimeUnit.MILLISECONDS.toSeconds(watchedPosition) > MINIMUM_WATCHING_POSITION_SECONDS) {
            titleTextView.setTextColor(watchedColor);
            episodeNumberTextView.setTextColor(watchedColor);
        } else {
            titleTextView.setTextColor(unwatchedColor);
            episodeNumberTextView.setTextColor(unwatchedColor);
        }
    }

    private void setDetailViewVisibility(final ViewHolder viewHolder, final Item item, final int position) {
        // Null means the row is not attached, so there is no view to open or close.
        if (viewHolder == null) {
            return;
        }

        final EpisodeDetailView expandingView = viewHolder.expandingView;
        final OpenCloseAnimationController animationController = viewHolder.animationController;

        final boolean isSelected = (mSelectedPosition == position);
        if (isSelected) {
            // This cell is selected, inflate its detail view
            expandingView.initializeLayout();

            // Treats an empty cache as "no option"; a non-empty cache is read at this position
            // directly.
            final IWatchOption watchOption = mWatchOptionCache.isEmpty() ? null : mWatchOptionCache.get(position);
            expandingView.setData(mActivity, item, mOnPurchaseComplete, mBuyButtonViewToggleGroup, mPrivacyNoticeURL, mDevicePickerButtonController, watchOption);
            // Clears any rental text first and, for rentals, starts the async license check that
            // fills it in.
            refreshRentalData(item, expandingView);
            updateEpisodeRowDescription(item, viewHolder, !NEXT_TAP_WILL_EXPAND);

            // An open triggered by restoring state after updateAdapter jumps straight open and
            // runs the post-expansion steps; a tap animates instead.
            if (mIsAutoViewExpansion) {
                animationController.forceOpen();
                doPostExpandingAnimationActions(viewHolder);
                mIsAutoViewExpansion = false;
            } else {
                expandDetailView(viewHolder);
            }
        } else {
            // This cell isn't selected, close the detail view
            updateEpisodeRowDescription(item, viewHolder, NEXT_TAP_WILL_EXPAND);
            // Unselected rows snap closed with no animation.
            animationController.forceClosed();
        }
    }

    private String getRentalPeriodText(final Context context, final TitleOwnershipModel titleOwnershipModel, final DRMAsset asset) {
        String rentalPeriodText = null;
        // Null unless the license lookup gave an asset and the title is a rental; the template is
        // filled with the rental period from the offer.
        if (asset != null && titleOwnershipModel.isEntitledViaRental()) {
            final TitleOffer rentalOffer = titleOwnershipModel.getRentalInfo();
            final String rentalTextTemplate = context.getResources().getString(R.string.episode_rental_info_on_detail_page);
            rentalPeriodText = String.format(rentalTextTemplate, mDateTimeUtils.formatRentalPeriod(rentalOffer.getExpiryFromStart(),
                    DateTimeUtils.RentalPeriodFormatting.PLURAL_RENTAL_PERIOD_MODE));
        }
        return rentalPeriodText;
    }

    private String getRentalExpirationText(final Context context, final TitleOwnershipModel titleOwnershipModel, final DRMAsset asset) {
        String rentalExpirationText = null;
        if (asset != null && titleOwnershipModel.isEntitledViaRental()) {
            final TitleOffer rentalOffer = titleOwnershipModel.getRentalInfo();
            final DRMAssetLicense license = asset.getLicense();

            final boolean licenseRegistered = license != null && license.isRegistered();
            final boolean isPlaybackStarted;
            final long licenseRemainingSeconds;

            // Without a registered license, the offer's own playback-started flag and expiry are
            // used, with the expiry converted from milliseconds to seconds.
            if (!licenseRegistered) {
                isPlaybackStarted = RentalUtils.getRentalIsPlaybackStarted(rentalOffer);
                licenseRemainingSeconds = TimeUnit.MILLISECONDS.toSeconds(rentalOffer.getItemOwnership().getRentalExpiryFromNowValue());
            } else {
                isPlaybackStarted = license.isPlaybackStarted();
                licenseRemainingSeconds = license.getLicenseRemainingSeconds();
            }

            // Only show an expiration message while the license still has time left
            if (licenseRemainingSeconds > 0) {
                rentalExpirationText = mRentalUtils.getRentalExpirationString(licenseRemainingSeconds, isPlaybackStarted, rentalOffer.getExpiryFromStart());
            }
        }
        return rentalExpirationText;
    }

    private void refreshRentalData(final Item item, final RentalExpiryAwareView view) {
        // Empty strings clear any rental text a recycled view still shows before the async check
        // may fill it again.
        view.setExpirationDate(item.getAsin(), "", "");

        final TitleOwnershipModel.OfferData offerData = new TitleOwnershipModel.OfferData(item);
        final boolean isRental = GeneralUtils.isRentalOffer(offerData.mOfferType);

        if (isRental) {
            // Only rental offers start a license check; for other offers the view keeps the empty
            // text.
            mAsyncTaskExecutor.execute(new EpisodeLicenseCheckAsyncTask(view), item);
        }
    }

    private void doPostExpandingAnimationActions(final ViewHolder viewHolder) {
        final EpisodeDetailView detailView = viewHolder.expandingView;
        final ImageView expanderArrow = viewHolder.expansionIndicator;
        expanderArrow.setBackgroundResource(R.drawable.episode_expander_opened);
        mIsExpanded = true;
        // Listeners learn the expanded position only after the drawer is fully open.
        mOnExpandedItemChangedListener.onExpandedItemChanged(mSelectedPosition);

        final int[] containerCoordinates = new int[2];
        detailView.getLocationInWindow(containerCoordinates);
        // Adds the window y of the drawer to its bottom within its parent. For example, 1500 + 600
        // = 2100 exceeds a 1920 px display, so the list scrolls the selected row into view.
        final int detailViewBottomCoordinates = detailView.getBottom() + containerCoordinates[1];

        final Display display = mActivity.getWindowManager().getDefaultDisplay();
        if (detailViewBottomCoordinates > display.getHeight()) {
            mParentView.smoothScrollToPosition(mSelectedPosition + mParentView.getHeaderViewsCount());
        }
    }

    /**
     * Animate the expansion of the {@link EpisodeDetailView}.
     * @param viewHolder The viewHolder associated with the view to be expanded.
     */
    private void expandDetailView(final ViewHolder viewHolder) {
        final ImageView expanderArrow = viewHolder.expansionIndicator;
        final EpisodeDetailView detailView = viewHolder.expandingView;
        final OpenCloseAnimationController animationController = viewHolder.animationController;

        // If a drawer was already marked expanded, this one opens at once with the opened arrow
        // and no animation.
        if (mIsExpanded) {
            expanderArrow.setBackgroundResource(R.drawable.episode_expander_opened);
            animationController.forceOpen();
        } else {
            final Animation.AnimationListener listener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    // The arrow rotation starts together with the drawer animation.
                    expanderArrow.startAnimation(mExpanderRotateCW);
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    expanderArrow.clearAnimation();
                    detailView.clearAnimation();
                    // The flag is cleared before the post-expansion steps, so taps work again once
                    // the drawer is open.
                    mIsAnimating = false;

                    doPostExpandingAnimationActions(viewHolder);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    // do nothing
                }
            };

            animationController.setAnimationListener(listener);
            // Set before openView so that taps are blocked for the whole animation.
            mIsAnimating = true;
            animationController.openView();
        }
    }

    /**
     * Maps an adapter position to the holder of its attached child, or returns null. For example,
     * with first visible list position 4 and one header, firstPosition is 3, so position 5 is
     * child 2. It returns null whenever mSelectedPosition is NO_SELECTION, whatever position is
     * passed.
     */
    private ViewHolder getEpisodeViewHolder(final int position) {
        ViewHolder openedViewHolder;
        if (mSelectedPosition == NO_SELECTION) {
            openedViewHolder = null;
        } else {
            final View openedView;
            final int firstPosition = mParentView.getFirstVisiblePosition() - mParentView.getHeaderViewsCount();
            final int wantedChild = position - firstPosition;

            // Positions outside the attached children have no view and yield null.
            if (wantedChild < 0 || wantedChild >= mParentView.getChildCount()) {
                // Positions that are not visible won't have a View that can be animated open, just ignore it
                openedViewHolder = null;
            } else {
                openedView = mParentView.getChildAt(wantedChild);
                if (openedView == null) {
                    openedViewHolder = null;
                } else {
                    openedViewHolder = (ViewHolder) openedView.getTag();

                    if (openedViewHolder == null) {
                        openedViewHolder = null;
                    }
                }
            }
        }
        return openedViewHolder;
    }

    private void collapseDetailView(final ViewHolder viewHolder) {
        final ImageView expanderArrow = viewHolder.expansionIndicator;
        final EpisodeDetailView detailView = viewHolder.expandingView;
        final OpenCloseAnimationController animationController = viewHolder.animationController;

        // Sets the shared factory's endpoints for this row before the close animation is built.
        setAnimationFactoryHeights(viewHolder);

        animationController.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                // The drawer is prepared for closing before the arrow rotates back.
                detailView.readyForClose();
                expanderArrow.startAnimation(mExpanderRotateCCW);
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // Hidden at the end of the animation, matching the GONE closed visibility set on
                // the controller.
                detailView.setVisibility(View.GONE);

                expanderArrow.setBackgroundResource(R.drawable.episode_expander_closed);

                expanderArrow.clearAnimation();
                detailView.clearAnimation();

                mIsAnimating = false;
                // Chains the next step: if another row was selected by the tap, that row now
                // opens; otherwise listeners are told that nothing is expanded.
                if (mSelectedPosition != NO_SELECTION) {
                    final ViewHolder viewToExpandViewHolder = getEpisodeViewHolder(mSelectedPosition);
                    setDetailViewVisibility(viewToExpandViewHolder, getItem(mSelectedPosition), mSelectedPosition);
                } else {
                    mOnExpandedItemChangedListener.onExpandedItemChanged(NO_SELECTION);
                }
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
                // do nothing
            }
        });

        mIsAnimating = true;
        animationController.closeView();
    }

    /**
     * Computes how far the drawer moves so that it collapses up to the bottom of the header row,
     * and stores that on the shared factory. For example, container y 400 plus header height 120
     * minus drawer y 520 gives 0.
     */
    private void setAnimationFactoryHeights(final ViewHolder viewHolder) {
        final View headerView = viewHolder.episodeRow;
        final EpisodeDetailView animatedView = viewHolder.expandingView;

        final int[] animatedViewLocationInWindow = new int[2];
        final int[] headerLocationInWindow = new int[2];
        final View parentView = (View) animatedView.getParent();

        animatedView.getLocationInWindow(animatedViewLocationInWindow);
        parentView.getLocationInWindow(headerLocationInWindow);

        final int headerHeight = headerView.getMeasuredHeight();
        final int collapsingEndPoint = headerLocationInWindow[1] + headerHeight - animatedViewLocationInWindow[1];

        mOpenCloseAnimationFactory.setAnimationStartEndpoints(collapsingEndPoint, 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(final int position) {
        final Item item = getItem(position);
        // The item id is the episode number, so two items with the same number share an id.
        return item.getEpisodeNumber();
    }

    /**
     * Holder pattern for quick recycling.
     */
    private static final class ViewHolder {
        /**
         * Created once in getView when the row is first built, and then reused by every later bind
         * of that view.
         */
        public OpenCloseAnimationController animationController;
        /**
         * Set by setOwnershipView and cleared by reset.
         */
        public boolean optionsLoaded = false;
        public final View episodeRow;
        public final TextView title;
        public final TextView episodeNumber;
        public final OwnedEpisodeButtonView options;
        public final EpisodeDownloadStatusView progress;
        public final TextView unavailable;
        public final View fromPrice;
        public final ImageView expansionIndicator;
        public final EpisodeDetailView expandingView;
        public final ViewGroup episodeOwnershipLayout;
        public final TextView adSupportedEpisodeOfferMessage;
        public final TextView nowPlaying;


        public ViewHolder(final View convertView) {
            // All lookups run against the row root, so the ownership-messages stub must already be
            // inflated before this constructor runs.
            episodeRow = convertView.findViewById(R.id.ItemHeaderLayout);
            title = (TextView) convertView.findViewById(R.id.ItemTitleTextView);
            episodeNumber = (TextView) convertView.findViewById(R.id.ItemNumberTextView);
            options = (OwnedEpisodeButtonView) convertView.findViewById(R.id.OwnedEpisodeListView);
            progress = (EpisodeDownloadStatusView) convertView.findViewById(R.id.ProgressView);
            unavailable = (TextView) convertView.findViewById(R.id.UnavailableTextView);
            fromPrice = convertView.findViewById(R.id.PurchaseFromTextView);
            expansionIndicator = (ImageView) convertView.findViewById(R.id.ExpansionIndicator);
            expandingView = (EpisodeDetailView) convertView.findViewById(R.id.EpisodeDetailRow);
            episodeOwnershipLayout = (ViewGroup) convertView.findViewById(R.id.EpisodeOwnershipMessages);
            adSupportedEpisodeOfferMessage = (TextView) convertView.findViewById(R.id.AdSupportedEpisodeOfferMessage);
            nowPlaying = (TextView) convertView.findViewById(R.id.EpisodeTitleNowPlaying);
        }

        public void reset() {
            optionsLoaded = false;
            expandingView.clearAnimation();
            // Needs animationController to be set, which getView does right after building the
            // holder and before any reset.
            animationController.forceClosed();
            expansionIndicator.clearAnimation();
            expansionIndicator.setBackgroundResource(R.drawable.episode_expander_closed);
            progress.reset();
            // Clears the download state of both the progress view and the drawer, so the next
            // item's download info is loaded fresh.
            progress.invalidateDownloadInfo();
            expandingView.invalidateDownloadInfo();
        }
    }

    public void setDetailPageTimeToWatchNowLogger(final DetailPageTimeToWatchNowMetricsLogger timeToWatchNowLogger) {

        mDPTimeToWatchNowLogger = timeToWatchNowLogger;
    }

    /**
     * Looks up the license state for one rental item in the background and then, on the UI thread,
     * writes the period and expiry text into the given view.
     */
    private class EpisodeLicenseCheckAsyncTask extends AsyncTask<Item, Void, Void> {
        private final RentalExpiryAwareView mView;
        private String mRentalPeriodText;
        private String mRentalExpirationText;
        private String mAsin;

        public EpisodeLicenseCheckAsyncTask(final RentalExpiryAwareView view) {
            mView = view;
        }

        @Override
        protected Void doInBackground(final Item... params) {
            // Only the first item is used; refreshRentalData always passes exactly one.
            final Item item = params[0];
            mAsin = mAsinResolver.getDownloadAsinToUse(item);

            final long serverExpirationTime = DRMUtils.getServerLicenseDuration(new TitleOwnershipModel(item));
            // Updates and returns the license state for the download asin, using the server-side
            // duration from the item's ownership model; a null asset leaves both texts null.
            final DRMAsset asset = mLicenseQueryManager.getAndUpdateLicenseState(mAsin, serverExpirationTime);

            if (asset != null) {
                final TitleOwnershipModel titleOwnershipModel = new TitleOwnershipModel(item);

                mRentalPeriodText = getRentalPeriodText(mActivity, titleOwnershipModel, asset);
                mRentalExpirationText = getRentalExpirationText(mActivity, titleOwnershipModel, asset);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            // The view is updated only when both texts are non-empty, so a rental without time
            // left keeps the empty text set earlier.
            if (!TextUtils.isEmpty(mRentalPeriodText) && !TextUtils.isEmpty(mRentalExpirationText)) {
                mView.setExpirationDate(mAsin, mRentalPeriodText, mRentalExpirationText);
            }
        }
    }

    /**
     * Listener notified when the watch options of an item have been updated, so that the owned
     * episode button can be updated to reflect remote playback information changes.
     */
    @VisibleForTesting
    interface OnWatchOptionsUpdatedListener {

        /**
         * Called when there is a change to the watch options of an item.
         *
         * @param item Item to be (possibly) updated
         * @param watchOptions new watch options to replace the existing ones
         */
        void onWatchOptionsUpdated(final Item item, final WatchOptions watchOptions);
    }

    /**
     * Connects the item remote playback helper to the adapter. It regenerates an item's watch
     * options when its remote status changes, and it reports the device name to show on each row.
     */
    @VisibleForTesting
    static class EpisodeListRemotePlaybackHelper {

        private final RemoteDeviceAwareWatchOptionGenerator mWatchOptionGenerator;
        private final RemotePlaybackStatusListener mRemotePlaybackStatusListener;
        private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
        private final OnWatchOptionsUpdatedListener mOnWatchOptionsUpdatedListener;

        /**
         * Implementation of {@link ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener} which regenerates the
         * watch options of an item when its remote playback status changes and passes them on.
         */
        private class RemotePlaybackStatusListener implements ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener {
            @Override
            public void onItemRemotePlaybackStatusChanged(final Item item) {
                // Regenerates the options for the single item whose status changed and forwards
                // them to the adapter's listener.
                final WatchOptions watchOptions = mWatchOptionGenerator.getWatchOptions(item);
                mOnWatchOptionsUpdatedListener.onWatchOptionsUpdated(item, watchOptions);
            }
        }

        public EpisodeListRemotePlaybackHelper(
                @Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
                @Nonnull final RemoteDeviceAwareWatchOptionGenerator watchOptionGenerator,
                @Nonnull final OnWatchOptionsUpdatedListener onWatchOptionsUpdatedListener
                                                         ) {
            // All three collaborators are required, and a null one fails here at construction.
            mItemRemotePlaybackHelper = Preconditions.checkNotNull(itemRemotePlaybackHelper);
            mWatchOptionGenerator = Preconditions.checkNotNull(watchOptionGenerator);
            mOnWatchOptionsUpdatedListener = Preconditions.checkNotNull(onWatchOptionsUpdatedListener);

            mRemotePlaybackStatusListener = new RemotePlaybackStatusListener();
        }

        public void onDataSetChanged() {
            // Deregisters the listener until onWatchOptions registers it again for the new item
            // list.
            mItemRemotePlaybackHelper.deregisterItemRemotePlaybackListener(mRemotePlaybackStatusListener);
        }

        public void onWatchOptions(@Nonnull final ImmutableList<Item> episodeItems) {
            Preconditions.checkNotNull(episodeItems, "episodeItems must not be null.");

            // Registers the listener for exactly these items.
            mItemRemotePlaybackHelper.registerItemRemotePlaybackStatusListener(episodeItems, mRemotePlaybackStatusListener);
        }

        public void cleanUp() {
            if (mRemotePlaybackStatusListener != null) {
                mItemRemotePlaybackHelper.deregisterItemRemotePlaybackListener(mRemotePlaybackStatusListener);
            }
        }

        @Nullable
        public CharSequence getNowPlayingMessageForItem(@Nullable final Item item, @Nonnull final Context context) {
            Preconditions.checkNotNull(context);
            String nowPlayingMessage = null;
            if (item != null) {
                final RemoteDeviceDetails activeDeviceDetails = mItemRemotePlaybackHelper.getActiveDeviceDetails(item);
                if (activeDeviceDetails != null) {
                    nowPlayingMessage = context.getString(R.string.detail_page_episode_now_playing, activeDeviceDetails.getDeviceName());
                }
            }
            return nowPlayingMessage;
        }
    }

    /**
     * Creator class for the {@link EpisodeTitleAdapter}
     */
    public static class EpisodeTitleAdapterCreator {
        /**
         * Values shared by every adapter this creator makes; only the activity and callback
         * arguments differ per adapter.
         */
        private final EpisodeDetailView.EpisodeDetailViewDependencies mEpisodeDetailViewDependencies;
        private final EpisodeTitleAdapterDependencies mEpisodeTitleAdapterDependencies;
        private final OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies mOwnedEpisodeButtonViewDependencies;
        private final MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;
        private final OpenCloseAnimationFactory mOpenCloseAnimationFactory;

        @Inject
        public EpisodeTitleAdapterCreator(final EpisodeDetailView.EpisodeDetailViewDependencies episodeDetailViewDependencies,
                                          final EpisodeTitleAdapterDependencies episodeTitleAdapterDependencies,
                                          final OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies ownedEpisodeButtonViewDependencies,
                                          final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter) {
            // The injected path creates one OpenCloseAnimationFactory per creator, so every
            // adapter from that creator shares it.
            this(episodeDetailViewDependencies,
                 episodeTitleAdapterDependencies,
                 ownedEpisodeButtonViewDependencies,
                 marketplaceAwarePriceFormatter,
                 new OpenCloseAnimationFactory());
        }

        @VisibleForTesting
        EpisodeTitleAdapterCreator(final EpisodeDetailView.EpisodeDetailViewDependencies episodeDetailViewDependencies,
                                   final EpisodeTitleAdapterDependencies episodeTitleAdapterDependencies,
                                   final OwnedEpisodeButtonView.OwnedEpisodeButtonViewDependencies ownedEpisodeButtonViewDependencies,
                                   final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter,
                                   final OpenCloseAnimationFactory openCloseAnimationFactory) {
            mEpisodeDetailViewDependencies = episodeDetailViewDependencies;
            mEpisodeTitleAdapterDependencies = episodeTitleAdapterDependencies;
            mOwnedEpisodeButtonViewDependencies = ownedEpisodeButtonViewDependencies;
            mMarketplaceAwarePriceFormatter = marketplaceAwarePriceFormatter;
            mOpenCloseAnimationFactory = openCloseAnimationFactory;
        }

        public EpisodeTitleAdapter create(final Activity activity,
                                          final PurchaseInitiator.OnPurchaseComplete episodePurchaseComplete,
                                          final EpisodeTitleAdapter.OnExpandedItemChangedListener onExpandedItemChangedListener,
                                          final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
                                          final String privacyNoticeURL,
                                          @Nullable final DevicePickerButtonController devicePickerButtonController,
                                          final boolean isDevicePickerAvailable) {
            // Maps the per-screen arguments and the shared collaborators onto the private adapter
            // constructor.
            return new EpisodeTitleAdapter(activity,
                                           episodePurchaseComplete,
                                           onExpandedItemChangedListener,
                                           privacyNoticeURL,
                                           mEpisodeDetailViewDependencies,
                                           mEpisodeTitleAdapterDependencies,
                                           mOwnedEpisodeButtonViewDependencies,
                                           mMarketplaceAwarePriceFormatter,
                                           mOpenCloseAnimationFactory,
                                           itemRemotePlaybackHelper,
                                           devicePickerButtonController,
                                           isDevicePickerAvailable);
        }
    }

    /**
     * Bundles the collaborators an adapter copies in its constructor; the injected constructor
     * builds the executor, asin resolver and date and rental utilities itself.
     */
    public static class EpisodeTitleAdapterDependencies {

        public final AsyncTaskExecutor mAsyncTaskExecutor;
        public final LicenseQueryManager mLicenseQueryManager;
        public final ClientDownloadManager mDownloadManager;
        public final RemoteDeviceAwareWatchOptionGenerator mWatchOptionGenerator;
        public final MarketplaceResourceProvider mMarketPlaceResourceProvider;
        public final AsinResolver mAsinResolver;
        public DateTimeUtils mDateTimeUtils;
        public RentalUtils mRentalUtils;

        @Inject
        public EpisodeTitleAdapterDependencies(final Context context,
                final LicenseQueryManager licenseQueryManager,
                final ClientDownloadManager downloadManager,
                final RemoteDeviceAwareWatchOptionGenerator watchOptionGenerator,
                final MarketplaceResourceProvider marketPlaceResourceProvider) {
            // Each bundle made through injection gets its own AsyncTaskExecutor, AsinResolver,
            // DateTimeUtils and RentalUtils; the other four come from the injector.
            this(new AsyncTaskExecutor(),
                 licenseQueryManager,
                 downloadManager,
                 watchOptionGenerator,
                 marketPlaceResourceProvider,
                 new AsinResolver(),
                 new DateTimeUtils(context),
                 new RentalUtils(context));
        }

        @VisibleForTesting
        public EpisodeTitleAdapterDependencies(final AsyncTaskExecutor asyncTaskExecutor,
                final LicenseQueryManager licenseQueryManager,
                final ClientDownloadManager downloadManager,
                final RemoteDeviceAwareWatchOptionGenerator watchOptionGenerator,
                final MarketplaceResourceProvider marketPlaceResourceProvider,
                final AsinResolver asinResolver,
                final DateTimeUtils dateTimeUtils,
                final RentalUtils rentalUtils) {
            mAsyncTaskExecutor = asyncTaskExecutor;
            mLicenseQueryManager = licenseQueryManager;
            mDownloadManager = downloadManager;
            mWatchOptionGenerator = watchOptionGenerator;
            mMarketPlaceResourceProvider = marketPlaceResourceProvider;
            mAsinResolver = asinResolver;
            mDateTimeUtils = dateTimeUtils;
            mRentalUtils = rentalUtils;
        }

    }

}
