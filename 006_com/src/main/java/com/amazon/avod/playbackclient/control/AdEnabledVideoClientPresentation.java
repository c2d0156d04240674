/*
 * Adds ad handling on top of the standard presentation by linking the ad-enabled presentation's
 * events to controller switching and to ad lifecycle listeners. The ad-enabled presentation
 * reports ad events to a private translating listener, which may be called on any thread. For each
 * ad clip, that listener builds a playback controller, records the clip and controller under a
 * lock, and forwards break and clip events, with the controller attached, to a UI-thread proxy.
 * That proxy delivers them to mAdLifecycleListenerProxy, which switches the main and ad
 * controllers around each event and fans the events out to listeners added through
 * addAdLifecycleListener.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdEnabledVideoPresentation;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.AdLifecycleListenerProxy;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.amazon.avod.threading.ThreadUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A video presentation which shows advertisements, but is otherwise the same as the
 * standard presentation. Ad events from the {@link AdEnabledVideoPresentation} are
 * translated into ad lifecycle events, and control is switched between the main
 * controller and a controller for the current ad clip.
 */
public class AdEnabledVideoClientPresentation extends StandardVideoClientPresentation {
    /*
     * Note: the lifecycle listener will notify on the UI thread, and also raise
     * events on the UI thread for its collaborators.
     */
    private final AdLifecycleListenerProxy mAdLifecycleListenerProxy = new AdLifecycleListenerProxy() {
        
        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            DLog.log("PlaybackEvent:Ads:Break:Begin");
            // The thread check comes before any state change, so a call from another thread fails
            // before the main controller is touched.
            ThreadUtils.throwIfNotOnUIThread();
            // The main controller is disabled before listeners are told of the break, so the main
            // content is already inactive when they react.
            mMainController.setEnabled(false);
            super.onBeginAdBreak(adBreak);
        }
        
        // Errors only log and fan out; the main controller stays disabled until onEndAdBreak runs.
        @Override
        public void onAdBreakError(final AdBreak adBreak, final AdError error) {
            DLog.log("PlaybackEvent:Ads:Break:Error");
            super.onAdBreakError(adBreak, error);
        }
        
        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            DLog.log("PlaybackEvent:Ads:Break:End");
            // Listeners hear of the end while the main controller is still disabled, and it is
            // enabled only after they return.
            super.onEndAdBreak(adBreak);
            // Re-enable main once the break has ended
            ThreadUtils.throwIfNotOnUIThread();
            mMainController.setEnabled(true);
        }
        
        // adController is the controller the translating listener built for this clip; the same
        // instance arrives again with this clip's error and end events.
        @Override
        public void onBeginAdClip(final AdClip adClip,
                                  final PlaybackController adController) {
            DLog.log("PlaybackEvent:Ads:Clip:Begin");
            super.onBeginAdClip(adClip, adController);
            // Ensure the ad is enabled once the user is informed
            ThreadUtils.throwIfNotOnUIThread();
            adController.setEnabled(true);
        }
        
        @Override
        public void onAdClipError(final AdClip adClip,
                                  final PlaybackController adController,
                                  final AdError error) {
            DLog.log("PlaybackEvent:Ads:Clip:Error");
            super.onAdClipError(adClip, adController, error);
        }
        
        // Mirror of onBeginAdClip: listeners are told first and the clip's controller is disabled
        // afterwards, so they still see it enabled while handling the end.
        @Override
        public void onEndAdClip(final AdClip adClip,
                                final PlaybackController adController) {
            DLog.log("PlaybackEvent:Ads:Clip:End");
            super.onEndAdClip(adClip, adController);
            // Disable the ad once the user is informed
            ThreadUtils.throwIfNotOnUIThread();
            adController.setEnabled(false);
        }
        
    };
    
    /**
     * Instance is thread safe, so that it may be called on any thread.
     */
    @ThreadSafe
    private static class TranslatingAdEnabledVideoEventListener implements AdEnabledVideoEventListener {
        /**
         * Guards the clip and controller pair below, so that begin, error and end calls from
         * different threads see them change together.
         */
        private final Object mMutex = new Object();
        private final VideoPlayerPlaybackController.Factory mPlaybackControllerFactory;
        private final AdLifecycleListener mAdLifecycleListener;
        
        @GuardedBy("mMutex")
        private AdClip mAdClip = null;
        
        @GuardedBy("mMutex")
        private PlaybackController mAdController = null;
        
        public TranslatingAdEnabledVideoEventListener(
                                    @Nonnull final VideoPlayerPlaybackController.Factory playbackControllerFactory,
                                    @Nonnull final AdLifecycleListener adLifecycleListener)
        {
            mPlaybackControllerFactory = Preconditions.checkNotNull(playbackControllerFactory);
            mAdLifecycleListener = Preconditions.checkNotNull(adLifecycleListener);
        }
        
        /**
         * Break events pass through unchanged; only clip events need the tracked state, because
         * they gain a controller argument.
         */
        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            mAdLifecycleListener.onBeginAdBreak(adBreak);
        }
    
        @Override
        public void onAdBreakError(final AdBreak adBreak, final AdError error) {
            mAdLifecycleListener.onAdBreakError(adBreak, error);
        }
    
        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            mAdLifecycleListener.onEndAdBreak(adBreak);
        }
    
        @Override
        public void onBeginAdClip(final AdClip adClip) {
            // The controller is built outside the lock, so the factory call does not hold the
            // mutex.
            final PlaybackController adController = mPlaybackControllerFactory.createSimple(adClip.getPlayer(),
                    "Ad");
            synchronized(mMutex) {
                // Only one clip may be tracked at a time: begin A then begin B throws
                // IllegalStateException on B, and the lifecycle listener is not called for B.
                Preconditions.checkState(mAdClip == null);
                mAdClip = adClip;
                mAdController = adController;
            }
    
            // Called outside the lock, so listener work never runs while the mutex is held.
            mAdLifecycleListener.onBeginAdClip(adClip, adController);
        }
    
        @Override
        public void onAdClipError(final AdClip adClip, final AdError error) {
            final PlaybackController adController;
            synchronized(mMutex) {
                // The clip must be the tracked one by identity (==), so null or any other instance
                // throws. An error does not clear the state, so the clip still needs its end
                // event.
                Preconditions.checkState(adClip != null && adClip == mAdClip);
                adController = mAdController;
            }

            mAdLifecycleListener.onAdClipError(adClip, adController, error);
        }
    
        @Override
        public void onEndAdClip(final AdClip adClip) {
            final PlaybackController adController;
            synchronized(mMutex) {
                Preconditions.checkState(adClip != null && adClip == mAdClip);
                adController = mAdController;
                // Clearing the state lets the next begin pass its check: begin A, end A, begin B
                // succeeds.
                mAdClip = null;
                mAdController = null;
            }
            
            mAdLifecycleListener.onEndAdClip(adClip, adController);
        }
    }
    
    /**
     * Controller for the main content; disabled for the length of each ad break.
     */
    private final PlaybackController mMainController;
    /**
     * The same object handed to the superclass, kept here under its ad-enabled type for the ad
     * calls.
     */
    private final AdEnabledVideoPresentation mAdEnabledPresentation;
    
    /**
     * Get a presentation for ad-enabled content.
     */
    @VisibleForTesting
    AdEnabledVideoClientPresentation(
            @Nonnull final VideoPlayerPlaybackController.Factory playbackControllerFactory,
            @Nonnull final HandlerBasedListenerProxyFactory listenerProxyFactory,
            @Nonnull final MediaPlayerContext mediaPlayerContext,
            @Nonnull final AdEnabledVideoPresentation presentation,
            @Nonnull final VideoPlayerPlaybackController mainController)
    {
        super(mediaPlayerContext, presentation, mainController);
        Preconditions.checkNotNull(playbackControllerFactory);
        Preconditions.checkNotNull(listenerProxyFactory);
        mAdEnabledPresentation = Preconditions.checkNotNull(presentation);
        mMainController = Preconditions.checkNotNull(mainController);
        
        // Ad events from the presentation reach the lifecycle proxy on the UI thread
        final AdLifecycleListener proxiedListener = listenerProxyFactory.createUiProxy(AdLifecycleListener.class, mAdLifecycleListenerProxy);
        // Event path: presentation to translating listener, then through the UI proxy to
        // mAdLifecycleListenerProxy, then to the added listeners.
        final AdEnabledVideoEventListener listener = new TranslatingAdEnabledVideoEventListener(
                playbackControllerFactory,
                proxiedListener);
        mAdEnabledPresentation.setAdEventListener(listener);
        // Delivery through the UI proxy starts only after the listener is installed and every
        // field is set.
        EventListenerProxy.startDispatchingEvents(proxiedListener);
    }
    
    @Override
    public AdPlan getAdPlan() {
        return mAdEnabledPresentation.getAdPlan();
    }
    
    @Override
    public Optional<String> getAdsTreatment() {
        // Guava's Optional.of throws NullPointerException if the ad type is null, so this never
        // returns an absent value.
        return Optional.of(mAdEnabledPresentation.getAdType());
    }

    @Override
    public void skipCurrentAdBreak() {
        mAdEnabledPresentation.skipCurrentAdBreak();
    }

    @Override
    public void addAdLifecycleListener(final AdLifecycleListener listener) {
        // Added listeners are reached through the super calls in the overrides above, so they run
        // between the controller switches done there.
        mAdLifecycleListenerProxy.addListener(listener);
    }

    @Override
    public void removeAdLifecycleListener(final AdLifecycleListener listener) {
        mAdLifecycleListenerProxy.removeListener(listener);
    }
}
