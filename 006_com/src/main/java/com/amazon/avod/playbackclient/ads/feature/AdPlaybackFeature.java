/*
 * Presents and measures ad breaks during playback. prepareForPlayback does nothing more when the
 * presentation has no ad plan. When it has one, prepareAdsFeature inflates the ads container,
 * builds the Learn More, remaining-time and optional skip controllers, and registers listeners on
 * the presentation, the main playback controller and the user-controls presenter. Ad lifecycle
 * callbacks then grey out the user controls for the length of a break, drive a delayed buffering
 * spinner, and hand each ad clip's controller to the headset-unplug handler. An inner tracker
 * turns the same events into counters and timers. reset removes these registrations. The
 * mIsFeatureActive flag gates reset and the input and plug callbacks, and mIsAdsPlaying is shared
 * between the lifecycle listener and the tracker.
 */
package com.amazon.avod.playbackclient.ads.feature;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.ads.AdsTreatmentUx;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.metrics.DcmCleanServiceMetricsCollector;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.PlaybackActivityListener;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlugStatusChangedFeature;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.ads.controller.AdLearnMoreController;
import com.amazon.avod.playbackclient.ads.controller.AdRemainingTimeController;
import com.amazon.avod.playbackclient.ads.controller.AdSkipButtonController;
import com.amazon.avod.playbackclient.buffering.BufferingSpinnerController;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.presenters.LayoutModeSwitcher;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.views.videocontrols.AdPodInterface;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * The AdPlaybackFeature enables ad reporting in playback.
 */
@TargetApi(11)
public class AdPlaybackFeature implements PlaybackFeature, PlaybackActivityListener {

    /**
     * Each get() returns a new instance built by the public constructor, so marketplace and ads
     * config come from the Identity and AdsConfig singletons.
     */
    public static final Provider<AdPlaybackFeature> PROVIDER = new Provider<AdPlaybackFeature>() {
        @Override
        public AdPlaybackFeature get() {
            return new AdPlaybackFeature();
        }
    };

    /**
     * Alpha given to every non-null control except the seek bar while an ad break runs;
     * ALPHA_ACTIVE puts it back when the break ends.
     */
    private static final float ALPHA_DISABLED = 0.3f;
    private static final float ALPHA_ACTIVE = 1.0f;

    private final MarketplaceManager mMarketplaceManager;
    private final AdsConfig mAdsConfig;

    /**
     * Inflated from ContainerAds_stub in prepareAdsFeature; its bottom and right margins follow
     * the visibility of the user controls.
     */
    private ViewGroup mAdsControls;
    private AdPlan mAdPlan;
    private AdPodInterface mAdPod;
    /**
     * True only after prepareForPlayback found an ad plan and prepareAdsFeature returned; while
     * false, reset, onBackPressed, onTouchEvent and onPlugStatusChange skip every ad-specific
     * field, most of which are still null.
     */
    private boolean mIsFeatureActive;
    /**
     * Set true by onBeginAdBreak and false by onEndAdBreak, initialize and reset;
     * AdsMetricsTracker.onReset reads it to tell whether a break was cut short.
     */
    private final AtomicBoolean mIsAdsPlaying = new AtomicBoolean(false);

    private AdsBufferingHandler mAdsBufferingHandler;
    private AdsPlugStatusManager mAdsPlugStatusManager;
    private AdsMetricsTracker mAdsMetricsTracker;
    private UserControlsPresenter mUserControlsPresenter;
    private AdLearnMoreController mAdLearnMoreController;
    private AdRemainingTimeController mAdRemainingTimeController;
    private AdSkipButtonController mAdSkipButtonController;
    private VideoClientPresentation mVideoClientPresentation;
    private PlaybackContext mPlaybackContext;
    private Activity mActivity;
    private View mRootView;
    /**
     * Holds the seek bar and five buttons looked up by id; any of them may be null when the layout
     * lacks it, and setUserControlsEnabled skips those.
     */
    private View[] mUserControls;
    private View mSeekBar;
    /**
     * Pixel sizes read from dimension resources in prepareAdsFeature; adjustAdsContainerSize
     * applies them only while the user controls are showing, and applies 0 otherwise.
     */
    private int mRightMargin;
    private int mBottomMargin;
    private AdsTreatmentUx mAdsTreatmentUx;

    /**
     * Moves the ads container clear of the user controls: showing them applies the stored margins,
     * hiding them sets both margins to 0.
     */
    private final UserControlsPresenter.OnShowHideListener mOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            adjustAdsContainerSize(true);

        }

        @Override
        public void onHide() {
            adjustAdsContainerSize(false);
        }
    };

    /**
     * Keeps the buffering spinner off while the Learn More page is open and lets it return once
     * the page is hidden.
     */
    private final AdLearnMoreController.AdsLearnMoreListener mAdsLearnMoreListener = new AdLearnMoreController.AdsLearnMoreListener() {

        @Override
        public void onLearnMore() {
            // Hide the user controls and the buffering spinner while the Learn More page is open
            mUserControlsPresenter.hide();
            // disable hides the spinner at once and stops delayed show posts until onHide
            // re-enables the handler.
            mAdsBufferingHandler.disable();
        }

        @Override
        public void onShow() { }

        @Override
        public void onHide() {
            // If an ad is still flagged as buffering, enable posts the delayed spinner again.
            mAdsBufferingHandler.enable();
        }

        @Override
        public void onError() { }
    };

    /**
     * Registered on the presentation as the last step of prepareAdsFeature and removed in reset;
     * it ties ad breaks and clips to control state, the spinner and the plug handler.
     */
    private final AdLifecycleListener mAdsPlaybackEventListener = new BaseAdLifecycleListener() {

        // Added to each ad clip's controller; once that clip starts playing the pending or visible
        // spinner is cleared.
        private final PlaybackStateEventListener mAdsPlaybackStateListener = new BasePlaybackStateEventListener() {

            @Override
            public void onStart(final PlaybackEventContext playbackEventContext) {
                mAdsBufferingHandler.onBufferStop();
            }
        };

        // Added to each ad clip's controller so rebuffering inside an ad shows and hides the ads
        // spinner.
        private final PlaybackSessionBufferEventListener mAdsPlaybackSessionBufferEventListener =
                new PlaybackSessionBufferEventListener() {
                    @Override
                    public void onBufferStart(final PlaybackBufferEventType type, final PlaybackEventContext playbackEventContext) {
                        mAdsBufferingHandler.onBufferStart();
                    }

                    @Override
                    public void onBufferProgress(final float percentage) {
                    }

                    @Override
                    public void onBufferEnd(final PlaybackBufferEventType bufferBeginEventType,
                                            final PlaybackEventContext playbackEventContext) {
                        mAdsBufferingHandler.onBufferStop();
                    }
                };

        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            // Seek bar and buttons stay disabled for the whole break, across all of its clips.
            setUserControlsEnabled(false);
            mIsAdsPlaying.set(true);
        }

        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            // The plan is refreshed before the controls come back, so the seek bar shows the
            // current plan as soon as it is usable again.
            updateAdPlan();
            setUserControlsEnabled(true);
            // onEndAdClip left the buffering flag set for the gap to a next clip; clearing it here
            // keeps the pending 100 ms post from showing the spinner over primary content.
            mAdsBufferingHandler.onBufferStop();
            mIsAdsPlaying.set(false);
        }

        @Override
        public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            // Flags buffering at clip start so the spinner appears if the clip has not begun
            // within the handler's delay; onStart or onBufferEnd clears it.
            mAdsBufferingHandler.onBufferStart();
            // From here until onEndAdClip, a headset unplug pauses this ad's controller.
            mAdsPlugStatusManager.setAdPlaybackController(adController);
            adController.getEventDispatch().addPlaybackStateEventListener(mAdsPlaybackStateListener);
            adController.getEventDispatch().addPlaybackSessionBufferEventListener(mAdsPlaybackSessionBufferEventListener);
            // The metrics tracker gets this clip's buffer events, which drive its per-clip and
            // per-break buffer stopwatches.
            adController.getEventDispatch().addPlaybackSessionBufferEventListener(mAdsMetricsTracker);
        }

        @Override
        public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
            // Treats the gap before a following clip as buffering; if the break ends instead,
            // onEndAdBreak clears the flag.
            mAdsBufferingHandler.onBufferStart();
            // With no ad controller set, a headset unplug between clips or outside ads does
            // nothing here.
            mAdsPlugStatusManager.setAdPlaybackController(null);
        }

        @Override
        public void onAdBreakError(final AdBreak adBreak, final AdError adError) {
            // Only logged here; AdsMetricsTracker counts break and clip errors through its own
            // registration.
            DLog.errorf("Encountered error %s in ad break", adError);
        }

        @Override
        public void onAdClipError(final AdClip adClip, final PlaybackController adController, final AdError adError) {
            DLog.errorf("Encountered error %s in ad clip", adError);
        }
    };

    public AdPlaybackFeature() {
        this(Identity.getInstance().getMarketplaceManager(), AdsConfig.getInstance());
    }

    @VisibleForTesting
    AdPlaybackFeature(@Nonnull final MarketplaceManager marketplaceManager, @Nonnull final AdsConfig adsConfig) {
        // Both dependencies are required; checkNotNull throws NullPointerException with the given
        // name when either is null.
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "marketplaceManager");
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "adsConfig");
    }

    @Override
    public void initialize(final Activity activity) {
        mActivity = activity;
        // Clears any ad-playing state left on the flag before a new playback starts.
        mIsAdsPlaying.set(false);
    }

    @Override
    public void prepareForPlayback(final PlaybackContext playbackContext) {
        // A null plan leaves the feature inactive and skips every other ad set-up step; the
        // earlier fields keep whatever values they held.
        mAdPlan = playbackContext.getVideoPresentation().getAdPlan();
        final Optional<String> adTreatment = playbackContext.getVideoPresentation().getAdsTreatment();

        if (null == mAdPlan) {
            DLog.log("No Ads for this Video.");
        } else {
            DLog.logf("Initializing Ads with %s", mAdPlan);

            // A plan with no treatment fails with IllegalStateException before any view or
            // listener is touched, so the feature stays inactive.
            Preconditions.checkState(adTreatment.isPresent(), "Ad plan without ad treatment");
            mAdsTreatmentUx = mAdsConfig.getAdTreatmentUx(adTreatment.get());

            mRootView = playbackContext.getRootView();
            mVideoClientPresentation = playbackContext.getVideoPresentation();
            mUserControlsPresenter = playbackContext.getPlaybackPresenters().getUserControlsPresenter();
            // prepareAdsFeature reads mPlaybackContext, mRootView and mVideoClientPresentation, so
            // these assignments must come first.
            mPlaybackContext = playbackContext;

            prepareAdsFeature(playbackContext);
            // Set only after preparation returns, so an exception during set-up leaves the feature
            // inactive and reset does nothing.
            mIsFeatureActive = true;
        }
    }

    @Override
    public void reset() {
        // Undoes the registrations made by prepareAdsFeature. The tracker's onReset runs first,
        // while mIsAdsPlaying still reflects a running break, so a break that was interrupted is
        // counted as cancelled.
        if (isFeatureActive()) {
            mAdsMetricsTracker.onReset();
            mVideoClientPresentation.removeAdLifecycleListener(mAdsPlaybackEventListener);
            mVideoClientPresentation.removeAdLifecycleListener(mAdsMetricsTracker);
            mVideoClientPresentation.getPlaybackController().getEventDispatch().removePlaybackStateEventListener(mAdsMetricsTracker);
            mUserControlsPresenter.removeOnShowHideListener(mOnShowHideListener);

            mAdLearnMoreController.clear();
            mAdLearnMoreController.removeLearnMoreListener(mAdsLearnMoreListener);
            mAdLearnMoreController.removeLearnMoreListener(mAdsMetricsTracker);

            mAdRemainingTimeController.destroy();
            // The skip controller exists only for the DRAPER treatment with skip enabled in
            // config, so it alone is null-checked and cleared.
            if (mAdSkipButtonController != null) {
                mAdSkipButtonController.destroy();
                mAdSkipButtonController = null;
            }
            mIsAdsPlaying.set(false);
            mIsFeatureActive = false;
        }
    }

    @Override
    public void destroy() {}

    @Override
    public boolean onOptionsMenuPressed() {
        // Returns true in every state, whether or not ads are configured.
        return true;
    }

    /**
     * Inactive: the press is not consumed. Active: the result is whatever closeLearnMorePage
     * reports.
     */
    @Override
    public boolean onBackPressed() {
        // if the Ads Learn More page is open, then close it
        return isFeatureActive() ? mAdLearnMoreController.closeLearnMorePage() : false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Never consumes touch events at dispatch time; consumption happens in onTouchEvent.
        return false;
    }

    /**
     * Inactive, or active with no Learn More page showing, returns false so the event passes on.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Consume the touch event while the Ads Learn More page is being shown
        return isFeatureActive() ? mAdLearnMoreController.isLearnMorePageShowing() : false;
    }

    @Override
    public void onNetworkConnectivityChanged(final DetailedNetworkInfo previousState, final DetailedNetworkInfo currentState) { }

    @Override
    public void onInitialPlugStatus(final PlugStatusChangedFeature.PlugType plugType, final boolean pluggedIn) { }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    /**
     * Forwarded only when ads are configured; the manager acts only while an ad clip's controller
     * is set.
     */
    @Override
    public void onPlugStatusChange(final PlugStatusChangedFeature.PlugType plugType, final boolean pluggedIn) {
        if (isFeatureActive()) {
            mAdsPlugStatusManager.onStatusChange(plugType, pluggedIn);
        }
    }

    private boolean isFeatureActive() {
        return mIsFeatureActive;
    }

    /**
     * Order matters: the tracker is registered first, views and controllers are built next, and
     * the lifecycle listener is added last so that every field it uses exists before ad callbacks
     * arrive. ViewStub.inflate replaces the stub in the hierarchy, so the stub lookup succeeds
     * only once per root view.
     */
    private void prepareAdsFeature(final PlaybackContext playbackContext) {
        mAdsMetricsTracker = new AdsMetricsTracker(new DcmCleanServiceMetricsCollector(mActivity));
        mVideoClientPresentation.getPlaybackController().getEventDispatch().addPlaybackStateEventListener(mAdsMetricsTracker);
        mVideoClientPresentation.addAdLifecycleListener(mAdsMetricsTracker);

        final ViewStub adsControlsStub = (ViewStub) mRootView.findViewById(R.id.ContainerAds_stub);
        mAdsControls = (ViewGroup) adsControlsStub.inflate();

        final BufferingSpinnerController bufferingSpinnerController = playbackContext.getBufferingSpinnerController();
        mAdsBufferingHandler = new AdsBufferingHandler(bufferingSpinnerController);

        // Reads the same presenter that prepareForPlayback stored, and hands it to the plug
        // handler so it can show the controls after pausing.
        mUserControlsPresenter = mPlaybackContext.getPlaybackPresenters().getUserControlsPresenter();
        mAdsPlugStatusManager = new AdsPlugStatusManager(mUserControlsPresenter);

        // Measure dimensions to move the ads container when showing the user controls
        final Resources resources = mActivity.getResources();
        // Read once per preparation; the show/hide listener reuses these values on every toggle.
        mBottomMargin = resources.getDimensionPixelSize(R.dimen.avod_ads_container_marginBottom);
        mRightMargin = resources.getDimensionPixelSize(R.dimen.avod_ads_container_marginRight);

        mUserControlsPresenter.addOnShowHideListener(mOnShowHideListener);

        // Factory methods are protected and @VisibleForTesting, so subclasses can supply other
        // controllers; each one is initialized with the presentation before it is used.
        mAdLearnMoreController = createAdLearnMoreController(playbackContext);
        mAdLearnMoreController.initialize(mVideoClientPresentation);

        mAdRemainingTimeController = createAdRemainingTimeController(playbackContext);
        mAdRemainingTimeController.initialize(mVideoClientPresentation);

        // The skip button is created only for the DRAPER treatment and only when config allows
        // skip for it; otherwise the field stays null.
        if (mAdsTreatmentUx == AdsTreatmentUx.DRAPER && mAdsConfig.shouldShowSkipForDraper()) {
            mAdSkipButtonController = createAdSkipButtonController(playbackContext);
            mAdSkipButtonController.initialize(mVideoClientPresentation);
        }

        mAdLearnMoreController.addLearnMoreListener(mAdsLearnMoreListener);
        mAdLearnMoreController.addLearnMoreListener(mAdsMetricsTracker);

        // These lookups may return null when a layout omits a control; the array keeps those
        // nulls, and setUserControlsEnabled skips them.
        final ViewGroup userControlsView = mPlaybackContext.getUserControlsView();
        mSeekBar = userControlsView.findViewById(R.id.VideoSeekbar);

        final View stepbackButton = userControlsView.findViewById(R.id.VideoStepBack);
        final View nextupButton = userControlsView.findViewById(R.id.Nextup);
        final View subtitleOptionsButton = userControlsView.findViewById(R.id.SubtitleOptions);
        final View videoZoomButton = userControlsView.findViewById(R.id.VideoZoom);
        final View secondScreenButton = userControlsView.findViewById(R.id.SecondScreen);

        mUserControls =
                new View[] {mSeekBar, stepbackButton, nextupButton, subtitleOptionsButton, videoZoomButton, secondScreenButton };

        // Only a seek bar that implements AdPodInterface gets the plan, treatment and main video
        // duration to mark ad positions; otherwise mAdPod stays null and updateAdPlan skips it.
        if (mSeekBar != null) {
            if (mSeekBar instanceof AdPodInterface) {
                mAdPod = (AdPodInterface) mSeekBar;
                final int videoDuration = mPlaybackContext.getPlaybackController().getDuration();
                mAdPod.initAdPlan(mAdPlan, mAdsTreatmentUx, videoDuration);
            }
        }
        // Registered last, after every field its callbacks use has been assigned.
        mVideoClientPresentation.addAdLifecycleListener(mAdsPlaybackEventListener);
    }

    @VisibleForTesting
    protected AdLearnMoreController createAdLearnMoreController(final PlaybackContext playbackContext) {
        // A loading spinner is built and added to the root, cast to ViewGroup, only when the Learn
        // More button exists; otherwise the controller receives null for it.
        final Button adsLearnMoreButton = (Button) mRootView.findViewById(R.id.AdsLearnMoreButton);
        final WebViewPage adsWebView = (WebViewPage) mRootView.findViewById(R.id.AdsWebView);
        final View adsWebViewContainer = mRootView.findViewById(R.id.AdsWebviewContainer);
        final View adsWebViewCloseButton = mRootView.findViewById(R.id.AdsWebviewCloseButton);
        LoadingSpinner spinnerController = null;
        if (adsLearnMoreButton != null) {
            spinnerController =
                    new LoadingSpinner(mActivity, R.layout.loading_spinner, R.color.avod_black_half_opaque, R.string.description_loading);
            ((ViewGroup) mRootView).addView(spinnerController.getView());
        }
        // The store launcher is built from the main content's ASIN and the marketplace manager
        // passed into the constructor.
        final ExternalStoreLauncher storeLauncher = new ExternalStoreLauncher(playbackContext.getMediaPlayerContext().getAsin(), mMarketplaceManager);
        return new AdLearnMoreController(adsLearnMoreButton, adsWebView, adsWebViewContainer, adsWebViewCloseButton, spinnerController, mActivity,
                storeLauncher);
    }

    @VisibleForTesting
    protected AdRemainingTimeController createAdRemainingTimeController(final PlaybackContext playbackContext) {
        // The countdown text view and its format string come from the root view and the activity
        // resources; the controller is then given the presentation by prepareAdsFeature.
        final TextView adsRemainingTime = (TextView) mRootView.findViewById(R.id.AdsRemainingTime);
        final String timeFormat = mActivity.getString(R.string.ads_count_down_format);
        return new AdRemainingTimeController(adsRemainingTime, timeFormat);
    }

    @VisibleForTesting
    protected AdSkipButtonController createAdSkipButtonController(final PlaybackContext playbackContext) {
        // Looked up only when prepareAdsFeature decided a skip button is wanted; the controller is
        // initialized by the caller.
        final Button adsSkipButton = (Button) mRootView.findViewById(R.id.AdsSkipButton);
        return new AdSkipButtonController(adsSkipButton);
    }

    /**
     * Requires the ads container's layout params to be RelativeLayout.LayoutParams. With pushUp
     * true the bottom and right margins become mBottomMargin and mRightMargin pixels, and with
     * false both become 0; invalidate follows so the new position is drawn.
     */
    private void adjustAdsContainerSize(final boolean pushUp) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAdsControls.getLayoutParams();
        layoutParams.bottomMargin = pushUp ? mBottomMargin : 0;
        layoutParams.rightMargin = pushUp ? mRightMargin : 0;
        mAdsControls.setLayoutParams(layoutParams);
        mAdsControls.invalidate();
    }

    /**
     * Re-reads the plan from the presentation at the end of every break and passes it to the ad
     * pod seek bar; the mAdPlan field itself keeps the plan from prepareForPlayback.
     */
    private void updateAdPlan() {
        // ad plan can change during playback, update it appropriately
        final AdPlan adPlan = mVideoClientPresentation.getAdPlan();
        if (mAdPod != null) {
            mAdPod.updateAdsPlan(adPlan);
        }
    }

    /**
     * Every non-null control gets the enabled state. The seek bar keeps its alpha and every other
     * control is dimmed to 0.3 or restored to 1.0, on Honeycomb or later only.
     */
    private void setUserControlsEnabled(final boolean enabled) {
        for (final View userControl : mUserControls) {
            if (userControl != null) {
                userControl.setEnabled(enabled);
                if (userControl != mSeekBar) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        userControl.setAlpha(enabled ? ALPHA_ACTIVE : ALPHA_DISABLED);
                    }
                }
            }
        }
    }

    /**
     * Shows the ads buffering spinner only when buffering lasts past a short delay and the handler
     * is enabled; hiding is immediate. Example: onBufferStart at 0 ms and onBufferStop at 60 ms
     * gives a post at 100 ms that finds mIsBuffering false, so no spinner appears.
     */
    public static class AdsBufferingHandler {

        /**
         * Delay in milliseconds before a pending spinner is shown.
         */
        private static final int BUFFER_SCREEN_DELAY_MILLS = 100;

        private final BufferingSpinnerController mBufferingSpinnerController;
        private boolean mIsBuffering;
        private boolean mIsEnabled;

        /**
         * Private, so only the enclosing feature creates it; it starts enabled and not buffering.
         */
        private AdsBufferingHandler(@Nonnull final BufferingSpinnerController bufferingSpinnerController) {
            mIsBuffering = false;
            mIsEnabled = true;
            mBufferingSpinnerController = bufferingSpinnerController;
        }

        public void onBufferStart() {
            mIsBuffering = true;
            showBufferingViewDelayed();
        }

        public void onBufferStop() {
            mIsBuffering = false;
            mBufferingSpinnerController.hide(LayoutModeSwitcher.LayoutMode.ADS);
        }

        /**
         * Re-enabling during a buffer posts a fresh delayed show, so the spinner appears again at
         * least 100 ms later.
         */
        public void enable() {
            mIsEnabled = true;
            if (mIsBuffering) {
                showBufferingViewDelayed();
            }
        }

        /**
         * Hides at once, and showBufferingViewDelayed posts nothing until enable is called.
         */
        public void disable() {
            mIsEnabled = false;
            mBufferingSpinnerController.hide(LayoutModeSwitcher.LayoutMode.ADS);
        }

        /**
         * The flags are checked both when posting and when the post runs, so a stop or disable
         * within the delay cancels the show without removing the runnable.
         */
        private void showBufferingViewDelayed() {
            if (mIsEnabled) {
                UIThreadUtils.postToUIThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsBuffering && mIsEnabled) {
                            mBufferingSpinnerController.show(LayoutModeSwitcher.LayoutMode.ADS);
                        }
                    }
                }, BUFFER_SCREEN_DELAY_MILLS);
            }
        }
    }

    /**
     * Holds the controller of the ad clip now playing, or null between and outside clips, and
     * reacts to plug events with it.
     */
    private static class AdsPlugStatusManager {

        private final UserControlsPresenter mUserControlsPresenter;
        private PlaybackController mPlaybackController;

        public AdsPlugStatusManager(final UserControlsPresenter userControlsPresenter) {
            mUserControlsPresenter = userControlsPresenter;
        }

        public void setAdPlaybackController(@Nullable final PlaybackController playbackController) {
            mPlaybackController = playbackController;
        }

        public void onStatusChange(final PlugStatusChangedFeature.PlugType plugType, final boolean pluggedIn) {
            // Only a headset unplug while an ad clip's controller is set pauses that ad and shows
            // the user controls; any other plug type or state does nothing.
            if (plugType == PlugStatusChangedFeature.PlugType.Headset && !pluggedIn && mPlaybackController != null) {
                mPlaybackController.pause();
                mUserControlsPresenter.show();
            }
        }
    }

    /**
     * Inner class, so it reads mIsAdsPlaying and mVideoClientPresentation of the enclosing
     * feature. It gets ad lifecycle events from the presentation, state events from the main
     * controller, buffer events from each ad clip's controller and Learn More events from the
     * Learn More controller, and reports counters and timers under a single source name.
     */
    private class AdsMetricsTracker
            implements AdLifecycleListener, PlaybackStateEventListener, PlaybackSessionBufferEventListener,
            AdLearnMoreController.AdsLearnMoreListener {

        // This tolerance accounts for the fact that the last successful position may not be exactly
        // at the end of the content, so we compute any discrepancies within this tolerance
        private final long TIME_TOLERANCE = TimeSpan.fromSeconds(5).getTotalMilliseconds();
        /**
         * Source name attached to every counter and timer this tracker records.
         */
        private static final String METRICS_COLLECTOR_SOURCE = "AdSupportedVideoFeature";

        private static final String METRICS_BREAK_BUFFER_TIMER_NAME = "AdBreakBufferDuration";
        private static final String METRICS_CLIP_BUFFER_TIMER_NAME = "AdClipBufferDuration";

        // Keep track of how long we spent in each scope
        private static final String TIME_IN_PRIMARY_CONTENT_TIMER_NAME = "TimeSpentInPrimaryContent";
        private static final String TIME_IN_ADS_TIMER_NAME = "TimeSpentInAds";
        private static final String TIME_IN_ADS_LEARN_MORE_TIMER_NAME = "TimeSpentInAdsLearnMore";

        /**
         * Reset at the start of each break or clip. Guava's Stopwatch adds up time over repeated
         * start/stop pairs, so several buffering episodes in one clip add up, and a value of 0
         * means none occurred.
         */
        private final Stopwatch mBreakBufferStopwatch = Stopwatch.createUnstarted();
        private final Stopwatch mClipBufferStopwatch = Stopwatch.createUnstarted();

        /**
         * Never reset in the shown code, so these totals keep adding up for the life of this
         * tracker.
         */
        private final Stopwatch mTimeInPrimaryContentStopwatch = Stopwatch.createUnstarted();
        private final Stopwatch mTimeInAdsStopwatch = Stopwatch.createUnstarted();
        private final Stopwatch mTimeInAdsLearnMoreStopwatch = Stopwatch.createUnstarted();

        private final DcmCleanServiceMetricsCollector mMetricsCollector;

        private AdPositionType mAdPositionType;
        private boolean mBreakErrorOccurred = false;
        private boolean mClipErrorOccurred = false;
        private boolean mHasLearnMore = false;
        private boolean mLearnMoreHasBeenClicked = false;

        public AdsMetricsTracker(@Nonnull final DcmCleanServiceMetricsCollector metricsCollector) {
            mMetricsCollector = metricsCollector;
        }

        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            // Clears per-break state and records the position type that updateAdsCompletionCounter
            // and onReset map to counter names.
            mBreakErrorOccurred = false;
            mBreakBufferStopwatch.reset();
            mAdPositionType = adBreak.getAdPositionType();
            // Guava's Stopwatch throws IllegalStateException on start while running, and stop
            // while stopped, hence the isRunning guards throughout.
            if (!mTimeInAdsStopwatch.isRunning()) {
                mTimeInAdsStopwatch.start();
            }
        }

        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            // The success counter is skipped when onAdBreakError fired during this break.
            if (!mBreakErrorOccurred) {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdBreakPlaySuccess");
            }
            mMetricsCollector.recordTimer(METRICS_COLLECTOR_SOURCE, METRICS_BREAK_BUFFER_TIMER_NAME,
                    mBreakBufferStopwatch.elapsed(TimeUnit.MILLISECONDS));
            // Zero buffered milliseconds counts as AdBreakNoBuffer; for example 250 ms recorded
            // for the break counts as AdBreakBuffered.
            if (mBreakBufferStopwatch.elapsed(TimeUnit.MILLISECONDS) == 0L) {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdBreakNoBuffer");
            } else {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdBreakBuffered");
            }
            if (mTimeInAdsStopwatch.isRunning()) {
                mTimeInAdsStopwatch.stop();
            }
            // A completion counter is recorded for each ended break whose position type is pre-,
            // mid- or post-roll, whether or not it had an error.
            updateAdsCompletionCounter();
        }

        @Override
        public void onAdBreakError(final AdBreak adBreak, final AdError error) {
            // Makes onEndAdBreak skip AdBreakPlaySuccess for this break.
            mBreakErrorOccurred = true;
            mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdBreakError");
        }

        @Override
        public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            mClipErrorOccurred = false;
            mClipBufferStopwatch.reset();
            // A null or empty info URL means the clip offers no Learn More; only clips with one
            // count toward AdLearnMoreTotal and reset the Learn More stopwatch.
            final String learnMoreUrl = adClip.getInfoUrl();
            if (!Strings.isNullOrEmpty(learnMoreUrl)) {
                mHasLearnMore = true;
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdLearnMoreTotal");
                mTimeInAdsLearnMoreStopwatch.reset();
            } else {
                mHasLearnMore = false;
            }
            // Cleared for every clip so a click is credited only to the clip during which it
            // happened.
            mLearnMoreHasBeenClicked = false;
        }

        @Override
        public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
            // As for breaks, the success counter is skipped if onAdClipError fired for this clip.
            if (!mClipErrorOccurred) {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdClipPlaySuccess");
            }

            mMetricsCollector.recordTimer(METRICS_COLLECTOR_SOURCE, METRICS_CLIP_BUFFER_TIMER_NAME,
                    mClipBufferStopwatch.elapsed(TimeUnit.MILLISECONDS));
            if (mClipBufferStopwatch.elapsed(TimeUnit.MILLISECONDS) == 0L) {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdClipNoBuffer");
            } else {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdClipBuffered");
            }
            // The Learn More time and click counter are recorded only for clips that had an info
            // URL.
            if (mHasLearnMore) {
                mMetricsCollector.recordTimer(METRICS_COLLECTOR_SOURCE, TIME_IN_ADS_LEARN_MORE_TIMER_NAME,
                        mTimeInAdsLearnMoreStopwatch.elapsed(TimeUnit.MILLISECONDS));
                if (mLearnMoreHasBeenClicked) {
                    mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdLearnMoreClicked");
                }
            }
        }

        @Override
        public void onAdClipError(final AdClip adClip, final PlaybackController adController, final AdError error) {
            mClipErrorOccurred = true;
            mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdClipError");
        }

        @Override
        public void onBufferStart(final PlaybackBufferEventType bufferBeginEventType, final PlaybackEventContext eventContext) {
            // Both stopwatches start on the same buffering event; the break stopwatch keeps adding
            // up across all clips in the break, because only onBeginAdBreak resets it.
            if (!mBreakBufferStopwatch.isRunning()) {
                mBreakBufferStopwatch.start();
            }
            if (!mClipBufferStopwatch.isRunning()) {
                mClipBufferStopwatch.start();
            }
        }

        @Override
        public void onBufferEnd(final PlaybackBufferEventType bufferEndEventType, final PlaybackEventContext eventContext) {
            if (mBreakBufferStopwatch.isRunning()) {
                mBreakBufferStopwatch.stop();
            }
            if (mClipBufferStopwatch.isRunning()) {
                mClipBufferStopwatch.stop();
            }
        }

        @Override
        public void onBufferProgress(final float percentage) {
        }

        /**
         * Primary content time runs from start or resume to pause or stop; these events come from
         * the main controller, where this tracker was registered in prepareAdsFeature.
         */
        @Override
        public void onStart(final PlaybackEventContext playheadSnapshot) {
            if (!mTimeInPrimaryContentStopwatch.isRunning()) {
                mTimeInPrimaryContentStopwatch.start();
            }
        }

        @Override
        public void onResume(final PlaybackEventContext playheadSnapshot) {
            if (!mTimeInPrimaryContentStopwatch.isRunning()) {
                mTimeInPrimaryContentStopwatch.start();
            }
        }

        /**
         * Records both time totals, then compares the playhead with the main duration against the
         * 5000 ms tolerance. Example: duration 3,600,000 and playhead 3,597,000 gives a
         * discrepancy of 3,000, so PrimaryContentCompleted; playhead 1,800,000 gives
         * PrimaryContentCancelled.
         */
        @Override
        public void onStop(final PlaybackEventContext playheadSnapshot) {
            if (mTimeInPrimaryContentStopwatch.isRunning()) {
                mTimeInPrimaryContentStopwatch.stop();
            }
            mMetricsCollector.recordTimer(METRICS_COLLECTOR_SOURCE, TIME_IN_PRIMARY_CONTENT_TIMER_NAME,
                    mTimeInPrimaryContentStopwatch.elapsed(TimeUnit.MILLISECONDS));
            mMetricsCollector.recordTimer(METRICS_COLLECTOR_SOURCE, TIME_IN_ADS_TIMER_NAME, mTimeInAdsStopwatch.elapsed(TimeUnit.MILLISECONDS));

            final PlaybackController playbackController = mVideoClientPresentation.getPlaybackController();
            final int videoDuration = playbackController.getDuration();
            final long playHeadPositionInTimeSpanMilliseconds = playheadSnapshot.getPlayHeadPositionInMillis();
            final long discrepancyInMilliseconds = Math.abs(videoDuration - playHeadPositionInTimeSpanMilliseconds);

            if (discrepancyInMilliseconds < TIME_TOLERANCE) {
                // If we finished with our tolerance, dispatch completion counter
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "PrimaryContentCompleted");
            } else {
                // If we stopped before, dispatch cancellation counter
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "PrimaryContentCancelled");
            }
        }

        @Override
        public void onPause(final PlaybackEventContext playheadSnapshot) {
            // Pausing stops the primary content stopwatch without recording anything; onResume
            // restarts it.
            if (mTimeInPrimaryContentStopwatch.isRunning()) {
                mTimeInPrimaryContentStopwatch.stop();
            }
        }

        @Override
        public void onSeekStart(final TimeSpan targetPosition, final PlaybackEventContext sourcePosition) {

        }

        @Override
        public void onSeekEnd(final PlaybackEventContext playheadSnapshot) {

        }

        /**
         * Total clicks are counted at each click, while the per-clip AdLearnMoreClicked counter
         * waits for onEndAdClip.
         */
        @Override
        public void onLearnMore() {
            mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdLearnMoreClickedTotal");
            mLearnMoreHasBeenClicked = true;
        }

        /**
         * The Learn More stopwatch runs only while the page is shown; it is reset at the next clip
         * with an info URL.
         */
        @Override
        public void onShow() {
            if (!mTimeInAdsLearnMoreStopwatch.isRunning()) {
                mTimeInAdsLearnMoreStopwatch.start();
            }
            mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdLearnMoreViewed");
        }

        @Override
        public void onHide() {
            if (mTimeInAdsLearnMoreStopwatch.isRunning()) {
                mTimeInAdsLearnMoreStopwatch.stop();
            }
        }

        /**
         * Counts each Learn More page failure reported by the controller.
         */
        @Override
        public void onError() {
            mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, "AdLearnMoreFailed");
        }

        /**
         * Called from reset. It records a cancellation counter only while an ad break is flagged
         * as playing, with the counter chosen by the last break's position type; other position
         * types record nothing.
         */
        public void onReset() {
            if (mIsAdsPlaying.get()) {
                String counterName = null;
                switch (mAdPositionType) {
                    case PRE_ROLL:
                        counterName = "PreRollCancelled";
                        break;
                    case MID_ROLL:
                        counterName = "MidRollCancelled";
                        break;
                    case POST_ROLL:
                        counterName = "PostRollCancelled";
                        break;
                    default:
                        break;
                }
                if (counterName != null) {
                    mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, counterName);
                }
            }
        }

        /**
         * Maps the last break's position type to a completion counter name; a type other than the
         * three roll positions records nothing.
         */
        private void updateAdsCompletionCounter() {
            String counterName = null;
            switch (mAdPositionType) {
                case PRE_ROLL:
                    counterName = "PreRollCompleted";
                    break;
                case MID_ROLL:
                    counterName = "MidRollCompleted";
                    break;
                case POST_ROLL:
                    counterName = "PostRollCompleted";
                    break;
                default:
                    break;
            }
            if (counterName != null) {
                mMetricsCollector.recordCounter(METRICS_COLLECTOR_SOURCE, counterName);
            }
        }
    }
}
