/*
 * Drives the phone-side controls for a video playing on a remote device. onCreateAfterInject
 * either sends the launch intent to a background transform task or leaves it for
 * onResumeAfterInject, and processCompanionModeIntent then finds the device and starts the
 * dispatch state machine. Once mPlaybackDataConsumer accepts the playback data, onPrepared wires
 * the remote player, controller, presenters and status listeners, and startPlaybackOnRemoteDevice
 * sends the start command. Disconnects, ad breaks and new intents go through nested listeners and
 * async tasks that report failures via CommunicationErrorReporter on the main-thread handler. Most
 * fields stay null until those steps run, so cleanup checks each.
 */
package com.amazon.avod.secondscreen.activity;

import amazon.android.di.events.Feature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.amazon.avod.client.BaseActivity;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.feature.PlaybackXrayFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.HeroImageController;
import com.amazon.avod.client.controller.OverlayController;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.cms.LauncherItem;
import com.amazon.avod.config.DebugConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.LimitedConnectivityDetector;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.BufferingDeviceStatusEventBuilder;
import com.amazon.avod.messaging.event.PlaybackSubEvent;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlaybackAdBreakSubEvent;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.messaging.metrics.perf.SecondScreenProfiler;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.secondscreen.SecondScreenVideoClientPresentation;
import com.amazon.avod.playbackclient.BasicPluginModule;
import com.amazon.avod.playbackclient.CachedVideoPresentation;
import com.amazon.avod.playbackclient.KindlePluginModule;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.PlaybackFeatureContext;
import com.amazon.avod.playbackclient.PlaybackInitiator;
import com.amazon.avod.playbackclient.PlaybackProfileManager;
import com.amazon.avod.playbackclient.activity.ForegroundAwareActivity;
import com.amazon.avod.playbackclient.activity.PlaybackDataConsumer;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchIntent;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchStateMachine;
import com.amazon.avod.playbackclient.activity.feature.CommonFeatureModule;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.PlaybackAccessibilityFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackNextupFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.buffering.NoOpSpinnerController;
import com.amazon.avod.playbackclient.clickstream.PlaybackPageInfoHolder;
import com.amazon.avod.playbackclient.control.NoOpPlaybackBackgroundController;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoPlayerPlaybackController;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.distraction.impl.NoOpDistractionObserver;
import com.amazon.avod.playbackclient.fadeout.FadeoutContextFactory;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.nextup.NextupLaunchManager;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.playbackclient.updaters.impl.DefaultPlaybackQualityUpdater;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleButtonController;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;
import com.amazon.avod.playbackclient.windows.FullscreenCoordinator;
import com.amazon.avod.secondscreen.IntentKey;
import com.amazon.avod.secondscreen.PullbackRegistry;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.SecondScreenIntentHelper;
import com.amazon.avod.secondscreen.SecondScreenLaunchContext;
import com.amazon.avod.secondscreen.SecondScreenManager;
import com.amazon.avod.secondscreen.activity.controller.CommunicationErrorDialogController;
import com.amazon.avod.secondscreen.activity.controller.DeviceOfflineDialogController;
import com.amazon.avod.secondscreen.activity.controller.FirstEpisodeFreeDialogController;
import com.amazon.avod.secondscreen.activity.intent.CompanionModeIntentTransformer;
import com.amazon.avod.secondscreen.activity.intent.CompanionModeIntentTransformerFactory;
import com.amazon.avod.secondscreen.activity.intent.CompanionModeOnNewIntentParser;
import com.amazon.avod.secondscreen.activity.intent.NoOpIntentTransformer;
import com.amazon.avod.secondscreen.activity.metrics.CompanionModeMetricsHelper;
import com.amazon.avod.secondscreen.delegate.PlaybackTitleCheckRequestDelegate;
import com.amazon.avod.secondscreen.exception.InvalidIntentException;
import com.amazon.avod.secondscreen.feature.PlaybackSecondScreenFeature;
import com.amazon.avod.secondscreen.internal.status.listener.BaseStatusEventListener;
import com.amazon.avod.secondscreen.internal.status.listener.BufferingStatusEventListener;
import com.amazon.avod.secondscreen.internal.status.listener.IdleStatusEventListener;
import com.amazon.avod.secondscreen.internal.status.listener.PausedStatusEventListener;
import com.amazon.avod.secondscreen.internal.status.listener.PlayingStatusEventListener;
import com.amazon.avod.secondscreen.internal.status.listener.StoppedStatusEventListener;
import com.amazon.avod.secondscreen.internal.status.listener.UnknownStatusEventListener;
import com.amazon.avod.secondscreen.internal.util.PlaybackBufferEventTypeHelper;
import com.amazon.avod.secondscreen.playback.creators.impl.SecondScreenPlaybackPresentersCreator;
import com.amazon.avod.secondscreen.playback.player.SecondScreenVideoPlayer;
import com.amazon.avod.secondscreen.playback.player.SecondScreenVideoPlayerErrorCodes;
import com.amazon.avod.secondscreen.playback.player.SecondScreenVideoPlayerEventListener;
import com.amazon.avod.secondscreen.playback.session.UserWatchSessionResolver;
import com.amazon.avod.secondscreen.remote.ad.AdBreakSubEventProcessor;
import com.amazon.avod.secondscreen.remote.status.requester.RemoteDeviceStatusRequester;
import com.amazon.avod.secondscreen.remote.subevent.PlaybackSubEventProcessor;
import com.amazon.avod.secondscreen.status.delegate.ClosedCaptioningRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.PlaybackRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.StreamQualityRemoteStatusDelegate;
import com.amazon.avod.secondscreen.status.delegate.impl.ClosedCaptioningRemoteStatusDelegateImpl;
import com.amazon.avod.secondscreen.status.delegate.impl.StreamQualityRemoteStatusDelegateImpl;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GetASINDetailsParamBuilder;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.xray.launcher.XrayPresenterFactory;
import com.amazon.messaging.common.ConnectionListener;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.MessageContext;
import com.amazon.messaging.common.StatusEventListener;
import com.amazon.messaging.common.exception.ConnectionException;
import com.amazon.messaging.common.internal.Connection;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.HttpException;

/**
 * CompanionModeActivity shows the companion mode user controls on the 2nd Screen device
 * while the video is played on a remote device.
 */
public class CompanionModeActivity extends BaseActivity implements ComponentPageInfoHolder,
        ForegroundAwareActivity {

    /**
     * Page-info holder typed as a second screen page; onPrepared feeds it the video context with
     * the received ref marker, and the ComponentPageInfoHolder methods at the end of the class
     * delegate straight to it.
     */
    private final PlaybackPageInfoHolder mPageInfoHolder = new PlaybackPageInfoHolder(PageType.SECOND_SCREEN);
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread;
     * CommunicationErrorReporter posts its timeouts here and the reconnection runnable posts its
     * error report here, because reportCommunicationError throws when called off the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the feature context in onCreateAfterInject and the playback context in onPrepared;
     * touch, key and back events and network changes are offered to it first, and the activity
     * acts only when it declines them.
     */
    private final PlaybackProfileManager mProfileManager = new PlaybackProfileManager();

    /**
     * If {@code mDoesIntentNeedTransformed} is false, then we will process the intent inside of
     * {@link #onResumeAfterInject()}.
     *
     * Otherwise, we'll start the async task to transform the intent onCreate, and the intent will be processed
     * once that task has completed.
     */
    private boolean mDoesIntentNeedTransformed;

    /**
     * This is true if, and only if, we've already processed the received intent.
     */
    private boolean mHasProcessedIntent;
    /**
     * Stays null until onPlaybackDataAvailable stores it; terminateAndLaunchPlaybackLocally, the
     * FEF listener and OnNewIntentAsyncTask read it, the last only after the playback-data latch
     * has been released.
     */
    @Nullable
    private MediaPlayerContext mMediaPlayerContext;
    /**
     * Created lazily on the first resume; the null check keeps later resumes from calling
     * setContentView again, and cleanup clears and nulls it.
     */
    private FrameLayout mRootView;
    private Window mWindow;
    /**
     * Together with mIsStopped, read by isActivityInForeground, which decides whether a disconnect
     * schedules a reconnection attempt.
     */
    private boolean mIsPaused;
    private boolean mIsStopped;
    /**
     * Set only in the branch of onPlaybackDataAvailable that goes on to call onPrepared, which
     * reads it to configure the player and decide whether to add the FEF idle listener.
     */
    private boolean mIsTitleFirstEpisodeFree;
    /**
     * Listener for IDLE events registered while playing first episode free content. We keep the reference
     * so we can remove it on cleanup.
     */
    private StatusEventListener mIdleListenerWhenPlayingFEF;
    /**
     * Starts true and is updated in onNetworkConnectivityChanged; the reconnection runnable reads
     * it on the scheduled executor's thread and skips connect() while the phone is offline.
     */
    private boolean mHasNetworkAccess = true;
    /**
     * Every listener registered through addStatusListenerToRemoteDevice is recorded here, so
     * removeListenersFromRemoteDevice can unregister each one with its own event class and then
     * clear the list.
     */
    private final List<BaseStatusEventListener> mRegisteredStatusEventListeners = Lists.newArrayList();
    private final RemoteDeviceRegistry mRemoteDeviceRegistry =
            RemoteDeviceRegistry.getRegistry();
    private final MetricsContextManager mMetricsContextManager = MetricsContextManager.getInstance();
    private final SecondScreenManager mSecondScreenManager = SecondScreenManager.getInstance();
    /**
     * Shared executor from the manager; it runs the delayed reconnection runnable, backs the
     * status requester used during ad breaks and is also handed to the remote video player.
     */
    private final ScheduledExecutorService mScheduledExecutor = mSecondScreenManager.getScheduledExecutor();
    private final SecondScreenConfig mSecondScreenConfig = SecondScreenConfig.getInstance();
    private final HandlerBasedListenerProxyFactory mProxyFactory = HandlerBasedListenerProxyFactory.getInstance();
    /**
     * Its connection listener is attached in addListenersToRemoteDevice and detached in
     * removeListenersFromRemoteDevice, which also cancels any pending reconnection.
     */
    private final RemoteDeviceConnectionEventListener mReconnectionEventListener =
            new RemoteDeviceConnectionEventListener();
    /**
     * Count of one, released once when playback data is accepted; OnNewIntentAsyncTask waits on it
     * for up to 15000 ms. In the branch that shows the first-episode-free dialog it is never
     * released, so a later new intent waits the full timeout.
     */
    private final CountDownLatch mPlaybackDataAvailableLatch = new CountDownLatch(1);
    /**
     * terminateAndLaunchPlaybackLocally records the remote device key here before handing playback
     * to the phone.
     */
    private PullbackRegistry mPullbackRegistry = PullbackRegistry.getInstance();

    /**
     * Single-thread executor that cleanup shuts down when the activity is destroyed.
     */
    private final ExecutorService mFeatureExecutorService = NamedExecutors.newSingleThreadExecutor(
            "AIV.Companion Mode Feature Executer", Profiler.TRACE_LV_2);
    /**
     * Serial executor from the manager; the same instance is given to the remote video player, and
     * onPrepared queues the optimistic start runnable on it.
     */
    private final ExecutorService mRemoteDeviceCommandExecutor = mSecondScreenManager.getSerialTaskExecutor();

    /**
     * Built in onBeforeInject with the revisit fallback ref marker; processCompanionModeIntent
     * uses it to turn the intent into the data that configures the dispatch machine.
     */
    private VideoDispatchData.ExternalFactory mVideoDispatchDataFactory;

    // services
    @Feature private HeroImageController mHeroImageController;
    /**
     * Configured and executed per launch intent, and later told about activity results, stop and
     * destroy; its dispatch data also supplies the ref marker read in onPrepared.
     */
    @Inject VideoDispatchStateMachine mDispatchMachine;
    @Inject PlaybackUserControlsWindowFactory mPlaybackUserControlsWindowFactory;
    @Inject ItemFactory mItemFactory;
    @Inject GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    @Inject DownloadService mDownloadService;
    @Inject ClientDownloadManager mClientDownloadManager;
    @Inject UnifiedDialogsFactory mDialogFactory;
    @Inject DialogBuilderFactory mDialogBuilderFactory;
    @Inject ClickListenerFactory mClickListenerFactory;
    @Inject DrawableSupplierFactory mDrawableSupplierFactory;
    @Inject ExternalLauncherNotifier mLauncherNotifier;
    @Inject MarketplaceManager mMarketplaceManager;
    @Inject DBOpenHelperFactory mDBOpenHelperFactory;
    @Inject PeekTiltManager mPeekTiltManager;

    private CompanionModeDialogFactory mCompanionModeDialogFactory;
    private CompanionModeMetricsHelper mMetricsHelper;
    private CommunicationErrorDialogController mCommunicationErrorDialogController;
    private DeviceOfflineDialogController mDeviceOfflineDialogController;
    private CommunicationErrorReporter mCommunicationErrorReporter;
    private FirstEpisodeFreeDialogController mFefDialogController;
    private PlaybackPresenters mPlaybackPresenters;
    private PlaybackPresenters.Creator mPlaybackPresentersCreator;
    private PlaybackContext mPlaybackContext;
    private OverlayController mWindowOverlayController;
    private PlaybackController mPlaybackController;
    private PlaybackFeatureContext mPlaybackFeatureContext;
    private Marketplace mMarketplace;
    private SecondScreenVideoPlayer mSecondScreenVideoPlayer;
    private PlaybackListenerProxy mPlaybackListenerProxy;
    private SecondScreenVideoClientPresentation mVideoPresentation;
    private PlaybackSubEventProcessor mPlaybackSubEventProcessor;
    private ATVRemoteDevice mATVRemoteDevice;
    private RemoteDeviceStatusRequester mRemoteDeviceStatusRequester;
    private PlaybackTitleCheckRequestDelegate mPlaybackTitleCheckRequestDelegate;
    private UserWatchSessionResolver mUserWatchSessionResolver;
    /**
     * The latest instance of each async task is kept so it can be cancelled before a replacement
     * starts and again in cleanup.
     */
    private OnNewIntentAsyncTask mOnNewIntentTask;
    private RequestStatusAsyncTask mRequestStatusTask;
    private StartPlaybackAsyncTask mStartPlaybackTask;
    private TransformIntentOnCreateAsyncTask mTransformOnCreateTask;
    private UserActivityHistory mUserActivityReporter;

    /**
     * The creator is bound to the cached marketplace; createPlaybackPresenters uses it to build
     * presenters from the user controls root.
     */
    private PlaybackPresenters.Creator getPlaybackPresentersCreator(@Nonnull final Marketplace marketplace) {
        return new SecondScreenPlaybackPresentersCreator(marketplace);
    }

    /**
     * Builds the feature context, presenter creator, activity-history reporter and hero image
     * controller that onCreateAfterInject, onPrepared and the hero image update read later.
     */
    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();
        mMarketplace = mMarketplaceManager.getMarketplaceFromCache();
        mPlaybackFeatureContext = getPlaybackFeatureContext();
        mPlaybackPresentersCreator = getPlaybackPresentersCreator(mMarketplace);

        final AccountManager accountManager = Identity.getInstance().getAccountManager();

        mUserActivityReporter = new UserActivityHistory(accountManager, mLauncherNotifier, mDBOpenHelperFactory);

        // Initialize Hero Image Controller
        final int heroImageWidth = getResources().getInteger(R.integer.avod_dp_hero_image_width);
        mHeroImageController = new HeroImageController(
                getApplicationContext(), mActivityLoadtimeTracker, R.id.HeroView, heroImageWidth);
    }

    /**
     * Companion-mode ref markers supply the incoming fallbacks, the back and close markers, and
     * the revisit fallback given to the dispatch data factory.
     */
    private final PlaybackRefMarkers mPlaybackRefMarkers = PlaybackRefMarkers.getCompanionModeRefMarkers();
    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker tracker) {
        // Three fallbacks cover a first visit, a revisit and a revisit after sleep, in that order.
        getRefMarkerTracker().configureIncomingFallbacks(
                mPlaybackRefMarkers.getFirstVisitFallback(),
                mPlaybackRefMarkers.getRevisitFallback(),
                mPlaybackRefMarkers.getRevisitAfterSleepFallback());
        getRefMarkerTracker().configureOutgoingBackPressDefault(mPlaybackRefMarkers.getBackButtonRefMarker());
    }

    /**
     * Window features are set here because Android requires requestFeature before any content is
     * added, and setContentView runs later in onResumeAfterInject.
     */
    @Override
    public void onBeforeInject(@Nullable final Bundle savedInstanceState) {
        mWindow = getWindow();

        // Don't show title bar
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        mWindow.setFormat(PixelFormat.TRANSPARENT);

        // Created before super.onBeforeInject so the factory exists by the time any later
        // lifecycle step processes an intent.
        mVideoDispatchDataFactory = new VideoDispatchData.ExternalFactory(mActivity, mPlaybackRefMarkers.getRevisitFallback());
        super.onBeforeInject(savedInstanceState);
    }

    @Override
    protected int getBackgroundLayoutId() {
        return R.layout.activity_companion_mode_background;
    }

    @Override
    public void onCreateAfterInject(@Nullable final Bundle savedInstanceState) {
        // The profile manager is set up with the feature context from
        // postInjectionInitializeInBackground before the intent is examined.
        super.onCreateAfterInject(savedInstanceState);
        mProfileManager.initializeProfile(mPlaybackFeatureContext);
        mProfileManager.initializeFeatures(this);

        final Intent intent = getIntent();
        // With no intent there is nothing to process, so the activity finishes before any device
        // or helper is created.
        if (intent == null) {
            DLog.warn("Received null intent, finishing activity");
            finish();
        } else {
            // The resolver later supplies the last known user watch session id when playback moves
            // to the phone.
            mUserWatchSessionResolver = new UserWatchSessionResolver(mMetricsContextManager);

            /*
             * Attempt to transform the intentOnCreate. Depending on whether or not it requires a transformation,
             * we'll either kick an async task off to do so, or leave the processing to onResumeAfterInject, and set
             * mDoesIntentNeedTransformed properly.
             */
            final CompanionModeIntentTransformerFactory transformerFactory =
                    new CompanionModeIntentTransformerFactory(this, mRemoteDeviceRegistry, mSecondScreenManager);
            final CompanionModeIntentTransformer intentTransformer = transformerFactory.createIntentTransformerForIntent(intent);
            // A NoOpIntentTransformer means the intent can be used as received, so processing is
            // left to onResumeAfterInject; any other transformer means processing waits for the
            // background task.
            mDoesIntentNeedTransformed = !(intentTransformer instanceof NoOpIntentTransformer);
            if (mDoesIntentNeedTransformed) {
                // The intent is transformed on a background thread, and we will not process the intent until
                // onIntentTransformedOnCreate is invoked.
                cancelAsyncTaskIfNeeded(mTransformOnCreateTask);
                mTransformOnCreateTask =
                        new TransformIntentOnCreateAsyncTask(this, intentTransformer, intent);
                mTransformOnCreateTask.execute();
            }
        }
    }

    @VisibleForTesting
    void onIntentTransformedOnCreate(@Nonnull final Intent intent) {
        // Reached from the transform task's onPostExecute; the UI-thread check guards the view and
        // helper setup that processing triggers.
        ThreadUtils.throwIfNotOnUIThread();
        processCompanionModeIntent(intent);
    }

    private void processCompanionModeIntent(@Nonnull final Intent intent) {
        // Set before any work so onResumeAfterInject never processes the same intent again, even
        // if a precondition below throws.
        mHasProcessedIntent = true;

        final RemoteDeviceKey deviceKey = intent.getParcelableExtra(IntentKey.REMOTE_DEVICE_KEY.getName());
        // Both checks throw IllegalStateException; the second message lists every registered
        // device to show why the key did not match.
        Preconditions.checkState(deviceKey != null, "Intent contains null device");
        mATVRemoteDevice = (ATVRemoteDevice) mRemoteDeviceRegistry.getDeviceByDeviceKey(deviceKey);
        Preconditions.checkState(mATVRemoteDevice != null,
                String.format("There's no device with key (%s). Devices in registry: %s", deviceKey, mRemoteDeviceRegistry.getAllDevices()));

        // The dispatch machine delivers its result to mPlaybackDataConsumer, which continues into
        // onPrepared and the start command when the title is playable on the device.
        final VideoDispatchData videoDispatchData = mVideoDispatchDataFactory.createForIntent(intent);
        mDispatchMachine.configure(videoDispatchData, mPlaybackRefMarkers);
        mDispatchMachine.execute(this, mPlaybackDataConsumer);

        // The launch context combines the dispatch data's user watch session id with values from
        // the intent and is fed to the metrics helper below.
        final SecondScreenLaunchContext launchContext = SecondScreenIntentHelper.getLaunchContextFromIntent(
                videoDispatchData.getUserWatchSessionId(), intent);

        DLog.logf("Launched with context=%s", launchContext.toString());

        mCompanionModeDialogFactory = new CompanionModeDialogFactory(mDialogBuilderFactory, mDialogFactory);
        mCommunicationErrorDialogController = new CommunicationErrorDialogController(
                this, mATVRemoteDevice, mCompanionModeDialogFactory);
        mFefDialogController = new FirstEpisodeFreeDialogController(this, mATVRemoteDevice, mCompanionModeDialogFactory);
        mMetricsHelper = new CompanionModeMetricsHelper(mATVRemoteDevice.getDeviceDetails(), launchContext,
                mSecondScreenManager.getEventReporterFactory(), mMetricsContextManager);

        // Every start, status and reconnection failure goes through this reporter; its timeout
        // length comes from the companion-mode spinner timeout in config.
        mCommunicationErrorReporter = new CommunicationErrorReporter(
                mMetricsHelper,
                mUiHandler,
                mCommunicationErrorDialogController,
                mSecondScreenConfig.getCompanionModeSpinnerTimeoutInMillis());

        // Created here and handed to the remote video player in onPrepared.
        mPlaybackListenerProxy = new PlaybackListenerProxy();
        mRemoteDeviceStatusRequester =
                new RemoteDeviceStatusRequester(mATVRemoteDevice, mScheduledExecutor, mMetricsContextManager);
    }

    @Override
    public void onActivityResultAfterInject(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResultAfterInject(requestCode, resultCode, data);
        // The dispatch machine gets every activity result after the base class has seen it.
        mDispatchMachine.onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onStartAfterInject() {
        super.onStartAfterInject();
        // Cleared on every start so isActivityInForeground can turn true again after a stop.
        mIsStopped = false;
    }

    @Override
    protected void onResumeAfterInject() {
        super.onResumeAfterInject();
        mIsPaused = false;

        // If mDoesIntentNeedTransformed is false, we process the intent here, on main thread.
        if (!mDoesIntentNeedTransformed && !mHasProcessedIntent) {
            processCompanionModeIntent(getIntent());
        }

        // Set the user controls overlay
        if (mRootView == null) {
            // The layout is inflated on the first resume only, after the window features from
            // onBeforeInject were set.
            setContentView(R.layout.activity_companion_mode);

            mRootView = ViewUtils.findViewById(mActivity, R.id.OverlayView, FrameLayout.class);

            // Set view in background state, we will make the user controls visible as needed.
            mRootView.findViewById(R.id.UserControls).setVisibility(View.GONE);

            // The hero controller binds its views only after the layout that contains them exists.
            mHeroImageController.setViewsFrom(this);
            mHeroImageController.setHeroImageAlpha(102);
        }
    }

    @Override
    public void onPauseAfterInject() {
        // Set before super so isActivityInForeground is already false while the base class pauses.
        mIsPaused = true;
        super.onPauseAfterInject();
    }

    @Override
    protected void onStopAfterInject() {
        // The stopped flag is set before super, and the dispatch machine is told after the base
        // class has stopped.
        mIsStopped = true;
        super.onStopAfterInject();
        mDispatchMachine.onActivityStop();
    }

    @Override
    public void onDestroyAfterInject() {
        // Listeners, presenters, tasks and timeouts are released before the dispatch machine and
        // base class are destroyed.
        cleanup();
        mDispatchMachine.onActivityDestroy();

        super.onDestroyAfterInject();
    }

    @Override
    protected void onRestartAfterInject() {
        DLog.log("Companion Mode onRestart");
        super.onRestartAfterInject();
        // Coming back from stopped, the remote state may have changed, so the spinner is shown and
        // a fresh status request is sent; RequestStatusAsyncTask hides the spinner when it
        // finishes.
        mIsStopped = false;

        getLoadingSpinner().show();
        requestStatusFromRemoteDevice();
    }

    @Override
    public void onBackPressedAfterInject() {
        // Features in the profile manager may consume the back press; otherwise the activity
        // finishes, and because finish records the close marker, both the close marker and the
        // default back marker are recorded.
        if (!mProfileManager.onBackPressed()) {
            finish();
            getRefMarkerTracker().onBackPressedWithDefaultMarker();
        }
    }

    @Override
    protected void onNewIntentAfterInject(final Intent intent) {
        super.onNewIntentAfterInject(intent);

        // A newer intent replaces any pending one. The task's constructor rejects a null device or
        // metrics helper, so this needs the launch intent to have been processed already.
        cancelAsyncTaskIfNeeded(mOnNewIntentTask);
        mOnNewIntentTask =
               new OnNewIntentAsyncTask(this, mRemoteDeviceRegistry, mSecondScreenManager, mATVRemoteDevice, intent, mMetricsHelper, mPlaybackDataAvailableLatch);
        mOnNewIntentTask.execute();
    }

    @VisibleForTesting
    void terminateAndLaunchPlaybackLocally() {
        // Reads mMediaPlayerContext and mPlaybackController, so it can run only after onPrepared;
        // OnNewIntentAsyncTask calls it from onPostExecute.
        ThreadUtils.throwIfNotOnUIThread();

        DLog.log("exiting the CompanionMode to launch playback locally");

        // The device is registered as pulled back before local playback starts.
        mPullbackRegistry.registerPullbackDevice(mATVRemoteDevice.getDeviceKey());

        final String asin = mMediaPlayerContext.getVideoSpec().getTitleId();
        // The resume point is the controller's current position, so local playback continues where
        // the remote device was.
        final int resumeTimeInMillis = mPlaybackController.getVideoPosition();
        final UrlType urlType = mMediaPlayerContext.getContentUrlType();
        final String refmarker = getString(R.string.ref_ss_start_playback_from_companionMode);

        final PlaybackInitiator playbackInitiator =
                PlaybackInitiator.forActivity(this, refmarker).forwardResult();
        // Content URLs start full playback carrying the last known user watch session id; any
        // other URL type plays the title as a trailer from the beginning.
        if (UrlType.isContent(urlType)) {
            final String userWatchSessionId =
                    mUserWatchSessionResolver.getLastKnownUserWatchSessionIdentifier(mATVRemoteDevice);
            final VideoDispatchIntent dispatchIntent = SecondScreenIntentHelper
                    .getIntentToLaunchLocalPlaybackForSecondScreenSession(
                            asin, resumeTimeInMillis, urlType, userWatchSessionId);
            playbackInitiator.startPlayback(dispatchIntent);
        } else {
            playbackInitiator.startTrailer(asin);
        }

        // The companion activity finishes once local playback has been launched.
        finish();
    }

    @Override
    protected void onNetworkConnectivityChanged(final DetailedNetworkInfo fromNetwork, final DetailedNetworkInfo toNetwork) {
        super.onNetworkConnectivityChanged(fromNetwork, toNetwork);
        mProfileManager.onNetworkConnectivityChanged(fromNetwork, toNetwork);

        // Keep track of network connectivity (via network manager)
        mHasNetworkAccess = !toNetwork.hasNoNetworkAccess();

        // The offline dialog controller exists only after onPrepared; before that, network changes
        // are just recorded.
        if (mDeviceOfflineDialogController == null) {
            DLog.log("Playback not prepared yet, no wifi dialog to show or dismiss");
        } else if (!fromNetwork.hasNoNetworkAccess() && toNetwork.hasNoNetworkAccess()) {
            DLog.log("Network access lost, showing wifi dialog");
            mDeviceOfflineDialogController.displayDialog();
        } else if (fromNetwork.hasNoNetworkAccess() && !toNetwork.hasNoNetworkAccess()) {
            DLog.log("Network access restored, dismissing wifi dialog");
            mDeviceOfflineDialogController.dismissDialog();
        }
    }

    private void requestStatusFromRemoteDevice() {
        // Any earlier status request is cancelled first, so only the newest one reports a result
        // or error.
        cancelAsyncTaskIfNeeded(mRequestStatusTask);
        mRequestStatusTask =
                new RequestStatusAsyncTask(this, mATVRemoteDevice, mCommunicationErrorReporter, mCommunicationErrorDialogController, mMetricsHelper);
        mRequestStatusTask.execute();
    }

    @Nonnull
    protected Set<Class<? extends PlaybackFeature>> getFeatureSet() {
        // Protected so a subclass can change the features; this set names six, including the
        // second screen feature that the factory below configures for companion play mode.
        return new ImmutableSet.Builder<Class<? extends PlaybackFeature>>().add(
                PlaybackSecondScreenFeature.class,
                WANPlaybackFeature.class,
                PlaybackTrickplayFeature.class,
                PlaybackAccessibilityFeature.class,
                PlaybackXrayFeature.class,
                PlaybackNextupFeature.class
        ).build();
    }

    @Nonnull
    private PlaybackFeatureContext getPlaybackFeatureContext() {
        // The feature context combines the feature factory, the content plugin factory and the
        // feature set above.
        final FeatureFactory<PlaybackFeature> featureFactory = createFeatureFactory();
        final FeatureFactory<ContentFetcherPlugin> pluginFactory = createPluginFactory();
        return new PlaybackFeatureContext.Builder(featureFactory, pluginFactory)
                .putFeatureSet(getFeatureSet())
                .build();
    }

    @Nonnull
    private FeatureFactory<PlaybackFeature> createFeatureFactory() {
        // The common module gets the companion-mode ref markers and a null WhisperCacheUtils.
        final CommonFeatureModule commonFeatureModule =
                new CommonFeatureModule(getApplicationContext(),
                        mClientDownloadManager,
                        mItemFactory,
                        PlaybackRefMarkers.getCompanionModeRefMarkers(),
                        (WhisperCacheUtils) null);

        // Xray uses the companion-mode presenter factory, and the second screen feature is created
        // in COMPANION play mode.
        return new FeatureFactory<PlaybackFeature>()
                .addModule(commonFeatureModule)
                .addProvider(
                        PlaybackXrayFeature.class,
                        new PlaybackXrayFeature.FeatureProvider(getApplicationContext(),
                                mOfflineTransitionFeature, mItemFactory, mMarketplaceResourceProvider,
                                mClickListenerFactory, mDrawableSupplierFactory, mPeekTiltManager,
                                XrayPresenterFactory.COMPANION_MODE_FACTORY))
                .addProvider(
                        PlaybackSecondScreenFeature.class,
                        new PlaybackSecondScreenFeature.FeatureProvider(PlaybackSecondScreenFeature.SecondScreenPlayMode.COMPANION));
    }

    @Nonnull
    private FeatureFactory<ContentFetcherPlugin> createPluginFactory() {
        // Two plugin modules supply the content fetcher plugins; the second also uses the ASIN
        // details service client.
        final BasicPluginModule basicPluginModule = new BasicPluginModule(getApplicationContext(), mDownloadService);
        final KindlePluginModule kindlePluginModule =
                new KindlePluginModule(getApplicationContext(), mDownloadService, mGetAsinDetailsServiceClient);
        return new FeatureFactory<ContentFetcherPlugin>()
                .addModule(basicPluginModule)
                .addModule(kindlePluginModule);
    }

    /**
     * Callback for when the playback data is available. This method will set up the main playback
     * data structures and the user controls for the remote playback.
     */
    private void onPrepared() {
        // Runs from onPlaybackDataAvailable after mMediaPlayerContext and the FEF flag are set;
        // the order of steps matters because later steps read fields built by earlier ones.
        ThreadUtils.throwIfNotOnUIThread();

        // Ad break sub-events from remote status are routed through this processor.
        mPlaybackSubEventProcessor = new AdBreakSubEventProcessor();

        // The player wraps the remote device and pushes playback events into
        // mPlaybackListenerProxy; its own event listener is a no-op.
        mSecondScreenVideoPlayer = new SecondScreenVideoPlayer(
                mATVRemoteDevice, mPlaybackListenerProxy, getSecondScreenVideoPlayerEventListener(), mRemoteDeviceCommandExecutor, mScheduledExecutor);
        mSecondScreenVideoPlayer.setIsFirstEpisodeFreeContent(mIsTitleFirstEpisodeFree);

        // The FEF idle listener is stored separately rather than in
        // mRegisteredStatusEventListeners, so cleanup removes it on its own.
        if (mIsTitleFirstEpisodeFree) {
            mIdleListenerWhenPlayingFEF = new FEFStatusEventListener(mMediaPlayerContext, mSecondScreenVideoPlayer);
            mATVRemoteDevice.addStatusEventListener(mIdleListenerWhenPlayingFEF, IdleDeviceStatusEvent.class);
        }

        // Sub-events flow from the player into the processor and back to the player's listener;
        // the video presentation's listener is added below once it exists.
        mSecondScreenVideoPlayer.addPlaybackSubEventProcessor(mPlaybackSubEventProcessor);

        mPlaybackSubEventProcessor.addPlaybackSubEventListener(mSecondScreenVideoPlayer.getSubEventListener());

        final VideoPlayerPlaybackController.Factory playbackControllerFactory = new VideoPlayerPlaybackController.Factory();
        // The controller drives the remote player under the "2ndScreen" label, and all
        // user-control commands go through it.
        mPlaybackController = playbackControllerFactory.createFull(mSecondScreenVideoPlayer, "2ndScreen");

        mVideoPresentation = new SecondScreenVideoClientPresentation(
                mMediaPlayerContext, mPlaybackController, mMetricsHelper.getEventReporter());
        mPlaybackSubEventProcessor.addPlaybackSubEventListener(mVideoPresentation.getSubEventListener());

        // A dispatch without a ref marker falls back to the first-visit marker.
        final String receivedRefMarker = MoreObjects.firstNonNull(mDispatchMachine.getDispatchData().getRefMarker(),
                mPlaybackRefMarkers.getFirstVisitFallback());
        mPageInfoHolder.onVideoContextChanged(receivedRefMarker, mMediaPlayerContext);

        // Needs mVideoPresentation, built just above, to attach the ad lifecycle listener.
        setupUIProxyEventListeners();

        // These two listeners turn the initial buffering and the start of playback into control
        // enabling, spinner hiding and launch metrics.
        mPlaybackController.getEventDispatch().addPlaybackSessionBufferEventListener(
                mPlaybackSessionBufferEventListener);
        mPlaybackController.getEventDispatch().addPlaybackStateEventListener(mPlaybackStateListener);

        final RelativeLayout userControlsRoot = (RelativeLayout) findViewById(R.id.UserControls);

        // Make the user controls visible
        userControlsRoot.setVisibility(View.VISIBLE);
        userControlsRoot.requestFocus();

        // The overlay controller and its views are created here, and its view is offered to the
        // user controls window factory below.
        mWindowOverlayController = OverlayController.createControllerAndViews(this,
                DebugConfig.getInstance(), mUserConfig, mNetworkConnectionManager, mMetricsDebugger,
                LimitedConnectivityDetector.getInstance());

        final PopupWindow window = mPlaybackUserControlsWindowFactory.getOptionalWindow(
                this, mWindowOverlayController.getView());

        // Creating this controller is what lets onNetworkConnectivityChanged show or dismiss the
        // offline dialog.
        mDeviceOfflineDialogController = new DeviceOfflineDialogController(
                this, mCompanionModeDialogFactory, mOfflineTransitionFeature, mMediaPlayerContext);

        mPlaybackPresenters = createPlaybackPresenters(userControlsRoot, window);
        mPlaybackPresenters.setDataSource(mVideoPresentation);

        // The user controls stay hidden until mPlaybackStateListener's onStart calls
        // onStartingPlayback.
        final UserControlsPresenter userControlsPresenter = mPlaybackPresenters.getUserControlsPresenter();
        // Do not allow user controls to be shown initially, they will be shown once playback starts
        userControlsPresenter.hide();

        final PlaybackFeatureFocusManager featureFocusManager = mPlaybackFeatureContext.getPlaybackFeatureFocusManager();
        // No distraction handling is needed on the phone, so a no-op observer is used.
        featureFocusManager.initialize(new NoOpDistractionObserver());

        // Nextup launches a new companion mode activity for the next title on the same remote device.
        final NextupLaunchManager nextupLaunchManager = new CompanionModeNextupLauncher(this, mATVRemoteDevice.getDeviceKey());

        // The context gathers the presentation, presenters, views and no-op spinner, background
        // and fadeout controllers; addListenersToRemoteDevice and the enable and disable helpers
        // read it, so it must exist before them.
        mPlaybackContext = new PlaybackContext(
                mVideoPresentation,
                mPlaybackPresenters,
                mRootView,
                userControlsRoot,
                nextupLaunchManager,
                new FullscreenCoordinator(getWindow()),
                FadeoutContextFactory.NOOP_CONTEXT,
                featureFocusManager,
                mPlaybackFeatureContext.getPlaybackContentPluginManager(),
                new NoOpSpinnerController(),
                new NoOpPlaybackBackgroundController(),
                getPopupWindow());
        mProfileManager.prepareForPlayback(mPlaybackContext);

        // Status delegates are built from mPlaybackPresenters and mPlaybackContext, so
        // registration comes after both.
        addListenersToRemoteDevice();
        mPlaybackController.setEnabled(true);
        // The runnable runs on the remote command executor and tells the player to act as started,
        // using the spec's start time and the item's runtime, before the first remote status
        // arrives.
        mRemoteDeviceCommandExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Increases responsiveness by changing the PlayPause drawable before remote status is received
                final long startTimeMillis = mMediaPlayerContext.getVideoSpec().getStartTime().getTotalMilliseconds();
                final long durationMillis = mMediaPlayerContext.getItem().getRuntime();
                mSecondScreenVideoPlayer.optimisticallyStartWhileWaitingForRemoteStatus(startTimeMillis, durationMillis);
            }
        });
    }

    private void setupUIProxyEventListeners() {
        // Both wrapped listeners check that they run on the UI thread, so they are registered only
        // through the proxies made by createUiProxy.
        final PlaybackEventListener playbackEventListener =
                new CompanionModePlaybackEventListener(this, mCommunicationErrorReporter);
        final PlaybackEventListener uiProxyPlaybackEventListener = mProxyFactory.createUiProxy(
                PlaybackEventListener.class, playbackEventListener);
        mSecondScreenVideoPlayer.addListener(uiProxyPlaybackEventListener);

        final AdLifecycleListener adsPlaybackEventListener =
                new CompanionModeAdLifecycleListener(this, mRemoteDeviceStatusRequester);
        final AdLifecycleListener uiProxyAdEventListener =
            mProxyFactory.createUiProxy(AdLifecycleListener.class, adsPlaybackEventListener);
        mVideoPresentation.addAdLifecycleListener(uiProxyAdEventListener);

        // Start the proxy event dispatch on both classes
        EventListenerProxy.startDispatchingEvents(uiProxyPlaybackEventListener, uiProxyAdEventListener);
    }

    private Optional<PopupWindow> getPopupWindow() {
        // Companion mode uses no popup window, so the playback context always gets an absent
        // Optional.
        return Optional.absent();
    }

    private SecondScreenVideoPlayerEventListener getSecondScreenVideoPlayerEventListener() {
        // The player requires a listener, but companion mode ignores its start, seek and pause
        // callbacks.
        return new SecondScreenVideoPlayerEventListener() {

            @Override
            public void onStart() {}

            @Override
            public void onSeekTo(final int position) {}

            @Override
            public void onPause() {}
        };
    }

    @VisibleForTesting
    void terminateAndStartNewCompanionActivity(@Nonnull final Intent intent) {
        // Finishes first, then starts the replacement activity; used for new intents and for
        // next-up titles.
        finish();
        startActivity(intent);
    }

    private void addListenersToRemoteDevice() {
        // The caption and stream-quality delegates are shared by all the status listeners below.
        final ClosedCaptioningRemoteStatusDelegate closedCaptioningRemoteStatusDelegate = getClosedCaptioningRemoteStatusDelegate();
        final StreamQualityRemoteStatusDelegate streamQualityRemoteStatusDelegate = getStreamQualityRemoteStatusDelegate();

        final PlaybackRemoteStatusDelegate playPauseRemoteStatusDelegate = getPlayPauseRemoteStatusDelegate();

        // Playing and paused events each get two listeners: one updates the remote player and one
        // forwards to the no-op play-pause delegate.
        final PlayingStatusEventListener playingStatusEventListener = new PlayingStatusEventListener(
                mSecondScreenVideoPlayer,
                closedCaptioningRemoteStatusDelegate,
                streamQualityRemoteStatusDelegate,
                mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(playingStatusEventListener);

        final PlayingStatusEventListener videoPlayerPlayingStatusEventListener = new PlayingStatusEventListener(
                playPauseRemoteStatusDelegate,
                closedCaptioningRemoteStatusDelegate,
                streamQualityRemoteStatusDelegate,
                mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(videoPlayerPlayingStatusEventListener);

        final PausedStatusEventListener pausedStatusEventListener =
                new PausedStatusEventListener(
                        mSecondScreenVideoPlayer,
                        closedCaptioningRemoteStatusDelegate,
                        streamQualityRemoteStatusDelegate,
                        mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(pausedStatusEventListener);

        final PausedStatusEventListener videoPlayerPausedStatusEventListener =
                new PausedStatusEventListener(
                        playPauseRemoteStatusDelegate,
                        closedCaptioningRemoteStatusDelegate,
                        streamQualityRemoteStatusDelegate,
                        mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(videoPlayerPausedStatusEventListener);

        // Buffering, stopped, idle and unknown events each get a single listener that updates the
        // remote player, so eight listeners are registered in all.
        final BufferingStatusEventListener bufferingStatusEventListener =
                new BufferingStatusEventListener(
                        mSecondScreenVideoPlayer,
                        closedCaptioningRemoteStatusDelegate,
                        streamQualityRemoteStatusDelegate,
                        mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(bufferingStatusEventListener);

        final StoppedStatusEventListener stoppedStatusEventListener =
                new StoppedStatusEventListener(
                        mSecondScreenVideoPlayer,
                        closedCaptioningRemoteStatusDelegate,
                        streamQualityRemoteStatusDelegate,
                        mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(stoppedStatusEventListener);

        final IdleStatusEventListener idleStatusEventListener =
                new IdleStatusEventListener(
                        mSecondScreenVideoPlayer,
                        closedCaptioningRemoteStatusDelegate,
                        streamQualityRemoteStatusDelegate,
                        mPlaybackTitleCheckRequestDelegate);
        addStatusListenerToRemoteDevice(idleStatusEventListener);

        final UnknownStatusEventListener unknownStatusEventListener =
                new UnknownStatusEventListener(
                        mSecondScreenVideoPlayer,
                        closedCaptioningRemoteStatusDelegate,
                        streamQualityRemoteStatusDelegate,
                        mPlaybackTitleCheckRequestDelegate);

        /*
         * In Companion Mode, listen for disconnects/reconnects and unknown statuses
         * so we can re-request status on reconnection
         */
        mReconnectionEventListener.addConnectionListener();
        // The unknown-status listener is registered after the connection listener is attached.
        addStatusListenerToRemoteDevice(unknownStatusEventListener);
    }

    private void addStatusListenerToRemoteDevice(@Nonnull final BaseStatusEventListener listener) {
        // Recording the listener is what lets removeListenersFromRemoteDevice unregister it; a
        // listener added directly to the device is not removed there.
        mATVRemoteDevice.addStatusEventListener(listener, listener.getListeningClass());
        mRegisteredStatusEventListeners.add(listener);
    }

    private PlaybackRemoteStatusDelegate getPlayPauseRemoteStatusDelegate() {
        // Every callback is empty, so the second playing and paused listeners act only through
        // their shared caption, quality and title-check delegates.
        return new PlaybackRemoteStatusDelegate() {

            @Override
            public void onRemoteStopped(@Nonnull final StoppedDeviceStatusEvent stoppedStatusEvent) {
            }

            @Override
            public void onRemotePlaying(@Nonnull final PlayingDeviceStatusEvent playingStatusEvent) {
            }

            @Override
            public void onRemotePaused(@Nonnull final PausedDeviceStatusEvent pausedStatusEvent) {
            }

            @Override
            public void onRemoteIdle(@Nonnull final IdleDeviceStatusEvent idleStatusEvent) {
            }

            @Override
            public void onRemoteBuffering(@Nonnull final BufferingDeviceStatusEvent bufferingStatusEvent) {
            }

            @Override
            public void onRemoteUnknown(@Nonnull final UnknownDeviceStatusEvent unknownStatusEvent) {
            }
        };
    }

    /**
     * Disable the user controls, in order to prevent user from pressing anything
     * related to playback while the remote device is busy.
     */
    @VisibleForTesting
    void disableUserControls() {
        // Reads mPlaybackContext, so it works only after onPrepared; the state listener and the ad
        // listener call it.
        final ViewGroup userControlsView = mPlaybackContext.getUserControlsView();
        disableEnableUserControls(false, userControlsView);
    }

    /**
     * Enable the user controls. See {@link #disableUserControls()}
     */
    @VisibleForTesting
    void enableUserControls() {
        final ViewGroup userControlsView = mPlaybackContext.getUserControlsView();
        disableEnableUserControls(true, userControlsView);
    }

    private static void disableEnableUserControls(final boolean enableOrDisable, final ViewGroup viewGroup) {
        // Each of the seven ids must be present under viewGroup, because a missing view gives null
        // and the loop below dereferences every entry.
        final View videoSeekbar = viewGroup.findViewById(R.id.VideoSeekbar);
        final View videoStepBackView = viewGroup.findViewById(R.id.VideoStepBack);
        final View nextupView = viewGroup.findViewById(R.id.Nextup);
        final View clcView = viewGroup.findViewById(R.id.SubtitleOptions);
        final View videoZoomView = viewGroup.findViewById(R.id.VideoZoom);
        final View secondScreenView = viewGroup.findViewById(R.id.SecondScreen);
        final View videoPlayPauseView = viewGroup.findViewById(R.id.VideoPlayPause);

        final ImmutableList<View> userControlViews = ImmutableList.of(videoSeekbar,
                videoStepBackView,
                nextupView,
                clcView,
                videoZoomView,
                secondScreenView,
                videoPlayPauseView);

        for (final View view : userControlViews) {
            view.setEnabled(enableOrDisable);
            // Disabled controls are drawn at 30 percent opacity and enabled ones fully opaque, so
            // the state is visible as well as enforced.
            view.setAlpha(enableOrDisable ? 1.0F : 0.3F);
        }
    }

    private StreamQualityRemoteStatusDelegate getStreamQualityRemoteStatusDelegate() {
        // The quality presenter is initialized with the user controls presenter before it is
        // wrapped in the updater that receives quality changes.
        final PlaybackQualityPresenter videoQualityControlsPresenter = mPlaybackPresenters.getVideoQualityControlsPresenter();
        videoQualityControlsPresenter.initialize(mPlaybackPresenters.getUserControlsPresenter());
        final PlaybackQualityChangedEventListener qualityEventListener = new DefaultPlaybackQualityUpdater(videoQualityControlsPresenter);
        return new StreamQualityRemoteStatusDelegateImpl(qualityEventListener);
    }

    private ClosedCaptioningRemoteStatusDelegate getClosedCaptioningRemoteStatusDelegate() {
        // The caption delegate updates the subtitle button from remote status, using the
        // presenters held by the playback context.
        final SubtitleButtonController subtitleController = mPlaybackContext.getPlaybackPresenters().getSubtitleButtonController();
        return new ClosedCaptioningRemoteStatusDelegateImpl(subtitleController);
    }

    private void onStartingPlayback() {
        // Called when playback starts; the spinner is hidden and peek-tilt is initialized but left
        // disabled.
        getLoadingSpinner().hide();
        mPeekTiltManager.initialize(this);
        mPeekTiltManager.setEnabled(false);

        // Defensive check in case the presenters are not initialized yet.
        if (mPlaybackPresenters != null) {
            mPlaybackPresenters.getUserControlsPresenter().show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // The profile manager consumes the event when it returns true; otherwise the default
        // handling runs.
        return mProfileManager.dispatchTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return mProfileManager.onTouchEvent(ev) ? true : super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        return mProfileManager.dispatchKeyEvent(keyEvent) ? true : super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public void finish() {
        // Every finish, whatever triggered it, records the close ref marker after the base class
        // finishes.
        super.finish();
        getRefMarkerTracker().onBackPressed(mPlaybackRefMarkers.getCloseRefMarker());
    }

    private void cleanup() {
        DLog.log("Clean up");

        // The profile manager is reset and destroyed every time, even when playback never started.
        mProfileManager.reset();
        mProfileManager.destroy();

        // Removing the controller's listeners before dropping it stops late buffer or state events
        // from reaching a destroyed activity.
        if (mPlaybackController != null) {
            mPlaybackController.getEventDispatch().removePlaybackSessionBufferEventListener(
                    mPlaybackSessionBufferEventListener);
            mPlaybackController.getEventDispatch().removePlaybackStateEventListener(
                    mPlaybackStateListener);
            mPlaybackController = null;
        }

        // Removes the recorded status listeners and the connection listener, and cancels any
        // pending reconnection.
        removeListenersFromRemoteDevice();

        // remove this listener because we don't need it anymore. it won't be removed by removeListenersFromRemoteDevice
        if (mIdleListenerWhenPlayingFEF != null) {
            mATVRemoteDevice.removeStatusEventListener(mIdleListenerWhenPlayingFEF, IdleDeviceStatusEvent.class);
        }

        // A pending timeout would otherwise fire later and show the error dialog for a destroyed
        // activity.
        if (mCommunicationErrorReporter != null) {
            mCommunicationErrorReporter.cancelRequestTimeout();
        }

        // Presenters are reset, hidden and cleared before the reference is dropped, so a late
        // onStartingPlayback finds null and skips showing controls.
        if (mPlaybackPresenters != null) {
            mPlaybackPresenters.getVideoQualityControlsPresenter().reset();
            mPlaybackPresenters.getUserControlsPresenter().hide();
            mPlaybackPresenters.clear();
            mPlaybackPresenters = null;
        }

        if (mRootView != null) {
            mRootView.removeAllViews();
            mRootView = null;
        }

        if (mVideoPresentation != null) {
            mVideoPresentation.terminate();
            mVideoPresentation = null;
        }

        mSecondScreenVideoPlayer = null;

        // Shutdown feature executor
        mFeatureExecutorService.shutdown();

        // All four task slots are cancelled; empty slots are skipped by cancelAsyncTaskIfNeeded.
        cancelAsyncTasksIfNeeded(mTransformOnCreateTask, mOnNewIntentTask, mRequestStatusTask, mStartPlaybackTask);
        if (mRemoteDeviceStatusRequester != null) {
            // Stops any periodic status requests started for an ad break.
            mRemoteDeviceStatusRequester.cancel();
        }
    }

    private void cancelAsyncTasksIfNeeded(@Nonnull final ATVAndroidAsyncTask<?,?,?>... tasks) {
        for (final ATVAndroidAsyncTask<?,?,?> task : tasks) {
            cancelAsyncTaskIfNeeded(task);
        }
    }

    /**
     * A null task is ignored; otherwise cancel is called with true, allowing a running background
     * step to be interrupted.
     */
    private void cancelAsyncTaskIfNeeded(@Nullable final ATVAndroidAsyncTask<?,?,?> task) {
        if (task != null) {
            DLog.logf("Async task (%s) is (%s), cancelling it", task, task.getStatus());
            task.cancel(true);
        }
    }

    private void removeListenersFromRemoteDevice() {
        // Nothing was registered if the intent was never processed, so a null device skips removal
        // entirely.
        if (mATVRemoteDevice != null) {
            for (final BaseStatusEventListener listener : mRegisteredStatusEventListeners) {
                mATVRemoteDevice.removeStatusEventListener(listener, listener.getListeningClass());
            }

            mRegisteredStatusEventListeners.clear();
            // Detaching the connection listener also cancels a scheduled reconnection, so no
            // connect attempt runs after cleanup.
            mReconnectionEventListener.removeConnectionListener();
        }
    }

    private void startPlaybackOnRemoteDevice() {
        // Called from onPlaybackDataAvailable right after onPrepared, which has already built the
        // player and controller.
        ThreadUtils.throwIfNotOnUIThread();

        DLog.logf("Starting playback on remote device (%s)", mATVRemoteDevice);

        // The timeout scheduled here is cancelled and scheduled again in the task's onPreExecute,
        // so the waiting period counts from when the task begins.
        mCommunicationErrorReporter.scheduleRequestTimeout(SecondScreenVideoPlayerErrorCodes.START_ERROR);

        // A cancelled earlier task does not reach its onPostExecute, so it cannot report a stale
        // start failure.
        cancelAsyncTaskIfNeeded(mStartPlaybackTask);
        mStartPlaybackTask = new StartPlaybackAsyncTask(mATVRemoteDevice, mMetricsHelper, mCommunicationErrorReporter, mMediaPlayerContext);
        mStartPlaybackTask.execute();
    }

    @Nonnull
    private PlaybackPresenters createPlaybackPresenters(
            @Nonnull final View root, final PopupWindow window) {
        // Builds the presenter set under the user controls root, with this activity as context and
        // the optional popup window.
        return mPlaybackPresentersCreator.createFromRoot(root, this, window);
    }

    /*
     *
     * Playback Event Listeners
     *
     */
    private final PlaybackSessionBufferEventListener mPlaybackSessionBufferEventListener =
            new PlaybackSessionBufferEventListener() {
        @Override
        public void onBufferStart(final PlaybackBufferEventType eventType,
                final PlaybackEventContext playbackEventContext) {
            // When the remote device reports its initial loading, the start command has been
            // answered, so the pending START_ERROR timeout is cancelled.
            if (eventType == PlaybackBufferEventType.INITIAL_LOADING) {
                DLog.log("Received INITIAL_LOADING buffer start event. We'll wait until playback starts");
                mCommunicationErrorReporter.cancelRequestTimeout();
            }
        }

        @Override
        public void onBufferProgress(final float progress) {
        }

        @Override
        public void onBufferEnd(final PlaybackBufferEventType eventType,
                final PlaybackEventContext playbackEventContext) {
            // The end of initial loading counts as a successful launch: metrics and the profiler
            // record success and the controls disabled at start become usable. Other buffer types
            // are ignored.
            if (eventType == PlaybackBufferEventType.INITIAL_LOADING) {
                mMetricsHelper.reportSuccessfulLaunch();
                DLog.log("Received INITIAL_LOADING buffer end event. Enable user controls.");
                SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.OPTIMISTIC_CM_TIME,
                        SecondScreenMetrics.SecondScreenPerfEventType.SUCCESS,
                        mATVRemoteDevice.getDeviceKey());
                enableUserControls();
            }
        }
    };

    private final PlaybackStateEventListener mPlaybackStateListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(final PlaybackEventContext playbackEventContext) {
            // At start the spinner hides and the controls appear, but they are disabled at once
            // and stay dimmed until the INITIAL_LOADING buffer end enables them.
            onStartingPlayback();
            SecondScreenProfiler.onEvent(SecondScreenMetrics.SecondScreenPerfEvent.OPTIMISTIC_CM_TIME,
                    SecondScreenMetrics.SecondScreenPerfEventType.ATTEMPT,
                    mATVRemoteDevice.getDeviceKey());
            disableUserControls();
        }
    };

    /*
     *
     * Playback Data Consumer
     *
     */
    private final PlaybackDataConsumer mPlaybackDataConsumer = new PlaybackDataConsumer() {
        @Override
        public void onPlaybackDataAvailable(@Nonnull final MediaPlayerContext playerContext,
                final CachedVideoPresentation cachedVideoPresentation) {
            // The dispatch machine calls back here on the UI thread; the context is stored first
            // because everything that follows reads it.
            ThreadUtils.throwIfNotOnUIThread();

            mMediaPlayerContext = playerContext;

            final Item item = mMediaPlayerContext.getItem();
            Preconditions.checkState(item != null, "Media player context has null item.");

            final TitleOwnershipModel ownershipModel = new TitleOwnershipModel(item);

            final boolean isSurlSupportedOnRemoteDevice = mATVRemoteDevice
                    .supportsFeature(ATVRemoteDevice.DeviceFeature.AD_SUPPORTED_PLAYBACK);
            final boolean isSvodSupportedOnRemoteDevice = mATVRemoteDevice
                    .supportsFeature(ATVRemoteDevice.DeviceFeature.FREE_VIDEO_PLAYBACK);

            final boolean titleAvailableViaSurl = ownershipModel.isEntitledViaAVOD();
            final boolean titleAvailableViaSvod = ownershipModel.isEntitledViaFVOD();

            // Example: a title entitled through the ad-supported path on a device lacking
            // AD_SUPPORTED_PLAYBACK shows the dialog and stops, with no latch release and no
            // playback; a title entitled through neither path continues as non-FEF.
            if ((titleAvailableViaSurl && !isSurlSupportedOnRemoteDevice)
                    || (titleAvailableViaSvod && !isSvodSupportedOnRemoteDevice)) {
                // Show the first episode free dialog when the remote device can't play this title
                mFefDialogController.displayDialog();
            } else {
                // The title counts as first-episode-free when either entitlement path applies and
                // the device supports it.
                mIsTitleFirstEpisodeFree = titleAvailableViaSurl || titleAvailableViaSvod;

                mPlaybackTitleCheckRequestDelegate = new PlaybackTitleCheckRequestDelegate(item);

                // Released before onPrepared so a waiting OnNewIntentAsyncTask can proceed; the
                // context was stored first, and CountDownLatch makes that write visible to the
                // thread returning from await.
                mPlaybackDataAvailableLatch.countDown();

                // onPrepared must come first because the start command needs the error reporter's
                // timeout and the status listeners ready for the reply.
                onPrepared();
                startPlaybackOnRemoteDevice();

                // update user activity history
                mUserActivityReporter.add(LauncherItem.UpdateReason.USER_CONSUMPTION, item);

                // update the hero image controller model
                updateHeroImageControllerModelForItem(item);
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void updateHeroImageControllerModelForItem(@Nonnull final Item item) {
        // Runs on the UI thread so the non-episode branch can update the hero controller directly.
        ThreadUtils.throwIfNotOnUIThread();
        Preconditions.checkNotNull(item);

        // if the item is an episode, we need to fetch the season item to get the hero art
        if (!ContentType.isEpisode(item.getContentType())) {
            mHeroImageController.updateModel(item.getContentType(), item.getHeroImageUrl());
        } else {
            // Episodes take their hero art from the season, so the season item is fetched off the
            // UI thread.
            new ATVAndroidAsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(final Void... arg0) {
                    String heroUrl = "";
                    final String seasonAsin = item.getSeasonAsin();
                    final GetASINDetailsParamBuilder params = GetASINDetailsParamBuilder.buildForAsin(seasonAsin);
                    // On either caught exception the initial value is returned and is still passed
                    // to updateModel.
                    try {
                        final Item seasonItem = mGetAsinDetailsServiceClient.getASINDetails(params);
                        heroUrl = seasonItem.getHeroImageUrl();
                    } catch (AVODRemoteException e) {
                        DLog.exception(e, "Unable to fetch season item for asin ", seasonAsin,
                                " so not able to display hero art in companion mode");
                    } catch (HttpException e) {
                        DLog.exception(e, "Unable to fetch season item for asin ", seasonAsin,
                                " so not able to display hero art in companion mode");
                    }

                    return heroUrl;
                }

                @Override
                protected void onPostExecute(final String heroUrl) {
                    // The result is dropped if the activity is already finishing when the fetch
                    // completes.
                    if (!isFinishing()) {
                        mHeroImageController.updateModel(item.getContentType(), heroUrl);
                    }
                }
            }.execute();
        }

    }

    /**
     * Turns a dropped connection into one delayed reconnect attempt and, when the link returns,
     * into a fresh status request; the AtomicBoolean keeps repeated disconnect callbacks from
     * scheduling more than one attempt.
     */
    private class RemoteDeviceConnectionEventListener {

        private ScheduledFuture<?> mReconnectionFuture;
        private final AtomicBoolean mIsDisconnected = new AtomicBoolean();

        private final Runnable mReconnectionRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduled executor. When offline it only logs, and mIsDisconnected
                // stays true, so no further attempt is scheduled until an onConnect clears it.
                if (!mHasNetworkAccess) {
                    DLog.logf("Attempt to reconnect to remote device (%s), but local device is offline", mATVRemoteDevice);
                } else {
                    try {
                        DLog.logf("Attempting to reconnect to %s", mATVRemoteDevice);
                        mATVRemoteDevice.connect();
                    } catch (final ConnectionException connEx) {
                        // reportCommunicationError requires the UI thread, so the failure is
                        // posted through mUiHandler.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCommunicationErrorReporter.reportCommunicationError(SecondScreenVideoPlayerErrorCodes.RECONNECT_ERROR);
                            }
                        });
                    }
                }
            }
        };

        private final ConnectionListener mReconnectListener = new ConnectionListener() {

            @Override
            public void onDisconnect(final Connection connection) {
                // Only a foreground activity reconnects, and getAndSet makes only the first
                // disconnect in a row schedule an attempt after the configured delay.
                if (isActivityInForeground() && !mIsDisconnected.getAndSet(true)) {
                    DLog.logf("Primary device disconnection %s", connection);
                    mReconnectionFuture = mScheduledExecutor.schedule(mReconnectionRunnable,
                            mSecondScreenConfig.getRemoteDeviceReconnectionDelayInMillis(), TimeUnit.MILLISECONDS);
                }
            }

            @Override
            public void onConnect(final Connection connection) {
                // Acts only if a disconnect was recorded: the pending attempt is cancelled and
                // status is requested to resync the controls.
                if (mIsDisconnected.getAndSet(false)) {
                    DLog.logf("Device (%s) was disconnected, requesting status on reconnect", mATVRemoteDevice);
                    mReconnectionFuture.cancel(true);
                    requestStatusFromRemoteDevice();
                }
            }
        };

        public void addConnectionListener() {
            mATVRemoteDevice.addConnectionListener(mReconnectListener);
        }

        public void removeConnectionListener() {
            mATVRemoteDevice.removeConnectionListener(mReconnectListener);

            if (mReconnectionFuture != null) {
                mReconnectionFuture.cancel(true);
                mReconnectionFuture = null;
            }
        }
    }

    /*
     *
     * Helper Class
     *
     */

    @VisibleForTesting
    static class StartPlaybackAsyncTask extends ATVAndroidAsyncTask<Void, Void, Boolean> {

        /**
         * Sends the start command on a background thread; ConnectionException becomes a false
         * result that onPostExecute reports as START_ERROR.
         */
        private final CompanionModeMetricsHelper mMetricsHelper;
        private final CommunicationErrorReporter mCommunicationErrorReporter;
        private final MediaPlayerContext mMediaPlayerContext;
        private final ATVRemoteDevice mATVRemoteDevice;

        public StartPlaybackAsyncTask(@Nonnull final ATVRemoteDevice atvRemoteDevice,
                                      @Nonnull final CompanionModeMetricsHelper metricsHelper,
                                      @Nonnull final CommunicationErrorReporter communicationErrorReporter,
                                      @Nonnull final MediaPlayerContext mediaPlayerContext) {
            mMetricsHelper = Preconditions.checkNotNull(metricsHelper, "metricsHelper");
            mCommunicationErrorReporter = Preconditions.checkNotNull(communicationErrorReporter, "errorReporter");
            mMediaPlayerContext = Preconditions.checkNotNull(mediaPlayerContext, "mediaPlayerContext");
            mATVRemoteDevice = Preconditions.checkNotNull(atvRemoteDevice, "remoteDevice");
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, where the reporter's UI-thread checks pass.
            DLog.logf("Starting playback on remote device (%s)", mATVRemoteDevice);

            // Clear any current request timeouts
            mCommunicationErrorReporter.cancelRequestTimeout();

            // Schedule a timeout to prevent indefinitely blocking the user
            mCommunicationErrorReporter.scheduleRequestTimeout(SecondScreenVideoPlayerErrorCodes.START_ERROR);
        }

        @Override
        protected Boolean doInBackground(final Void... arg0) {
            try {
                // Send start command with the associated metrics triggered tag
                final UrlType urlType = mMediaPlayerContext.getContentUrlType();
                final VideoSpecification videoSpec = mMediaPlayerContext.getVideoSpec();
                // The start time is narrowed to int milliseconds; values above 2147483647 ms wrap
                // to negative.
                final int startTimeMillis = ((int) videoSpec.getStartTime().getTotalMilliseconds());
                mATVRemoteDevice.start(videoSpec.getTitleId(),
                        startTimeMillis,
                        urlType,
                        mMetricsHelper.buildOutgoingMetricsContext());
            } catch (final ConnectionException connEx) {
                DLog.exception(connEx, "start playback failed");
                return Boolean.FALSE;
            }

            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(@Nonnull final Boolean wasSuccessful) {
            // On failure the error is reported, which records a launch-error metric and shows the
            // dialog, and the timeout is then cancelled so the same failure is not reported twice;
            // on success the timeout stays pending until initial loading begins.
            if (!wasSuccessful) {
                mCommunicationErrorReporter
                        .reportCommunicationError(SecondScreenVideoPlayerErrorCodes.START_ERROR);

                // Clear any current request timeouts
                mCommunicationErrorReporter.cancelRequestTimeout();
            }
        }
    }

    /**
     * Transforms the intent received on create in the background
     */
    @VisibleForTesting
    static class TransformIntentOnCreateAsyncTask extends ATVAndroidAsyncTask<Void, Void, Intent> {

        /**
         * doInBackground turns an InvalidIntentException into a null result, and onPostExecute
         * finishes the activity for null or passes the transformed intent to
         * onIntentTransformedOnCreate.
         */
        private final CompanionModeActivity mActivity;
        private final Intent mIntent;
        private final CompanionModeIntentTransformer mIntentTransformer;

        public TransformIntentOnCreateAsyncTask(@Nonnull final CompanionModeActivity activity,
                                      @Nonnull final CompanionModeIntentTransformer intentTransformer,
                                      @Nonnull final Intent intent) {
            mActivity = Preconditions.checkNotNull(activity);
            mIntent = Preconditions.checkNotNull(intent);
            mIntentTransformer = Preconditions.checkNotNull(intentTransformer);
        }

        @Override
        protected Intent doInBackground(final Void... params) {
            Intent intent;
            try {
                intent = mIntentTransformer.transformIntent(mIntent);
            } catch (final InvalidIntentException invalidIntentException) {
                DLog.exception(invalidIntentException, "CompanionModeActivity was started without necessary Intent information.");
                intent = null;
            }
            return intent;
        }

        @Override
        protected void onPostExecute(@Nullable final Intent transformedIntent) {
            if (transformedIntent != null) {
                mActivity.onIntentTransformedOnCreate(transformedIntent);
            } else {
                mActivity.finish();
            }
        }
    }

    /**
     * Decides on a background thread what a new intent means for the current session, stopping
     * remote playback when needed, then acts on the UI thread in onPostExecute.
     */
    @VisibleForTesting
    static class OnNewIntentAsyncTask extends ATVAndroidAsyncTask<Void, Void, CompanionModeOnNewIntentParser.IntentParsingResult> {

        /**
         * How long to wait before concluding that {@code mPlaybackDataAvailableLatch} has either
         * fallen victim to a hanging VDSM or missing/wrong content data necessary for playback.
         */
        @VisibleForTesting
        static final long PLAYBACK_DATA_AVAILABILITY_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15L);

        /**
         * Stays null when the latch times out or the wait is interrupted, which is why
         * onPostExecute falls back to the received intent.
         */
        private Intent mTransformedIntent;
        private final CompanionModeActivity mActivity;
        private final RemoteDeviceRegistry mRemoteDeviceRegistry;
        private final SecondScreenManager mSecondScreenManager;
        private final ATVRemoteDevice mATVRemoteDevice;
        private final Intent mIntent;
        private final CompanionModeMetricsHelper mMetricsHelper;
        private final CountDownLatch mPlaybackDataAvailableLatch;

        public OnNewIntentAsyncTask(@Nonnull final CompanionModeActivity activity,
                                    @Nonnull final RemoteDeviceRegistry registry,
                                    @Nonnull final SecondScreenManager ssManager,
                                    @Nonnull final ATVRemoteDevice atvRemoteDevice,
                                    @Nonnull final Intent intent,
                                    @Nonnull final CompanionModeMetricsHelper metricsHelper,
                                    @Nonnull final CountDownLatch playbackDataAvailableLatch) {
            mActivity = Preconditions.checkNotNull(activity, "activity");
            mRemoteDeviceRegistry = Preconditions.checkNotNull(registry, "registry");
            mSecondScreenManager = Preconditions.checkNotNull(ssManager, "ssManager");
            mATVRemoteDevice = Preconditions.checkNotNull(atvRemoteDevice, "remoteDevice");
            mIntent = Preconditions.checkNotNull(intent, "intent");
            mMetricsHelper = Preconditions.checkNotNull(metricsHelper, "metricsHelper");
            mPlaybackDataAvailableLatch = Preconditions.checkNotNull(playbackDataAvailableLatch, "latch");
        }

        @Override
        protected CompanionModeOnNewIntentParser.IntentParsingResult doInBackground(final Void... params) {
            try {
                // Parsing needs the playback context, so this waits up to 15000 ms for playback
                // data; on timeout it returns START_NEW_COMPANION_ACTIVITY without transforming
                // the intent.
                if (!mPlaybackDataAvailableLatch.await(
                        PLAYBACK_DATA_AVAILABILITY_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                    DLog.warnf("Timed out waiting for VDSM to finish (timeout = %d ms); launching "
                            + "new companion mode activity without parsing or transforming intent.",
                            PLAYBACK_DATA_AVAILABILITY_TIMEOUT_MILLIS);

                    // Launch new companion mode page because we can't tell whether or not local
                    // playback or companion mode has to be launched if we can't parse/transform
                    // the intent since both the latter actions require playback data.
                    return CompanionModeOnNewIntentParser.IntentParsingResult.START_NEW_COMPANION_ACTIVITY;
                }
            } catch (final InterruptedException e) {
                // The interrupt flag is restored and NO_ACTION returned, so nothing happens for
                // this intent.
                Thread.currentThread().interrupt();
                return CompanionModeOnNewIntentParser.IntentParsingResult.NO_ACTION;
            }

            final CompanionModeIntentTransformerFactory transformerFactory =
                    new CompanionModeIntentTransformerFactory(mActivity, mRemoteDeviceRegistry, mSecondScreenManager);
            final CompanionModeIntentTransformer intentTransformer = transformerFactory.createIntentTransformerForIntent(mIntent);
            // The parser compares the new intent with the current device key and with the media
            // player context that was published before the latch was released.
            final CompanionModeOnNewIntentParser parser = new CompanionModeOnNewIntentParser(mATVRemoteDevice.getDeviceKey(),
                    mActivity.mMediaPlayerContext,
                    mActivity.getApplicationContext(),
                    mRemoteDeviceRegistry);
            return processIntentBackground(intentTransformer, parser);
        }

        @Override
        protected void onPostExecute(@Nonnull final CompanionModeOnNewIntentParser.IntentParsingResult result) {
            DLog.logf("Result of processing intent on onNewIntent(): %s", result);
            // LAUNCH_PLAYBACK_LOCALLY moves playback to the phone; both new-activity results
            // restart companion mode, using the transformed intent when there is one; every other
            // result does nothing.
            switch (result) {
            case STOP_REMOTE_PLAYBACK_AND_LAUNCH_PLAYBACK_LOCALLY:
                mActivity.terminateAndLaunchPlaybackLocally();
                break;
            case STOP_REMOTE_PLAYBACK_AND_START_NEW_COMPANION_ACTIVITY:
            case START_NEW_COMPANION_ACTIVITY:
                // Without a transformed intent (e.g. on timeout), relaunch with the received intent
                mActivity.terminateAndStartNewCompanionActivity(
                        mTransformedIntent != null ? mTransformedIntent : mIntent);
                break;
            default:
                break;
            }
        }

        @VisibleForTesting
        CompanionModeOnNewIntentParser.IntentParsingResult processIntentBackground(
                final CompanionModeIntentTransformer intentTransformer,
                final CompanionModeOnNewIntentParser parser) {
            final CompanionModeOnNewIntentParser.IntentParsingResult result;
            try {
                // An InvalidIntentException from either the transform or the parse gives NO_ACTION
                // and leaves remote playback alone.
                mTransformedIntent = intentTransformer.transformIntent(mIntent);
                result = parser.processOnNewIntent(mTransformedIntent);
            } catch (final InvalidIntentException ex) {
                DLog.exception(ex, "Exception while process this WP intent on onNewIntent(): " + mIntent);
                return CompanionModeOnNewIntentParser.IntentParsingResult.NO_ACTION;
            }

            DLog.logf("Result of processing intent on onNewIntent(): %s", result);

            // Both STOP results stop the remote device here on the background thread, before
            // onPostExecute acts on the UI thread.
            switch (result) {
            case STOP_REMOTE_PLAYBACK_AND_LAUNCH_PLAYBACK_LOCALLY:
            case STOP_REMOTE_PLAYBACK_AND_START_NEW_COMPANION_ACTIVITY:
                stopPlaybackOnRemoteDevice(mATVRemoteDevice);
                break;
            default:
                // nothing to do
            }

            return result;
        }

        private void stopPlaybackOnRemoteDevice(final ATVRemoteDevice remoteDevice) {
            try {
                // A failed stop is only logged, so the result is still returned and the UI action
                // still happens.
                remoteDevice.stop(mMetricsHelper.buildOutgoingMetricsContext());
            } catch (final ConnectionException e) {
                DLog.warnf(
                    "Failed to stop playback on remote device (%s) because of connection exception: %s. Keep going.",
                    remoteDevice, e);
            }
        }
    }

    @VisibleForTesting
    static class RequestStatusAsyncTask extends ATVAndroidAsyncTask<Void, Void, Boolean> {

        /**
         * Held as BaseActivity, which is all onPostExecute needs for hiding the loading spinner.
         */
        private final BaseActivity mActivity;
        private final ATVRemoteDevice mATVRemoteDevice;
        private final CompanionModeMetricsHelper mMetricsHelper;
        private final CommunicationErrorReporter mCommunicationErrorReporter;
        private final CommunicationErrorDialogController mCommunicationErrorDialogController;

        public RequestStatusAsyncTask(@Nonnull final BaseActivity activity,
                                      @Nonnull final ATVRemoteDevice atvRemoteDevice,
                                      @Nonnull final CommunicationErrorReporter communicationErrorReporter,
                                      @Nonnull final CommunicationErrorDialogController errorDialogController,
                                      @Nonnull final CompanionModeMetricsHelper metricsHelper) {
            mActivity = Preconditions.checkNotNull(activity);
            mATVRemoteDevice = Preconditions.checkNotNull(atvRemoteDevice);
            mMetricsHelper = Preconditions.checkNotNull(metricsHelper);
            mCommunicationErrorReporter = Preconditions.checkNotNull(communicationErrorReporter);
            mCommunicationErrorDialogController = Preconditions.checkNotNull(errorDialogController);
        }

        @Override
        protected void onPreExecute() {
            // cancel any request status timeout if any
            mCommunicationErrorReporter.cancelRequestTimeout();

            // Schedule a timeout to prevent indefinitely blocking the user
            mCommunicationErrorReporter
                    .scheduleRequestTimeout(SecondScreenVideoPlayerErrorCodes.REQUEST_STATUS_ERROR);
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                DLog.log("Requesting status from remote device");
                final MessageContext messageContext = mMetricsHelper.buildOutgoingMetricsContext();
                mATVRemoteDevice.requestStatus(messageContext);
                // Once the request is sent, any communication error dialog left from an earlier
                // failure is dismissed.
                mCommunicationErrorDialogController.dismissDialog();
            } catch (final ConnectionException connEx) {
                DLog.exception(connEx, "mATVRemoteDevice.connect() failed");
                return Boolean.FALSE;
            }

            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(final Boolean wasSuccessful) {
            // this call has returned and error can either come in or status so we cancel the timeout
            mCommunicationErrorReporter.cancelRequestTimeout();

            mActivity.getLoadingSpinner().hide();

            if (!wasSuccessful) {
                mCommunicationErrorReporter
                        .reportCommunicationError(SecondScreenVideoPlayerErrorCodes.REQUEST_STATUS_ERROR);
            }
        }

    }

    /**
     * Reports remote communication failures as metrics plus an error dialog, and keeps at most one
     * delayed timeout that reports the same way when no reply arrives. Every method must run on
     * the UI thread.
     */
    @VisibleForTesting
    static class CommunicationErrorReporter {

        /**
         * Holds the pending timeout; it is not cleared when the runnable fires, so
         * cancelRequestTimeout must run before the next scheduleRequestTimeout.
         */
        private Runnable mLastTimeoutRunnable;

        private final CompanionModeMetricsHelper mMetricsHelper;
        private final Handler mUiHandler;
        private final CommunicationErrorDialogController mCommunicationErrorDialogController;
        private final long mSpinnerTimeoutInMillis;

        public CommunicationErrorReporter(@Nonnull final CompanionModeMetricsHelper metricsHelper,
                                          @Nonnull final Handler handler,
                                          @Nonnull final CommunicationErrorDialogController errorDialogController,
                                          final long spinnerTimeoutInMillis) {
            mMetricsHelper = Preconditions.checkNotNull(metricsHelper, "metricsHelper");
            mUiHandler = Preconditions.checkNotNull(handler, "handler");
            mCommunicationErrorDialogController = Preconditions.checkNotNull(errorDialogController, "dialogController");
            mSpinnerTimeoutInMillis = spinnerTimeoutInMillis;
        }

        @VisibleForTesting
        public void reportCommunicationError(@Nonnull final SecondScreenVideoPlayerErrorCodes errorCode) {
            ThreadUtils.throwIfNotOnUIThread();
            Preconditions.checkNotNull(errorCode);

            DLog.logf("Reporting communication error: %s", errorCode);

            // START_ERROR records a launch error, PLAY_ERROR and PAUSE_ERROR record post-launch
            // errors for their command, and any other code, such as REQUEST_STATUS_ERROR or
            // RECONNECT_ERROR, only logs a warning.
            switch (errorCode) {
            case START_ERROR:
                mMetricsHelper.reportLaunchError();
                break;
            case PLAY_ERROR:
                mMetricsHelper.reportPostLaunchCommunicationError(
                        SecondScreenMetrics.SecondScreenPerfEvent.PLAY_COMMAND);
                break;
            case PAUSE_ERROR:
                mMetricsHelper.reportPostLaunchCommunicationError(
                        SecondScreenMetrics.SecondScreenPerfEvent.PAUSE_COMMAND);
                break;
            default:
                DLog.warnf(
                        "Encountered an unhandled second screen remote playback error of type %s. This error will not be "
                        + "tracked for the purposes of metrics aggregation.", errorCode.getName());
                break;
            }

            /*
             * At this point, we have tried and failed a remote device playback command as on either the initial 'start'
             * of playback, a second screen remote playback user control button press (e.g. play/pause button), or an
             * unsuccessful reconnection attempt after detecting a disconnect, therefore show the failure dialog.
             */
            mCommunicationErrorDialogController.displayDialog();
        }

        @VisibleForTesting
        public void scheduleRequestTimeout(@Nonnull final SecondScreenVideoPlayerErrorCodes errorCode) {
            ThreadUtils.throwIfNotOnUIThread();
            Preconditions.checkNotNull(errorCode);
            // A second schedule while one is pending throws IllegalStateException.
            Preconditions.checkState(mLastTimeoutRunnable == null,
                    "Attempted to post a new timeout runnable when one was already pending!");

            mLastTimeoutRunnable =
                    new CommunicationTimeoutAndErrorRunnable(this, errorCode, mSpinnerTimeoutInMillis);

            // Set up a runnable that will report the error after
            // not receiving a response in the specified amount of time
            mUiHandler.postDelayed(mLastTimeoutRunnable, mSpinnerTimeoutInMillis);
        }

        @VisibleForTesting
        public void cancelRequestTimeout() {
            ThreadUtils.throwIfNotOnUIThread();

            // Safe to call repeatedly: with no pending timeout nothing is removed.
            if (mLastTimeoutRunnable != null) {
                mUiHandler.removeCallbacks(mLastTimeoutRunnable);
                mLastTimeoutRunnable = null;
            }
        }

        private static class CommunicationTimeoutAndErrorRunnable implements Runnable {

            private final CommunicationErrorReporter mCommunicationErrorReporter;
            private final SecondScreenVideoPlayerErrorCodes mErrorCode;
            private final long mSpinnerTimeoutInMillis;

            public CommunicationTimeoutAndErrorRunnable(
                    @Nonnull final CommunicationErrorReporter communicationErrorReporter,
                    @Nonnull final SecondScreenVideoPlayerErrorCodes errorCode,
                    final long spinnerTimeoutInMillis) {
                mCommunicationErrorReporter = Preconditions.checkNotNull(communicationErrorReporter);
                mErrorCode = Preconditions.checkNotNull(errorCode);
                mSpinnerTimeoutInMillis = spinnerTimeoutInMillis;
            }

            @Override
            public void run() {
                // Reports through the owning reporter, so a timeout produces the same metric and
                // dialog as a direct failure for that code.
                DLog.warnf("Request to remote device timed out after %d milliseconds", mSpinnerTimeoutInMillis);
                mCommunicationErrorReporter.reportCommunicationError(mErrorCode);
            }
        }
    }

    /**
     * Requests status from the remote device periodically during ad breaks, and disables the
     * user controls while an ad break is playing.
     */
    @VisibleForTesting
    static class CompanionModeAdLifecycleListener extends BaseAdLifecycleListener {

        /**
         * Delay, after the end of the ad break duration, before status requests start, and the
         * interval between status requests.
         */
        @VisibleForTesting
        static final long REQUEST_STATUS_GRACE_PERIOD_MILLIS = TimeUnit.SECONDS.toMillis(5L);

        /**
         * Maximum number of status requests we are going to send during an ad break.
         */
        @VisibleForTesting
        static final int MAX_RUN_REQUEST_STATUS = 5;
        /**
         * Example: a 30-second ad break passes 35000 ms and 5000 ms to the requester with a cap of
         * 5, the first value being the grace period plus the break's duration.
         */
        private final CompanionModeActivity mActivity;
        private final RemoteDeviceStatusRequester mRemoteDeviceStatusRequester;

        public CompanionModeAdLifecycleListener(@Nonnull final CompanionModeActivity activity,
                @Nonnull final RemoteDeviceStatusRequester statusRequester) {

            mActivity = Preconditions.checkNotNull(activity, "activity");
            mRemoteDeviceStatusRequester = Preconditions.checkNotNull(statusRequester, "statusRequester");
        }

        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();

            // The break duration is converted to milliseconds so it can be added to the grace
            // period.
            final long durationMillis = adBreak.getDuration().getTotalMilliseconds();
            mRemoteDeviceStatusRequester.scheduleAtFixedRateNTimes(REQUEST_STATUS_GRACE_PERIOD_MILLIS + durationMillis,
                    REQUEST_STATUS_GRACE_PERIOD_MILLIS, TimeUnit.MILLISECONDS,
                    MAX_RUN_REQUEST_STATUS);

            // Disable user controls at beginning of ad breaks in order to prevent user playback
            // control while not in full control of remote device
            mActivity.disableUserControls();
        }

        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();

            // Any requests still scheduled for this break are cancelled once it ends.
            mRemoteDeviceStatusRequester.cancel();

            // Enable user controls for primary device again
            mActivity.enableUserControls();
        }
    }

    /**
     * Treats the first IDLE status during first-episode-free playback as a successful start,
     * faking an unexpected buffering event with an ad-start sub-event so the player and ad
     * listener react as though a break began.
     */
    @VisibleForTesting
    static class FEFStatusEventListener implements StatusEventListener {

        private final MediaPlayerContext mMediaPlayerContext;
        private final SecondScreenVideoPlayer mSecondScreenVideoPlayer;
        /**
         * Ensures only the first IDLE event is converted; later ones are logged and ignored.
         */
        private boolean mHasProcessedIdleEvent = false;

        public FEFStatusEventListener(
                @Nonnull final MediaPlayerContext context,
                @Nonnull final SecondScreenVideoPlayer videoPlayer) {
            mMediaPlayerContext = Preconditions.checkNotNull(context, "context");
            mSecondScreenVideoPlayer = Preconditions.checkNotNull(videoPlayer, "videoPlayer");
        }

        @Override
        public void onStatusEventReceived(final RemoteDevice device, final DeviceStatusEvent status) {
            // This listener is only registered for IDLE events; ensure we only process IDLE events.
            Preconditions.checkArgument(
                    ATVDeviceStatusEvent.StatusEventName.fromString(status.getEventName())
                            == ATVDeviceStatusEvent.StatusEventName.IDLE,
                    "Must use this listener for IDLE events only");

            DLog.logf(
                    "HACK for Forland: Receiving IDLE event (%s) when playing FEF.", status);
            if (mHasProcessedIdleEvent) {
                DLog.log("Ignore this IDLE event. We have processed one already.");
            } else {
                mHasProcessedIdleEvent = true;

                /*
                 * Fake that the device starts to play the video and send out an unexpected buffering
                 * event carrying an ad start sub event.
                 */
                DLog.log("We'll treat this as playback starts successfully on remote device and "
                        + "send out a unexpected buffering event with ad start sub event");

                final int startTimeMillis =
                        (int) (mMediaPlayerContext.getVideoSpec().getStartTime().getTotalMilliseconds());
                // The fake ad break lasts 15000 ms and starts at the video's start time, so
                // CompanionModeAdLifecycleListener schedules status requests from that duration.
                final long fakeDurationMillis = TimeUnit.SECONDS.toMillis(15);
                final PlaybackAdBreakSubEvent adBreakSubEvent =
                        new PlaybackAdBreakSubEvent("fakeAdId", fakeDurationMillis, startTimeMillis,
                                PlaybackAdBreakSubEvent.EventType.AD_START);

                // Construct the parameters for device status event
                final ImmutableList<PlaybackSubEvent> subEventList =
                        ImmutableList.<PlaybackSubEvent>of(adBreakSubEvent);
                final int bufferType = PlaybackBufferEventTypeHelper
                        .valueOf(PlaybackBufferEventType.UNEXPECTED);

                final Item item = mMediaPlayerContext.getItem();

                // The event carries the item's ASIN, the start time as timecode, the runtime
                // narrowed to int, sequence number zero and the single ad-start sub-event.
                final BufferingDeviceStatusEvent bufferingEvent =
                        new BufferingDeviceStatusEventBuilder()
                            .setPlaybackBufferEventType(bufferType)
                            .setAsin(item.getAsin()).setTimecode(startTimeMillis).setVideoDuration((int) item.getRuntime())
                            .setSequenceNumber(0L).setSubEventList(subEventList).build();
                mSecondScreenVideoPlayer.onRemoteBuffering(bufferingEvent);
            }
        }

    }

    /**
     * Simple helper class that finishes the activity when playback terminates and reports
     * second screen communication errors.
     */
    @VisibleForTesting
    static class CompanionModePlaybackEventListener implements PlaybackEventListener {
        /**
         * Registered through a UI-thread proxy; termination finishes the activity and only second
         * screen error codes are reported, other media errors being ignored.
         */
        private final Activity mActivity;
        private final CommunicationErrorReporter mCommunicationErrorReporter;

        public CompanionModePlaybackEventListener(@Nonnull final Activity activity,
                                                  @Nonnull final CommunicationErrorReporter communicationErrorReporter) {
            mActivity = Preconditions.checkNotNull(activity, "activity");
            mCommunicationErrorReporter = Preconditions.checkNotNull(communicationErrorReporter, "errorReporter");
        }

        @Override
        public void onTerminated() {
            ThreadUtils.throwIfNotOnUIThread();
            mActivity.finish();
        }

        @Override
        public void onPrepared(final PlaybackDataSource dataSource) {
        }

        @Override
        public void onError(final MediaErrorCode errorCode) {
            ThreadUtils.throwIfNotOnUIThread();
            // Other error types have no second screen meaning here and are dropped without a
            // dialog.
            if (errorCode instanceof SecondScreenVideoPlayerErrorCodes) {
                mCommunicationErrorReporter.reportCommunicationError((SecondScreenVideoPlayerErrorCodes) errorCode);
            }
        }

        @Override
        public void onCompletion() {
        }
    }

    /**
     * Transitions to a new page.
     *
     * @param refMarker the string refMarker
     * @param pageInfo  the new page to transition to.
     */
    @Override
    public void transitionToPage(@Nonnull final String refMarker, @Nonnull final PageInfo pageInfo) {
        // onPrepared updates the same holder with the video context, so page transitions apply on
        // top of that state.
        mPageInfoHolder.transitionToPage(refMarker, pageInfo);
    }

    /**
     * Reset the page back to the main page
     *
     * @param refMarker the string refMarker
     */
    @Override
    public void resetToMainPage(final String refMarker) {
        mPageInfoHolder.resetToMainPage(refMarker);
    }

    /**
     * Retrieves the current page info
     *
     * @return pageInfo containing the current page
     */
    @Override
    public PageInfo getPageInfo() {
        return mPageInfoHolder.getPageInfo();
    }

    @Override
    public boolean isActivityInForeground() {
        // True only when the activity is neither paused nor stopped; for example, after onPause
        // but before onStop it is already false, so disconnects then schedule no reconnect.
        return !mIsPaused && !mIsStopped;
    }

    /**
     * Nextup launcher that starts a new companion mode activity for the next title on the
     * same remote device.
     */
    @VisibleForTesting
    static class CompanionModeNextupLauncher extends NextupLaunchManager {
        /**
         * Next-up starts a new companion activity on the same remote device and finishes the
         * current one.
         */
        private final CompanionModeActivity mActivity;
        private final RemoteDeviceKey mDeviceKey;

        public CompanionModeNextupLauncher(@Nonnull final CompanionModeActivity activity,
                @Nonnull final RemoteDeviceKey deviceKey) {
            mActivity = Preconditions.checkNotNull(activity);
            mDeviceKey = Preconditions.checkNotNull(deviceKey);
        }

        @Override
        public void launchNextup(final Item nextTitle, final String refMarker) {
            // The next title starts a new session: no user watch session id, the launch time as
            // timestamp and a start position of 0 ms.
            final String nextUserWatchSessionId = null;
            final SecondScreenLaunchContext nextLaunchContext =
                    new SecondScreenLaunchContext(SecondScreenLaunchContext.LaunchMode.START_SESSION,
                            nextUserWatchSessionId, System.currentTimeMillis());
            final long nextStartPositionMillis = 0;
            final Intent intent =
                    SecondScreenIntentHelper.getIntentToLaunchCompanionMode(
                            mActivity, nextTitle, nextStartPositionMillis, mDeviceKey, refMarker,
                            nextLaunchContext);
            // Going through the activity finishes this instance before the next title's companion
            // activity starts.
            mActivity.terminateAndStartNewCompanionActivity(intent);
        }
    }
}
