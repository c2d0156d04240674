package com.amazon.avod.rightpanel;

import amazon.widget.SidePanel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.BaseClientActivity;
import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.connectivity.NetworkState;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.layout.BaseActivityLayoutController;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.sections.GetSectionsRequestFactory;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.sections.RightSectionModel;
import com.amazon.avod.sections.collections.CollectionModel;
import com.amazon.avod.sections.collections.DataStatusListener;
import com.amazon.avod.sections.viewcontrollers.CollectionViewControllerFactory;
import com.amazon.avod.sections.viewcontrollers.TitleCollectionViewController;
import com.amazon.avod.threading.ActivityUiExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PanelListenerBase;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * ContextualRightPanelController can be used to populate the Right Panel with Contextual Results.
 * This controller should be the single source of truth when modifying the right panel contents.
 *
 * This controller uses its own background thread, which is responsible for fetching the model that
 * backs the right panel if the result is invalid or needs to be fetched for another reason. Fetches
 * are triggered by opening the panel, by connectivity changes and by the ATF being loaded.
 */
public class ContextualRightPanelController extends RightPanelController {
    private static final String TRACE_RESET_PANEL = "RightPanelController:ResetPanel";
    private static final String TRACE_GET_DATA = "RightPanelController:GetData";
    private static final String TRACE_CONNECTIVITY_CHANGE = "RightPanelController:ConnectivityChange";

    /**
     * Shared sentinel for failed fetches, with no collections and a max age of 0.
     * determineVisibilityState detects it by identity (==), so failures must assign this exact
     * instance; an equal-looking model from the service still counts as available.
     */
    private static final RightSectionModel ERROR_MODEL = new RightSectionModel(ImmutableList.<CollectionModel>of(), 0);

    // Supported client dependencies
    private final BaseActivity mActivity;
    private final ExecutorService mExecutor = NamedExecutors.newSingleThreadExecutor("RightPanelControllerExecutor", false);
    private final ActivityUiExecutor mActivityExecutor;
    private final ServiceClient mServiceClient = ServiceClient.getInstance();
    private final GetSectionsRequestFactory mGetSectionsRequestBuilder = new GetSectionsRequestFactory();
    private final CollectionViewControllerFactory mCollectionControllerFactory;
    private final RightPanelConfig mRightPanelConfig = RightPanelConfig.getInstance();
    private final BaseActivityLayoutController mLayoutController;
    private final NetworkConnectionManager mNetworkConnectionManager = NetworkConnectionManager.getInstance();

    // The actual panel controlled by the RightPanelController
    private final SidePanel mRightPanel;

    private final List<TitleCollectionViewController> mSectionViewControllers = Lists.newArrayList();
    private final Set<CollectionModel> mPopulatedCollections = Sets.newHashSet();

    // Member Variables
    @Nonnull
    private Optional<ContextualResult> mContextualResult = Optional.absent();
    private boolean mShouldUpdateView = false;
    @Nonnull
    private Optional<PageContext> mCurrentPageContext = Optional.absent();
    /**
     * Page context of the last submitted fetch. Cleared on stop; otherwise, once a fetch is
     * submitted for a context, later calls for that context return early at the in-progress check
     * unless a result for it exists.
     */
    private Optional<PageContext> mFetchingPageContext = Optional.absent();
    private Future<?> mCurrentTask;

    // Panel Component Views
    private final View mRightPanelView;
    private final View mOfflineMessageView;
    private final View mErrorMessageView;
    private final ViewGroup mRightPanelContentView;
    private VisibilityState mCurrentVisibilityState;

    public ContextualRightPanelController(@Nonnull final BaseClientActivity clientActivity,
                                          @Nonnull final CollectionViewControllerFactory collectionControllerFactory,
                                          @Nonnull final SidePanel rightPanel) {
        this.mActivity = Preconditions.checkNotNull(clientActivity, "BaseClientActivity");
        this.mCollectionControllerFactory = Preconditions.checkNotNull(collectionControllerFactory, "CollectionViewControllerFactory");
        this.mRightPanel = Preconditions.checkNotNull(rightPanel, "SidePanel");

        this.mActivityExecutor = new ActivityUiExecutor(this.mActivity);

        final LoadingSpinner spinner = new LoadingSpinner(mActivity, R.layout.loading_spinner,
                R.color.avod_black_half_opaque, R.string.description_loading);
        this.mLayoutController = new BaseActivityLayoutController(mActivity, spinner);

        // On initialization, set up and wire up the view for the right panel
        final View rightPanelView = ProfiledLayoutInflater.from(clientActivity).inflate(R.layout.right_panel, null);
        this.mLayoutController.setActivityContentView(rightPanelView);

        this.mRightPanelView = ViewUtils.findViewById(rightPanelView, R.id.RightPanelContainer, View.class);
        this.mOfflineMessageView = ViewUtils.findViewById(rightPanelView, R.id.OfflineMessageView, View.class);
        this.mErrorMessageView = ViewUtils.findViewById(rightPanelView, R.id.ErrorMessageView, View.class);
        this.mRightPanelContentView = ViewUtils.findViewById(rightPanelView, R.id.RightPanelContent, ViewGroup.class);

        this.configureOfflineMobileSettingsButton();
        this.configureOfflineWifiSettingsButton();

        mRightPanel.setContent(this.mLayoutController.getView());
        mRightPanel.setInteractive(true);
        mRightPanel.addListener(mRightPanelOpenedListener);
    }

    private void configureOfflineMobileSettingsButton() {
        final Button settingsButton = ViewUtils.findViewById(mOfflineMessageView, R.id.MobileSettingsButton, Button.class);
        String refMarkerString = mActivity.getString(R.string.ref_right_panel_mobile_settings_button);
        RefMarkerUtils.setRefMarker(settingsButton, refMarkerString);
        settingsButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ActivityUtils.startMobileSettingsActivity(mActivity);
            }
        }));
    }

    private void configureOfflineWifiSettingsButton() {
        final Button settingsButton = ViewUtils.findViewById(mOfflineMessageView, R.id.WifiSettingsButton, Button.class);
        String refMarkerString = mActivity.getString(R.string.ref_right_panel_wifi_settings_button);
        RefMarkerUtils.setRefMarker(settingsButton, refMarkerString);
        settingsButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ActivityUtils.startWirelessSettingsActivity(mActivity);
            }
        }));
    }

    @Override
    public void onPageContextUpdate(@Nonnull final PageContext pageContext) {
        // Same context: keep the result and its TTL. New context: invalidate so the next fetch
        // ignores TTL. No fetch is started here.
        if (!mCurrentPageContext.isPresent() || !mCurrentPageContext.get().equals(pageContext)) {
            // Update the current PageContext
            this.mCurrentPageContext = Optional.of(pageContext);

            // Set the ContextualResult as invalid so that it will be refetched the next time it is needed.
            if (this.mContextualResult.isPresent()) {
                mContextualResult.get().invalidate();
            }
        }
    }

    @Override
    public void onATFLoaded() {
        if (this.mCurrentPageContext.isPresent()) {
            final PageContext pageContext = mCurrentPageContext.get();
            DLog.devf("ATF loaded with page context %s", pageContext);

            // With prefetch off, the first fetch waits until the panel is opened.
            if (mRightPanelConfig.shouldPrefetchRightPanel()) {
                this.fetchDataIfPossible();
            }
        } else {
            // Without a context, fetchDataIfPossible and ensurePopulated do nothing, so the panel
            // never loads.
            DLog.warn("This page has a right panel and ATF was loaded without previously setting a page context. The right panel will not be able to load");
        }
    }

    @Override
    public void start() {
        DLog.devf("resuming %d right panel view controllers", mSectionViewControllers.size());
        // The UI executor is restarted before controllers start so posted results can run again.
        mActivityExecutor.restart();
        for (final TitleCollectionViewController sectionViewController : mSectionViewControllers) {
            sectionViewController.start();
        }

        // Registered last, so a connectivity callback never reaches controllers that have not
        // started.
        mNetworkConnectionManager.registerListener(mConnectivityListener);
    }

    @Override
    public void stop() {
        DLog.devf("pausing %d right panel view controllers", mSectionViewControllers.size());
        // Unregistered first, so no connectivity refresh is posted while tearing down.
        mNetworkConnectionManager.unregisterListener(mConnectivityListener);
        for (final TitleCollectionViewController sectionViewController : mSectionViewControllers) {
            sectionViewController.stop();
        }

        // An in-flight fetch is cancelled with an interrupt; its result is not needed while
        // stopped.
        if (this.mCurrentTask != null && !this.mCurrentTask.isDone()) {
            this.mCurrentTask.cancel(true);
        }
        mFetchingPageContext = Optional.absent();
        mActivityExecutor.stop();
    }

    @Override
    public void finish() {
        DLog.devf("finishing %d right panel view controllers", mSectionViewControllers.size());
        for (final TitleCollectionViewController sectionViewController : mSectionViewControllers) {
            sectionViewController.finish();
        }

        if (this.mCurrentTask != null && !this.mCurrentTask.isDone()) {
            this.mCurrentTask.cancel(true);
        }

        // After shutdown the executor takes no new fetches, so no fetch may be triggered after
        // finish.
        mExecutor.shutdown();
        mActivityExecutor.shutdown();
    }

    //////////////// Contextual Panel Content Updating ////////////////

    private void clearPanelContentIfNecessary() {
        // Clear the content if the current result is stale
        if (this.isContextualResultStale()) {
            this.clearContent();
        }
    }

    /**
     * Ensures that the right panel is populated. If it ends up being empty for any reason, callers
     * should be able to also assume that the right panel is in an error state.
     */
    private void ensurePopulated() {
        // If we have a page context, check if we have an existing contextual result for this page
        if (mCurrentPageContext.isPresent()) {
            // If we have a fresh result, only repopulate the views if that is still pending
            if (this.mContextualResult.isPresent() && !this.isContextualResultStale()
                    && !this.shouldInvalidateResult(this.mContextualResult.get())) {
                // Rebuilds views only if onNewData left a result not yet shown; otherwise the
                // panel is already current.
                this.repopulatePanelIfNecessary();
            } else {
                // Otherwise, async fetch the result and asynchronously call repopulatePanelIfNecessary
                this.fetchDataIfPossible();
            }
        }
    }

    private boolean isContextualResultStale() {
        return this.mContextualResult.isPresent() && !this.mContextualResult.get().isFresh();
    }

    /**
     * Fetch data if we don't have a valid result.
     *
     * This method does nothing if the right panel is currently not in a state to fetch data
     * (i.e. we're not connected to the network, there is no current page context, the current result
     * is still within its TTL, or a fetch for the current page context is already in progress).
     *
     * Under the hood this method will asynchronously fetch data and then update the UI on new data.
     */
    private void fetchDataIfPossible() {
        // Check that it's worth fetching data if we have a PageContext and we can fetch it on the network
        if (mCurrentPageContext.isPresent() && mNetworkConnectionManager.hasDataConnection()) {
            final boolean alreadyHaveValidContextualResult;
            // True only when the stored result belongs to the current context; freshness and TTL
            // are checked below. A result for an older context falls through to the in-progress
            // check.
            if (this.mContextualResult.isPresent() && this.mContextualResult.get().getPageContext().equals(this.mCurrentPageContext.get())) {
                alreadyHaveValidContextualResult = true;
            } else {
                alreadyHaveValidContextualResult = false;
            }

            if (alreadyHaveValidContextualResult) {
                final ContextualResult contextualResult = this.mContextualResult.get();

                // A fresh result within its TTL stops here. A fresh one past its TTL is
                // invalidated and refetched. An already invalidated one is refetched at once, even
                // if a fetch for this context is running.
                if (contextualResult.isFresh()) {
                    final boolean shouldInvalidateResult = this.shouldInvalidateResult(contextualResult);

                    if (!shouldInvalidateResult) {
                        // The result is still valid, so there is nothing to fetch.
                        return;
                    } else {
                        contextualResult.invalidate();
                    }
                }
            } else if (mFetchingPageContext.equals(mCurrentPageContext)) {
                return;
            }

            // Recorded before submitting so repeated triggers such as ATF, open and connectivity
            // for the same context collapse into one request.
            mFetchingPageContext = mCurrentPageContext;
            // Hides the offline and error messages while the spinner shows; onNewData recomputes
            // the real state and hides the spinner.
            this.switchToVisibilityState(VisibilityState.AVAILABLE);
            mLayoutController.getSpinnerController().show();

            // Start a new background task to update the data if necessary, stopping a current one.
            if (this.mCurrentTask != null && !this.mCurrentTask.isDone()) {
                this.mCurrentTask.cancel(true);
            }

            // The context is captured now rather than read on the background thread, which must
            // not touch fields the UI thread changes. The result is tagged with this context even
            // if the current context changes before it arrives.
            final ProfiledRunnable getDataRunnable = this.createGetDataRunnable(this.mCurrentPageContext.get());
            this.mCurrentTask = this.mExecutor.submit(getDataRunnable);

        }
    }

    private boolean shouldInvalidateResult(final ContextualResult contextualResult) {
        // We only want to make a new request once the result is past its TTL.
        final RightSectionModel model = contextualResult.getModel();
        final long lastLoadedTime = contextualResult.getLoadedTimeMillis();
        final long currentTime = System.currentTimeMillis();
        final int maxAgeSeconds = model.getMaxAgeSeconds();
        final long maxAgeMillis = TimeUnit.SECONDS.toMillis(maxAgeSeconds);
        final long timeSinceLastAccessed = currentTime - lastLoadedTime;

        final boolean shouldInvalidate;

        // The boundary is inclusive. With maxAgeSeconds 300, maxAgeMillis is 300000, so a result
        // loaded 300000 ms ago is kept and one loaded 300001 ms ago is refetched. ERROR_MODEL has
        // maxAgeMillis 0, so it is refetched once any time has passed.
        if (timeSinceLastAccessed <= maxAgeMillis) {
            DLog.devf("Contextual Result will not be invalidated as we're within TTL (%s <= %s); requests to fetch data for the same page context will be ignored", timeSinceLastAccessed, maxAgeMillis);
            shouldInvalidate = false;
        } else {
            shouldInvalidate = true;
        }

        return shouldInvalidate;
    }

    private ProfiledRunnable createGetDataRunnable(final PageContext pageContext) {
        // Supply the current PageContext to the background thread while keeping the logic self contained
        final Runnable getDataRunnable = new Runnable() {
            @Override
            public void run() {
                ContextualRightPanelController.this.getDataAndPost(pageContext);
            }
        };
        return new ProfiledRunnable(getDataRunnable, Profiler.TraceLevel.INFO, TRACE_GET_DATA);
    }

    /**
     * Run a service call to fetch new data and invoke onNewData on the UI thread.
     * @param pageContext used to make the call for the right panel data.
     */
    private void getDataAndPost(@Nonnull final PageContext pageContext) {
        RightSectionModel rightPanelModel;
        try {
            final Request<RightSectionModel> request = mGetSectionsRequestBuilder.createRightPanelRequest(pageContext);
            // Blocks, which is why this runs on mExecutor and never on the UI thread.
            final Response<RightSectionModel> response = mServiceClient.executeSync(request);

            // if the panel encounters an error, we set an "empty model" so we can force
            // the fallthrough behavior.
            if (response.hasException()) {
                rightPanelModel = ERROR_MODEL;
            } else {
                rightPanelModel = response.getValue();
            }
        } catch (MalformedURLException ex) {
            DLog.exception(ex, "Malformed URL exception; unable to make right panel call");
            rightPanelModel = ERROR_MODEL;
        }

        final ProfiledRunnable onDataFetchedRunnable = createOnDataFetchedRunnable(pageContext, rightPanelModel);
        // onNewData touches views and UI-thread state, so it is posted through the activity
        // executor rather than run here.
        mActivityExecutor.execute(onDataFetchedRunnable);
    }

    private ProfiledRunnable createOnDataFetchedRunnable(final PageContext pageContext, final RightSectionModel rightPanelModel) {
        final Runnable onDataFetchedRunnable = new Runnable() {
            @Override
            public void run() {
                onNewData(pageContext, rightPanelModel);
            }
        };
        return new ProfiledRunnable(onDataFetchedRunnable, Profiler.TraceLevel.INFO, TRACE_RESET_PANEL);
    }

    /**
     * When we asynchronously fetch new data from the service, we can get it here and update the UI accordingly.
     * @param pageContext the page context the data was fetched for
     */
    private void onNewData(@Nonnull final PageContext pageContext, @Nonnull final RightSectionModel rightPanelModel) {
        // Always stored for the context it was fetched for, even if the page context has changed
        // meanwhile; such a result is stored invalidated, so the next fetch requests the current context.
        this.mContextualResult = Optional.of(new ContextualResult(pageContext, rightPanelModel));
        if (!mCurrentPageContext.isPresent() || !mCurrentPageContext.get().equals(pageContext)) {
            this.mContextualResult.get().invalidate();
        }
        // Old views are torn down even when the panel is closed. New ones are built now if the
        // panel is open, otherwise on the next onOpened through ensurePopulated.
        this.clearContent();

        this.determineVisibilityState(mNetworkConnectionManager.getNetworkState());
        mLayoutController.getSpinnerController().hide();

        // If we're open with a new result during this page, we want to refresh the content for the panel, otherwise wait until the next time we open it
        if (this.mCurrentVisibilityState == VisibilityState.AVAILABLE && !this.isContextualResultStale()) {
            // Marks the new result as not yet shown; repopulatePanelIfNecessary consumes this
            // flag.
            this.mShouldUpdateView = true;
            if (this.mRightPanel.isOpened()) {
                this.repopulatePanelIfNecessary();
            }
        }
    }

    private void clearContent() {
        // Cleanup the old section view controllers, then clear the old views
        for (final TitleCollectionViewController divisionViewController : this.mSectionViewControllers) {
            divisionViewController.stop();
            divisionViewController.finish();
        }

        this.mSectionViewControllers.clear();
        this.mRightPanelContentView.removeAllViews();
    }

    /**
     * @precondition current thread is the UI thread
     */
    private void repopulatePanelIfNecessary() {
        // Prevents building views twice for one result. The flag is cleared before building, so a
        // nested call during creation does not rebuild.
        if (mShouldUpdateView) {
            mShouldUpdateView = false;
            RightSectionModel rightPanelModel = mContextualResult.get().getModel();

            ImmutableList<CollectionModel> collections = rightPanelModel.getCollectionModels();
            // All collections start out counted as populated; a collection leaves the set only
            // when its controller reports EMPTY. For an empty model the set stays empty, but no
            // listener fires, so this alone triggers no refetch.
            mPopulatedCollections.clear();
            mPopulatedCollections.addAll(collections);

            for (final CollectionModel collectionModel : collections) {
                final CollectionModel finalizedModel = collectionModel;
                // Each listener is bound to its own collection, so status changes update the right
                // entry in mPopulatedCollections.
                final TitleCollectionViewController collectionViewController = mCollectionControllerFactory.create(mActivity, collectionModel, Optional.of(new DataStatusListener() {
                    @Override
                    public void onDataStatusChange(final Status status) {
                        ContextualRightPanelController.this.checkFreshness(finalizedModel, status);
                    }
                }));
                mSectionViewControllers.add(collectionViewController);
                mRightPanelContentView.addView(collectionViewController.getView());
            }

            // Started only after all views are attached to the content view.
            for (final TitleCollectionViewController divisionViewController : mSectionViewControllers) {
                divisionViewController.start();
            }
        }
    }

    private void checkFreshness(final CollectionModel collectionModel, DataStatusListener.Status status) {
        if (status == DataStatusListener.Status.POPULATED) {
            mPopulatedCollections.add(collectionModel);
        } else if (status == DataStatusListener.Status.EMPTY) {
            mPopulatedCollections.remove(collectionModel);
        }

        // Once every collection has reported empty, invalidating bypasses the TTL check in
        // fetchDataIfPossible, so a new request goes out even within max age.
        if (mPopulatedCollections.isEmpty()) {
            // Last collection just became empty; invalidate the result and get new data
            if (this.mContextualResult.isPresent()) {
                mContextualResult.get().invalidate();
            }

            this.fetchDataIfPossible();
        }
    }

    private void determineVisibilityState(NetworkState networkState) {
        if (!networkState.isFullNetworkAccessState()) {
            this.switchToVisibilityState(VisibilityState.OFFLINE);
        } else {
            // With full network access, show the error state if there is no PageContext or the
            // last fetched result was the error model; otherwise the panel is available.
            final boolean hasInvalidContext = !mCurrentPageContext.isPresent();
            // Identity check against ERROR_MODEL, not equals, so only failures mapped in
            // getDataAndPost select the error view.
            final boolean hasInvalidContextualData = mContextualResult.isPresent() && mContextualResult.get().getModel() == ERROR_MODEL;

            if (hasInvalidContext || hasInvalidContextualData) {
                this.switchToVisibilityState(VisibilityState.ERROR);
            } else {
                this.switchToVisibilityState(VisibilityState.AVAILABLE);
            }
        }
    }

    private void switchToVisibilityState(final VisibilityState visibilityState) {
        // No-op when the state is unchanged; the connectivity handler relies on this. The state
        // starts as null, so the first call always applies its views.
        if (mCurrentVisibilityState != visibilityState) {
            mCurrentVisibilityState = visibilityState;
            DLog.devf("Right panel switching to visibility state %s", visibilityState);

            if (visibilityState == VisibilityState.AVAILABLE) {
                mRightPanelView.setVisibility(View.VISIBLE);
                mOfflineMessageView.setVisibility(View.GONE);
                mErrorMessageView.setVisibility(View.GONE);
            } else if (visibilityState == VisibilityState.OFFLINE) {
                mRightPanelView.setVisibility(View.GONE);
                mOfflineMessageView.setVisibility(View.VISIBLE);
                mErrorMessageView.setVisibility(View.GONE);
            } else if (visibilityState == VisibilityState.ERROR) {
                mRightPanelView.setVisibility(View.GONE);
                mOfflineMessageView.setVisibility(View.GONE);
                mErrorMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean isOpen() {
        return this.mRightPanel.isOpened();
    }

    private enum VisibilityState {
        AVAILABLE, OFFLINE, ERROR
    }

    /**
     * Freshness is a flag cleared only by invalidate; age is checked separately against the
     * model's max age in shouldInvalidateResult.
     */
    private static class ContextualResult {
        @Nonnull
        private final PageContext mPageContext;

        @Nonnull
        private final RightSectionModel mModel;

        private final long mLoadedTimeMillis;

        private boolean mIsFresh = true;

        ContextualResult(@Nonnull final PageContext pageContext, @Nonnull final RightSectionModel model) {
            mPageContext = pageContext;
            mModel = model;
            // Stamped when the result is built on the UI thread, so TTL counts from arrival, not
            // from when the request was sent.
            mLoadedTimeMillis = System.currentTimeMillis();
        }

        @Nonnull
        public PageContext getPageContext() {
            return mPageContext;
        }

        @Nonnull
        public RightSectionModel getModel() {
            return mModel;
        }

        public void invalidate() {
            this.mIsFresh = false;
        }

        public long getLoadedTimeMillis() {
            return this.mLoadedTimeMillis;
        }

        public boolean isFresh() {
            return this.mIsFresh;
        }
    }

    private final PanelListenerBase mRightPanelOpenedListener = new PanelListenerBase() {
        /**
         * On opening the right panel, we may want to reset the contents of the panel depending on our network state and whether
         * we have results available for this PageContext.
         */
        @Override
        public void onOpening(SidePanel sidePanel) {
            // Visibility is recomputed first so the panel opens on the offline or error view when
            // needed; stale content is then dropped before it can be seen.
            determineVisibilityState(mNetworkConnectionManager.getNetworkState());
            clearPanelContentIfNecessary();
        }

        @Override
        public void onOpened(final SidePanel sidePanel) {
            // We don't care if we're opening in offline mode, since we handle starting the task for getting the data in the connectivity listener
            if (mCurrentVisibilityState != VisibilityState.OFFLINE) {
                ensurePopulated();
            }
        }
    };

    /**
     * Callback for network connectivity changes.
     * <p/>
     * If the right panel is on the screen while the network state becomes available, the right panel will be populated.
     */
    private final ConnectionChangeListener mConnectivityListener = new ConnectionChangeListener() {
        @Override
        public void onConnectionChange(final DetailedNetworkInfo from, final DetailedNetworkInfo to) {
            // Read from the new network info, not queried again later, so the runnable acts on the
            // state that triggered this change.
            final NetworkState networkState = to.getNetworkState();
            final Runnable refreshPageRunnable = new Runnable() {
                @Override
                public void run() {
                    // If the panel happens to be currently open on the screen, we want to adjust the contents to best match the current network state
                    if (mRightPanel.isOpened()) {
                        // Determine the new visibility state to match the new network state.
                        determineVisibilityState(networkState);

                        // Here we depend on the fact that switchToVisibilityState won't do anything if the states are the same
                        if (mCurrentVisibilityState == VisibilityState.AVAILABLE) {
                            // Drops views of an invalidated result before fetching or
                            // repopulating.
                            clearPanelContentIfNecessary();
                            ensurePopulated();
                        }
                    }
                }
            };
            final ProfiledRunnable profiledRefreshPageRunnable = new ProfiledRunnable(refreshPageRunnable, Profiler.TraceLevel.DEBUG, TRACE_CONNECTIVITY_CHANGE);
            // View work is posted to the UI thread; nothing here touches views directly.
            mActivityExecutor.execute(profiledRefreshPageRunnable);
        }
    };
}
