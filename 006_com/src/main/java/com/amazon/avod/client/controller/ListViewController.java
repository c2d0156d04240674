/*
 * Drives the episode list on a detail page: a ListView with a movie or season header, a footer,
 * and a RefMarkerPositionListAdapter wrapping an EpisodeTitleAdapter. Calls must come in order:
 * construction, then initialize to store collaborators and build the adapters, then setView to
 * attach the list, then updateModel for each new item list. The first and last visible positions
 * and the expanded index are shared state. They are written by the scroll listener, the adapter's
 * expansion callback and ASIN matching, and are handed back to the adapter on every update, so a
 * new model keeps the scroll and expansion. Annotated lifecycle handlers switch scroll tracking
 * and the adapter's tasks on and off.
 */
package com.amazon.avod.client.controller;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnConfigurationChanged;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.views.buttons.BuyButtonViewToggleGroup;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOffers;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.SecondScreenConfigHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.devicepicker.DeviceListController;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonController;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.util.KeyboardUtils;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.widget.EpisodeTitleAdapter;
import com.amazon.avod.widget.RefMarkerPositionListAdapter;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This class is responsible for wiring up the {@link ListView} and its
 * header/footer views, and the {@link EpisodeTitleAdapter}.
 */
public class ListViewController {
    /**
     * Profiler trace names; %s takes the runtime simple class name, so a subclass produces its own
     * trace name.
     */
    private static final String INITIALIZE_FORMAT = "HorizontalSeasonTabScrollView:initialize:%s";
    private static final String UPDATE_MODEL_FORMAT = "HorizontalSeasonTabScrollView:updateModel:%s";

    /**
     * Header currently attached to mListView; when non-null it is removed before a replacement is
     * added.
     */
    private View mHeaderView;
    private TextView mTotalEpisodeCountView;
    private View mFooterView;
    /**
     * Layout resource inflated as the footer in setView; it is set by initialize, which must
     * therefore run first.
     */
    private int mFooterLayoutId;
    private ListView mListView;
    private EpisodeTitleAdapter mEpisodeAdapter = null;
    private RefMarkerPositionListAdapter mRefMarkerAdapter;
    private PurchaseInitiator.OnPurchaseComplete mOnEpisodePurchaseComplete;
    private DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;
    /**
     * Fraction resource read by setFlingFriction; a larger fraction means less friction.
     */
    private int mFlingFrictionDimenId;
    /**
     * Compared in updateModel to decide whether to rebuild the header; it is set by setContentType
     * and when an existing header is replaced.
     */
    private ContentType mContentType;
    private ListViewEventListener mEventListener;
    private String mRefMarkerFormat;
    /**
     * Index of the expanded episode, or -1 for none; the adapter's expansion callback, ASIN
     * matching and setExpandedAsin change it.
     */
    private int mEpisodeListExpandedItemPosition = -1;
    /**
     * First visible position and the position just past the last, saved by the scroll listener or
     * forced to a matched index, and passed to updateAdapter so a new model restores the scroll.
     */
    private int mEpisodeListFirstVisiblePosition = 0;
    private int mEpisodeListLastVisiblePosition = 0;
    /**
     * ASIN still waiting to be expanded; it survives updateModel calls until some model contains
     * it, then it is cleared.
     */
    private String mEpisodeAsinToExpand = null;
    private BuyButtonViewToggleGroup mBuyButtonViewToggleGroup;
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;
    /**
     * Decided once in initialize; when false, mDevicePickerButtonController stays null.
     */
    private boolean mIsDevicePickerAvailable;
    private DevicePickerButtonController mDevicePickerButtonController;
    private String mPrivacyNoticeURL;
    private ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
    
    /**
     * Used once, by initializeListAdapter, to build mEpisodeAdapter.
     */
    private final EpisodeTitleAdapter.EpisodeTitleAdapterCreator mEpisodeTitleAdapterCreator;
    
    private final SecondScreenConfig mSecondScreenConfig;
    private final DevicePickerButtonController.DevicePickerButtonControllerFactory mDevicePickerButtonControllerFactory;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;

    /**
     * This is the interface for the callback (to object implementing this interface).
     * It will notify the caller when the ListView scrolls.
     */
    public interface ListViewEventListener {
        void onScroll(ListViewScrollState scrollState);
    }

    /**
     * Bundle the state of ListView scrolling to be used for calculations.
     */
    public static class ListViewScrollState {
        private final int mFirstVisibleItem;
        private final int mVisibleItemCount;
        private final int mTotalItemCount;
        private final AbsListView mListView;

        public ListViewScrollState(final AbsListView listView, final int firstVisibleItem,
                final int visibleItemCount, final int totalItemCount) {
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mTotalItemCount = totalItemCount;
            mListView = listView;
        }

        public int getListViewHeight() {
            return mListView.getHeight();
        }

        public int getTotalItemCount() {
            return mTotalItemCount;
        }

        /**
         * True when the position lies in the half-open range [first, first + count); for example,
         * first 3 and count 4 covers positions 3 to 6.
         */
        public boolean isSectionVisible(final int sectionNumber) {
            return sectionNumber >= mFirstVisibleItem && sectionNumber < mFirstVisibleItem + mVisibleItemCount;
        }

        public Integer getSectionTop(final int sectionNumber) {
            // ListView children are indexed from the first visible item, so the position is
            // offset; getChildAt gives null for an index outside the laid-out children, for
            // example an off-screen section, and null is then returned.
            final View section = mListView.getChildAt(sectionNumber - mFirstVisibleItem);
            return section == null ? null : section.getTop();
        }
    }

    /**
     * This is used to detect when the ListView is scrolled and to
     * save the pertinent information so that when a new model is
     * loaded for the ListView, it can correctly scroll to that position.
     */
    private final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            // Do nothing
        }

        @Override
        public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount,
                final int totalItemCount) {
            // One past the last visible item: first 5 with 3 visible gives 8.
            final int lastVisibleItem = firstVisibleItem + visibleItemCount;
            mEpisodeListFirstVisiblePosition = firstVisibleItem;
            mEpisodeListLastVisiblePosition = lastVisibleItem;

            final ListViewScrollState scrollState = new ListViewScrollState(listView, firstVisibleItem, visibleItemCount,
                    totalItemCount);
            // mEventListener comes from initialize; the listener is only attached after initialize
            // and setView have run.
            mEventListener.onScroll(scrollState);
        }
    };

    /**
     * Takes every collaborator explicitly; the public constructor supplies shared instances from
     * static accessors.
     */
    @VisibleForTesting
    ListViewController(final EpisodeTitleAdapter.EpisodeTitleAdapterCreator episodeTitleAdapterCreator,
            final SecondScreenConfig secondScreenConfig,
            final DevicePickerButtonController.DevicePickerButtonControllerFactory devicePickerButtonControllerFactory,
            final RemoteDeviceRegistry registry) {
        mEpisodeTitleAdapterCreator = episodeTitleAdapterCreator;
        mSecondScreenConfig = secondScreenConfig;
        mDevicePickerButtonControllerFactory = devicePickerButtonControllerFactory;
        mRemoteDeviceRegistry = registry;
    }
    
    /**
     * Injected constructor used by the Dagger adapter; it takes SecondScreenConfig and
     * RemoteDeviceRegistry from their static accessors and creates a new device picker factory.
     */
    @Inject
    public ListViewController(final EpisodeTitleAdapter.EpisodeTitleAdapterCreator episodeTitleAdapterCreator) {
        this(episodeTitleAdapterCreator,
                SecondScreenConfig.getInstance(),
                new DevicePickerButtonController.DevicePickerButtonControllerFactory(),
                RemoteDeviceRegistry.getRegistry());
    }

    /**
     * Must run before setView and updateModel: it stores the collaborators they read and builds
     * mEpisodeAdapter and mRefMarkerAdapter. The whole body is measured as one profiler trace.
     */
    public void initialize(final ActivityLoadtimeTracker activityLoadtimeTracker,
            final BaseActivity baseActivity,
            final NetworkConnectionManager networkConnectionManager,
            final DialogBuilderFactory dialogBuilderFactory,
            final PurchaseInitiator.OnPurchaseComplete onEpisodePurchaseComplete,
            final BuyButtonViewToggleGroup buyButtonViewToggleGroup,
            final ListViewEventListener listViewEventListener,
            final String refMarkerFormat,
            final int footerLayoutId,
            final int flingFrictionDimenId,
            final DetailPageTimeToWatchNowMetricsLogger timeToWatchNowLogger,
            final String amazonDomainURL,
            final ItemRemotePlaybackHelper itemRemotePlaybackHelper,
            final DeviceListController deviceListController) {

        final String traceString = String.format(INITIALIZE_FORMAT, getClass().getSimpleName());
        Profiler.beginTrace(traceString, 2);

        mActivityLoadtimeTracker = activityLoadtimeTracker;
        mOnEpisodePurchaseComplete = onEpisodePurchaseComplete;
        mBuyButtonViewToggleGroup = buyButtonViewToggleGroup;
        mEventListener = listViewEventListener;
        mRefMarkerFormat = refMarkerFormat;
        mFooterLayoutId = footerLayoutId;
        mFlingFrictionDimenId = flingFrictionDimenId;
        mDPTimeToWatchNowLogger = timeToWatchNowLogger;
        // The privacy URL is the given domain with a string resource suffix appended; it reaches
        // the adapter through initializeListAdapter.
        mPrivacyNoticeURL = amazonDomainURL + baseActivity.getString(R.string.privacy_url_suffix);
        mItemRemotePlaybackHelper = itemRemotePlaybackHelper;
        
        // The picker controller is built only when the helper reports the picker available;
        // otherwise it is null, which onActivityDestroy checks before cleanup.
        mIsDevicePickerAvailable = SecondScreenConfigHelper.isDevicePickerAvailable(baseActivity, mSecondScreenConfig);
        if (mIsDevicePickerAvailable) {
            mDevicePickerButtonController = mDevicePickerButtonControllerFactory
                    .createRemotePlaybackAware(baseActivity,
                            networkConnectionManager,
                            dialogBuilderFactory,
                            mRemoteDeviceRegistry,
                            deviceListController,
                            itemRemotePlaybackHelper,
                            SecondScreenLaunchContext.LaunchMode.START_SESSION,
                            /* forcelaunchswitchapp = */ false,
                            /* pageAssetId = */ null);
        } else {
            mDevicePickerButtonController = null;
        }
        
        // Runs last because the adapter creator reads the fields set above, including the picker
        // controller and the privacy URL.
        initializeListAdapter(baseActivity);

        Profiler.endTrace(traceString);
    }

    /**
     * Creates the episode adapter and wraps it in a RefMarkerPositionListAdapter whose formatter
     * uses mRefMarkerFormat; setView installs the wrapper, not the episode adapter, on the list.
     */
    private void initializeListAdapter(final Activity activity) {
        final EpisodeTitleAdapter.OnExpandedItemChangedListener onExpandedItemChangedListener =
                new EpisodeTitleAdapter.OnExpandedItemChangedListener() {
            @Override
            public void onExpandedItemChanged(final int newExpandedIndex) {
                // Keeps the controller's expanded index in step with expansions made inside the
                // adapter, so the next updateAdapter call restores the same one.
                mEpisodeListExpandedItemPosition = newExpandedIndex;
            }
        };

        mEpisodeAdapter = mEpisodeTitleAdapterCreator
                .create(activity,
                        mOnEpisodePurchaseComplete,
                        onExpandedItemChangedListener,
                        mItemRemotePlaybackHelper,
                        mPrivacyNoticeURL,
                        mDevicePickerButtonController,
                        mIsDevicePickerAvailable);
        mEpisodeAdapter.setBuyButtonViewToggleGroup(mBuyButtonViewToggleGroup);
        mEpisodeAdapter.setDetailPageTimeToWatchNowLogger(mDPTimeToWatchNowLogger);
        mRefMarkerAdapter = new RefMarkerPositionListAdapter(mEpisodeAdapter, new RefMarkerStringFormatter(
                mRefMarkerFormat));
    }

    /**
     * Replaces the list header with one for the content type: movies get the MOVIE layout and
     * every other type gets the SEASON layout. It works on mListView, so setView must have set it
     * first.
     */
    private void inflateAndAttachHeader(final ContentType contentType, final ListView listView,
                                        final DetailPageATFController controller) {
        // With no type there is nothing to choose a layout from, so the list keeps no header;
        // setView reaches this while mContentType is still null.
        if (contentType == null) {
            return;
        }

        // Removes the old header first so the list never carries two.
        if (mHeaderView != null) {
            mContentType = contentType;
            mListView.removeHeaderView(mHeaderView);
        }

        if (ContentType.isMovie(contentType)) {
            mHeaderView = controller.inflateView(ContentType.MOVIE);
            mListView.addHeaderView(mHeaderView);
        } else {
            mHeaderView = controller.inflateView(ContentType.SEASON);
            mListView.addHeaderView(mHeaderView);
        }

        AccessibilityUtils.setDescriptionToNotRead(mHeaderView);
        AccessibilityUtils.setDescriptionToNotRead(mListView);

        // The count view is optional in the header layout. When it is present it is made visible
        // only if the boolean resource allows it, and the non-null field makes updateEpisodeListUi
        // fill its text.
        mTotalEpisodeCountView = (TextView) mHeaderView.findViewById(R.id.TotalEpisodeCountView);
        if (mTotalEpisodeCountView != null) {
            if (mTotalEpisodeCountView.getResources().getBoolean(R.bool.avod_show_total_episode_count)) {
                mTotalEpisodeCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Attaches the controller to a ListView: header, footer, friction, then the adapter. Header
     * and footer are added before setAdapter, which older Android versions require.
     */
    public void setView(final ListView listView, final DetailPageATFController controller) {
        final Context context = listView.getContext();
        if (mListView != null) {
            // Clear out a previous list view's adapter if someone re-calls setView().
            mListView.setAdapter(null);
        }

        mListView = listView;

        final ProfiledLayoutInflater pInflater = ProfiledLayoutInflater.from(context);

        inflateAndAttachHeader(mContentType, listView, controller);

        // Inflated without a parent from the layout id set in initialize; it is cast to ViewGroup
        // below, so the layout root must be one.
        mFooterView = pInflater.inflate(mFooterLayoutId, null);
        mListView.addFooterView(mFooterView);
        AccessibilityUtils.setDescriptionToNotRead(mFooterView);

        setFlingFriction();

        mListView.setItemsCanFocus(true);
        // Installs the ref-marker wrapper; the scroll listener is attached later, by
        // updateEpisodeListUi or onActivityStart.
        mListView.setAdapter(mRefMarkerAdapter);

        KeyboardUtils.addKeyboardFocus((ViewGroup) mFooterView);
    }

    /**
     * Divides the platform default friction by the configured fraction. A fraction of 2 halves the
     * friction so flings travel further, and 0.5 doubles it. getFraction with both bases 1 returns
     * the raw value for either fraction form, and the body runs only above API 9.
     */
    private void setFlingFriction() {
        // Scale the default scroll friction by the configured fraction.
        if (Build.VERSION.SDK_INT > 9) {
            final float flingFrictionScaleFactor = mListView.getContext().getResources()
                    .getFraction(mFlingFrictionDimenId, 1, 1);
            mListView.setFriction(1 / flingFrictionScaleFactor * ViewConfiguration.getScrollFriction());
        }
    }

    /**
     * mEpisodeAdapter is null until initialize has run.
     */
    public void onOrientationChanged() {
        mEpisodeAdapter.onOrientationChanged();
    }

    /**
     * Pushes a new item list into the adapter. It first rebuilds the header when none exists or
     * the type changed. If an ASIN is pending, the first matching item becomes the expanded and
     * visible index before the update.
     */
    public void updateModel(@Nonnull final ImmutableList<Item> items, @Nullable final String asinToCapture,
                            final boolean requestOwnershipData, final ContentType contentType,
                            final DetailPageATFController controller) {
        if (mHeaderView == null || mContentType != contentType) {
            inflateAndAttachHeader(contentType, mListView, controller);
        }

        final String traceString = String.format(UPDATE_MODEL_FORMAT, this.getClass().getSimpleName());
        try {
            Profiler.beginTrace(traceString, 2);

            // - asinToCapture merely exists for the purposes of scrolling to an episode which doesn't actually
            // exist at the time ListViewController is prepping its model. An example would be requesting a specific
            // episode from S1. We don't know whether the season exists, and this lack of knowledge precludes us from
            // knowing the index of the item to choose.
            mEpisodeAsinToExpand = mEpisodeAsinToExpand != null ? mEpisodeAsinToExpand : asinToCapture;

            if (mEpisodeAsinToExpand == null) {
                // No need to search for the matching ASIN as it doesn't exist.
                updateEpisodeListUi(items, requestOwnershipData);
                return;
            }

            // Read through all the items passed into this to see which item we have to focus on...
            int index = 0;
            for (final Item item : items) {
                final TitleOffers titleOffers = item.getTitleOffers();

                // For example, with items [A without offers, B with offers X and Y] and pending
                // ASIN Y, A does not match, B matches at index 1, and index 1 is expanded and
                // scrolled to. An item with offers is matched only through its offers, never
                // through its own ASIN.
                if (titleOffers.size() == 0) {
                    // Without offers, match against the item's own ASIN.
                    if (mEpisodeAsinToExpand.equals(item.getAsin())) {
                        setEpisodeToExpandAndScroll(index);
                        updateEpisodeListUi(items, requestOwnershipData);
                        return;
                    }
                } else {
                    // Otherwise, match against the ASINs of the item's offers.
                    for (final TitleOffer titleOffer : titleOffers) {
                        if (titleOffer.getAsin() != null) {
                            if (mEpisodeAsinToExpand.equals(titleOffer.getAsin())) {
                                setEpisodeToExpandAndScroll(index);
                                updateEpisodeListUi(items, requestOwnershipData);
                                return;
                            }
                        }
                    }
                }
                // The index counts positions in items, not ListView rows, so the header view is
                // not counted.
                index++;
            }
            // No match: the ASIN stays pending for a later model, and the saved scroll and
            // expansion state is passed on unchanged.
            updateEpisodeListUi(items, requestOwnershipData);
        } finally {
            // Ends the trace on every return path, including the early returns above.
            Profiler.endTrace(traceString, 2);
        }
    }

    /**
     * Points the expanded index and both visible bounds at the match, which updateEpisodeListUi
     * then hands to the adapter; clearing the ASIN stops later models from expanding it again.
     */
    private void setEpisodeToExpandAndScroll(final int index) {
        mEpisodeListExpandedItemPosition = index;
        mEpisodeListFirstVisiblePosition  = index;
        mEpisodeListLastVisiblePosition  = index;
        mEpisodeAsinToExpand  = null;
    }

    private void updateEpisodeListUi(@Nonnull final ImmutableList<Item> items, final boolean requestOwnershipData) {
        if (mTotalEpisodeCountView != null) {
            updateTotalEpisodeCountView(items);
        }

        // Detaches the scroll listener while the adapter updates and scrolls, so that scrolling
        // done in code neither overwrites the saved positions nor notifies mEventListener; it is
        // reattached afterwards.
        setScrollListenerIsActive(false);

        mEpisodeAdapter.updateAdapter(items, mEpisodeListFirstVisiblePosition,
                mEpisodeListLastVisiblePosition, mEpisodeListExpandedItemPosition, mListView, requestOwnershipData);

        mEpisodeAdapter.scrollToDesiredPosition();

        setScrollListenerIsActive(true);

        // Reports the episode list as loaded to the load-time tracker, on each update.
        mActivityLoadtimeTracker.trigger("EPISODE_LIST");
    }

    /**
     * The text uses the first item's season number and the item count, and the count also picks
     * the plural form; for example, 8 items of season 2 give the plural string with 2 and 8. A
     * null or empty list leaves the previous text.
     */
    private void updateTotalEpisodeCountView(final ImmutableList<Item> items) {
        if (items != null && !items.isEmpty()) {
            final Item item = items.get(0);
            final String seasonNumberAndEpisodeCount = mListView.getContext().getResources().getQuantityString(
                    R.plurals.season_page_season_number_and_episode_count, items.size(),
                    item.getSeasonNumber(), items.size());
            mTotalEpisodeCountView.setText(seasonNumberAndEpisodeCount);
            AccessibilityUtils.setDescriptionToText(mTotalEpisodeCountView);
        }
    }

    /**
     * Called to show the list view (ie for Leaving/re-entering the activity).
     */
    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
        // Only focus on the list view if the touch accessibility mode is disabled.
        // This prevents the first episode from having focus by default.
        final AccessibilityManager manager
                = (AccessibilityManager) mListView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!manager.isTouchExplorationEnabled()) {
            mListView.requestFocus();
        }
    }

    /**
     * The listener is detached whenever positions should not be saved: during updates, on stop and
     * on a configuration change.
     */
    private void setScrollListenerIsActive(final boolean saveOnScroll) {
        if (!saveOnScroll) {
            mListView.setOnScrollListener(null);
        } else {
            mListView.setOnScrollListener(mOnScrollListener);
        }
    }

    /**
     * Method which can be used to specify a specific episode to expand.
     *
     * @param asinToExpand The asin that needs to be expanded
     */
    public void setExpandedAsin(@Nullable final String asinToExpand) {
        // Clears the expansion in both the controller and the adapter at once; the ASIN is matched
        // on the next updateModel. A null ASIN clears the pending one, and updateModel may then
        // use its asinToCapture instead.
        mEpisodeListExpandedItemPosition = -1;
        mEpisodeAdapter.resetExpandedIndex();
        mEpisodeAsinToExpand = asinToExpand;
    }

    public void setContentType(@Nonnull final ContentType contentType) {
        // Only records the type; the header follows it when setView runs or updateModel sees a
        // different type.
        mContentType = contentType;
    }

    public void onDownloadStatusChanged(@Nonnull final String strASIN, DownloadStatus status) {
        // Download updates go unchanged to the episode adapter, so they need initialize to have
        // run.
        mEpisodeAdapter.onDownloadStatusChanged(strASIN, status);
    }

    public void onDownloadProgressChanged(@Nonnull final String asin, final float percentDownloaded) {
        mEpisodeAdapter.onDownloadProgressChanged(asin, percentDownloaded);
    }

    @ListensTo(OnStart.class)
    @SuppressWarnings("unused")
    public void onActivityStart(@Nonnull final LifecycleEvent event) {
        // Reattaches scroll tracking when the activity starts; this uses mListView, so setView
        // must have run first.
        setScrollListenerIsActive(true);
    }

    @ListensTo(OnRestart.class)
    @SuppressWarnings("unused")
    public void onActivityRestart(@Nonnull final LifecycleEvent event) {
        // Resumes the adapter's tasks, which onActivityStop cancels.
        mEpisodeAdapter.restartTasks();
    }

    @ListensTo(OnStop.class)
    @SuppressWarnings("unused")
    public void onActivityStop(@Nonnull final LifecycleEvent event) {
        // Cancels adapter tasks, and stops saving scroll positions if a list has been attached.
        mEpisodeAdapter.cancelTasks();
        if (mListView != null) {
            setScrollListenerIsActive(false);
        }
    }

    @ListensTo(OnDestroy.class)
    @SuppressWarnings("unused")
    public void onActivityDestroy(@Nonnull final LifecycleEvent event) {
        // The picker controller exists only when the picker was available, so it is null-checked,
        // and its cleanup is traced under a name that includes its string form; the adapter is
        // cleaned up after it.
        if (mDevicePickerButtonController != null) {
            final String traceString
                    = getClass().getSimpleName() + ": clean up  DevicePickerButtonController: " + mDevicePickerButtonController;
            Profiler.beginTrace(traceString);
            mDevicePickerButtonController.cleanUp();
            Profiler.endTrace(traceString);
        }
        if (mEpisodeAdapter != null) {
            mEpisodeAdapter.cleanUp();
        }
    }

    @ListensTo(OnConfigurationChanged.class)
    @SuppressWarnings("unused")
    public void onActivityConfigurationChanged(final LifecycleEvent event) {
        // Stops saving positions so scrolls during the configuration change do not overwrite them;
        // the next update or activity start reattaches the listener.
        setScrollListenerIsActive(false);
    }
}
