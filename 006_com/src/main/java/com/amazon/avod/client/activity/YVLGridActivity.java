/*
 * Shows the user's video library as a paged grid of cover art. The grid can switch between cloud
 * titles and titles downloaded to the device, between movies and TV seasons, and between sort
 * orders. Changing the toggle, the content type or the sort relaunches the activity through
 * ActivityUtils.startYvlActivity with the new choice. processIntent reads the intent, falls back
 * to the user config, writes the choices back and asks the paged request manager for item 0.
 * makeRequest serves pages from YVLDataManager in cloud mode or from the download manager in
 * device mode. Sync, license and download events received between start and stop trigger reloads
 * or grid updates.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.events.Feature;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.clickstream.SubPageTypeLibraryFactory;
import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.client.controller.ContentTypeViewController;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.client.views.CloudDeviceSwitch;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.config.YVLConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.PaginatedListContainer;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.core.YVLCoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.download.LibraryItemUtils;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.errorhandlers.PostErrorMessageAction;
import com.amazon.avod.graphics.EvictionLevel;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.DownloadsLoadedListener;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.search.SearchLauncher;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.Assertions;
import com.amazon.avod.util.CloudDeviceToggle;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataManagerListKey;
import com.amazon.avod.util.DataManagerSortOption;
import com.amazon.avod.util.OrderByRefineModelBuilder;
import com.amazon.avod.util.PagedRequestManagerConfig;
import com.amazon.avod.util.PagedResponse;
import com.amazon.avod.util.ServiceResponseStatus;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.YVLDataManager;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.util.yvl.YVLImageDownloader;
import com.amazon.avod.util.yvl.YVLPagedResponse;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;
import com.amazon.avod.yvl.YVLOrderByRefineModelBuilder;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Displays the Your Video Library.
 */
public class YVLGridActivity extends BaseGridWithOverlayActivity<PaginatedListContainer<YVLCoverArtTitleModel>>
{
    /**
     * The first request asks for 20 items and later requests for 100; both sizes go into
     * PagedRequestManagerConfig.
     */
    private static final int FIRST_PAGE_SIZE = 20;
    private static final int PAGE_SIZE = 100;
    /**
     * Returned by getAdapterSizeGuess as the grid adapter's initial size.
     */
    private static final int ADAPTER_SIZE_GUESS = 100000;
    private static final int PAGE_REQUEST_THREADS = 1;
    /**
     * Passed as the maximum result count, so no cap below the int range applies.
     */
    private static final int MAX_PAGE_RESULTS = Integer.MAX_VALUE;

    /** This is used to initialize the YVLGridActivity with the cloud toggle. */
    public static final String USE_CLOUD_EXRTA = "use_cloud";

    /** This is used to open the YVLGridActivity with the device toggle selected. */
    public static final String EXTRA_BOOLEAN_OPEN_YVL_IN_DEVICE = "com.amazon.avod.intent.extra.VIEW_YVL_DEVICE";

    /** This is used to initialize the YVLGridActivity with a filter type. */
    public static final String YVL_FILTER_TYPE_EXTRA = "yvl_filter_type";

    /** This is used to initialize the YVLGridActivity with a sort option. */
    public static final String ORDER_BY_EXTRA = "order_by";

    /** Enumeration of various visibility states that are supported on this Activity. */
    private enum VisibilityState
    {
        /** Loading and waiting for data. */
        LOADING,

        /** Currently displaying the movie grid view. */
        GRID,

        /** Empty because there were no items. */
        EMPTY,

        /** Content hasn't been synced, and device is offline. */
        OFFLINE_NOT_SYNCED,
    }

    /**
     * Keyed first by cloud/device selection and then by content type. Only MOVIE and SEASON are
     * present, so for any other pair updateActivityDescription logs a warning and leaves the
     * accessibility description unchanged.
     */
    private static final ImmutableMap<CloudDeviceSwitch.CloudDeviceSelection, ImmutableMap<ContentType, Integer>> TITLE_IDS =
        ImmutableMap.<CloudDeviceSwitch.CloudDeviceSelection, ImmutableMap<ContentType, Integer>>builder()
        .put(CloudDeviceSwitch.CloudDeviceSelection.CLOUD, ImmutableMap.<ContentType, Integer>builder()
             .put(ContentType.MOVIE, R.string.description_your_video_library_activity_movie_cloud)
             .put(ContentType.SEASON, R.string.description_your_video_library_activity_tv_cloud).build())
        .put(CloudDeviceSwitch.CloudDeviceSelection.DEVICE, ImmutableMap.<ContentType, Integer>builder()
             .put(ContentType.MOVIE, R.string.description_your_video_library_activity_movie_device)
             .put(ContentType.SEASON, R.string.description_your_video_library_activity_tv_device).build()).build();
    private static final PageType PAGE_TYPE = PageType.LIBRARY;
    /**
     * Its shouldShowSortOption decides whether the sort menu and the sorted-by subtitle appear.
     */
    private final YVLConfig mYVLConfig = YVLConfig.getInstance();

    /**
     * Assigned in setupContentTypeFilter, which forces it to a movie or season type.
     * getCurrentContentType returns it, and the content type selector compares against it.
     */
    @Nonnull
    private ContentType mLastContentType;
    @Inject
    YVLDataManager mYvlDataManager;
    @Inject
    AccountManager mAccountManager;
    private View mMessageView;
    private TextView mMessageText;
    private Button mEmptyButton;
    private TextView mAdditionalMessageText;
    private RefMarkerFormatter mRefMarkerFormatter;
    private CloudDeviceSwitch mCloudDeviceSwitchButton;
    @SuppressWarnings("NullAway.Init")
    @Inject
    YVLSyncServiceManager mYVLSyncServiceManager;
    /**
     * Set on create from the intent or from missing connectivity, and on a new intent from the
     * intent alone. When true, setupCloudDeviceToggle shows DEVICE even if cloud was requested.
     */
    private boolean mStartWithDeviceToggle = false;
    @SuppressWarnings("NullAway.Init")
    @Feature
    @Inject
    DeleteExpiredContent mDeleteExpiredContentFeature;
    private SubPageTypeLibraryFactory mSubPageTypeFactory;
    /**
     * Set in setupFilterView, either from the intent or user config, or fixed to order date when
     * sorting is hidden. It forms part of the data list key and is passed on every relaunch so the
     * sort carries over.
     */
    private OrderBy mLastSortBy;
    private OrderByRefineModelBuilder mOrderByRefineModelBuilder;
    private TextView mOfflineHeader;
    @SuppressWarnings("NullAway.Init")
    @Inject
    DownloadLoader mDownloadLoader;
    private DownloadsLoadedListener mDownloadsLoadedListener;
    private SearchLauncher mSearchLauncher;

    /**
     * Handles only items whose data is RefineItemData with the parameter name SORT_GROUP; every
     * other refine item click is ignored.
     */
    private final RefineTabModel.RefineTabItemClickListener mRefineTabItemClickListener = new RefineTabModel.RefineTabItemClickListener() {
        @Override
        public void onRefineTabItemClick(@Nonnull final RefineItem item) {
            RefineItemData refineItemData = (RefineItemData) item.getData();
            if (refineItemData != null && refineItemData.getParamName() != null
                    && refineItemData.getParamName().equals("SORT_GROUP")) {
                onSortChange(item);
            }
        }
    };

    /**
     * Relaunches instead of refreshing in place. The switch selection, read through
     * isCloudSelected, chooses both the ref marker and the cloud flag of the new launch.
     */
    private final CompoundButton.OnCheckedChangeListener mCloudDeviceToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            final String refMarker = getString(isCloudSelected()
                    ? R.string.ref_library_navbar_toggle_cloud : R.string.ref_library_navbar_toggle_device);
            ActivityUtils.startYvlActivity(YVLGridActivity.this, refMarker, isCloudSelected(), getCurrentContentType(),
                    mLastSortBy);
        }
    };

    /**
     * Bound to the main looper, so sync and license callbacks run on the UI thread and can touch
     * views.
     */
    private final Handler mUpdateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            final int messageCode = msg.what;
            // 1: sync failed, 0: sync completed, 2: license changed
            if (messageCode == 1) {
                DLog.log("Failed to sync YVL");
                handleSyncFailure();
            } else if (messageCode == 0) {
                DLog.log("YVL sync has completed");
                handleSyncSuccess();
            } else if (messageCode == 2) {
                DLog.log("License change has occurred.");
                handleLicenseChanged();
            }
        }
    };

    /**
     * Cancel action of the sync error dialog. It finishes the activity when the grid holds no
     * valid items, otherwise it returns to the grid.
     */
    private final PostErrorMessageAction mOnErrorCancelAction = new PostErrorMessageAction() {
        @Override
        public void doAction() {
            if (mGridAdapter.getNumberValidItems() == 0) {
                finish();
            } else {
                setVisibilityState(VisibilityState.GRID);
            }
        }
    };

    /**
     * Retry action. It relaunches with the received ref marker and the current toggle, content
     * type and sort.
     */
    private final PostErrorMessageAction mOnErrorRetryAction = new PostErrorMessageAction() {
        @Override
        public void doAction() {
            ActivityUtils.startYvlActivity(YVLGridActivity.this, getReceivedRefMarker(), isCloudSelected(),
                    getCurrentContentType(), mLastSortBy);
        }
    };

    /**
     * Starts with the plain library page info. onResume moves it to the page info for the current
     * state, and getPageInfo reads from it.
     */
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(
            PageInfoBuilder.newBuilder(PAGE_TYPE).build());

    @Override
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker refMarkerTracker) {
        refMarkerTracker.configureIncomingFallbackSuffix("yvl");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("yvl");
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);
        // Registered before injection so the reporter receives the lifecycle calls that happen
        // before inject.
        registerBeforeInjectLifecycleListener(mPageHitReporter);
        mSearchLauncher = new SearchLauncher(this);
    }

    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();
        // determinePageInfo reads this factory on every resume.
        mSubPageTypeFactory = new SubPageTypeLibraryFactory();
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        setHeaderTitle(R.string.library);

        mGridAdapter.setShowRatingsOnPeek(false);
        configureContentTypeViewSwitch();
        mContentTypeViewController.get().setContentTypeSelectedListener(new ContentTypeViewController.OnContentTypeSelectedListener() {
            @Override
            public void onSelection(@Nonnull ContentType currentSelection)
            {
                // Choosing the type already shown does nothing. A different type relaunches with
                // the current toggle and sort, using the movies or TV ref marker.
                if (!mLastContentType.equals(currentSelection)) {
                    final int refMarkerId = ContentType.MOVIE.equals(currentSelection) ? R.string.ref_library_navbar_toggle_movies
                            : R.string.ref_library_navbar_toggle_tv;
                    final String refMarker = getString(refMarkerId);
                    ActivityUtils.startYvlActivity(YVLGridActivity.this, refMarker, isCloudSelected(),
                            currentSelection, mLastSortBy);
                }
            }
        });

        // Formats the ref marker attached to each grid tile; getTileRefMarkerFormatter returns it.
        mRefMarkerFormatter = new RefMarkerStringFormatter(getString(R.string.ref_fmt_library_item_tile));

        mCloudDeviceSwitchButton = getHeaderCloudDeviceSwitch();
        // Selects DEVICE when there is no data connection or when hasWANConnection is true;
        // otherwise the switch keeps its existing selection. setupCloudDeviceToggle sets the
        // selection again during processIntent.
        if (!mDataConnection.hasDataConnection() || mNetworkConnectionManager.hasWANConnection()) {
            // We don't automatically select the cloud toggle in the case of low bandwidth
            mCloudDeviceSwitchButton.setSelection(CloudDeviceSwitch.CloudDeviceSelection.DEVICE);
        }

        mMessageView = findViewById(R.id.MessageView);
        mMessageText = ViewUtils.findViewById(this, R.id.MessageText, TextView.class);
        mEmptyButton = ViewUtils.findViewById(mMessageView, R.id.PartiallyEmptyBrowseButton, Button.class);
        mAdditionalMessageText = ViewUtils.findViewById(this, R.id.AdditionalMessageText, TextView.class);

        configureOfflineHeader();

        // An intent that asks for the device view forces the device toggle whatever the
        // connectivity.
        if (shouldStartWithDeviceToggle(getIntent())) {
            mStartWithDeviceToggle = true;
        } else {
            // Start on the device toggle when there is no data connection
            mStartWithDeviceToggle = !mDataConnection.hasDataConnection();
        }

        // When licenses expire, the grid is only redrawn and no data is refetched; an empty
        // expired list is ignored.
        mDeleteExpiredContentFeature.onDeleteExpiredContentNotifyCallback(new DeleteExpiredContent.LicenseExpiredCallback() {
            @Override
            public void onLicensesExpired(@Nonnull final List<String> expiredAsins) {
                if (!expiredAsins.isEmpty()) {
                    mGridAdapter.notifyDataSetChanged();
                }
            }
        });

        // When downloads finish loading, paging restarts from item 0. This happens only if the
        // last used toggle stored in user config is DEVICE, because cloud pages come from
        // YVLDataManager. If the request manager does not exist yet, the event is only logged.
        mDownloadsLoadedListener = new DownloadsLoadedListener() {
            @Override
            public void onDownloadsLoaded() {
                if (mPagedRequestManager == null) {
                    DLog.warn("could not request the download information.");
                } else if (mUserConfig.getYVLLastUsedCloudDeviceToggle() == CloudDeviceToggle.DEVICE) {
                    mPagedRequestManager.reset();
                    mPagedRequestManager.makeRequestForItem(0);
                }
            }
        };

        // setupOrderByFilter uses this builder, and it runs from processIntent, which
        // onStartAfterInject calls.
        mOrderByRefineModelBuilder = new YVLOrderByRefineModelBuilder(mActivity, mRefineTabItemClickListener);
    }

    /**
     * Inflates the offline header; on compact devices it is placed beside the content type view.
     */
    private void configureOfflineHeader() {
        // The resource flag picks which stub to inflate. The lookup below expects either inflated
        // layout to contain OfflineHeaderView.
        final boolean isCompactDevice = getResources().getBoolean(R.bool.is_sw360dp_device);
        final ViewStub offlineHeaderStub = ViewUtils
                .findViewById(
                        this,
                        isCompactDevice ? R.id.OfflineHeaderViewHeaderStub
                                : R.id.OfflineHeaderViewEmbeddedStub, ViewStub.class);
        offlineHeaderStub.inflate();
        mOfflineHeader = ViewUtils.findViewById(this, R.id.OfflineHeaderView, TextView.class);
        if (isCompactDevice) {
            final int paddingBottom = getResources().getDimensionPixelSize(R.dimen.avod_spacing_xsmall);
            mOfflineHeader.setPadding(0, 0, 0, paddingBottom);

            // The cast requires the header's parent to be a RelativeLayout in the compact layout.
            // The rules place the header left of the content type container and align it with that
            // container's top.
            final RelativeLayout.LayoutParams offlineLayout = (RelativeLayout.LayoutParams) mOfflineHeader
                    .getLayoutParams();
            offlineLayout.addRule(RelativeLayout.LEFT_OF, R.id.ContentTypeViewContainer);
            offlineLayout.addRule(RelativeLayout.ALIGN_TOP, R.id.ContentTypeViewContainer);
        }
    }

    /**
     * Returns true when the boolean extra is set or the intent action is the device-view action. A
     * null intent gives false.
     */
    private boolean shouldStartWithDeviceToggle(final Intent intent) {
        boolean shouldStartWithDeviceToggle = false;
        if (intent != null) {
            if (intent.getBooleanExtra(EXTRA_BOOLEAN_OPEN_YVL_IN_DEVICE, false)) {
                shouldStartWithDeviceToggle = true;
            } else if (TextUtils.equals(intent.getAction(), "com.amazon.avod.intent.action.VIEW_YVL_DEVICE")) {
                shouldStartWithDeviceToggle = true;
            }
        }
        return shouldStartWithDeviceToggle;
    }

    @Override
    protected void onNetworkConnectivityChanged(@Nonnull final DetailedNetworkInfo oldNetworkInfo,
            @Nonnull final DetailedNetworkInfo newNetworkInfo) {
        super.onNetworkConnectivityChanged(oldNetworkInfo, newNetworkInfo);
        // Only a full-network-access state counts as online. A partial state shows the offline
        // header and the offline message variants.
        updateUIForNetworkState(newNetworkInfo.getNetworkState().isFullNetworkAccessState());
    }

    /**
     * Updates the offline header and the content type controller first, then rewrites the message
     * text for the registration state. The text is only seen when the message view is visible.
     */
    private void updateUIForNetworkState(final boolean online) {
        setOfflineStatus(!online);

        // Registered users get the empty library message, unregistered users the sign-in message
        if (mAccountManager.isRegistered()) {
            setNoItemsMessage(online);
        } else {
            setNotSignedInMessage(online);
        }
    }

    @Override
    public void onNewIntentAfterInject(@Nonnull final Intent newIntent) {
        super.onNewIntentAfterInject(newIntent);
        // Recomputed from the new intent alone; unlike on create, having no data connection does
        // not force the device toggle here.
        mStartWithDeviceToggle = shouldStartWithDeviceToggle(newIntent);
        // Must come before processIntent, because setupFilterView reads getIntent().
        setIntent(newIntent);
        processIntent();
    }

    @Override
    public void onStartAfterInject() {
        super.onStartAfterInject();
        // The listeners registered here are removed in onStopAfterInject, so sync, license and
        // download events arrive only while the activity is started. The fetch listener is set
        // before processIntent issues the first request.
        mYVLSyncServiceManager.passiveSync(YVLSyncServiceManager.SyncRequestContext.IN_YVL);
        // For sync and license change events
        mYvlDataManager.setFetchEventListener(mUpdateHandler);
        processIntent();
        mDownloadLoader.registerListener(mDownloadsLoadedListener);
    }

    @Override
    public void onResumeAfterInject() {
        super.onResumeAfterInject();
        // Records a page hit on every resume, using page info derived from the current toggle,
        // content type and sort.
        mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrThrow(), determinePageInfo());
    }

    @Override
    protected void processIntent() {
        super.processIntent();

        // The order matters: setupFilterView fixes the toggle, content type and sort, and the
        // description, the gutter setting and the list request below all read them.
        setupFilterView();
        updateActivityDescription();
        setClickInProgress(false);
        initializeGrid();
        setVisibilityState(VisibilityState.LOADING);

        mCloudDeviceSwitchButton.setVisible(true);
        // The expanded gutter is used only for downloaded movies; cloud mode and TV seasons do not
        // get it.
        final boolean isDeviceAndMovie = CloudDeviceSwitch.CloudDeviceSelection.DEVICE.equals(mCloudDeviceSwitchButton.getSelection()) &&
                ContentType.isMovie(mLastContentType);
        mGridAdapter.setShowExpandedGutter(isDeviceAndMovie);
        // Resetting discards earlier pages, so the request for item 0 starts paging over with the
        // current list key.
        mPagedRequestManager.reset();
        mPagedRequestManager.makeRequestForItem(0);
        final PageContext pageContext = new PageContext(PageContext.Type.LIBRARY, Optional.absent());
        setPageContext(pageContext);
    }

    private void onSortChange(@Nonnull final RefineItem newSort) {
        // Picking the sort already in use returns early, so reselecting it does not relaunch.
        final OrderBy orderBy = OrderByRefineModelBuilder.getSelectedOrderByFilter(newSort);
        if (mLastSortBy.equals(orderBy)) {
            // No change; do nothing
            return;
        }

        // Only the order-date sort reports the recent ref marker; every other sort reports the
        // name ref marker.
        final int refMarkerId = (OrderByRefineModelBuilder.ORDER_BY_ORDER_DATE.equals(orderBy)) ?
                R.string.ref_library_menu_sort_recent : R.string.ref_library_menu_sort_name;
        final String refMarker = getString(refMarkerId);
        ActivityUtils.startYvlActivity(this, refMarker, isCloudSelected(), getCurrentContentType(), orderBy);
    }

    private void updateActivityDescription() {
        final ContentType currentContentType = getCurrentContentType();
        final CloudDeviceSwitch.CloudDeviceSelection currentCloudToggle = mCloudDeviceSwitchButton.getSelection();

        // Two-level lookup: the toggle must be a key, then the content type must be a key of the
        // inner map, before the description is set.
        if (!TITLE_IDS.containsKey(currentCloudToggle)) {
            DLog.warnf("Unrecognized currentCloudToggle %s; will not update activity accessibility description.",
                    currentCloudToggle);
        } else if (!TITLE_IDS.get(currentCloudToggle).containsKey(currentContentType)) {
            DLog.warnf("Unrecognized currentContentType %s; will not update activity accessibility description.",
                    currentContentType);
        } else {
            AccessibilityUtils.setDescription(this, TITLE_IDS.get(currentCloudToggle).get(currentContentType));
        }
    }

    private void setupFilterView() {
        final Intent currentIntent = getIntent();
        setupCloudDeviceToggle(currentIntent);
        setupContentTypeFilter(currentIntent);
        // When sorting is hidden, order date is used and no refine menu is built.
        if (mYVLConfig.shouldShowSortOption()) {
            setupOrderByFilter(currentIntent);
        } else {
            mLastSortBy = OrderByRefineModelBuilder.ORDER_BY_ORDER_DATE;
        }

        // Update the UI if the device has been disconnected/connected
        updateUIForNetworkState(mDataConnection.hasDataConnection());
    }

    private void setupContentTypeFilter(final Intent intent) {
        // Precedence: the intent extra first, then the last used type from user config. Anything
        // that is neither movie nor season becomes SEASON.
        final String sContentType = intent.getStringExtra(YVL_FILTER_TYPE_EXTRA);
        ContentType contentType = ContentType.lookup(sContentType);

        // If the intent doesn't contain any content type, use the user's last used one
        if (contentType == null) {
            contentType = mUserConfig.getYVLLastUsedContentType();
        }

        // Default to seasons if we get some weird content type
        if (!ContentType.isMovie(contentType) && !ContentType.isSeason(contentType)) {
            DLog.warnf("Received unexpected contentType %s; assuming SEASON", contentType);
            contentType = ContentType.SEASON;
        }

        // Written back to user config so that a later launch without the extra reuses it.
        mLastContentType = contentType;
        mContentTypeViewController.get().setContentType(mLastContentType);

        mUserConfig.setYVLLastUsedContentType(mLastContentType);
    }

    private void setupOrderByFilter(final Intent intent) {
        final String sOrderBy = intent.getStringExtra(ORDER_BY_EXTRA);
        // Defaults to the user's last sort. A missing or malformed extra that makes OrderBy.parse
        // throw IllegalArgumentException keeps that default.
        OrderBy lastSortBy = mUserConfig.getYVLLastUsedSort();

        try {
            lastSortBy = OrderBy.parse(sOrderBy);
        } catch (final IllegalArgumentException e) {
            // Keep the user's last used sort
        }
        mLastSortBy = lastSortBy;
        mOrderByRefineModelBuilder.withSelectedOrderBy(mLastSortBy);
        // Persists the chosen sort and rebuilds the refine menu with it selected.
        mUserConfig.setYVLLastUsedSort(lastSortBy);
        setRefineMenu(mOrderByRefineModelBuilder.build());
    }

    private void updateSubHeader() {
        final int optionStringId;
        // Order date shows the recently-added label and any other sort shows the title label.
        // sorted_by is used as a format string with one placeholder.
        if (OrderByRefineModelBuilder.ORDER_BY_ORDER_DATE.equals(mLastSortBy)) {
            optionStringId = R.string.sort_option_recently_added;
        } else {
            optionStringId = R.string.sort_option_title;
        }
        final String text = getString(R.string.sorted_by);
        final String sort = String.format(text, getString(optionStringId));
        setHeaderSubtitle(sort);
    }

    private boolean isCloudSelected() {
        return (mCloudDeviceSwitchButton.getSelection() == CloudDeviceSwitch.CloudDeviceSelection.CLOUD);
    }

    private void setupCloudDeviceToggle(final Intent intent) {
        // The listener is detached while the selection is set here, so a checked change caused by
        // setSelection does not reach mCloudDeviceToggleListener and relaunch. It is attached
        // again at the end.
        mCloudDeviceSwitchButton.setOnCheckedChangeListener(null);
        // If the extra is absent, the default is whether the last used toggle in user config was
        // CLOUD.
        final boolean useCloud = intent.getBooleanExtra(USE_CLOUD_EXRTA,
                CloudDeviceToggle.CLOUD.equals(mUserConfig.getYVLLastUsedCloudDeviceToggle()));
        if (useCloud && !mStartWithDeviceToggle) {
            mCloudDeviceSwitchButton.setSelection(CloudDeviceSwitch.CloudDeviceSelection.CLOUD);
        } else {
            mCloudDeviceSwitchButton.setSelection(CloudDeviceSwitch.CloudDeviceSelection.DEVICE);
        }

        // The stored value follows useCloud and not the shown selection. For example, useCloud
        // true with mStartWithDeviceToggle true shows DEVICE but records CLOUD.
        mUserConfig.setYVLLastUsedCloudDeviceToggle(useCloud ? CloudDeviceToggle.CLOUD : CloudDeviceToggle.DEVICE);
        mCloudDeviceSwitchButton.setOnCheckedChangeListener(mCloudDeviceToggleListener);
    }

    /**
     * Based on the various state of the YVL page, determine the {@link PageInfo} to use.
     *
     * @return The PageInfo that should be used to represent the library page.
     */
    @Nonnull
    private PageInfo determinePageInfo() {
        // The sub page type is derived from the current toggle, content type and sort, so each
        // combination reports a distinct page.
        final SubPageType subPageType =
                mSubPageTypeFactory.fromPageState(mCloudDeviceSwitchButton.getSelection(), getCurrentContentType(),
                        mLastSortBy);
        return PageInfoBuilder.newBuilder(PAGE_TYPE).withSubPageType(subPageType).build();
    }

    @Override
    public void onStopAfterInject() {
        super.onStopAfterInject();
        // Mirrors onStartAfterInject and detaches both listeners registered there.
        mYvlDataManager.removeFetchEventListener(mUpdateHandler);
        mDownloadLoader.removeListener(mDownloadsLoadedListener);
    }

    private void handleLicenseChanged() {
        // Every license change reloads, subject to the foreground check in reloadActivity.
        reloadActivity();
    }

    private void handleSyncSuccess() {
        // if the local list was 0, then the sync must have just finished
        // and now contains something. Therefore if the current list of items
        // is 0, reload the activity, otherwise GridView will look disabled
        if (mGridAdapter.getNumberValidItems() == 0) {
            reloadActivity();
        }
    }

    private void handleSyncFailure() {
        // The spinner is always hidden. When the grid is empty, an online device gets a network
        // error dialog with the retry and cancel actions, and an offline device gets the
        // not-synced message. When items are shown, nothing else changes.
        getLoadingSpinner().hide();

        if (mGridAdapter.getNumberValidItems() <= 0) {
            if (mDataConnection.hasDataConnection()) {
                ErrorCodeHandlerBuilder.create(this)
                        .setRetryAction(mOnErrorRetryAction)
                        .setPostAction(mOnErrorCancelAction)
                        .build(ServiceResponseStatus.NETWORK_ERROR)
                        .showDialog();
            } else {
                setVisibilityState(VisibilityState.OFFLINE_NOT_SYNCED);
            }
        }
    }

    @Override
    @Nullable
    protected RefMarkerFormatter getTileRefMarkerFormatter() {
        return mRefMarkerFormatter;
    }

    @Nullable
    @Override
    public PaginatedListContainer<YVLCoverArtTitleModel> makeRequest(final int startIndex, final int itemLimit) {
        final ContentType currentContentType = getCurrentContentType();
        final boolean isCloud = isCloudSelected();
        final DataManagerListKey listKey =
            new DataManagerListKey(currentContentType, mLastSortBy);
        PaginatedListContainer<YVLCoverArtTitleModel> pageData = null;

        if (isCloud) {
            DLog.devf("Getting YVL data for page=%d, size=%d", startIndex, itemLimit);
            final YVLPagedResponse response = mYvlDataManager.fetchPagedItems(startIndex, itemLimit, listKey);

            if (!response.hasError()) {
                pageData = response.getResults();
            } else {
                DLog.warn("Tried loading data from YVL before YVL was ready");
            }
        } else {
            final Comparator<YVLCoverArtTitleModel> comparator =
                DataManagerSortOption.OptionMap.get(mLastSortBy);

            pageData = getDownloadedTitles(currentContentType, comparator, startIndex);
        }

        return pageData;
    }

    private PaginatedListContainer<YVLCoverArtTitleModel> getDownloadedTitles(@Nonnull final ContentType contentType,
                                                                              @Nonnull final Comparator<YVLCoverArtTitleModel> comparator,
                                                                              final int startIndex) {
        // Precondition: only movie or season views can be built from downloads.
        Assertions.validate(ContentType.isMovie(contentType) || ContentType.isSeason(contentType),
                "Content type must be movie or season");

        // Keyed by ASIN so that several downloads of the same title collapse to one tile before
        // sorting.
        final Map<String, YVLCoverArtTitleModel> downloadedTitles = Maps.newHashMap();
        final ImmutableList<ClientDownloadInfo> allDownloadInfo = mDownloadManager.getAllDownloadInfos();
        for (final ClientDownloadInfo downloadInfo : allDownloadInfo) {
            final LibraryItem libraryItem = downloadInfo.getLibraryItem();
            this.addTitleIfNeeded(downloadedTitles, libraryItem, contentType, comparator);
        }

        final List<YVLCoverArtTitleModel> titleModelList = Lists.newArrayList(downloadedTitles.values());
        Collections.sort(titleModelList, comparator);
        final ImmutableList.Builder<YVLCoverArtTitleModel> sublistBuilder = ImmutableList.builder();
        // Copies from startIndex to the end of the sorted list. For example, with 5 titles and
        // startIndex 3 it returns items 3 and 4; a startIndex at or past the size gives an empty
        // container.
        for (int i = startIndex; i < titleModelList.size(); i++) {
            sublistBuilder.add(titleModelList.get(i));
        }
        return new PaginatedListContainer<YVLCoverArtTitleModel>(sublistBuilder.build());
    }

    private void addTitleIfNeeded(final Map<String, YVLCoverArtTitleModel> downloadedTitles,
                                  final LibraryItem libraryItem,
                                  final ContentType contentTypeToUse,
                                  final Comparator<YVLCoverArtTitleModel> comparator) {
        if (libraryItem == null) {
            DLog.warn("Couldn't find libraryItem");
            return;
        }

        // A null content type on the item fails both checks below whenever that view needs a
        // matching type.
        final ContentType currentItemContentType = libraryItem.getContentType();

        // Movies show only movie items; seasons show episode items
        final boolean contentTypeSatisfied = (!ContentType.isMovie(contentTypeToUse) || ContentType.isMovie(currentItemContentType))
                && (!ContentType.isSeason(contentTypeToUse) || ContentType.isEpisode(currentItemContentType));

        if (!contentTypeSatisfied) {
            return;
        }

        final ClientDownloadInfo clientDownloadInfo = mDownloadManager.getDownloadInfo(libraryItem.getAsin());
        // Only items whose ASIN still has download info are added.
        if (clientDownloadInfo != null) {
            final YVLCoverArtTitleModel newTitle = LibraryItemUtils.covertLibraryItemToCoverArtTitleModel(libraryItem);
            final String downloadAsin = newTitle.getAsin();

            final YVLCoverArtTitleModel currentTitle = downloadedTitles.get(downloadAsin);

            // Keep the title that sorts first for each ASIN
            if (currentTitle == null || comparator.compare(newTitle, currentTitle) < 0) {
                downloadedTitles.put(downloadAsin, newTitle);
            }
        }
    }

    @Override
    public void onNoResults(PagedResponse<PaginatedListContainer<YVLCoverArtTitleModel>> response) {
        DLog.dev("No resuts received");

        // Posted with runOnUiThread so the view changes happen on the UI thread whichever thread
        // delivers this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibilityState(VisibilityState.EMPTY);
            }
        });
    }

    @Override
    public void onError(PagedResponse<PaginatedListContainer<YVLCoverArtTitleModel>> response) {
        DLog.dev("Error resuts received");
        // An error response shows the loading dialog; no error message is displayed here.
        showLoadingDialog();
    }

    @Override
    protected void updateAdapterWithResults(PagedResponse<PaginatedListContainer<YVLCoverArtTitleModel>> response) {
        // Each result is written at its absolute position, startIndex plus its offset. For
        // example, startIndex 20 with 3 results fills positions 20, 21 and 22.
        final int startIndex = response.getStartIndex();
        final Iterable<YVLCoverArtTitleModel> results = response.getResults().getList();

        int i = 0;
        final ImageSizeSpec sizeSpec = mGridConfigFactory.getDownloadSizeSpec();
        for (final YVLCoverArtTitleModel yvlTitleModel : results) {
            setCoverArtDataAt(yvlTitleModel.getTitleModel(), sizeSpec, startIndex + i++ );
        }
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }

    @Override
    protected float getImageResolutionFactor() {
        return mImageMemoryConfig.getImageResolutionFactor(ImageMemoryConfig.ImageWidget.LIBRARY_GRID);
    }

    @Override
    protected ContentType getCurrentContentType() {
        return mLastContentType;
    }

    @Override
    protected int getAdapterSizeGuess() {
        return ADAPTER_SIZE_GUESS;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_yvl_grid);
    }

    @Override
    protected PagedRequestManagerConfig getPagedRequestManagerConfig() {
        // Arguments: manager name, one request thread, the unbounded result cap, a first page of
        // 20 and later pages of 100.
        return new PagedRequestManagerConfig("YVLGridPageManager", PAGE_REQUEST_THREADS, MAX_PAGE_RESULTS,
                FIRST_PAGE_SIZE, PAGE_SIZE);
    }

    @Override
    protected void onGridDataReceived() {
        // Received grid data switches the screen to GRID, which also refreshes the sort subtitle
        // when sorting is shown.
        setVisibilityState(VisibilityState.GRID);
    }

    /**
     * LOADING and GRID hide the message view. EMPTY shows it with the browse button and the
     * no-items text, and drops the sort menu. OFFLINE_NOT_SYNCED hides the grid and the content
     * type view, shows the not-synced text and reports the load time as complete.
     */
    private void setVisibilityState(@Nonnull final VisibilityState state) {
        final LoadingSpinner loadingSpinner = getLoadingSpinner();

        if (VisibilityState.LOADING.equals(state)) {
            mMessageView.setVisibility(View.GONE);
            setBaseVisibilityState(BaseVisibilityState.LOADING);
        } else if (VisibilityState.GRID.equals(state)) {
            mMessageView.setVisibility(View.GONE);
            if (mYVLConfig.shouldShowSortOption()) {
                updateSubHeader();
            }
            setBaseVisibilityState(BaseVisibilityState.GRID);
        } else if (VisibilityState.EMPTY.equals(state)) {
            setBrowseButton(mEmptyButton);
            setNoItemsMessage(mDataConnection.hasDataConnection());
            removeRefineFilters();
            setBaseVisibilityState(BaseVisibilityState.EMPTY);
            mMessageView.setVisibility(View.VISIBLE);
            onScrollableBodyChanged(mMessageView);
        } else if (VisibilityState.OFFLINE_NOT_SYNCED.equals(state)) {
            loadingSpinner.hide();
            announceTitle();
            mGridView.setVisibility(View.GONE);
            mContentTypeViewController.get().setViewVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
            mMessageText.setText(getResources().getString(R.string.yvl_nosync));
            removeRefineFilters();
            mLoadtimeMetricTracker.reportComplete();
            onScrollableBodyChanged(mMessageView);
        }
    }

    private void removeRefineFilters() {
        // Clears the refine menu and the sorted-by subtitle together, so neither stays behind on a
        // message screen.
        removeRefineMenu();
        setHeaderSubtitle(null);
    }

    private void setNotSignedInMessage(final boolean isOnline) {
        if (isOnline) {
            // unregistered message for the online state
            mMessageText.setText(R.string.yvl_unregistered_online);
        } else {
            // unregistered message for the offline state
            mMessageText.setText(R.string.yvl_unregistered_offline);
        }
    }

    private void setNoItemsMessage(final boolean isOnline) {
        // Any type other than MOVIE uses the TV strings.
        final boolean isMovies = ContentType.MOVIE.equals(this.getCurrentContentType());

        // The message depends on the cloud/device toggle and the content type; offline in cloud mode
        // it also asks the user to connect to wifi.

        CharSequence nonDefaultPart = "";
        CharSequence noItemsMessage = "";
        CharSequence additionalMessage = null;

        if(isMovies) {
            additionalMessage = this.getText(R.string.yvl_noitems_online_additional_movie);
        } else {
            additionalMessage = this.getText(R.string.yvl_noitems_online_additional_tv);
        }

        // Only display wifi message text if we're in cloud mode. If in device mode,
        // this message is irrelevant because the user does not need cloud.
        if (!isOnline && isCloudSelected()) {
            nonDefaultPart = this.getText(R.string.yvl_noitems_offline_wifi_message);
        }

        if (!isCloudSelected()) {
            if (isMovies) {
                noItemsMessage = this.getText(R.string.yvl_noitems_device_movie);
            } else {
                noItemsMessage = this.getText(R.string.yvl_noitems_device_tv);
            }
        } else {
            if (isMovies) {
                noItemsMessage = this.getText(R.string.yvl_noitems_cloud_movie);
            } else {
                noItemsMessage = this.getText(R.string.yvl_noitems_cloud_tv);
            }
        }

        // Example: offline in cloud movie mode gives the cloud movie text followed by the wifi
        // text. Device mode never appends the wifi text. The additional text depends only on the
        // content type.
        noItemsMessage = (new StringBuilder(noItemsMessage)).append(nonDefaultPart);
        mMessageText.setText(noItemsMessage);
        mAdditionalMessageText.setText(additionalMessage);
    }

    @Override
    protected void reloadActivity() {
        // The reload relaunches with the current state, and only when the activity is in the
        // foreground; otherwise it is logged and skipped.
        if (!ActivityUtils.isActivityInForeground(this)) {
            DLog.warnf("Not reloading %s; activity is currently not in the foreground.", getClass().getSimpleName());
        } else {
            ActivityUtils.startYvlActivity(this, getReceivedRefMarker(), isCloudSelected(), getCurrentContentType(),
                    mLastSortBy);
        }
    }

    @Override
    public void updateDownloadStatus(@Nonnull final String asin, @Nonnull final DownloadStatus status) {
        // Only in device mode does a DELETED status remove the tile for that ASIN; the cloud view
        // keeps the title.
        if (!isCloudSelected() && status == DownloadStatus.DELETED) {
            mGridAdapter.removeForAsin(asin);
        }
    }

    @Override
    protected Extra getActivityExtra() {
        return ActivityExtras.LIBRARY;
    }

    @Override
    protected void onOrientationChanged() {
        // An orientation change closes any open refine menu popup.
        hideRefineMenuPopup();
    }

    public void setOfflineStatus(final boolean offline) {
        // Shows the header only when offline and tells the content type controller whether it is
        // connected.
        mOfflineHeader.setVisibility(offline ? View.VISIBLE : View.GONE);
        mContentTypeViewController.get().onConnectivityStatusChange(!offline);
    }

    @Override
    protected SicsCacheConfig.Builder createCacheConfigBuilder(final ContentType contentType, final String cacheName) {
        // Keeps the base cache config, but stores images in the YVL image folder and uses the
        // EVICT_TO_DISK level when the cache is destroyed.
        return super.createCacheConfigBuilder(contentType, cacheName)
                .setImageCacheFilepath(YVLImageDownloader.getYVLImageFolder(getBaseContext()))
                .setDestroyEvictionLevel(EvictionLevel.EVICT_TO_DISK);
    }
}
