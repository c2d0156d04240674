/*
 * Drives one local playback session inside an activity. Before injection it sets up the window,
 * the loading spinner and the layout; after injection, in a background step, it reads the launch
 * intent into dispatch data and builds the feature context. Each resume takes the PlaybackManager
 * lock and runs the dispatch state machine, which hands a cached presentation to
 * LocalPlaybackDataConsumer. When the presentation reports prepared, the activity builds the
 * controller, the presenters, the input overlay and the PlaybackContext, then starts playing.
 * Teardown goes through terminatePlaybackClient for the UI, listeners and features, and through
 * terminatePlayer for the lock and the player stack.
 */
package com.amazon.avod.playbackclient;

import amazon.android.di.AsyncDependencyInjectingActivity;
import amazon.android.di.events.Feature;
import amazon.android.di.feature.LifecycleLogFeature;
import amazon.android.di.internal.CallStackUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.amazon.avod.app.ActivityLifecycleEventDispatcher;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.feature.NetworkStateHandlerFeature;
import com.amazon.avod.client.views.OverlayView;
import com.amazon.avod.client.views.overlays.FocusOverlay;
import com.amazon.avod.client.views.overlays.Overlay;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.layout.BaseActivityLayoutController;
import com.amazon.avod.controls.base.util.AccessibilityUtils;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.PlaybackMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.activity.ForegroundAwareActivity;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.activity.PlaybackDataConsumer;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchIntent;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine;
import com.amazon.avod.playbackclient.activity.feature.CommonFeatureModule;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.LocalPlaybackFeatureModule;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.activity.feature.UserActivityReportFeature;
import com.amazon.avod.playbackclient.activity.feature.core.HeartbeatFeature;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.bluetooth.KeyHandler;
import com.amazon.avod.playbackclient.bluetooth.PlaybackKeyHandler;
import com.amazon.avod.playbackclient.buffering.BufferingSpinnerController;
import com.amazon.avod.playbackclient.buffering.BufferingSpinnerControllerImpl;
import com.amazon.avod.playbackclient.buffering.PlaybackBufferingEventTracker;
import com.amazon.avod.playbackclient.buffering.PlaybackDelayedEventTracker;
import com.amazon.avod.playbackclient.buffering.PlaybackDialogControllerFactory;
import com.amazon.avod.playbackclient.clickstream.PlaybackPageInfoHolder;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.NotifyingPlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackBackgroundController;
import com.amazon.avod.playbackclient.control.PlaybackBackgroundControllerImpl;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.control.VideoClientPresentationFactory;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.amazon.avod.playbackclient.creators.impl.DefaultPlaybackPresentersCreator;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.distraction.impl.PlaybackDistractionObserver;
import com.amazon.avod.errorhandlers.ErrorCodeHandlerBuilder;
import com.amazon.avod.playbackclient.errorhandlers.types.PlaybackErrorTypes;
import com.amazon.avod.playbackclient.fadeout.FadeoutContextFactory;
import com.amazon.avod.playbackclient.fadeout.impl.UserControlsFadeoutContext;
import com.amazon.avod.playbackclient.feature.audiofocus.AudioFocusFeature;
import com.amazon.avod.playbackclient.feature.audiofocus.AudioFocusManager;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.nextup.NextupLaunchManager;
import com.amazon.avod.playbackclient.overlays.PlaybackInputOverlay;
import com.amazon.avod.playbackclient.overlays.impl.DefaultPlaybackInputOverlay;
import com.amazon.avod.playbackclient.overlays.impl.DiagnosticsPlaybackInputOverlay;
import com.amazon.avod.playbackclient.perf.PlaybackExtras;
import com.amazon.avod.playbackclient.perf.views.PlaybackClientMetricsHelper;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.SurfaceSwitcher;
import com.amazon.avod.playbackclient.presenters.SurfaceSwitcherProvider;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory;
import com.amazon.avod.playbackclient.sdk.PlaybackSdkFeature;
import com.amazon.avod.playbackclient.secondscreen.PlaybackControlFeature;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.amazon.avod.playbackclient.utils.KeyEventUtils;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;
import com.amazon.avod.playbackclient.windows.FullscreenCoordinator;
import com.amazon.avod.playbackclient.windows.NavigationBarController;
import com.amazon.avod.playbackclient.windows.ScreenModeProvider;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.amazon.avod.util.ViewUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Base class for performing media playback. Handles surface preparation, user controls creation,
 * event handling and locking; concrete activities choose the playback features to use through
 * {@link #getFeatureSet}.
 */
public abstract class BasePlaybackActivity extends AsyncDependencyInjectingActivity
        implements ComponentPageInfoHolder, ForegroundAwareActivity, SurfaceSwitcherProvider {
    /**
     * Minimum supported api level
     */
    private static final int MINIMUM_SDK = 10;

    /**
     * The executor service we are using to execute the features.
     */
    protected final ExecutorService mFeatureExecutorService =
            NamedExecutors.newSingleThreadExecutor("AIV.Playback Feature Executer", Profiler.TRACE_LV_2);

    /**
     * Config and UserConfig instances cached for use by this class and all subclasses.
     */
    protected final Config mConfig = Config.getInstance();
    /**
     * Read only once, at field initialization, and shared with subclasses.
     */
    protected final UserConfig mUserConfig = UserConfig.getInstance();

    /**
     * PlaybackRefMarkers cached for use by this class and all subclasses.
     */
    protected final PlaybackRefMarkers mPlaybackRefMarkers = PlaybackRefMarkers.getLocalPlaybackRefMarkers();

    /**
     * Account and DataConnection cached for use by this class and all subclasses.
     */
    protected final AccountManager mAccountManager = Identity.getInstance().getAccountManager();
    /**
     * Used once, in postInjectionInitializeInBackground, to read the cached marketplace that is
     * passed to getPlaybackPresentersCreator.
     */
    protected final MarketplaceManager mMarketplaceManager = Identity.getInstance().getMarketplaceManager();
    protected final DataConnection mDataConnection = NetworkConnectionManager.getInstance();

    /**
     * onCreateAfterInject gives this feature a callback that reposts each connectivity change to
     * the UI thread.
     */
    @Feature
    @Inject
    NetworkStateHandlerFeature mNetworkStateHandler;

    @Feature
    private final LifecycleLogFeature mLifecycleLogFeature = new LifecycleLogFeature();

    @Feature
    private final ActivityLifecycleEventDispatcher.ActivityLifecycleEventForwardingFeature mLifecycleEventForwardingFeature =
            ActivityLifecycleEventDispatcher.getInstance().getFeature();

    /**
     * Bound to the main looper, so the screen-mode runnable posted in startPlayback runs on the UI
     * thread. terminatePlaybackClient removes that runnable from this handler.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final PlaybackPageInfoHolder mPageInfoHolder = new PlaybackPageInfoHolder(PageType.PLAYER);
    /**
     * This is filled during field initialization by calling an overridable method. A subclass
     * override therefore runs before the subclass's own fields are set, and must not read them.
     */
    private final VideoClientPresentationFactory mVideoClientPresentationFactory = getVideoClientPresentationFactory();
    private final PlugStatusChangedFeature mPlugStatusChangedFeature = new PlugStatusChangedFeature();
    private final PlaybackKeyHandler.Factory mPlaybackKeyHandlerFactory = new PlaybackKeyHandler.Factory();
    /**
     * Holds the features of the current playback profile. It receives the feature context in
     * onCreateAfterInject and the PlaybackContext in onPrepared, and it gets the first say on back
     * presses, options-menu presses, completion and plug events.
     */
    private final PlaybackProfileManager mProfileManager = new PlaybackProfileManager();
    private final PlaybackClientMetricsHelper mPlaybackClientMetricsHelper = new PlaybackClientMetricsHelper();
    private final ActivityRefMarkerTracker mRefMarkerTracker = new ActivityRefMarkerTracker();
    private final ClickstreamUILogger mClickstreamUILogger = ClickstreamUILogger.getInstance();
    private final CookieSyncManager mCookieSyncManager = CookieSyncManager.getInstance();
    private final PlaybackConfig mPlaybackConfig = PlaybackConfig.getInstance();
    /**
     * True from onBeginAdBreak to onEndAdBreak. setShoppingApplicationOverlaid reads it to allow
     * the overlaid state only during an ad break.
     */
    private final AtomicBoolean mIsDuringAdsPlayback = new AtomicBoolean(false);
    /**
     * Memoized, so the accessibility service is looked up on the first announceTitle call and the
     * same instance is reused after that.
     */
    private final Supplier<AccessibilityManager> mAccessibilityManagerSupplier =
        Suppliers.memoize(new Supplier<AccessibilityManager>() {

            @Override
            public AccessibilityManager get() {
                return (AccessibilityManager)getSystemService(Context.ACCESSIBILITY_SERVICE);
            }
        });

    /**
     * Created and initialized in onBeforeInject. onPauseAfterInject asks it to finish the activity
     * if the screen is sleeping, and terminatePlaybackClient cleans it up.
     */
    private ScreenEventHandler mScreenEventHandler;
    /** Window and layout management */
    private BaseActivityLayoutController mLayoutController;
    /**
     * Cached in onBeforeInject and later passed to the FullscreenCoordinator built in onPrepared.
     */
    private Window mWindow;
    private FullscreenCoordinator mFullscreenCoordinator;
    protected NavigationBarController mNavigationBarController;
    protected ViewGroup mUserControlsRootView;
    /**
     * Set in preparePlaybackViews and used there as its guard: while it is non-null the views are
     * not built again. terminatePlaybackClient empties it and sets it to null.
     */
    protected FrameLayout mRootView;
    /**
     * Supplied by the user controls window factory in onPrepared and may be null. When it is null,
     * no popup view receives the input overlay, and the PlaybackContext gets an absent Optional.
     */
    protected PopupWindow mPopupWindow;

    private UserControlsFadeoutContext mFadeoutContext;

    @Inject MobileVideoInfoActivityProvider mMobileVideoInfoActivityProvider;
    @Inject PlaybackHeartbeatFactory mPlaybackHeartbeatFactory;
    @Inject PlaybackUserControlsWindowFactory mPlaybackUserControlsWindowFactory;
    @Inject ScreenModeProvider mScreenModeProvider;

    @Inject WhisperCacheUtils mWhisperCacheUtils;

    private PlaybackDialogControllerFactory mPlaybackDialogControllerFactory;
    /** Content, use this to get the item, content urlType, asin */
    private MediaPlayerContext mPlayerContext;
    private PlaybackFeatureContext mPlaybackFeatureContext;
    // Not available until onPrepared has been called
    private PlaybackContext mPlaybackContext;
    /**
     * Set in onVideoPresentationCreated and cleared in teardownPlayerStack. onPrepared treats null
     * here as a sign that the session was already being torn down.
     */
    private VideoPresentation mVideoPresentation;
    /**
     * Built from the player context and the raw presentation in onVideoPresentationCreated.
     * terminatePlaybackClient terminates it and sets it to null.
     */
    protected VideoClientPresentation mVideoClientPresentation;
    /**
     * The notifying wrapper built in onPrepared. It is null before that and after
     * terminatePlaybackClient, which is why most callers check it first.
     */
    protected PlaybackController mPlaybackController;
    /**
     * Controller of the ad clip now playing, set and cleared by the ad lifecycle listener, so
     * pausePlayback can pause ads as well.
     */
    private PlaybackController mAdsPlaybackController;
    /**
     * Created near the end of onPrepared. Until then the key and touch dispatch methods skip it
     * and fall through to the default handling.
     */
    private PlaybackInputOverlay mInputOverlay;
    /**
     * Added to the controller's event dispatch in onPrepared, and removed again in
     * terminatePlaybackClient while the controller still exists.
     */
    private PlaybackStateEventListener mInitialStateEventListener;
    /** For tracking playback delayed events. */
    private PlaybackDelayedEventTracker mPlaybackDelayedEventTracker;
    /**
     * Created in startPlayback as the buffer event listener, and removed and destroyed during
     * terminatePlaybackClient.
     */
    private PlaybackBufferingEventTracker mPlaybackBufferingEventTracker;

    /**
     * Built in onBeforeInject, so createVideoDispatchData can use it in the background
     * initialization and in onNewIntentAfterInject.
     */
    private VideoDispatchData.ExternalFactory mVideoDispatchDataFactory;
    private TelephonyManager mTelephonyManager;
    private LoadingSpinner mLoadingSpinner;
    /**
     * Shows the spinner after a delay from onBeforeInject on, is hidden in startPlayback, and
     * listens for layout mode changes once onPrepared runs.
     */
    private BufferingSpinnerController mBufferingSpinnerController;
    private Marketplace mMarketplace;
    /** ASIN to be used if mPlayerContext is not present */
    private String mSessionAsin;
    /**
     * Created in onBeforeInject, before the feature factory needs it. Focus is requested on each
     * resume that dispatches and released on each stop.
     */
    private AudioFocusManager mAudioFocusManager;
    private PlaybackPresenters.Creator mPlaybackPresentersCreator;
    /**
     * Built in onPrepared. It is null before that and after terminatePlaybackClient, so code
     * outside onPrepared must not assume it exists.
     */
    protected PlaybackPresenters mPlaybackPresenters;
    private ViewGroup mPlayerViewGroup;

    /**
     * Built in onPrepared over the user controls root and registered as a layout mode listener.
     */
    private PlaybackBackgroundController mBackgroundController;

    /**
     * Component for handling service calls to update user activity history
     */
    private UserActivityReportFeature mUserActivityReportFeature;

    /**
     * Both strings are null until onPrepared reads them from resources. The visibility listener
     * that reports them is also added in onPrepared.
     */
    private String mShowRefMarkerAuto;
    private String mHideRefMarkerAuto;

    /**
     * Read from PlaybackConfig in onCreateAfterInject and passed to the fadeout context in
     * onPrepared.
     */
    protected long mMediaControlsFadeOutTimeOut;

    /**
     * Set to true only by the next-up launcher, just before it tears down the player.
     */
    protected boolean mIsLaunchingNextEpisode = false;
    /**
     * Set once terminatePlayer releases the lock. After that, resume and restart finish the
     * activity instead of dispatching again, and late playback data is ignored.
     */
    private boolean mIsTerminatingPlayback = false;
    /**
     * True from the lock taken in onResume until terminatePlayer. It guards the unlock and
     * teardown so they run once per lock.
     */
    private boolean mIsHoldingLock = false;
    /**
     * These two flags drive isActivityInForeground. mIsStopped also turns headset broadcasts that
     * arrive after onStop into no-ops.
     */
    private boolean mIsPaused;
    private boolean mIsStopped;
    /**
     * When true, a restart is handled as a back press and onStopAfterInject skips the dispatch
     * machine's stop handling. It may be set to true only during an ad break.
     */
    private boolean mIsShoppingApplicationOverlaid = false;

    @Inject ExternalLauncherNotifier mLauncherNotifier;
    @Inject DBOpenHelperFactory mDBOpenHelperFactory;
    @Inject VideoDispatchStateMachine mDispatchMachine;
    @Inject DownloadManager mDownloadManager;
    @Inject PlaybackManager mPlaybackManager;
    @Inject ItemFactory mItemFactory;
    @Inject ClientDownloadManager mClientDownloadManager;
    @Inject DownloadService mDownloadService;

    /**
     * For the span of an audio track switch, input is disabled and the delayed-playback timer
     * runs. The listener is registered in onPrepared only after mInputOverlay exists, and it is
     * removed during teardown before that overlay is cleared.
     */
    private final AudioTrackChangeListener mAudioTrackChangeListener = new AudioTrackChangeListener() {
        @Override
        public void onAudioTrackChangeStarted(final Optional<String> currentAudioTrackId, final Optional<String> desiredAudioTrackId) {
            // Disable user input on video display until the audio track has actually been changed.
            mInputOverlay.setKeyEventsEnabled(false);
            // Start playback delayed timer
            mPlaybackDelayedEventTracker.startTrackingPlaybackDelayed();
        }

        @Override
        public void onAudioTrackChangeCompleted(final AudioTrackChangeListener.Status status) {
            // Input is enabled again whatever the completion status is, so a failed switch also
            // restores input.
            mInputOverlay.setKeyEventsEnabled(true);
            // Stop playback delayed timer
            mPlaybackDelayedEventTracker.stopTrackingPlaybackDelayed();
        }
    };

    /**
     * Click stream
     */
    // Reports automatic show/hide of the user controls.
    private final UserControlsPresenter.OnShowHideListener mEventReporterVisibilityListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            // The auto ref markers loaded in onPrepared are reported with PageAction.BACKGROUND on
            // every show and hide of the controls.
            mClickstreamUILogger.reportEvent(mShowRefMarkerAuto, BasePlaybackActivity.this, PageAction.BACKGROUND);
        }

        @Override
        public void onHide() {
            mClickstreamUILogger.reportEvent(mHideRefMarkerAuto, BasePlaybackActivity.this, PageAction.BACKGROUND);
        }
    };

    /**
     * The steps run in order. The current title pauses, the next-episode flag is set, and
     * terminatePlayer releases the lock and the player. The next title is then cached, and a new
     * playback is launched from the current intent with its title extras replaced.
     */
    private final NextupLaunchManager mNextupLaunchManager = new NextupLaunchManager() {
        @Override
        public void launchNextup(final Item nextTitle, final String refMarker) {
            if (mPlaybackController != null) {
                mPlaybackController.pause();
            }

            /** Stop playback and release playback resources for the next episode */
            mIsLaunchingNextEpisode = true;
            // Only the player stack is released here. The client UI and its listeners are left for
            // onPause, where isFinishing becomes true after launch calls finish.
            terminatePlayer();

            /** Cache the Next title information */
            mWhisperCacheUtils.reactiveCacheNextEpisode(nextTitle, true);

            /**
             * Relaunch playback for the next title, passing the title item along
             */
            final VideoDispatchIntent dispatchIntent =
                    generateBuilderForReLaunch()
                            .setItem(nextTitle)
                            .setTimecodeMillis(0)
                            .setAudioLanguage(null)
                            .setSubtitleLanguage(null)
                            .setUrlType(UrlType.toLegacyValue(UrlType.CONTENT))
                            .setRefMarker(refMarker)
                            .create();
            // launch starts the new playback, finishes this activity and then fires the next-title
            // marker.
            launch(dispatchIntent, Marker.PLAYSTATE_CHANGED_TO_LAUNCH_NEXT_TITLE);
        }
    };

    private final Runnable mPrepareScreenModeRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs from the UI handler after startPlayback posts it, so the screen mode is
            // prepared after play has been requested.
            mScreenModeProvider.prepareInitialScreenMode();
        }
    };

    /**
     * Cancels pending thumbnail updates when the user controls are hidden
     */
    private final UserControlsPresenter.OnShowHideListener mCancelPlayerUpdateListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() { /** Nothing to do when the controls are shown */ }

        @Override
        public void onHide() {
            // This dereferences mPlaybackController without a check. The listener is added only in
            // onPrepared, after the controller exists, and is removed in terminatePlaybackClient
            // before the controller is set to null.
            mPlaybackController.cancelThumbUpdate();
        }
    };

    private final PlugStatusChangedFeature.PlugStatusBroadcastListener mPlugStatusChangedListener =
            new PlugStatusChangedFeature.PlugStatusBroadcastListener() {
                @Override
                public void onInitialStatusReceived(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
                    // The initial status is a sticky broadcast. Only HDMI acts on it here, while
                    // the headset only matters when its state changes.
                    DLog.dev("Ignoring sticky notification of headset state (only interested in changes in state).");
                    if (PlugStatusChangedFeature.PlugType.Hdmi.equals(type)) {
                        onHdmiStatusChange(isPluggedIn);
                    }

                    // The profile manager still receives every initial status, whatever the plug
                    // type.
                    mProfileManager.onInitialPlugStatus(type, isPluggedIn);
                }

                @Override
                public void onStatusChange(final PlugStatusChangedFeature.PlugType type, final boolean isPluggedIn) {
                    if (PlugStatusChangedFeature.PlugType.Headset.equals(type)) {
                        // Headset and BecomingNoisy both end in onHeadsetStatusChange;
                        // BecomingNoisy is always treated as an unplug.
                        onHeadsetStatusChange(isPluggedIn);
                    } else if (PlugStatusChangedFeature.PlugType.BecomingNoisy.equals(type)) {
                        onHeadsetStatusChange(false);
                    } else if (PlugStatusChangedFeature.PlugType.Hdmi.equals(type)) {
                        onHdmiStatusChange(isPluggedIn);
                    }

                    // Every change is forwarded to the profile manager after the local handling.
                    mProfileManager.onPlugStatusChange(type, isPluggedIn);
                }

                private void onHeadsetStatusChange(final boolean isHeadsetPluggedIn) {
                    DLog.logf("Headset has been %s.", isHeadsetPluggedIn ? "plugged in" : "unplugged");

                    /*
                     * Failsafe against the headset disconnection notification arriving
                     * after user has already left playback.
                     */
                    if (mIsStopped) {
                        // Checked first, so a broadcast after onStop does nothing even while a
                        // controller still exists.
                        DLog.log("Received headset broadcast after activity is being torn down.");
                    } else if (isHeadsetPluggedIn) {
                        // nothing to do
                    } else if (mPlaybackController == null) {
                        DLog.log("Video view has already been torn down, no need to pause.");
                    } else {
                        DLog.log("Pausing playback because headphones were unplugged while playing.");
                        // Only an unplug with a live controller while the activity is not stopped
                        // reaches this pause.
                        mPlaybackController.pause();
                    }
                }
            };

    private final VideoPresentationEventListener mPresentationEventListener = new VideoPresentationEventListener() {
        /** Handles onCompletion and calls appropriate methods */
        @Override
        public void onCompletion(final VideoPresentation presentation) {
            // The UI-thread proxy created in onVideoPresentationCreated delivers these callbacks,
            // and this check throws if one arrives on another thread.
            ThreadUtils.throwIfNotOnUIThread();
            DLog.log("PlaybackEvent:Lifecycle:Completion");
            BasePlaybackActivity.this.onCompletion();
        }

        @Override
        public void onError(final VideoPresentation presentation, final MediaErrorCode errorCode) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.log("PlaybackEvent:Lifecycle:Error");
            // On error the spinner is hidden, result code 17 is set, and the mapped error dialog
            // is shown before teardown. The activity is not finished here.
            mLayoutController.getSpinnerController().hide();
            setResult(17);
            ErrorCodeHandlerBuilder.create(BasePlaybackActivity.this)
                    .load(PlaybackErrorTypes.class)
                    .build(errorCode)
                    .show();

            // Client teardown runs before terminatePlayer, the same order used by
            // finishAndTerminatePlayback and onDestroyAfterInject.
            terminatePlaybackClient();
            terminatePlayer();
        }

        @Override
        public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource dataSource) {
            ThreadUtils.throwIfNotOnUIThread();
            DLog.log("PlaybackEvent:Lifecycle:Prepared");
            /*
             * Failsafe against playback becoming ready after the session is already being
             * terminated.  In this case, there's no need to continue.
             */
            if (mVideoPresentation == null) {
                /*
                 * Tear down the provided presentation so it is not left behind.
                 */
                DLog.log("Received player ready message, but this playback session is already "
                        + "being terminated. Tearing down the provided presentation.");
                // The late presentation is terminated here, because this activity no longer holds
                // any reference to it.
                presentation.terminate();
            } else {
                final TraceKey onPreparedTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_PREPARED);
                Profiler.trigger(PlaybackMarkers.PLAYBACK_ONPREPARED, PlaybackExtras.newPlaybackPreparedExtra(dataSource));
                // onPrepared builds mPlaybackController, the presenters and the input overlay, and
                // the next two lines use all of them.
                BasePlaybackActivity.this.onPrepared();
                mPlaybackController.setEnabled(true);
                startPlayback();
                Profiler.endTrace(onPreparedTrace);
            }
        }

    };

    private final AdLifecycleListener mAdsPlaybackEventListener = new BaseAdLifecycleListener() {
        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            // Starting an ad break switches the layout to ADS and hides the controls. Ending it
            // switches back to DEFAULT but does not show the controls again.
            mIsDuringAdsPlayback.set(true);
            mPlaybackPresenters.getLayoutModeSwitcher().switchToMode(LayoutModeSwitcher.LayoutMode.ADS);
            mPlaybackPresenters.getUserControlsPresenter().hide();
        }

        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            mIsDuringAdsPlayback.set(false);
            mPlaybackPresenters.getLayoutModeSwitcher().switchToMode(LayoutModeSwitcher.LayoutMode.DEFAULT);
        }

        @Override
        public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            // The ad controller is held only for the length of the clip, so pausePlayback pauses
            // it while a clip plays.
            mAdsPlaybackController = adController;
        }

        @Override
        public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
            mAdsPlaybackController = null;
        }
    };

    private final PlaybackDialogAction mPlaybackDialogAction = new PlaybackDialogAction() {
        @Override
        public void finishAndTerminatePlayback(final int resultCode) {
            /*
             * User chose to not to wait for the title and leave the player.
             * This will stop playback and set the result code to supplied resultCode, which can
             * be propagated back to the parent activity.
             */
            BasePlaybackActivity.this.finishAndTerminatePlayback(resultCode, mPlaybackRefMarkers.getCloseRefMarker());
        }

        @Override
        public void keepWatchingAndResumePlayback() {
            /**
             * User chose to keep watching the title, resume the playback.
             */
            DLog.log("User decided to continue watching the title even after lot of buffering. Resume the playback.");
            // The dialog may act after teardown has set the controller to null, so the null check
            // turns that case into a no-op.
            if (mPlaybackController != null) {
                mPlaybackController.play();
            }
        }
    };

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        // onCreate, onRestart, onResume and onPause are final, so subclasses hook into the
        // BeforeInject and AfterInject methods instead.
        final TraceKey onCreateTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_CREATE_TRACE);
        CallStackUtils.throwIfCalledFromChildClass(BasePlaybackActivity.class);
        Profiler.trigger(ActivityMarkers.ACTIVITY_ONCREATE, ActivityExtras.PLAYBACK);

        super.onCreate(savedInstanceState);
        Profiler.endTrace(onCreateTrace);
    }

    @Override
    public void onBeforeInject(final Bundle savedInstanceState) {
        // A cancelled result is applied first, so finishing at any later point, including in
        // checkApiVersion, reports RESULT_CANCELED with the close marker. mSessionAsin is still
        // null at this point.
        PlaybackResult.newResult(Activity.RESULT_CANCELED, mPlaybackRefMarkers.getCloseRefMarker(), mSessionAsin).applyTo(this);

        // Fall-back values are configured before calling initialize so that ActivityRefMarkerTracker
        // has default values to use during its initialize process.
        mRefMarkerTracker.configureIncomingFallbacks(mPlaybackRefMarkers.getFirstVisitFallback(),
                mPlaybackRefMarkers.getRevisitFallback(), mPlaybackRefMarkers.getRevisitAfterSleepFallback());
        mRefMarkerTracker.configureOutgoingBackPressDefault(mPlaybackRefMarkers.getBackButtonRefMarker());
        // The tracker is initialized after its fallbacks are set and before it is registered as a
        // lifecycle listener.
        mRefMarkerTracker.initialize(this);
        registerBeforeInjectLifecycleListener(mRefMarkerTracker);

        super.onBeforeInject(savedInstanceState);
        // applyAndFinish in checkApiVersion only marks the activity as finishing, so the rest of
        // this setup still runs on an old device.
        checkApiVersion();

        mWindow = getWindow();
        // requestFeature must come before setContentView, which is called a few lines below.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setFormat(PixelFormat.TRANSPARENT);

        // Lay the window out over the whole screen
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Created before injection finishes, because createFeatureFactory passes it to the local
        // feature module.
        mAudioFocusManager = new AudioFocusManager(getApplicationContext());

        // Accessibility announcement of the loading spinner is enabled once playback data is available.
        mLoadingSpinner = new LoadingSpinner(this, R.layout.loading_spinner, R.color.avod_black_half_opaque, R.string.description_loading);
        mLoadingSpinner.disableAccessibilityAnnouncement();

        mLayoutController = new BaseActivityLayoutController(this, mLoadingSpinner);
        // The layout controller's view becomes the content first. preparePlaybackViews later wraps
        // it in an OverlayView.
        setContentView(mLayoutController.getView(),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mBufferingSpinnerController = new BufferingSpinnerControllerImpl(mLayoutController.getSpinnerController());
        // The spinner is scheduled for DEFAULT mode after the configured delay, and startPlayback
        // hides it again.
        mBufferingSpinnerController.show(LayoutModeSwitcher.LayoutMode.DEFAULT, mPlaybackConfig.getSpinnerDelayMillis());
        mVideoDispatchDataFactory = new VideoDispatchData.ExternalFactory(this, mPlaybackRefMarkers.getRevisitFallback());

        mScreenEventHandler = new ScreenEventHandler(this, mPlaybackConfig);
        // The handler is created and initialized here, so pause and teardown can rely on it being
        // non-null.
        mScreenEventHandler.initialize();
    }

    private void checkApiVersion() {
        // Example: a device at API level 9 is below MINIMUM_SDK of 10, so it finishes with a
        // cancelled result.
        if (Build.VERSION.SDK_INT < MINIMUM_SDK) {
            // Finish early to bypass any attempts to perform playback.
            DLog.error("Playback was attempted to be started on a device with API less than " + MINIMUM_SDK);
            PlaybackResult.newResult(Activity.RESULT_CANCELED, mPlaybackRefMarkers.getCloseRefMarker(), mSessionAsin).applyAndFinish(this);
        }
    }

    /**
     * Reads the dispatch data and builds the feature context after injection, off the UI thread.
     */
    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();
        // The marketplace is read from the cache and passed to the presenters creator; the default
        // creator ignores it.
        mMarketplace = mMarketplaceManager.getMarketplaceFromCache();

        final VideoDispatchData dispatchData = createVideoDispatchData(getIntent());
        // Set from the dispatch data now, so results applied before playback data arrives carry
        // the ASIN. setDataFromStateMachine later replaces it with the video spec's title id.
        mSessionAsin = dispatchData.getAsin();
        // The machine is configured here and executed on each resume that is not terminating.
        mDispatchMachine.configure(dispatchData, mPlaybackRefMarkers);
        final VideoDispatchData.PlaybackFeatureProfile playbackProfile = dispatchData.getPlaybackProfile();
        // The subclass hook getFeatureSet is called from inside this step.
        mPlaybackFeatureContext = getPlaybackFeatureContext(playbackProfile);
        mPlaybackPresentersCreator = getPlaybackPresentersCreator(mMarketplace);

        final UserActivityHistory userActivityHistory = new UserActivityHistory(
                mAccountManager,
                mLauncherNotifier,
                mDBOpenHelperFactory);
        // Built here rather than in a field initializer because it needs mLauncherNotifier and
        // mDBOpenHelperFactory, which exist only after injection.
        mUserActivityReportFeature = new UserActivityReportFeature(userActivityHistory);
    }

    /**
     * @return set of core playback features
     */
    private static ImmutableSet<Class<? extends PlaybackFeature>> getCoreFeatureSet() {
        // These four features are always installed, and getPlaybackFeatureContext adds them before
        // the subclass's set.
        return ImmutableSet.<Class<? extends PlaybackFeature>>of(HeartbeatFeature.class,
                                                                 AudioFocusFeature.class,
                                                                 PlaybackControlFeature.class,
                                                                 PlaybackSdkFeature.class);
    }

    private PlaybackFeatureContext getPlaybackFeatureContext(final VideoDispatchData.PlaybackFeatureProfile playbackProfile) {
        final FeatureFactory<PlaybackFeature> featureFactory = createFeatureFactory();
        final FeatureFactory<ContentFetcherPlugin> pluginFactory = createPluginFactory();
        final Set<Class<? extends PlaybackFeature>> coreFeatures = getCoreFeatureSet();
        final Set<Class<? extends PlaybackFeature>> remainingFeatures = getFeatureSet(playbackProfile);

        // Both factories and both feature sets go into the builder, with the core set added first.
        return new PlaybackFeatureContext.Builder(featureFactory, pluginFactory)
                .putFeatureSet(coreFeatures)
                .putFeatureSet(remainingFeatures)
                .build();
    }

    protected FeatureFactory<ContentFetcherPlugin> createPluginFactory() {
        /*
         * Content fetcher plugins do not depend on the playback profile.
         */
        final BasicPluginModule basicPluginModule = new BasicPluginModule(getApplicationContext(), mDownloadService);
        // Content fetcher plugins come from a single module built with the injected download
        // service.
        return new FeatureFactory<ContentFetcherPlugin>()
                .addModule(basicPluginModule);
    }

    /**
     * Two modules are registered on one factory. The local module receives the heartbeat factory
     * and the audio focus manager, the common module the download, item and whisper cache helpers,
     * and mAudioFocusManager must already exist.
     */
    protected FeatureFactory<PlaybackFeature> createFeatureFactory() {
        final LocalPlaybackFeatureModule localFeatureModule = new LocalPlaybackFeatureModule(getApplicationContext(),
                                                                                             mPlaybackHeartbeatFactory,
                                                                                             mAudioFocusManager);
        final CommonFeatureModule coreFeatureModule = new CommonFeatureModule(getApplicationContext(),
                                                                              mClientDownloadManager,
                                                                              mItemFactory,
                                                                              PlaybackRefMarkers.getLocalPlaybackRefMarkers(),
                                                                              mWhisperCacheUtils);
        return new FeatureFactory<PlaybackFeature>()
                .addModule(localFeatureModule)
                .addModule(coreFeatureModule);
    }

    protected PlaybackPresenters.Creator getPlaybackPresentersCreator(final Marketplace marketplace) {
        // The marketplace argument is ignored here; subclasses can override this to use it.
        return new DefaultPlaybackPresentersCreator(mPlaybackRefMarkers);
    }

    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        // The callback reposts each change to the UI thread, where onNetworkConnectivityChanged
        // forwards it to the profile manager.
        mNetworkStateHandler.setNetworkConnectivityChangedCallback(
                new NetworkStateHandlerFeature.NetworkConnectivityChangedCallback() {
                    @Override
                    public void onNetworkConnectivityChangedOnBroadcast(final DetailedNetworkInfo fromNetworkInfo, final DetailedNetworkInfo toNetworkInfo) {
                        UIThreadUtils.postToUIThread(new Runnable() {
                            @Override
                            public void run() {
                                onNetworkConnectivityChanged(fromNetworkInfo, toNetworkInfo);
                            }
                        });
                    }
        });

        mMediaControlsFadeOutTimeOut = mPlaybackConfig.getPlaybackControlsFadeTimeout();

        // The profile receives the feature context from the background step, and then initializes
        // its features against this activity. Both must finish before onPrepared calls
        // prepareForPlayback.
        mProfileManager.initializeProfile(mPlaybackFeatureContext);
        mProfileManager.initializeFeatures(this);
        mUserActivityReportFeature.initialize(this);
    }


    @Override
    public final void onRestart() {
        final TraceKey onRestartTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_RESTART_TRACE);

        CallStackUtils.throwIfCalledFromChildClass(BasePlaybackActivity.class);
        Profiler.trigger(ActivityMarkers.ACTIVITY_ONRESTART, ActivityExtras.PLAYBACK);
        super.onRestart();
        Profiler.endTrace(onRestartTrace);
    }

    @Override
    public void onRestartAfterInject() {
        super.onRestartAfterInject();
        if (mIsShoppingApplicationOverlaid) {
            // Returning from an overlaid shopping application is handled as a back press.
            mProfileManager.onBackPressed();
        } else if (mIsTerminatingPlayback) {
            // A restart after terminatePlayer has run finishes the activity instead of starting
            // playback again.
            finish();
        }
    }

    @Override
    public void onStartAfterInject() {
        super.onStartAfterInject();
        mIsStopped = false;
    }

    @Override
    public void onActivityResultAfterInject(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResultAfterInject(requestCode, resultCode, data);
        // Activity results are handed to the dispatch machine, which may be waiting on one.
        mDispatchMachine.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onNewIntentAfterInject(final Intent intent) {
        // Example: the current session plays ASIN A as CONTENT. A new intent for A as TRAILER
        // differs in URL type and relaunches, while A as CONTENT is logged and ignored.
        final VideoDispatchData dispatchData = createVideoDispatchData(intent);
        final Item item = dispatchData.getItem();
        final String asin = dispatchData.getAsin();
        final UrlType urlType = dispatchData.getUrlType();

        // An intent with neither an item nor an ASIN is dropped without relaunching.
        if ((null == item) && (null == asin)) {
            DLog.warnf("Received intent to start playback, but no asin or item was present, ignoring");
        } else {
            final Item currentItem = null == mPlayerContext ? null : mPlayerContext.getItem();
            final String currentAsin = mSessionAsin;
            final UrlType currentUrlType = null == mPlayerContext ? null : mPlayerContext.getContentUrlType();

            // A null incoming item never matches by item, so the title check then rests on ASIN
            // equality alone.
            final boolean isSameItem = (null != item) && Objects.equal(item, currentItem);
            final boolean isSameAsin = Objects.equal(asin, currentAsin);
            final boolean isSameTitle = isSameItem || isSameAsin;
            final boolean isSameUrlType = (urlType == currentUrlType);

            if (isSameTitle && isSameUrlType) {
                DLog.logf("Received duplicate attempt to start playback for asin = %s, urlType = %s. Ignoring!",
                        mSessionAsin, mPlayerContext.getContentUrlType());
            } else {
                // The relaunch copies the current intent without its title extras, then sets the
                // new timecode, URL type and ref marker. An item wins over an ASIN when both are
                // present.
                final VideoDispatchIntent.Builder dispatchIntentBuilder =
                        generateBuilderForReLaunch()
                                .setTimecodeMillis(dispatchData.getTimecode())
                                .setUrlType(UrlType.toLegacyValue(urlType))
                                .setRefMarker(dispatchData.getRefMarker());
                if (null != item) {
                    dispatchIntentBuilder.setItem(item);
                } else {
                    dispatchIntentBuilder.setAsin(asin);
                }
                // launch starts a new activity and finishes this one, so the new title plays in a
                // fresh instance rather than in place.
                launch(dispatchIntentBuilder.create(), Marker.PLAYSTATE_CHANGED_FROM_RELAUNCH_COMMAND);
            }
        }
    }

    @Override
    protected final void onResume() {
        final TraceKey onResumeTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_RESUME_TRACE);
        CallStackUtils.throwIfCalledFromChildClass(BasePlaybackActivity.class);

        /**
         * Must lock for playback activity here before we make any changes
         */
        PlaybackManager.lockForPlaybackActivity(this);

        // Set right after locking, so terminatePlayer unlocks only a lock that this instance took.
        mIsHoldingLock = true;
        super.onResume();
        Profiler.trigger(ActivityMarkers.ACTIVITY_ONRESUME, ActivityExtras.PLAYBACK);
        Profiler.endTrace(onResumeTrace);
    }

    @Override
    public void onResumeAfterInject() {
        super.onResumeAfterInject();
        mIsPaused = false;

        // A finishing activity skips dispatch entirely, and a terminated one that is not finishing
        // finishes now.
        if (!isFinishing()) {
            if (mIsTerminatingPlayback) {
                finish();
            } else {
                /**
                 * Acquire audio focus before starting the flow.
                 */
                mAudioFocusManager.getAudioFocus();
                /** Execute a Dispatch flow */
                mDispatchMachine.execute(this, getPlaybackDataConsumer());

                // If playback has not yet started, we need to prepare the views for when we do start
                preparePlaybackViews();

                // Cookie sync starts only on a resume that dispatches, and onPauseAfterInject
                // stops it on every pause.
                mCookieSyncManager.startSync();
            }
        }
    }

    protected PlaybackDataConsumer getPlaybackDataConsumer() {
        // Subclasses can override this to receive the playback data in another way.
        return new LocalPlaybackDataConsumer();
    }

    @Override
    protected final void onPause() {
        final TraceKey onPauseTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_PAUSE_TRACE);
        CallStackUtils.throwIfCalledFromChildClass(BasePlaybackActivity.class);
        Profiler.trigger(ActivityMarkers.ACTIVITY_ONPAUSE, ActivityExtras.PLAYBACK);
        super.onPause();
        Profiler.endTrace(onPauseTrace);
    }

    @Override
    public void onPauseAfterInject() {
        // Set before super, so isActivityInForeground already returns false during the parent's
        // pause handling.
        mIsPaused = true;
        super.onPauseAfterInject();

        // Pauses both the main controller and the ad controller, whichever of them exist.
        pausePlayback();

        /*
         * Finish the activity if the device screen is sleeping.
         */
        mScreenEventHandler.finishIfSleeping();

        // If this activity is finishing, let's terminate the playback stuff
        if (isFinishing()) {
            // When the activity is finishing, the whole session is torn down with a cancelled
            // result and the close marker.
            finishAndTerminatePlayback(Activity.RESULT_CANCELED, mPlaybackRefMarkers.getCloseRefMarker());
        }

        mCookieSyncManager.stopSync();
    }

    private void pausePlayback() {
        if (mPlaybackController != null) {
            mPlaybackController.pause();
        }
        if (mAdsPlaybackController != null) {
            mAdsPlaybackController.pause();
        }
    }

    @Override
    public void onStopAfterInject() {
        // Set first, so headset broadcasts that arrive during the rest of the stop handling are
        // ignored.
        mIsStopped = true;

        if (!mIsShoppingApplicationOverlaid) {
            mDispatchMachine.onActivityStop();
        } else {
            // Skip the dispatch state machine's stop handling while a shopping application is overlaid.
            DLog.log("Skipping standard onStopAfterInject steps because activity restart is allowed.");
        }

        super.onStopAfterInject();

        // Focus is taken on each dispatching resume and released on every stop.
        mAudioFocusManager.releaseAudioFocus();
    }

    @Override
    public void onDestroyAfterInject() {
        // Both teardowns run again on destroy. terminatePlayer does nothing if an earlier path
        // already released the lock, and the dispatch machine is told last.
        terminatePlaybackClient();
        terminatePlayer();
        mDispatchMachine.onActivityDestroy();
        super.onDestroyAfterInject();
    }

    @Override
    protected void onBackPressedBeforeInject() {
        // Before injection finishes, the profile manager cannot be reached, so back just applies
        // the back-button result and finishes.
        super.onBackPressedBeforeInject();

        /**
         * Apply the back button result and finish.
         */
        PlaybackResult.newResult(Activity.RESULT_CANCELED,
                mPlaybackRefMarkers.getBackButtonRefMarker(), mSessionAsin).applyAndFinish(this);
    }

    @Override
    public void onBackPressedAfterInject() {
        // The profile manager gets the first chance. Only if it returns false is playback torn
        // down with the back-button marker.
        if (!mProfileManager.onBackPressed()) {
            finishAndTerminatePlayback(Activity.RESULT_CANCELED, mPlaybackRefMarkers.getBackButtonRefMarker());
        }
    }

    /**
     * This is called when the user hits their home button (like the device home not the action bar home).
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving through home applies RESULT_OK with the close marker and finishes. The pause
        // that follows then sees isFinishing and runs the teardown.
        PlaybackResult.newResult(Activity.RESULT_OK, mPlaybackRefMarkers.getCloseRefMarker(), mSessionAsin).applyAndFinish(this);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(final AccessibilityEvent event) {
        // Window-state-changed events are reported as handled without being populated, and all
        // other events use the default handling.
        return event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ? true : super.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final boolean result;
        // The escape key is translated before the back check, but the input overlay and super
        // still receive the original event.
        final KeyEvent translatedEvent = KeyEventUtils.ESCAPE_KEY_EVENT_TRANSLATOR.translate(event);
        if (shouldInvokeOnBackPressed(translatedEvent)) {
            onBackPressedAfterInject();
            result = true;
        } else if (mInputOverlay != null && mInputOverlay.dispatchKeyEvent(event)) {
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    /**
     * Only the first down event of a held back key matches, so holding back triggers it once.
     */
    private boolean shouldInvokeOnBackPressed(final KeyEvent event) {
        // Only the first down event of a back key triggers back handling
        return (KeyEventUtils.isBackEvent(event) && KeyEventUtils.isDownAction(event) && KeyEventUtils.isFirstRepeatCount(event)) ? true : false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Once the overlay exists it gets touch events first; before onPrepared every event uses
        // the default handling.
        return mInputOverlay != null && mInputOverlay.dispatchTouchEvent(event) ? true : super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return mInputOverlay != null && mInputOverlay.onTouchEvent(event) ? true : super.onTouchEvent(event);
    }

    /**
     * Lets the playback profile handle the options menu key first.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // If the profile manager handles the menu key, true is returned without preparing the
        // default menu.
        return mProfileManager.onOptionsMenuPressed() ? true : super.onPrepareOptionsMenu(menu);
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfoHolder.getPageInfo();
    }

    @Override
    public void resetToMainPage(@Nonnull final String refTag) {
        mPageInfoHolder.resetToMainPage(refTag);
    }

    @Override
    public void transitionToPage(@Nonnull final String refTag, @Nonnull final PageInfo from) {
        mPageInfoHolder.transitionToPage(refTag, from);
    }

    @Override
    public SurfaceSwitcher getSurfaceSwitcher() {
        // No surface switcher is offered, so the diagnostics dialog built in createInputOverlay
        // receives null from this provider unless a subclass overrides it.
        return null;
    }

    @Override
    public boolean isActivityInForeground() {
        // Example: after onPause and before onStop, mIsPaused is true, so this returns false.
        return !mIsPaused && !mIsStopped;
    }

    @Nullable
    @VisibleForTesting
    public VideoClientPresentation getVideoClientPresentation() {
        return mVideoClientPresentation;
    }

    /**
     * <p>
     * Allow for non-standard activity restart behavior when overlaying another application.
     * <p>
     * This is only supported while ads are playing.
     * <p>
     * After any activity restart is finished (such as termination of the post-purchase application),
     * this method should be called again with param false to restore standard resume behavior.
     *
     * @param isShoppingApplicationOverlaid true if playback is disguised and an external application
     *                                      is overlaying and triggered the activity restart, false otherwise.
     */
    public void setShoppingApplicationOverlaid(final boolean isShoppingApplicationOverlaid) {
        // Only setting true is checked, and clearing is always allowed. Example: outside an ad
        // break, passing true throws IllegalStateException from checkState.
        if (isShoppingApplicationOverlaid) {
            Preconditions.checkState(mIsDuringAdsPlayback.get(), "Activity restart is only currently supported during AVOD scenarios.");
        }
        DLog.logf("Setting isShoppingApplicationOverlaid to %s", isShoppingApplicationOverlaid);
        mIsShoppingApplicationOverlaid = isShoppingApplicationOverlaid;
    }

    protected void onHdmiStatusChange(final boolean isPluggedIn) {
        // Nothing to do, can be overriden by subclass
    }

    protected void makeActiveDownloadIfNecessary() {
        // Nothing to do for non-download cases, should be overriden by specific subclasses
    }

    /**
     * checkArgument throws IllegalArgumentException if this is called before the background
     * initialization has created the report feature.
     */
    protected void enableUserActivityReporting(final boolean enable) {
        /*
         * Sanity check - this method should only be called after injection + initialization.
         */
        Preconditions.checkArgument(mUserActivityReportFeature != null,
                "enableUserActivityReporting must be called after activity injection + initialization");
        mUserActivityReportFeature.enableUserActivityReporting(enable);
    }

    protected PlaybackContext getPlaybackContext() {
        // Throws IllegalStateException before onPrepared and keeps returning the context after
        // teardown, because nothing clears it.
        Preconditions.checkState(mPlaybackContext != null, "Cannot access the PlaybackContext until onPrepared has been called");
        return mPlaybackContext;
    }

    protected MediaPlayerContext getMediaPlayerContext() {
        // Throws IllegalStateException until LocalPlaybackDataConsumer sets the context.
        Preconditions.checkState(mPlayerContext != null, "Cannot access the MediaPlayerContext until the VideoDispatchStateMachine has set it");
        return mPlayerContext;
    }

    protected Handler getUIHandler() {
        return mUIHandler;
    }

    /**
     * Intended for other base classes to override.
     */
    protected VideoClientPresentationFactory getVideoClientPresentationFactory() {
        return new VideoClientPresentationFactory();
    }

    /** Prepares the base views that an instance of {@link BasePlaybackActivity} will build upon. */
    @VisibleForTesting
    void preparePlaybackViews() {
        // Guarded by mRootView, so repeated resumes build the views only once.
        if (mRootView == null) {
            final TraceKey prepareViewsTrace = Profiler.beginTrace(
                    Profiler.TraceLevel.CRITICAL, ProfilerTags.PREPARE_PLAYBACK_VIEWS);

            final View view = ProfiledLayoutInflater.from(this).inflate(R.layout.activity_playback, null);
            // The playback layout is inflated into the layout controller, which replaces the
            // spinner-only content set in onBeforeInject.
            mLayoutController.setActivityContentView(view);

            // Detach the layout controller view from the current content view so it can be
            // wrapped in an OverlayView with a focus selector.
            setContentView(new View (this));
            final OverlayView overlayView = new OverlayView(this);
            /**
             * Tag the OverlayView so it can be programmatically found.
             */
            overlayView.setId(R.id.OverlayView);
            // Index 0 keeps the layout view below anything else that is added to the OverlayView.
            overlayView.addView(mLayoutController.getView(), 0);
            setContentView(overlayView);

            // Inject the focus overlay to the playback overlay view.
            final Overlay focusOverlay = new FocusOverlay(overlayView, R.drawable.focus_selector);
            overlayView.addOverlay(focusOverlay);

            /** Retrieve the user controls root view group, and set it to be not visible */
            mRootView = ViewUtils.findViewById(this, R.id.ContentView, FrameLayout.class);
            mUserControlsRootView = ViewUtils.findViewById(mRootView, R.id.UserControls, ViewGroup.class);
            mUserControlsRootView.setVisibility(View.GONE);

            /** Set the ContentView to be transparent where PlaybackSurface is located */
            mRootView.setWillNotDraw(true);
            // Request a transparent region from the parent so the surface underneath shows through
            if (mRootView.getParent() != null) {
                ((ViewGroup)mRootView.getParent()).requestTransparentRegion(mRootView);
            } else {
                // The transparent region cannot be requested without a parent, so the error is
                // logged and setup continues.
                DLog.error("FrameLayout parent is null. SurfaceFlinger performance may have deterioriated.");
            }

            // This surface container is later passed to VideoRenderingSettings in
            // onVideoPresentationCreated.
            mPlayerViewGroup = (ViewGroup)findViewById(R.id.PlaybackSurfaceLayout);

            Profiler.endTrace(prepareViewsTrace);
        }
    }

    protected void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
        // Connectivity changes go only to the profile manager; subclasses can override this to
        // react as well.
        mProfileManager.onNetworkConnectivityChanged(fromNetwork, toNetwork);
    }

    protected void onVideoPresentationCreated(final CachedVideoPresentation cachedVideoPresentation) {
        final TraceKey onPrepareTrace = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_VIDEO_PRESENTATION_CREATED);
        // Setting mVideoPresentation here is what lets onPrepared tell a live session from one
        // that is being torn down.
        mVideoPresentation = cachedVideoPresentation.getPresentation();

        /*
         * When the dispatch data has no ref marker, default to the first visit tag.
         */
        final String refTag = MoreObjects.firstNonNull(
                mDispatchMachine.getDispatchData().getRefMarker(),
                mPlaybackRefMarkers.getFirstVisitFallback());
        // Page info is updated with the chosen ref tag and the player context set just before by
        // the data consumer.
        mPageInfoHolder.onVideoContextChanged(refTag, mPlayerContext);

        final HandlerBasedListenerProxyFactory listenerFactory = HandlerBasedListenerProxyFactory.getInstance();
        // The listener is wrapped in a UI-thread proxy, and the cached presentation registers it
        // and replays the events that fired before registration.
        final VideoPresentationEventListener currentListener = listenerFactory.createUiProxy(
                VideoPresentationEventListener.class, mPresentationEventListener);
        EventListenerProxy.startDispatchingEvents(currentListener);
        cachedVideoPresentation.registerListenerAndReplayEvents(currentListener);

        // mPlayerContext must already be set, which setDataFromStateMachine does before this
        // method is called.
        mVideoClientPresentation = mVideoClientPresentationFactory.create(mPlayerContext, mVideoPresentation);

        final VideoRenderingSettings videoSettings = new VideoRenderingSettings(mPlayerViewGroup);
        // The rendering settings point the presentation at the surface container found in
        // preparePlaybackViews.
        mVideoPresentation.setRenderingSettings(videoSettings);

        // Empty here; download subclasses override it.
        makeActiveDownloadIfNecessary();

        Profiler.endTrace(onPrepareTrace);
    }

    protected void onPrepared() {
        final MediaPlayerContext mediaPlayerContext = mVideoClientPresentation.getMediaPlayerContext();
        // The title id is read from the client presentation's context, not from mSessionAsin.
        final String asin = mediaPlayerContext.getVideoSpec().getTitleId();
        // The raw controller is wrapped, so its actions are broadcast along with the title id and
        // the fling flag.
        mPlaybackController = new NotifyingPlaybackController(mVideoClientPresentation.getPlaybackController(),
                new PlaybackEventBroadcaster(this), asin, mediaPlayerContext.isFling());
        mUserControlsRootView.setVisibility(View.VISIBLE);
        // Move focus to the user controls root view now that it is visible.
        mUserControlsRootView.requestFocus();
        final OverlayView overlayView = createOverlayViewForDebug();
        // getOptionalWindow may return null. optionalOverlayView is then null, and the input
        // overlay is not attached to any popup.
        mPopupWindow = mPlaybackUserControlsWindowFactory.getOptionalWindow(this, overlayView);
        final OverlayView optionalOverlayView = mPopupWindow == null ? null : (OverlayView)mPopupWindow.getContentView();

        // createPlaybackPresenters also initializes the metrics helper with the controls view and
        // the root view.
        mPlaybackPresenters = createPlaybackPresenters(mUserControlsRootView, mPopupWindow);
        mPlaybackPresenters.setDataSource(mVideoClientPresentation);
        mPlugStatusChangedFeature.registerHeadsetReceiver(this);
        // The receiver is registered before the listener is set, so the initial sticky status
        // reaches the listener only if it arrives after this call.
        mPlugStatusChangedFeature.setListener(mPlugStatusChangedListener);

        mInitialStateEventListener = getInitialStateEventListener();
        // The initial state listener is added before play is requested, so it sees the first state
        // events.
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mInitialStateEventListener);

        mShowRefMarkerAuto = getString(R.string.ref_player_show_controls_auto);
        mHideRefMarkerAuto = getString(R.string.ref_player_hide_controls_auto);

        // Wraps the window cached in onBeforeInject.
        mFullscreenCoordinator = new FullscreenCoordinator(mWindow);
        final UserControlsPresenter userControlsPresenter = mPlaybackPresenters.getUserControlsPresenter();
        // Controls start hidden. Both listeners are added after this hide, so the hide is neither
        // reported nor used to cancel thumbnails.
        userControlsPresenter.hide();
        userControlsPresenter.addOnShowHideListener(mCancelPlayerUpdateListener);
        userControlsPresenter.addOnShowHideListener(mEventReporterVisibilityListener);

        // The fadeout context uses the timeout read in onCreateAfterInject.
        mFadeoutContext = FadeoutContextFactory.createForPresenter(userControlsPresenter);
        mFadeoutContext.initialize(mMediaControlsFadeOutTimeOut);

        mBackgroundController = new PlaybackBackgroundControllerImpl(mUserControlsRootView);
        // Initialize current FeatureFocusManager
        final PlaybackFeatureFocusManager playbackFeatureFocusManager = mPlaybackFeatureContext.getPlaybackFeatureFocusManager();
        // The focus manager is tied to a distraction observer over the notifying controller.
        playbackFeatureFocusManager.initialize(new PlaybackDistractionObserver(mPlaybackController));

        // PlaybackContext gathers everything built above, and getPlaybackContext throws until this
        // assignment.
        mPlaybackContext = new PlaybackContext(mVideoClientPresentation, mPlaybackPresenters, mRootView,
                mUserControlsRootView, mNextupLaunchManager, mFullscreenCoordinator, mFadeoutContext, playbackFeatureFocusManager,
                mPlaybackFeatureContext.getPlaybackContentPluginManager(), mBufferingSpinnerController,
                mBackgroundController, Optional.fromNullable(mPopupWindow));
        // The screen mode provider and navigation bar controller both need the finished
        // PlaybackContext.
        mScreenModeProvider.initialize(this, mPlaybackContext);
        mNavigationBarController = new NavigationBarController(this, mPlaybackContext, mScreenModeProvider);

        // Initialize all the features with the playback context
        mProfileManager.prepareForPlayback(mPlaybackContext);
        // The report feature is prepared with the same context as the profile's features.
        mUserActivityReportFeature.prepareForPlayback(mPlaybackContext);

        // Now we can initialize UI components
        mPlaybackPresenters.getLayoutModeSwitcher().initialize();

        // Create the input overlay and attach it to the optional popup window's overlay view
        mInputOverlay = createInputOverlay();
        // Without a popup view the overlay is still kept in mInputOverlay and used by the
        // activity's dispatch methods.
        if (optionalOverlayView != null) {
            optionalOverlayView.addOverlay(mInputOverlay);
        }

        // Registered only after mInputOverlay exists, because the audio listener dereferences it.
        mPlaybackController.getEventDispatch().addAudioTrackChangeListener(mAudioTrackChangeListener);

        // The spinner and background controllers follow layout mode changes, such as the ADS mode
        // set during ad breaks.
        mPlaybackPresenters.getLayoutModeSwitcher().addModeChangeListener(mBufferingSpinnerController);
        mPlaybackPresenters.getLayoutModeSwitcher().addModeChangeListener(mBackgroundController);
        // Ad lifecycle events start flowing only after the presenters exist, because the ad
        // listener switches their layout mode.
        mVideoClientPresentation.addAdLifecycleListener(mAdsPlaybackEventListener);
    }

    protected OverlayView createOverlayViewForDebug() {
        // Fills its parent in both directions. The window factory decides whether to use it as
        // popup content.
        final OverlayView overlayView = new OverlayView(this);
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return overlayView;
    }

    protected VideoDispatchData createVideoDispatchData(final Intent dispatchIntent) {
        // Subclasses can override this to read dispatch data from the intent in another way.
        return mVideoDispatchDataFactory.createForIntent(dispatchIntent);
    }

    /**
     * Creates the presenters for this playback window.
     */
    protected PlaybackPresenters createPlaybackPresenters(final View moduleFactoryView,
                                                          final PopupWindow popupWindow) {
        // The view is cast to ViewGroup, so callers must pass a ViewGroup.
        final ViewGroup layout = (ViewGroup)moduleFactoryView;
        mPlaybackClientMetricsHelper.initialize(layout, mRootView);
        // The creator is the one chosen in the background initialization.
        return mPlaybackPresentersCreator.createFromRoot(moduleFactoryView, this, popupWindow);
    }

    protected PlaybackStateEventListener getInitialStateEventListener() {
        // An anonymous subclass with no overrides; subclasses can return their own listener for
        // state events.
        return new BasePlaybackStateEventListener() { };
    }

    private void startPlayback() {
        final TraceKey timeToFirstTimeDisplayed = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, ProfilerTags.ON_STARTING_PLAYBACK);

        // Stop the playback delayed timer and if the dialog was ever displayed, we don't want to start playing the content
        mPlaybackDelayedEventTracker.stopTrackingPlaybackDelayed();

        /** If the dialog was displayed, we don't start the video, instead the dialog's callback on play button will do the work */
        if (!mPlaybackDelayedEventTracker.isDialogDisplayed()) {
            mPlaybackController.play();
        }
        // Buffer tracking starts after play is requested, once the delayed tracker has been
        // stopped.
        startTrackingPlaybackBuffering();

        // Hides the DEFAULT-mode spinner scheduled in onBeforeInject.
        mBufferingSpinnerController.hide(LayoutModeSwitcher.LayoutMode.DEFAULT);

        // Announces the activity title, which is sent only when the accessibility service is
        // enabled.
        announceTitle();

        // Prepare the initial screen mode once playback has begun.
        mUIHandler.post(mPrepareScreenModeRunnable);

        /** Enable on touch to show the controller */
        mInputOverlay.setShowOnTouchEnabled(true);

        Profiler.endTrace(timeToFirstTimeDisplayed);
    }

    private void startTrackingPlaybackBuffering() {
        /** Handle buffering delayed and the type of error, when buffering is detected */
        mPlaybackBufferingEventTracker = new PlaybackBufferingEventTracker(mPlaybackContext,
                mPlaybackDialogControllerFactory.createBufferingDialogController(),
                mPlaybackDialogControllerFactory.createWanDialogController());

        // Needs the dialog factory from the data consumer and mPlaybackContext from onPrepared, so
        // it can run only after both.
        mPlaybackController.getEventDispatch().addPlaybackSessionBufferEventListener(mPlaybackBufferingEventTracker);
    }

    /**
     * Announces the title of the playback for voice over if accessibility manager is enabled.
     */
    private final void announceTitle() {
        final AccessibilityManager accessibilityManager = mAccessibilityManagerSupplier.get();

        // When accessibility is off, nothing is sent.
        if (accessibilityManager.isEnabled()) {
            final AccessibilityEvent event =
                    AccessibilityUtils.obtainAccessibilityEvent(this, AccessibilityUtils.TYPE_ANNOUNCEMENT, getTitle());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Subclass hook that returns the features to add on top of the core set for the given profile.
     * It is called once, from the background initialization.
     */
    protected abstract ImmutableSet<Class<? extends PlaybackFeature>> getFeatureSet(final VideoDispatchData.PlaybackFeatureProfile playbackProfile);

    /**
     * Creates the input overlay that handles key and touch input during playback.
     */
    @Nonnull
    private PlaybackInputOverlay createInputOverlay() {
        // Show and hide markers are read here, separately from the auto markers used by the
        // visibility listener.
        final String showControlsRefMarker = getString(R.string.ref_player_show_controls);
        final String hideControlsRefMarker = getString(R.string.ref_player_hide_controls);
        final UserControlsPresenter userControlsPresenter = mPlaybackPresenters.getUserControlsPresenter();
        final KeyHandler keyHandler =
            mPlaybackKeyHandlerFactory.create(this,
                                                mPlaybackRefMarkers,
                                                userControlsPresenter,
                                                mPlaybackFeatureContext.getPlaybackFeatureFocusManager());
        final PlaybackInputOverlay baseInputOverlay =
                new DefaultPlaybackInputOverlay(keyHandler,
                                                userControlsPresenter,
                                                mProfileManager,
                                                mClickstreamUILogger,
                                                this,
                                                mPlaybackClientMetricsHelper);
        // The key handler and the default overlay share the user controls presenter from
        // onPrepared.
        baseInputOverlay.setRefMarkers(showControlsRefMarker, hideControlsRefMarker);
        final DiagnosticOptionsDialogBuilder diagnosticsDialogBuilder = new DiagnosticOptionsDialogBuilder();
        diagnosticsDialogBuilder.setActivity(this)
                                .setDiagnosticsController(mVideoClientPresentation.getDiagnosticsController())
                                .setSurfaceSwitcherProvider(this);

        final PlaybackInputOverlay diagnosticsOverlay =
                new DiagnosticsPlaybackInputOverlay(baseInputOverlay,
                                                    diagnosticsDialogBuilder,
                                                    mVideoClientPresentation.getDiagnosticsController());

        // The diagnostics overlay wraps the default one and is returned in its place, so it is
        // what receives input events.
        return diagnosticsOverlay;
    }

    /**
     * Finishes playback on completion unless the playback profile handles the completion event.
     */
    protected void onCompletion() {
        // If the profile manager reports a link selection in progress, the activity stays open.
        // Otherwise it finishes with result code 20 and the close marker.
        boolean linkSelectionInProgress = mProfileManager.onCompletionEvent();
        if (!linkSelectionInProgress) {
            finishAndTerminatePlayback(20, mPlaybackRefMarkers.getCloseRefMarker());
        }
    }

    /**
     * Terminate playback handlers and finish the activity with provided resultCode.
     */
    protected void finishAndTerminatePlayback(final int resultCode, final String refMarker) {
        // The client is torn down before the player, and only then is the result applied and the
        // activity finished.
        terminatePlaybackClient();
        terminatePlayer();
        PlaybackResult.newResult(resultCode, refMarker, mSessionAsin).applyAndFinish(this);
    }

    /**
     * Terminate all the handlers and release objects initialized for the input overlay and the associated features/components required for
     * handling user input to playback.
     */
    protected void terminatePlaybackClient() {
        DLog.log("Terminating PlaybackClient.");
        // The controller is paused before the whisper cache update reads its video position.
        if (mPlaybackController != null) {
            mPlaybackController.pause();
            mPlaybackController.getEventDispatch().removeAudioTrackChangeListener(mAudioTrackChangeListener);
        }
        // Cache the whisper data.
        updateWhisperCache();

        /** Clear the pending task so we don't keep the activity alive */
        mUIHandler.removeCallbacks(mPrepareScreenModeRunnable);

        /** Clean up the input overlay */
        if (null != mInputOverlay) {
            // The overlay is cleaned up and set to null, so later key and touch events fall
            // through to the default handling.
            mInputOverlay.cleanUp();
            mInputOverlay = null;
        }

        // The profile manager is reset and destroyed on every call, even if playback never got
        // prepared.
        mProfileManager.reset();
        mProfileManager.destroy();
        // The report feature may not exist if teardown runs before the background initialization.
        if (mUserActivityReportFeature != null) {
            mUserActivityReportFeature.reset();
            mUserActivityReportFeature.destroy();
        }
        // The final single-thread executor is shut down here and never recreated, so a later
        // session needs a new activity.
        mFeatureExecutorService.shutdown();

        // The metric reporter exists only once onPrepared has built the context.
        if (null != mPlaybackContext) {
            mPlaybackContext.getPlaybackMetricReporter().shutdown();
        }

        if (null != mFadeoutContext) {
            mFadeoutContext.reset();
            mFadeoutContext = null;
        }

        // Show and hide listeners are removed before the presenters are cleared, mirroring the
        // order in which onPrepared added them.
        if (null != mPlaybackPresenters) {
            final UserControlsPresenter userControlsPresenter = mPlaybackPresenters.getUserControlsPresenter();
            userControlsPresenter.removeOnShowHideListener(mCancelPlayerUpdateListener);
            userControlsPresenter.removeOnShowHideListener(mEventReporterVisibilityListener);

            if (null != mNavigationBarController) {
                mNavigationBarController.reset();
                mNavigationBarController = null;
            }

            // The controls are hidden before the presenters are cleared and dropped.
            mPlaybackPresenters.getUserControlsPresenter().hide();
            mPlaybackPresenters.clear();
            mPlaybackPresenters = null;
        }

        if (null != mRootView) {
            // Emptying the root view makes the next preparePlaybackViews call rebuild the tree.
            mRootView.removeAllViews();
            mRootView = null;
        }

        // Listeners are removed while the controller is still non-null, since it is set to null
        // only further down.
        if (null != mPlaybackController) {
            /** Remove the buffer tracker listener */
            if (null != mPlaybackBufferingEventTracker) {
                mPlaybackController.getEventDispatch().removePlaybackSessionBufferEventListener(mPlaybackBufferingEventTracker);
            }

            /** Remove the event listener */
            if (null != mInitialStateEventListener) {
                mPlaybackController.getEventDispatch().removePlaybackStateEventListener(mInitialStateEventListener);
            }
        }

        // Each tracker is destroyed and set to null, so repeated teardowns skip them.
        if (null != mPlaybackBufferingEventTracker) {
            mPlaybackBufferingEventTracker.destroy();
            mPlaybackBufferingEventTracker = null;
        }

        if (null != mPlaybackDelayedEventTracker) {
            mPlaybackDelayedEventTracker.destroy();
            mPlaybackDelayedEventTracker = null;
        }

        // The ad listener is removed before the presentation is terminated.
        if (null != mVideoClientPresentation) {
            mVideoClientPresentation.removeAdLifecycleListener(mAdsPlaybackEventListener);

            /**
             * Terminate the video client presentation.
             */
            mVideoClientPresentation.terminate();
            mVideoClientPresentation = null;
        }

        // Cleared here; pausePlayback and the dialog actions check it for null.
        mPlaybackController = null;
        mPlaybackClientMetricsHelper.clear();

        // The receiver and the screen handler are released on every call.
        mPlugStatusChangedFeature.deregisterReceiver(this);
        mScreenEventHandler.cleanup();

        Profiler.trigger(Marker.PLAYBACKACTIVITY_TERMINATEPLAYBACK);
    }

    private void updateWhisperCache() {
        // Skipped when there is no controller, because the position comes from it, and trailers
        // are never cached. Example: content at 600000 ms stores the item with 600000.
        if (null != mPlaybackController) {
            final Item item = mPlayerContext.getItem();
            final long totalPlaytimeMillis = mPlaybackController.getVideoPosition();
            if ((null != mPlayerContext.getItem()) && (mPlayerContext.getContentUrlType() != UrlType.TRAILER)) {
                mWhisperCacheUtils.cacheUserHistoryItem(item, totalPlaytimeMillis);
            }
        }
    }

    /**
     * If we are the one holding the lock, terminate the player and unlock the {@link PlaybackManager}.
     */
    protected void terminatePlayer() {
        // Runs once per lock. Clearing the flag makes repeat calls no-ops, and
        // mIsTerminatingPlayback makes later resumes and restarts finish.
        if (mIsHoldingLock) {
            PlaybackManager.unlockForPlaybackActivity(this);
            mIsHoldingLock = false;
            mIsTerminatingPlayback = true;
            teardownPlayerStack();
        }
    }

    /**
     * Tears down existing player.
     */
    protected void teardownPlayerStack() {
        /** Terminate the playback in progress through the PlaybackManager */
        if (mVideoPresentation != null) {
            DLog.logf("Terminating player from activity 0x%s.", Integer.toHexString(hashCode()));
            // The player is terminated through the injected manager, and clearing
            // mVideoPresentation lets onPrepared reject a late ready event.
            mPlaybackManager.terminatePlaybackInProgress();
            mVideoPresentation = null;
        }
    }

    /**
     * Copies the current intent, removing the title-specific extras and marking it as continuous playback.
     *
     * @return builder for the updated video intent
     */
    @Nonnull
    private VideoDispatchIntent.Builder generateBuilderForReLaunch() {
        // The current intent is copied and then stripped of its item, ASIN, timecode and URL type
        // extras, so the caller supplies fresh title data.
        final Intent updatedIntent = new Intent(getIntent());
        updatedIntent.putExtra("isContinuousPlay", true);
        updatedIntent.removeExtra("Item");
        updatedIntent.removeExtra("asin");
        updatedIntent.removeExtra("Timecode");
        updatedIntent.removeExtra("url_type");
        return VideoDispatchIntent.Builder.newBuilderForIntent(updatedIntent);
    }

    private void launch(@Nonnull final VideoDispatchIntent dispatchIntent, @Nonnull final Marker targetMarker) {
        // Both arguments are required, and a null throws NullPointerException before anything
        // starts.
        Preconditions.checkNotNull(dispatchIntent, "null video dispatch intent");
        Preconditions.checkNotNull(targetMarker, "null marker");

        Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.PLAYBACK);
        // The new playback is started with forwardResult, and this activity then finishes.
        PlaybackInitiator.forActivity(this, dispatchIntent.getRefMarker())
                .forwardResult()
                .startPlayback(dispatchIntent);
        finish();
        // The target marker fires after finish, following the start-activity marker.
        Profiler.trigger(targetMarker);
    }

    @VisibleForTesting
    public class LocalPlaybackDataConsumer implements PlaybackDataConsumer {
        @Override
        public void onPlaybackDataAvailable(final MediaPlayerContext playerContext,
                                      final CachedVideoPresentation cachedVideoPresentation) {
            ThreadUtils.throwIfNotOnUIThread();
            Preconditions.checkNotNull(cachedVideoPresentation, "cachedVideoPresentation must not be null");
            // Data that arrives after terminatePlayer is dropped, so no new presentation is wired
            // to a torn-down activity.
            if (!mIsTerminatingPlayback) {
                if (playerContext.isAdSupported()) {
                    Profiler.trigger(PlaybackMarkers.PLAYBACK_AD_PRESENTATION_CREATED);
                }
                /** Playing in continuous play */
                if (playerContext.isContinuousPlay()) {
                    Profiler.trigger(PlaybackMarkers.PLAYBACK_IS_CONTINUOUS_PLAY);
                }
                // The player context is stored first, because the dialog factory, the delayed
                // tracker and onVideoPresentationCreated all read mPlayerContext.
                setDataFromStateMachine(playerContext);
                mPlaybackDialogControllerFactory = new PlaybackDialogControllerFactory(BasePlaybackActivity.this, mPlayerContext,
                        mMobileVideoInfoActivityProvider, mPlaybackDialogAction);
                // Delay tracking starts before the presentation is wired, and startPlayback stops
                // it.
                startTrackingPlaybackDelayed();
                // The spinner starts announcing itself only once playback data exists.
                mLoadingSpinner.enableAccessibilityAnnouncement();
                onVideoPresentationCreated(cachedVideoPresentation);
            }
        }

        /**
         * Cache playback context and stateful data to this Activity.
         */
        private void setDataFromStateMachine(final MediaPlayerContext playerContext) {
            mPlayerContext = playerContext;
            // The title id from the video spec replaces the ASIN read from the intent in the
            // background initialization.
            mSessionAsin = playerContext.getVideoSpec().getTitleId();
        }

        /**
         * Start tracking playback delays, which can lead to a dialog asking the user
         * whether to keep watching the title.
         */
        private void startTrackingPlaybackDelayed() {
            mPlaybackDelayedEventTracker =
                    new PlaybackDelayedEventTracker(
                            mPlayerContext,
                            mPlaybackDialogControllerFactory.createBufferingDialogController(),
                            mPlaybackDialogControllerFactory.createWanDialogController());
            // Uses the same buffering and WAN dialog controllers as the buffering tracker built
            // later, both taken from this factory.
            mPlaybackDelayedEventTracker.startTrackingPlaybackDelayed();
        }
    }

    /**
     * Trace names join the class prefix and a step name, using ':' for lifecycle callbacks and '.'
     * for other methods. For example, ON_CREATE_TRACE is BasePlaybackActivity:onCreate.
     */
    private static class ProfilerTags {
        private static final String CLASS_PREFIX = "BasePlaybackActivity";
        private static final String ON_CREATE_TRACE = CLASS_PREFIX + ":onCreate";
        private static final String ON_RESUME_TRACE = CLASS_PREFIX + ":onResume";
        private static final String ON_RESTART_TRACE = CLASS_PREFIX + ":onRestart";
        private static final String PREPARE_PLAYBACK_VIEWS = CLASS_PREFIX + ".preparePlaybackViews";
        private static final String ON_VIDEO_PRESENTATION_CREATED = CLASS_PREFIX + ".onVideoPresentationCreated";
        private static final String ON_PAUSE_TRACE = ProfilerTags.CLASS_PREFIX + ":onPause";
        private static final String ON_PREPARED = CLASS_PREFIX + ".onPrepared";
        private static final String ON_STARTING_PLAYBACK = CLASS_PREFIX + ".onStartingPlayback";
    }

    @Override
    public String toString() {
        // Formats the simple class name, the hash code in lowercase hex and the page info, for
        // example Name@1f (page info).
        return String.format("%s@%x (%s)", getClass().getSimpleName(), hashCode(), getPageInfo());
    }

    /**
     * Actions that the playback dialogs can take on this activity.
     */
    public interface PlaybackDialogAction {
        /**
         * Terminate playback and finish with the result code
         */
        void finishAndTerminatePlayback(int resultCode);

        /**
         * Resume playback
         */
        void keepWatchingAndResumePlayback();
    }
}
