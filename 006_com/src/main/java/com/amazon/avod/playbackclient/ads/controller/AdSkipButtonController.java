package com.amazon.avod.playbackclient.ads.controller;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.threading.ThreadUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Controls the behavior of an Ad Skip button, which allows the user to skip the current Ad Break.
 * The {@link AdSkipButtonController#initialize(VideoClientPresentation)} method should be called
 * to properly set up the AdSkipButtonController.  A previously initialized AdSkipButtonController can be reset to remove
 * the previous specified VideoClientPresentation by calling
 * {@link AdSkipButtonController#destroy()}.
 */
@NotThreadSafe
public class AdSkipButtonController {
    /**
     * Listener that begins the {@link AdSkipButtonController.AdSkipButtonShower}.
     */
    private final AdLifecycleListener mAdLifecycleListener = new BaseAdLifecycleListener() {

        /**
         * The {@link AdSkipButtonController.AdSkipButtonShower} posted to show the skip button.
         */
        private Runnable mButtonShowingRunnable;

        /**
         * The total amount of elapsed time for the ad break, in milliseconds.
         */
        private long mAdsTotalElapsedTimeMillis = 0L;

        /**
         * How long to wait until the skip button is visible, in Milliseconds.
         */
        private long mShowAdsAfterTimeMillis = 0;

        /**
         * Gets the configured amount of time until the skip button should be visible, in milliseconds, and sets the
         * click listener of the skip button to skip the current ad break.
         *
         * @param adBreak Ad Break that has begun
         */
        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();
            // Read at every break, so a changed setting takes effect from the next break.
            mShowAdsAfterTimeMillis = mAdsConfig.getSkipButtonVisibleAfterMillis();
            // The click listener is replaced at every break. The skip call uses whatever
            // presentation is attached when the click happens.
            mSkipButton.setOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AdSkipButtonController.this.mPresentation.skipCurrentAdBreak();
                }
            }));
        }

        /**
         * Hides the skip button visibility.  The button is made invisible on the UI.
         *
         * @param adBreak The Ad Break that has ended
         */
        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();
            // Cancels a pending shower so the button cannot appear after the break has ended. A
            // shower reposts itself as the same object, so its later reposts are removed too.
            mHandler.removeCallbacks(mButtonShowingRunnable);

            // Resets the state so the next break starts counting from zero.
            mAdsTotalElapsedTimeMillis = 0L;
            mShowAdsAfterTimeMillis = 0L;
            // GONE also frees the button's layout space, unlike INVISIBLE.
            mSkipButton.setVisibility(View.GONE);
        }

        /**
         * Posts an {@link AdSkipButtonController.AdSkipButtonShower} if the skip button should become visible during
         * the {@link AdClip} that has begun.
         *
         * @param adClip AdClip that has begun
         * @param adController AdController of the current {@link AdClip} that has begun
         */
        @Override
        public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            ThreadUtils.throwIfNotOnUIThread();
            // This is the elapsed break time at the end of this clip. For example, 15000 elapsed
            // plus a 10000 ms clip gives 25000.
            final long adsRemainingTimeMillis =
                    mAdsTotalElapsedTimeMillis + adClip.getDuration().getTotalMilliseconds();
            //the Skip Ads button time is within the span of time of this ad clip
            if (mShowAdsAfterTimeMillis >= mAdsTotalElapsedTimeMillis
                    && mShowAdsAfterTimeMillis < adsRemainingTimeMillis) {
                // Posted only when the threshold falls within this clip, start inclusive and end exclusive. With
                // a threshold of 20000, elapsed 15000 and the example above, the shower is posted
                // with a 5000 ms delay.
                mButtonShowingRunnable =
                        new AdSkipButtonShower(mSkipButton, adController, mHandler, mShowAdsAfterTimeMillis,
                                mAdsTotalElapsedTimeMillis);
                // The delay is only an estimate based on clock time. The shower rechecks the real
                // playback position and posts itself again if playback is behind.
                mHandler.postDelayed(mButtonShowingRunnable, mShowAdsAfterTimeMillis - mAdsTotalElapsedTimeMillis);
            }
        }

        /**
         * Adds the duration of the ended {@link AdClip} to the total elapsed time of the ad break.
         *
         * @param adClip AdClip that has ended
         * @param adController AdController of the {@link AdClip} that has ended
         */
        @Override
        public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
            ThreadUtils.throwIfNotOnUIThread();
            // Adds the full clip duration, so the next clip's window starts exactly at this clip's
            // end.
            mAdsTotalElapsedTimeMillis += adClip.getDuration().getTotalMilliseconds();
        }
    };

    /**
     * The handler to which a callback will run to show skip button after a certain time.
     */
    private final Handler mHandler;

    /**
     * {@link AdsConfig} instance which contains the configurations related to the skip ad button.
     */
    private final AdsConfig mAdsConfig;

    /**
     * {@link PlaybackConfig} instance which contains the polling configurations.
     */
    private final PlaybackConfig mConfig;

    /** The Button that will be made visible after a configured amount of time. */
    private final Button mSkipButton;

    /** The presentation for the video. */
    private VideoClientPresentation mPresentation;

    /**
     * Creates a new AdSkipButtonController.
     *
     * @param skipButton Button to be managed by the created AdSkipButtonController
     * @throws NullPointerException if any argument is null
     */
    public AdSkipButtonController(@Nonnull final Button skipButton) {
        // The main looper makes showers run on the UI thread, which their throwIfNotOnUIThread
        // check requires.
        this(AdsConfig.getInstance(), PlaybackConfig.getInstance(), skipButton, new Handler(Looper.getMainLooper()));
    }

    /**
     * Internal constructor for testing purposes.
     *
     * @param adsConfig
     *            {@link AdsConfig} which contains the configurable aspects for the skip ads button.
     * @param config
     *            {@link PlaybackConfig} which contains information related to polling.
     * @param skipButton
     *            non-null Button to be managed by the created {@link AdSkipButtonController}
     * @param handler
     *            non-null {@link Handler} which will execute the {@link AdSkipButtonShower}.
     * @throws NullPointerException
     *             if any argument is null
     */
    @VisibleForTesting
    AdSkipButtonController(@Nonnull final AdsConfig adsConfig, @Nonnull final PlaybackConfig config,
            @Nonnull final Button skipButton, @Nonnull final Handler handler) {
        mAdsConfig = Preconditions.checkNotNull(adsConfig, "AdsConfig cannot be null");
        mConfig = Preconditions.checkNotNull(config, "PlaybackConfig cannot be null");
        mSkipButton = Preconditions.checkNotNull(skipButton, "Button cannot be null");
        mHandler = Preconditions.checkNotNull(handler, "Handler cannot be null");
    }

    /**
     * Initializes the controller so that the {@link AdSkipButtonController#mAdLifecycleListener} is attached to the
     * provided {@link VideoClientPresentation}.
     * 
     * @param presentation non-null {@link VideoClientPresentation} to listen to for ad playback events
     */
    public void initialize(@Nonnull final VideoClientPresentation presentation) {
        ThreadUtils.throwIfNotOnUIThread();
        // Must run before any ad break, since the click listener calls skipCurrentAdBreak on this
        // field.
        mPresentation = Preconditions.checkNotNull(presentation);
        mPresentation.addAdLifecycleListener(mAdLifecycleListener);
    }

    /**
     * Cleans up the AdSkipButtonController by removing it from the current presentation.
     */
    public void destroy() {
        // Requires a prior initialize, since mPresentation is null before it and after this call.
        ThreadUtils.throwIfNotOnUIThread();
        mPresentation.removeAdLifecycleListener(mAdLifecycleListener);
        mHandler.removeCallbacksAndMessages(null);
        mSkipButton.setVisibility(View.GONE);
        mPresentation = null;
    }

    /**
     * Makes the skip ad button visible once enough ad time has elapsed.
     * <p>
     * This class hides the skip ad button until some configured amount of time has passed.  Configuration can be set via
     * {@link com.amazon.avod.ads.AdsConfig#getSkipButtonVisibleAfterMillis()}.
     */
    @VisibleForTesting
    static class AdSkipButtonShower implements Runnable {
        /** The Button that will be made visible after a configured amount of time. */
        private final Button mSkipButton;

        /** The AdController for the playback of the current AdClip. */
        private final PlaybackController mAdController;

        /**
         * The handler through which to post a delayed callback to show the skip button.
         */
        private final Handler mHandler;

        /**
         * Configured amount of time to wait before the skip button appears, in milliseconds.
         */
        private final long mSkipButtonVisibleAfterMillis;

        /**
         * Elapsed time of the ad break before the current ad clip, in milliseconds.
         */
        private long mElapsedMillis;

        /**
         * Creates a {@link AdSkipButtonController.AdSkipButtonShower} instance which is then used to determine if the
         * skip ad button should be visible or not.
         * 
         * @param skipButton
         *            Button which controls playback functionality.
         * @param adController
         *            {@link PlaybackController} for the current Ad Clip.
         * @param handler
         *            {@link Handler} which will handle the callback task.
         * @param showAdsAfterTimeMillis
         *            How long to wait until the Skip Button is displayed, in milliseconds.
         * @param elapsedAdClipsTimeMillis
         *            The duration of ad clips which have already been counted towards the elapsed ad time, in
         *            milliseconds.
         */
        public AdSkipButtonShower(@Nonnull final Button skipButton, @Nonnull final PlaybackController adController,
                @Nonnull final Handler handler, final long showAdsAfterTimeMillis,
                final long elapsedAdClipsTimeMillis) {
            mSkipButton = Preconditions.checkNotNull(skipButton, "SkipButton cannot be null");
            mAdController = Preconditions.checkNotNull(adController, "AdController cannot be null");
            mHandler = Preconditions.checkNotNull(handler, "Handler cannot be null");
            mSkipButtonVisibleAfterMillis = showAdsAfterTimeMillis;
            // The elapsed break time before this clip. The clip's own position is added on every
            // run.
            mElapsedMillis = elapsedAdClipsTimeMillis;
        }

        /**
         * Shows the skip ad button if enough ad time has elapsed; otherwise posts itself again for the remaining time.
         */
        @Override
        public void run() {
            ThreadUtils.throwIfNotOnUIThread();
            // For example, 15000 before the clip plus position 3000 gives 18000. Against a 20000
            // threshold, the shower posts itself again after 2000 ms.
            final long elapsedMillis = mElapsedMillis + mAdController.getVideoPosition();
            if (elapsedMillis >= mSkipButtonVisibleAfterMillis) {
                mSkipButton.setVisibility(View.VISIBLE);
            } else {
                // The delay is always positive here because elapsed time is below the threshold.
                // The shower keeps posting itself as the same instance until the threshold is
                // reached or it is removed at the end of the break.
                mHandler.postDelayed(this, mSkipButtonVisibleAfterMillis - elapsedMillis);
            }
        }
    }
}
