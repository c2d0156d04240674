/*
 * Drives the learn-more experience for ad clips during playback. It listens to ad break and ad
 * clip events from a VideoClientPresentation and shows the learn-more button while a clip with a
 * non-empty info URL is playing. On a click it pauses the ad and opens the info URL, either
 * through a shopping application session or in an embedded web view. initialize must run on the UI
 * thread before events arrive: it calls clear first, then registers the lifecycle listener and the
 * button click listeners. Each clip begin stores the clip and its controller and prepares the web
 * view, and each clip end tears both down; learn-more events fan out to registered listeners
 * through a proxy.
 */
package com.amazon.avod.playbackclient.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.controls.base.LoadingSpinner;
import com.amazon.avod.controls.base.WebViewPage;
import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.perf.AdsExtras;
import com.amazon.avod.perf.AdsMarkers;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.BasePlaybackActivity;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.playbackclient.utils.ToastUtils;
import com.amazon.avod.playbackclient.views.general.NullViewHolder;
import com.amazon.avod.playbackclient.views.general.ServerConfigurableViewHolder;
import com.amazon.avod.playbackclient.views.general.SettableViewHolder;
import com.amazon.avod.playbackclient.views.general.ViewHolder;
import com.amazon.avod.playbackclient.views.general.ViewServerConfig;
import com.amazon.avod.playbackclient.windowshop.ShoppingApplication;
import com.amazon.avod.playbackclient.windowshop.ShoppingSession;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for initialize/close/show the learn more web page while an ad plays.
 * The learn more button is shown when the ad clip starts playing and hidden when it stops.
 */
public class AdLearnMoreController {
    /**
     * Cast from the Activity given to the constructor; supplies the decor view size for sizing the
     * web view, is finished when a shopping application closes while it is hidden, and carries the
     * shopping-application overlay flag.
     */
    private final BasePlaybackActivity mPlaybackActivity;
    /**
     * Also handed to the web view on initialize; every direct use here goes through
     * showLoadingSpinner or hideLoadingSpinner, which skip a null spinner.
     */
    @Nullable
    private final LoadingSpinner mLoadingSpinner;
    /**
     * Source of the web view user agent and of the height and width percentages used by
     * maximizeWebView.
     */
    private final AdsConfig mAdsConfig;
    /**
     * Stored as passed and may be null; initializeWebView, closeWebView and closeLearnMorePage
     * check it before use.
     */
    private final WebViewPage mAdsWebView;
    /**
     * Its visibility decides whether the page is on screen, and maximizeWebView rewrites its
     * layout size.
     */
    private final View mAdsWebViewContainer;
    /**
     * Holds the learn-more button, or a NullViewHolder when none was given, so the rest of the
     * class calls show, hide and setEnabled without null checks.
     */
    private final ViewHolder mLearnMoreButtonHolder;
    /**
     * Wraps the web view close button the same way, falling back to a NullViewHolder.
     */
    private final ViewHolder mCloseButtonHolder;
    /**
     * Chooses between the external shopping path and the web view in loadAndShowLearnMorePage, and
     * creates the sessions.
     */
    private final ShoppingApplication mShoppingApplication;
    /**
     * Single dispatch point for learn-more events; listeners are added and removed through
     * addLearnMoreListener and removeLearnMoreListener.
     */
    private final AdsLearnMoreListenerProxy mAdsLearnMoreListenerProxy;

    /**
     * Set when loadAndShowLearnMorePage opens a page and reset by closeLearnMorePage, which uses
     * it both to decide whether to resume the ad and as its return value.
     */
    private boolean mLearnMorePageVisible;
    /**
     * Pairs web view initialize and destroy: set after initialize and cleared after destroy, so
     * each happens once per clip even if the clip callbacks or clear repeat.
     */
    private boolean mAdsWebViewInitialized;
    /**
     * Set when a shopping application launch starts; closeLearnMorePage cancels and clears it.
     */
    @Nullable private ShoppingSession mCurrentShoppingSession;
    /**
     * Controller of the clip now playing, set in onBeginAdClip and nulled in onEndAdClip; it is
     * paused on a learn-more click and played again on close.
     */
    private PlaybackController mAdController;
    /**
     * Non-null only between initialize and clear, which is what clear uses to tell whether there
     * is anything to detach.
     */
    private VideoClientPresentation mPresentation;
    /**
     * Clip now playing and the source of the info URL; while it is null, button visibility
     * resolves to hidden and load results are ignored.
     */
    private AdClip mAdClip;

    /**
     * Looks up the profiler extra for the break-start marker; a position missing from the map
     * yields a null extra.
     */
    private final ImmutableMap<AdPositionType, Extra> mAdsExtrasLookup = ImmutableMap.of(AdPositionType.PRE_ROLL,
            AdsExtras.PRE_ROLL, AdPositionType.MID_ROLL, AdsExtras.MID_ROLL,
            AdPositionType.POST_ROLL, AdsExtras.POST_ROLL);

    /** This listener handles the possible success, failure,
     * and cancellation of launching a shopping application intent.
     * In the event of failure it will fall back to the webview.
      */
    private final ShoppingSession.ShoppingSessionListener mShoppingSessionListener = new ShoppingSession.ShoppingSessionListener() {
        @Override
        public void onSuccessLaunching(String asin) {
            DLog.logf("Successfully launched the shopping application for asin %s", asin);
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSpinner();
                }
            });
        }

        @Override
        public void onFailureLaunching(final String url) {
            DLog.warnf("Failed to launch the shopping application for %s, launching in web view.", url);
            // The overlay flag is cleared right away, before the UI work is queued.
            mPlaybackActivity.setShoppingApplicationOverlaid(false);
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSpinner();
                    startAdsWebPage(url);
                }
            });
        }

        @Override
        public void onCancelledLaunching() {
            DLog.log("Shopping application launch cancelled.");
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSpinner();
                }
            });
        }

        @Override
        public void onClosed(final boolean isCallingActivityVisible) {
            DLog.log("Shopping application closed.");
            mPlaybackActivity.setShoppingApplicationOverlaid(false);
            if (!isCallingActivityVisible) {
                DLog.log("Shopping application closed, and the playback activity that invoked it is not visible. Need to finish it.");
                mPlaybackActivity.finish();
            }
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSpinner();
                }
            });
        }
    };

    private final AdLifecycleListener mAdsPlaybackEventListener = new BaseAdLifecycleListener() {
        // Position of the ad break in progress, recorded at break start and cleared at break end;
        // a clip that begins while it is null skips the preload metric.
        @Nullable
        private AdPositionType mPositionType;

        @Override
        public void onBeginAdBreak(AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();
            mPositionType = adBreak.getAdPositionType();
            Extra adExtra = mAdsExtrasLookup.get(mPositionType);
            Profiler.trigger(AdsMarkers.ADS_BREAK_START, adExtra);
        }

        @Override
        public void onEndAdBreak(AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();
            Profiler.trigger(AdsMarkers.ADS_BREAK_STOP);
            mPositionType = null;
        }

        @Override
        public void onAdBreakError(AdBreak adBreak, AdError adError) {
            Profiler.trigger(AdsMarkers.ADS_BREAK_ERROR, new Extra(adError.name()));
        }

        @Override
        public void onBeginAdClip(AdClip adClip, PlaybackController adController) {
            ThreadUtils.throwIfNotOnUIThread();
            Profiler.trigger(AdsMarkers.ADS_CLIP_BEGIN);
            if (mPositionType != null) {
                AdLearnMoreController.this.reportClipPreloadMetric(mPositionType, adClip.isPreloaded());
            }
            mAdClip = adClip;
            mAdController = adController;
            adController.getEventDispatch().addPlaybackStateEventListener(mAdsPlaybackStateEventListener);

            initializeWebView();
        }

        @Override
        public void onEndAdClip(AdClip adClip, PlaybackController adController) {
            ThreadUtils.throwIfNotOnUIThread();
            Profiler.trigger(AdsMarkers.ADS_CLIP_END);
            AdLearnMoreController.this.closeWebView();
            mLearnMoreButtonHolder.hide();
            mAdClip = null;
            mAdController = null;
        }

        @Override
        public void onAdClipError(AdClip adClip, PlaybackController adController, AdError adError) {
            Profiler.trigger(AdsMarkers.ADS_CLIP_ERROR, new Extra(adError.name()));
        }
    };

    //web view close button listener
    private final View.OnClickListener mWebViewCloseButtonListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Profiler.trigger(AdsMarkers.RESUME_BUTTON_CLICK);
            AdLearnMoreController.this.closeLearnMorePage();
        }
    });

    //learn more button listener
    private final View.OnClickListener mLearnMoreButtonListener = Clickstream.newOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Profiler.trigger(AdsMarkers.LEARN_MORE_BUTTON_CLICK);
            mAdsLearnMoreListenerProxy.onLearnMore();
            AdLearnMoreController.this.loadAndShowLearnMorePage();
        }
    });

    //reports the learn more page load result and closes the page if loading failed
    private final WebViewPage.WebPageLoadEventListener mWebPageLoadEventListener = new WebViewPage.WebPageLoadEventListener() {
        @Override
        public void onLoadComplete(@Nonnull final WebViewPage.LoadStatus loadStatus) {
            ThreadUtils.throwIfNotOnUIThread();
            // A load that completes after onEndAdClip has nulled the clip is ignored entirely.
            if (mAdClip != null) {
                final String adsInfoUrl = mAdClip.getInfoUrl();
                final Extra urlExtra = new Extra(adsInfoUrl);
                mLearnMoreButtonHolder.setEnabled(true);

                if (loadStatus == WebViewPage.LoadStatus.LOAD_SUCCESS) {
                    mAdsLearnMoreListenerProxy.onShow();
                    Profiler.trigger(AdsMarkers.WEBVEW_PAGE_LAUNCH, urlExtra);
                } else {
                    Profiler.trigger(AdsMarkers.WEBVEW_LAUNCH_FAILED, urlExtra);
                    notifyPageLoadFailed();
                    closeLearnMorePage();
                }
            }
        }
    };

    private final PlaybackStateEventListener mAdsPlaybackStateEventListener = new BasePlaybackStateEventListener() {
        @Override
        public void onStart(PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            Profiler.trigger(AdsMarkers.ADS_CLIP_START);
            setLearnMoreButtonVisibleIfUrlSet();
        }

        @Override
        public void onStop(PlaybackEventContext playbackEventContext) {
            ThreadUtils.throwIfNotOnUIThread();
            Profiler.trigger(AdsMarkers.ADS_CLIP_STOP);
            mLearnMoreButtonHolder.hide();
        }

        @Override
        public void onResume(PlaybackEventContext playbackEventContext) {
            Profiler.trigger(AdsMarkers.ADS_CLIP_RESUME);
        }

        @Override
        public void onPause(PlaybackEventContext playbackEventContext) {
            Profiler.trigger(AdsMarkers.ADS_CLIP_PAUSE);
        }
    };

    /**
     * onLearnMore fires on each button click, onShow after a successful web page load, onHide on
     * every closeLearnMorePage call, and onError when the web page fails to load.
     */
    public interface AdsLearnMoreListener {
        void onLearnMore();
        void onError();
        void onHide();
        void onShow();
    }

    /**
     * Creates the controller with the default shopping application and ads config.
     */
    public AdLearnMoreController(@Nullable final Button adsLearnMoreButton, @Nullable final WebViewPage adsWebView,
            @Nullable final View adsWebViewContainer, @Nullable final View adsWebViewCloseButton,
            @Nullable final LoadingSpinner spinnerController, @Nonnull final Activity parentActivity,
            @Nonnull final ExternalStoreLauncher storeLauncher) {
        // Builds a ShoppingApplication from the activity and store launcher and uses the AdsConfig
        // singleton, then delegates to the full constructor.
        this(adsLearnMoreButton, adsWebView, adsWebViewContainer, adsWebViewCloseButton, spinnerController,
                parentActivity, new ShoppingApplication(parentActivity, storeLauncher), AdsConfig.getInstance());
    }

    /**
     * To specify a dependency, use this method.
     */
    @VisibleForTesting
    public AdLearnMoreController(Button adsLearnMoreButton, WebViewPage adsWebView, View adsWebViewContainer,
            View adsWebViewCloseButton, @Nullable final LoadingSpinner spinnerController, Activity parentActivity,
            ShoppingApplication shoppingApplication, AdsConfig adsConfig) {
        // The activity must be a BasePlaybackActivity; checkNotNull throws NullPointerException
        // with this message when the cast yields null.
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "Ad config cannot be null");
        mPlaybackActivity = Preconditions.checkNotNull(CastUtils.castTo(parentActivity, BasePlaybackActivity.class), "Playback activity cannot be null");
        mShoppingApplication = Preconditions.checkNotNull(shoppingApplication, "Shopping application cannot be null");

        // A present learn-more button is tagged with the open ref marker and wrapped in a
        // server-configurable holder for the LEARN_MORE view.
        if (adsLearnMoreButton != null) {
            String refMarker = adsLearnMoreButton.getResources().getString(R.string.ref_ads_learn_more_open);
            RefMarkerUtils.setRefMarker(adsLearnMoreButton, refMarker);
            mLearnMoreButtonHolder = new ServerConfigurableViewHolder(ViewServerConfig.ConfigurableView.LEARN_MORE, adsLearnMoreButton);
        } else {
            mLearnMoreButtonHolder = new NullViewHolder();
        }

        // A present close button is tagged with the close ref marker and shown once here.
        if (adsWebViewCloseButton != null) {
            final SettableViewHolder viewHolder = new SettableViewHolder();
            viewHolder.setView(adsWebViewCloseButton);
            viewHolder.show();
            String refMarker = adsWebViewCloseButton.getResources().getString(R.string.ref_ads_learn_more_close);
            RefMarkerUtils.setRefMarker(adsWebViewCloseButton, refMarker);
            mCloseButtonHolder = viewHolder;
        } else {
            mCloseButtonHolder = new NullViewHolder();
        }

        // Web view, container and spinner are stored as given; only the button holders get null
        // substitutes.
        mAdsWebView = adsWebView;
        mAdsWebViewContainer = adsWebViewContainer;
        mLoadingSpinner = spinnerController;
        mAdsLearnMoreListenerProxy = new AdsLearnMoreListenerProxy();
    }

    /**
     * Initializes the controller with a playback presentation.
     *
     * A clear() method will be called each time before initialization.
     * Ad lifecycle event listeners will not be notified of an ad playing
     * before initialization.
     *
     * @param presentation VideoClientPresentation to which we are tied.
     */
    public void initialize(@Nonnull VideoClientPresentation presentation) {
        // Calling clear first detaches from any earlier presentation and destroys its web view, so
        // repeated initialize calls leave a single registration on the current presentation.
        ThreadUtils.throwIfNotOnUIThread();
        Preconditions.checkNotNull(presentation);

        clear();

        mPresentation = presentation;
        mPresentation.addAdLifecycleListener(mAdsPlaybackEventListener);
        mLearnMoreButtonHolder.setOnClickListener(mLearnMoreButtonListener);
        mCloseButtonHolder.setOnClickListener(mWebViewCloseButtonListener);
    }

    /**
     * Clears the controller state and deallocates any associated resources
     * (e.g. web view, listeners, etc).
     */
    public void clear() {
        // Does nothing unless initialize has run since the last clear.
        ThreadUtils.throwIfNotOnUIThread();
        if (mPresentation != null) {
            mPresentation.removeAdLifecycleListener(mAdsPlaybackEventListener);
            mPresentation = null;
            mLearnMoreButtonHolder.setOnClickListener(null);
            closeWebView();
        }
    }

    /**
     * Runs only once per clip; the container is sized right after initialization, using the window
     * size at that moment.
     */
    private void initializeWebView() {
        if (mAdsWebView != null && !mAdsWebViewInitialized) {
            mAdsWebView.initialize(null, mLoadingSpinner, mAdsConfig.getWebViewUserAgent());
            maximizeWebView();

            mAdsWebViewInitialized = true;
        }
    }

    /**
     * Hides the container before destroying the web view and resets the flag so the next clip
     * initializes a fresh one.
     */
    private void closeWebView() {
        if (mAdsWebView != null && mAdsWebViewInitialized) {
            mAdsWebViewContainer.setVisibility(View.GONE);
            mAdsWebView.destroyWebView();

            mAdsWebViewInitialized = false;
        }
    }

    /**
     * Scales the decor view size by the configured percentages with integer math, multiplying
     * before dividing; for a height of 1080 and 80 percent the result is 1080 * 80 / 100 = 864,
     * and for 33 percent it is 356 after truncation. A value of 0, a negative value or one above
     * 100 falls back to the full decor size.
     */
    private void maximizeWebView() {
        int heightPercentage = mAdsConfig.getWebviewHeightScale();
        int widthPercentage = mAdsConfig.getWebviewWidthScale();
        int newHeight;
        int newWidth;
        View decorView = mPlaybackActivity.getWindow().getDecorView();

        if ((heightPercentage > 0) && (heightPercentage <= 100)) {
            newHeight = decorView.getHeight() * heightPercentage / 100;
        } else {
            DLog.warnf("Invalid LearnMore webview height received from server, got %d, but must be between 0 and 100", heightPercentage);
            newHeight = decorView.getHeight();
        }

        if ((widthPercentage > 0) && (widthPercentage <= 100)) {
            newWidth = decorView.getWidth() * widthPercentage / 100;
        } else {
            DLog.warnf("Invalid LearnMore webview width received from server, got %d, but must be between 0 and 100", widthPercentage);
            newWidth = decorView.getWidth();
        }

        ViewGroup.LayoutParams lParam = mAdsWebViewContainer.getLayoutParams();
        lParam.height = newHeight;
        lParam.width = newWidth;
        mAdsWebViewContainer.setLayoutParams(lParam);

        // Called after the container size has been set, so the page is scaled to the new
        // dimensions.
        mAdsWebView.scalePageToView();
    }

    /**
     * Closes the interactive ad web page.
     *
     * @return true if a learn more page was previously visible and playback has been resumed.
     */
    public boolean closeLearnMorePage() {
        // Safe to call with nothing open: it still restores the button when a URL is set, notifies
        // onHide and hides the spinner, then returns false without resuming playback.
        ThreadUtils.throwIfNotOnUIThread();
        if (mCurrentShoppingSession != null) {
            mCurrentShoppingSession.cancel();
            mCurrentShoppingSession = null;
        }
        if (mAdsWebView != null && mAdsWebViewInitialized) {
            // Hide the keyboard if it is open before hiding the page.
            InputMethodManager imm = (InputMethodManager) mAdsWebView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Uses the web view's window token to dismiss the keyboard before the container is
            // hidden.
            imm.hideSoftInputFromWindow(mAdsWebView.getWindowToken(), 0);
            mAdsWebView.stopLoading();
            mAdsWebViewContainer.setVisibility(View.GONE);
        }

        setLearnMoreButtonVisibleIfUrlSet();
        mAdsLearnMoreListenerProxy.onHide();
        hideLoadingSpinner();

        if (mLearnMorePageVisible) {
            resumeAdPlayback();
        }

        Profiler.trigger(AdsMarkers.WEBVIEW_PAGE_GONE);

        // The visible state is read before it is reset; calling this twice in a row returns true
        // and resumes the ad the first time, then returns false the second time.
        final boolean wasShown = mLearnMorePageVisible;
        mLearnMorePageVisible = false;
        return wasShown;
    }

    private void hideLoadingSpinner() {
        if (mLoadingSpinner != null) {
            mLoadingSpinner.hide();
        }
    }

    private void showLoadingSpinner() {
        if (mLoadingSpinner != null) {
            mLoadingSpinner.show();
        }
    }

    public boolean isLearnMorePageShowing() {
        return mLearnMorePageVisible;
    }

    @VisibleForTesting LoadingSpinner getLoadingSpinner() {
        return mLoadingSpinner;
    }

    /**
     * Reads the field once into a local; does nothing after onEndAdClip has nulled the controller.
     */
    private void resumeAdPlayback() {
        final PlaybackController adController = mAdController;
        if (adController != null) {
            adController.play();
        }
    }

    /**
     * Needs a current clip, a non-null info URL and a controller; otherwise it returns before
     * sending the click event or pausing anything.
     */
    private void loadAndShowLearnMorePage() {
        final AdClip adClip = mAdClip;
        final PlaybackController adController = mAdController;

        if (adClip == null || adClip.getInfoUrl() == null || adController == null) {
            return;
        }

        adClip.sendInfoUrlClickedEvent();

        mLearnMoreButtonHolder.hide();
        // The button is hidden and the ad paused before either launch path starts, and the page is
        // marked visible right away even though loading finishes asynchronously.
        adController.pause();

        if (mShoppingApplication.isAvailable()) {
            startAdsPopup(adClip.getInfoUrl());
        } else {
            startAdsWebPage(adClip.getInfoUrl());
        }
        mLearnMorePageVisible = true;
    }

    public void addLearnMoreListener(AdsLearnMoreListener listener) {
        mAdsLearnMoreListenerProxy.addListener(listener);
    }

    public void removeLearnMoreListener(AdsLearnMoreListener listener) {
        mAdsLearnMoreListenerProxy.removeListener(listener);
    }

    /**
     * The container becomes visible immediately while the load proceeds; its outcome arrives
     * through mWebPageLoadEventListener.
     */
    private void startAdsWebPage(final String url) {
        mAdsWebView.loadUrl(url, mWebPageLoadEventListener);
        mAdsWebViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner stays up until a session callback hides it; the overlay flag set here is cleared
     * again by the failure and close callbacks.
     */
    private void startAdsPopup(final String url) {
        showLoadingSpinner();
        mPlaybackActivity.setShoppingApplicationOverlaid(true);
        mCurrentShoppingSession = mShoppingApplication.newShoppingSession(url, "atv_ref_marker", mShoppingSessionListener);
        mCurrentShoppingSession.launchAsynchronously();
    }

    /**
     * Only show the learn more button if we actually have a learn more URL to show.
     */
    private void setLearnMoreButtonVisibleIfUrlSet() {
        // Reads the field once so the null check and the URL lookup use the same clip.
        final AdClip adClip = mAdClip;
        // The button shows only when a clip is set and has a non-empty info URL; otherwise it
        // hides.
        if (adClip != null && !Strings.isNullOrEmpty(adClip.getInfoUrl())) {
            mLearnMoreButtonHolder.show();
        } else {
            mLearnMoreButtonHolder.hide();
        }
    }

    /**
     * Increments exactly one hit or miss counter for the position; for example, a mid-roll clip
     * that was not preloaded adds one to MidRollPreloadMiss. Pre-roll also bumps a prime counter
     * when the presentation's ad plan reports a prime pre-roll, and any other position throws
     * IllegalArgumentException.
     */
    private void reportClipPreloadMetric(final AdPositionType position, final boolean isPreloaded) {
        switch(position) {
          case PRE_ROLL:
              if (isPreloaded) {
                  Profiler.incrementCounter("PreRollPreloadHit");
                  if (mPresentation.getAdPlan().isPrimePreRoll()) {
                      Profiler.incrementCounter("PrimePreRollPreloadHit");
                  }
              } else {
                  Profiler.incrementCounter("PreRollPreloadMiss");
                  if (mPresentation.getAdPlan().isPrimePreRoll()) {
                      Profiler.incrementCounter("PrimePreRollPreloadMiss");
                  }
              }
              break;
          case MID_ROLL:
              if (isPreloaded) {
                  Profiler.incrementCounter("MidRollPreloadHit");
              } else {
                  Profiler.incrementCounter("MidRollPreloadMiss");
              }
              break;
          case POST_ROLL:
              if (isPreloaded) {
                  Profiler.incrementCounter("PostRollPreloadHit");
              } else {
                  Profiler.incrementCounter("PostRollPreloadMiss");
              }
              break;
          default:
            throw new IllegalArgumentException("Unsupported AdPositionType");
        }
    }

    /**
     * Shows a notification to the user that we could not load the learn more page and calls the associated error
     * listeners.
     */
    private void notifyPageLoadFailed() {
        // Shows a long centered toast on the web view's context before notifying error listeners;
        // the caller closes the page afterwards.
        ToastUtils.makeCenteredText(mAdsWebView.getContext(), R.string.ads_learn_more_download_error, Toast.LENGTH_LONG)
                .show();
        mAdsLearnMoreListenerProxy.onError();
    }

    /**
     * A proxy class that allows multiple listeners to register for learn more events.
     */
    private static class AdsLearnMoreListenerProxy extends SetListenerProxy<AdsLearnMoreListener> implements AdsLearnMoreListener {
        /**
         * Each event is forwarded, in iteration order, to every listener returned by getListeners
         * of SetListenerProxy.
         */
        @Override
        public void onLearnMore() {
            for (AdsLearnMoreListener listener : getListeners()) {
                listener.onLearnMore();
            }
        }

        @Override
        public void onShow() {
            for (AdsLearnMoreListener listener : getListeners()) {
                listener.onShow();
            }
        }

        @Override
        public void onHide() {
            for (AdsLearnMoreListener listener : getListeners()) {
                listener.onHide();
            }
        }

        @Override
        public void onError() {
            for (AdsLearnMoreListener listener : getListeners()) {
                listener.onError();
            }
        }
    }
}
