package com.amazon.avod.client;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.android.di.SimpleInjection;
import amazon.android.di.events.Feature;
import amazon.android.di.feature.LifecycleLogFeature;
import amazon.android.di.internal.CallStackUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.amazon.avod.R;
import com.amazon.avod.app.ActivityLifecycleEventDispatcher;
import com.amazon.avod.clickstream.PageInfoSource;
import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.feature.AppEntryPointTrackerFeature;
import com.amazon.avod.client.activity.feature.BlackCurtainNotifierFeature;
import com.amazon.avod.client.activity.feature.DefaultAccountChangeWatcher;
import com.amazon.avod.client.activity.feature.DisplayConfigHelper;
import com.amazon.avod.client.activity.feature.NetworkStateHandlerFeature;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.controller.OverlayController;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.config.DebugConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.LimitedConnectivityDetector;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.contentrestriction.PinCheckFeature;
import com.amazon.avod.controls.base.AnimatedLoadingSpinner;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.layout.BaseActivityLayoutController;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.graphics.threading.SicsActivityThreadingModel;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.MetricsDebugger;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.syncservice.SyncServiceConfig;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.Event;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * An activity base class that sets up the common layout, lifecycle tracing and features,
 * and provides global option menu functionality.
 */
public abstract class BaseActivity extends AsyncDependencyInjectingActivity
        implements PageInfoSource, AppEntryPoint, PinCheckFeature.PinCheckingActivity {

    /**
     * Trace names for the lifecycle overrides below. Each beginTrace is paired with an endTrace
     * using the same name and id 1.
     */
    private static final String ON_CREATE_TRACE = "BaseActivity:onCreate";
    private static final String ON_RESUME_TRACE = "BaseActivity:onResume";
    private static final String ON_PAUSE_TRACE = "BaseActivity:onPause";
    private static final String ON_RESTART_TRACE = "BaseActivity:onRestart";

    /**
     * Alias of this, so anonymous inner classes can reach the activity without BaseActivity.this.
     */
    protected final BaseActivity mActivity = this;

    @Feature
    private final LifecycleLogFeature mLifecycleLogFeature = new LifecycleLogFeature();

    @Feature @Inject
    DefaultAccountChangeWatcher mAccountChangeWatcher;

    @Feature @Inject
    BlackCurtainNotifierFeature mBlackCurtainNotifierFeature;

    private final ActivityRefMarkerTracker mRefMarkerTracker = new ActivityRefMarkerTracker();

    @Feature
    protected final AppEntryPointTrackerFeature mEntryPointTracker = new AppEntryPointTrackerFeature();

    /**
     * Takes care of informing those who are interested in activity-lifecycle
     */
    @Feature
    private final ActivityLifecycleEventDispatcher.ActivityLifecycleEventForwardingFeature mLifecycleEventForwardingFeature =
            ActivityLifecycleEventDispatcher.getInstance().getFeature();

    protected final DataConnection mDataConnection = NetworkConnectionManager.getInstance();

    protected final NetworkConnectionManager mNetworkConnectionManager = NetworkConnectionManager.getInstance();

    protected final MetricsDebugger mMetricsDebugger = MetricsDebugger.getInstance();

    /**
     * Memoized so getSystemService runs only on the first announceTitle call and the same manager
     * is reused afterwards.
     */
    private final Supplier<AccessibilityManager> mAccessibilityManagerSupplier =
            Suppliers.memoize(new Supplier<AccessibilityManager>() {
                @Override
                public AccessibilityManager get() {
                    return (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
                }
            });

    @Feature @Inject
    NetworkStateHandlerFeature mNetworkStateHandler;

    @Feature @Inject
    protected OfflineTransitionFeature mOfflineTransitionFeature;

    @Feature @Inject
    ISoftkeysBuilder mSoftkeysBuilder;

    @Feature @Inject
    PinCheckFeature mPinCheckFeature;

    @Inject
    protected IDeviceCapability mDeviceCapabilities;

    protected ActivityLoadtimeTracker mActivityLoadtimeTracker;

    protected MarketplaceResourceProvider mMarketplaceResourceProvider;

    /**
     * Application configuration, exposed to consumers of this base activity.
     */
    @Inject
    protected Config mConfig;

    @Inject
    protected UserConfig mUserConfig;

    @Inject
    MarketplaceManager mMarketplaceManager;

    private final SyncServiceConfig mSyncServiceConfig = SyncServiceConfig.getInstance();

    private OverlayController mOverlayController;

    private DisplayConfigHelper mDisplayConfigHelper;
    private boolean mIsLandscapeOrientation;

    private boolean mIsPaused;
    private boolean mIsStopped;

    private ISicsThreadingModel mSicsThreadingModel;

    /** Each subclass needs to provide it's own custom configuration for the ref marker tracker */
    protected abstract void configureRefMarkerTracker(@Nonnull ActivityRefMarkerTracker refMarkerTracker);

    private Marketplace mMarketplaceForPage;

    private BaseActivityLayoutController mLayoutController;

    /**
     * Allows descendants of this BaseActivity to access the spinner controller.
     *
     * @return The spinner controller.
     */
    @Nonnull
    public LoadingSpinner getLoadingSpinner() {
        // mLayoutController is assigned in onBeforeInject, so calling this earlier throws a
        // NullPointerException.
        return mLayoutController.getSpinnerController();
    }

    @Override
    protected void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);

        // The subclass configures the tracker before initialize runs. The tracker is then
        // registered so it receives the before-inject lifecycle callbacks.
        configureRefMarkerTracker(mRefMarkerTracker);
        mRefMarkerTracker.initialize(this);
        this.registerBeforeInjectLifecycleListener(mRefMarkerTracker);

        // When a subclass returns false, mSicsThreadingModel stays null for the life of the
        // activity.
        if (isSicsImageLoadingRequired()) {
            mSicsThreadingModel = SicsActivityThreadingModel.newThreadingModel(this);
        }

        // isLandscapeOrientation, the getters for widths in pixels and toString all depend on this
        // helper. Until this line runs they throw, or in toString's case report "Initializing".
        mDisplayConfigHelper = new DisplayConfigHelper(this);

        final LoadingSpinner loadingSpinner = new AnimatedLoadingSpinner(this, R.layout.loading_spinner,
                R.anim.spinner_fade_in, R.anim.spinner_fade_out, R.color.avod_black_half_opaque,
                R.string.description_loading);
        mLayoutController = new BaseActivityLayoutController(this, loadingSpinner);

        // This is the View overload, not the int overload overridden below, so no background or
        // overlay wrapping happens here. The spinner stays visible until subclass content replaces
        // this layout.
        setContentView(mLayoutController.getView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayoutController.getSpinnerController().show();

        // The field is filled here, before injection, so configureSoftkeys can run early.
        // injectMembers later assigns it again from its binding.
        mSoftkeysBuilder = SimpleInjection.getInstance(ISoftkeysBuilder.class);
        mSoftkeysBuilder.configureSoftkeys(this);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Returning true for window-state changes marks the event as populated without adding the
        // activity's text. Other event types go through the default handling.
        return event.getEventType() ==  AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ? true : super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    protected void onDestroyAfterInject() {
        // The overlay exists only if setContentView(int) or optOutOfFocusOverlay ran, so it can be
        // null here.
        if (null != mOverlayController) {
            mOverlayController.destroyView();
        }
        super.onDestroyAfterInject();
    }

    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();

        // onCreateAfterInject dereferences this tracker, so it must be set before that callback
        // runs.
        mActivityLoadtimeTracker = new ActivityLoadtimeTracker(this);

        // Update the last user activity time once the page has loaded above the fold
        mActivityLoadtimeTracker.addObserverToATF(new Event.EventObserver() {
            @Override
            public void onEvent() {
                mSyncServiceConfig.updateLastUserActivityTimeMillis();
            }
        });

        //Set the marketplace of the page as the marketplace currently cached
        mMarketplaceForPage = mMarketplaceManager.getMarketplaceFromCache();
    }

    @Override
    final protected void onCreate(final Bundle savedInstanceState) {
        // The lifecycle overrides are final, so subclasses hook the before-inject and after-inject
        // callbacks instead. The trace brackets super.onCreate, so its time counts toward this
        // trace.
        Profiler.beginTrace(ON_CREATE_TRACE, 1);

        mMarketplaceResourceProvider = new MarketplaceResourceProvider();

        CallStackUtils.throwIfCalledFromChildClass(BaseActivity.class);

        Profiler.trigger(ActivityMarkers.ACTIVITY_ONCREATE, getActivityExtra());

        super.onCreate(savedInstanceState);
        Profiler.endTrace(ON_CREATE_TRACE, 1);
    }

    @Override
    final protected void onResume() {
        Profiler.beginTrace(ON_RESUME_TRACE, 1);
        CallStackUtils.throwIfCalledFromChildClass(BaseActivity.class);
        // The resume marker fires after super.onResume. The restart and pause markers fire before
        // their super calls.
        super.onResume();

        Profiler.trigger(ActivityMarkers.ACTIVITY_ONRESUME, getActivityExtra());

        Profiler.endTrace(ON_RESUME_TRACE, 1);
    }

    @Override
    final public void onRestart() {
        Profiler.beginTrace(ON_RESTART_TRACE, 1);
        CallStackUtils.throwIfCalledFromChildClass(BaseActivity.class);

        Profiler.trigger(ActivityMarkers.ACTIVITY_ONRESTART, getActivityExtra());
        super.onRestart();
        Profiler.endTrace(ON_RESTART_TRACE, 1);
    }

    @Override
    final protected void onPause() {
        Profiler.beginTrace(ON_PAUSE_TRACE, 1);
        CallStackUtils.throwIfCalledFromChildClass(BaseActivity.class);

        Profiler.trigger(ActivityMarkers.ACTIVITY_ONPAUSE, getActivityExtra());
        super.onPause();
        Profiler.endTrace(ON_PAUSE_TRACE, 1);
    }

    public final void announceTitle() {
        final AccessibilityManager mgr = mAccessibilityManagerSupplier.get();
        // Nothing is sent when accessibility is off. The announcement text is the current activity
        // title.
        if (mgr.isEnabled()) {
            final AccessibilityEvent ev = AccessibilityUtils.obtainAccessibilityEvent(this,
                    AccessibilityUtils.TYPE_ANNOUNCEMENT, getTitle());
            mgr.sendAccessibilityEvent(ev);
        }
    }

    /**
     * Provides the Extra attached to the lifecycle markers of this activity.
     *
     * @return null if there is no extra to attach.
     */
    protected Extra getActivityExtra() {
        // Called for every lifecycle marker and once in onCreateAfterInject to configure the
        // load-time observers. Override it to attach one Extra to all of them.
        return null;
    }

    /**
     * @return Marketplace that this activity is for
     */
    protected Marketplace getMarketplaceForPage() {
        // Null until postInjectionInitializeInBackground runs. After that it holds the marketplace
        // cached at that moment and does not follow later changes.
        return mMarketplaceForPage;
    }

    /**
     * @deprecated use {@link #getRefMarkerTracker()} instead.
     * @return the ref-marker received by this Activity, or a fallback if none was received.
     */
    @Deprecated
    public String getReceivedRefMarker(){
        return mRefMarkerTracker.getRefMarkerOrFallback();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        final int activityOptionsResID = mSoftkeysBuilder.getActivityOptionsMenuXML(this);
        // A resource id of 0 means no options menu for this activity. Returning false keeps the
        // menu from being shown.
        if (activityOptionsResID == 0) {
            return false;
        }
        final MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(activityOptionsResID, menu);
        return true;
    }

   @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // if config and dataConnection have not been initialized, don't show the watchlist option
        final MenuItem watchList = menu.findItem(R.id.MenuWatchlist);
        if (watchList != null) {
            // mConfig is injected and can still be null here. In that case the watchlist item is
            // hidden, and otherwise it is shown only while there is a data connection.
            if (mConfig != null && mDataConnection != null) {
                final boolean showWatchListButton = mDataConnection.hasDataConnection();
                watchList.setVisible(showWatchListButton);
            } else {
                watchList.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return mSoftkeysBuilder.onMenuItemSelected(item, this);
    }

    @Override
    protected void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);

        AccessibilityUtils.setDescriptionToNotRead(this);

        // The broadcast callback only posts, so onNetworkConnectivityChanged runs later on the UI
        // thread rather than in the broadcast call.
        mNetworkStateHandler.setNetworkConnectivityChangedCallback(new NetworkStateHandlerFeature.NetworkConnectivityChangedCallback() {
            @Override
            public void onNetworkConnectivityChangedOnBroadcast(final DetailedNetworkInfo fromNetworkInfo,
                                                                final DetailedNetworkInfo toNetworkInfo) {
                UIThreadUtils.postToUIThread(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkConnectivityChanged(fromNetworkInfo, toNetworkInfo);
                    }
                });
            }
        });

        final Extra lifecycleBasedExtra = getActivityExtra();
        mActivityLoadtimeTracker.configureObservers(lifecycleBasedExtra);

        // This is the baseline that onConfigurationChangedAfterInject compares against to detect a
        // real orientation flip.
        mIsLandscapeOrientation = isLandscapeOrientation();

        // Runs after configureObservers, so subclasses bind their elements to observers that are
        // already configured.
        bindLoadtimeElements(); //We bind the loadtimeelements to the tracker notifications
    }

    /**
     * This functions is supposed to be overriden as it is called within {@link BaseActivity#onCreateAfterInject(Bundle)}.
     * After all the views have been inflated, we need to bind them with the Loadtime elements.
     */
    protected void bindLoadtimeElements() {

    }

    @Override
    protected void onStartAfterInject() {
        super.onStartAfterInject();
        // Cleared only after super returns. Set again before super in onStopAfterInject, so the
        // flag is true throughout stop handling.
        mIsStopped = false;
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        // Same ordering as mIsStopped: false only once resume handling completes, true before
        // pause handling starts.
        mIsPaused = false;
    }

    @Override
    protected void onBackPressedBeforeInject() {
        super.onBackPressedBeforeInject();
        // The ref marker is recorded on back press both before and after injection completes.
        mRefMarkerTracker.onBackPressedWithDefaultMarker();
    }

    @Override
    public void onBackPressedAfterInject() {
        super.onBackPressedAfterInject();
        mRefMarkerTracker.onBackPressedWithDefaultMarker();

        // An externally launched activity sends its whole task to the background instead of only
        // returning to a previous screen.
        if (mEntryPointTracker.shouldMoveTaskToBack()) {
            DLog.log("This activity was externally launched. Exiting the app here.");
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onPauseAfterInject() {
        mIsPaused = true;
        super.onPauseAfterInject();
    }

    @Override
    protected void onStopAfterInject() {
        mIsStopped = true;
        super.onStopAfterInject();
    }

    @Override
    protected void onConfigurationChangedAfterInject(final Configuration newConfig) {
        super.onConfigurationChangedAfterInject(newConfig);
        // Despite its name, this holds whether the previous orientation was landscape.
        // refreshDisplay holds whether the current one is landscape.
        final boolean fromPortraitToLandscape = mIsLandscapeOrientation;
        final boolean refreshDisplay = isLandscapeOrientation();
        mIsLandscapeOrientation = refreshDisplay;
        // Configuration changes that keep the same orientation are ignored. onOrientationChanged
        // runs only on a real landscape/portrait flip.
        if (fromPortraitToLandscape != refreshDisplay) {
            // Switching based on simple orientation.
            final TraceKey orientationChange = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL,"%s:onOrientationChanged",
                    getClass().getSimpleName());
            DLog.logf("Orientation changed from %s to %s (%s)",
                fromPortraitToLandscape ? "landscape" : "portrait",
                refreshDisplay ? "landscape" : "portrait",
                getClass().getSimpleName());
            onOrientationChanged();
            Profiler.endTrace(orientationChange);
        }
    }

    /**
     * Handle the orientation change event.
     */
    protected void onOrientationChanged() {
    }

    /**
     * Always invoked via a post to the UI thread from the connectivity callback set in
     * onCreateAfterInject.
     */
    protected void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {

    }

    /**
     * Returns true if this activity was started outside of the app.
     */
    @Override
    public boolean isAppEntryPoint() {
        return mEntryPointTracker.isAppEntryPoint();
    }

    /**
     * Returns true if this activity was started outside of the app and should be moved to the back of the task when the back button
     * is pressed instead of being finished.
     */
    public boolean shouldMoveTaskToBackInsteadOfFinish() {
        return mEntryPointTracker.shouldMoveTaskToBack();
    }

    public DisplayConfigHelper getDisplayConfigHelper() {
        return mDisplayConfigHelper;
    }

    public boolean isLandscapeOrientation() {
        return mDisplayConfigHelper.isLandscapeOrientation();
    }

    public int getFullLandscapeScreenWidthPx() {
        return mDisplayConfigHelper.getFullLandscapeScreenWidthPx();
    }

    /**
     * Returns the usable width, in pixels, of this activity when in landscape orientation.
     */
    public int getUsableLandscapeScreenWidthPx() {
        return mDisplayConfigHelper.getUsableLandscapeScreenWidthPx();
    }

    public int getUsablePortraitScreenWidthPx() {
        return mDisplayConfigHelper.getUsablePortraitScreenWidthPx();
    }

    public int getUsableScreenWidthPx() {
        return mDisplayConfigHelper.getUsableScreenWidthPx();
    }

    @Override
    public void setContentView(final int contentViewId) {
        final TraceKey createContentView = Profiler.beginTrace(Profiler.TraceLevel.INFO, "BaseActivity.setContentView()");

        final View backgroundView;
        final int backgroundLayoutId = getBackgroundLayoutId();
        final ProfiledLayoutInflater layoutInflater = ProfiledLayoutInflater.from(this);
        // With View.NO_ID the content layout becomes the root. Otherwise the background layout
        // must contain a ViewGroup with id ContentContainer, and the content is inflated into it.
        if (backgroundLayoutId == View.NO_ID) {
            // With a null root, the layout parameters declared on the inflated layout's root are
            // not applied.
            backgroundView = layoutInflater.inflate(contentViewId, null);
        } else {
            backgroundView = layoutInflater.inflate(getBackgroundLayoutId(), null);
            // insert into background
            final ViewGroup contentContainer = (ViewGroup) backgroundView.findViewById(R.id.ContentContainer);
            layoutInflater.inflate(contentViewId, contentContainer);
        }

        final View outerView = addOuterViews(backgroundView);

        super.setContentView(outerView);
        Profiler.endTrace(createContentView);
    }

    /**
     * Allows a subclass to provide a different background layout resource id.
     *
     * @return The background layout id to use, or View.NO_ID to use no background layout.
     */
    protected int getBackgroundLayoutId() {
        return R.layout.activity_background;
    }

    /**
     * Wraps the inner view(s) inside other containing views with customizations for Video UI.
     * @param innerView The root of the interior view.
     * @return The parent view that contains outer views that don't scroll with the inner view.
     */
    protected View addOuterViews(final View innerView) {
        // The inner view goes into the layout controller, which already holds the loading spinner.
        mLayoutController.setActivityContentView(innerView);

        // onBeforeInject made the layout controller's view the window content. Replacing it with
        // an empty view detaches it, so it can be given a new parent under the overlay. Without
        // this, adding a view that already has a parent fails.
        setContentView(new View(this));
        final OverlayController overlayController = getOrCreateOverlayController();
        overlayController.setMainContent(mLayoutController.getView());

        // The overlay's view becomes the window content in setContentView(int).
        return overlayController.getView();
    }

    private OverlayController getOrCreateOverlayController() {
        // Created lazily and at most once, whichever of addOuterViews or optOutOfFocusOverlay runs
        // first.
        if (null == mOverlayController) {
            mOverlayController = OverlayController.createControllerAndViews(mActivity, DebugConfig.getInstance(),
                    mUserConfig, mNetworkConnectionManager, mMetricsDebugger, LimitedConnectivityDetector.getInstance());
        }
        return mOverlayController;
    }

    protected void optOutOfFocusOverlay(final View view, final boolean compensateForMargin) {
        getOrCreateOverlayController().optOutOfFocusOverlay(view, compensateForMargin);
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    /**
     * Return the SicsThreadingModel, to be used anywhere images are being rendered.
     *
     * @return null if the activity has not yet created the threading model.  Otherwise, return an instance of the threading model.
     */
    public ISicsThreadingModel getSicsThreadingModel() {
        return mSicsThreadingModel;
    }

    /**
     * Indicate whether this activity requires the Sics image loading library.
     *
     * To save resources, individual activities may override this to indicate they don't need to
     * deal with image loading, and thus don't need to create a SicsThreadingModel for its own
     * use.  Subclasses will be able to access the {@link #getSicsThreadingModel()} from ancestors
     * that leave this behavior unaltered.
     *
     * @return {@code true} to cause the activity to create its {@link #getSicsThreadingModel()};
     *         {@code false} to avoid it.  Defaults to {@code true}.
     */
    protected boolean isSicsImageLoadingRequired() {
        return true;
    }

    @Override
    public PinCheckFeature getPinCheckFeature() {
        return mPinCheckFeature;
    }

    /** Used for logging */
    @Override
    public String toString() {
        // Safe to call early in the lifecycle: getOrientationString handles the display helper not
        // being created yet.
        return String.format("%s@%x (%s; %s)",
                getClass().getSimpleName(),
                this.hashCode(),
                getPageInfo(),
                getOrientationString());
    }

    @Nonnull
    protected ActivityRefMarkerTracker getRefMarkerTracker() {
        return mRefMarkerTracker;
    }

    private String getOrientationString() {
        return null == mDisplayConfigHelper ? "Initializing" : mDisplayConfigHelper.isLandscapeOrientation() ? "Landscape" : "Portrait";
    }

    /**
     * Returns whether the current user has already verified they're an adult.
     * @return True iff the user has verified they're an adult, false otherwise.
     */
    protected boolean isVerifiedAdult() {
        // mBlackCurtainNotifierFeature is injected, so this and reportUsersAgeVerified need
        // injection to have completed.
        return mBlackCurtainNotifierFeature.isVerifiedAdult();
    }

    /**
     * Reports that the given user should be considered verified as an adult to the Black Curtain notifier.
     */
    protected void reportUsersAgeVerified() {
        mBlackCurtainNotifierFeature.reportUsersAgeVerified();
    }
}
