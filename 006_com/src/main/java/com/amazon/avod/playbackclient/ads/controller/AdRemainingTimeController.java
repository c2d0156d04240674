package com.amazon.avod.playbackclient.ads.controller;

import android.widget.TextView;

import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.playbackclient.ads.AdLifecycleListener;
import com.amazon.avod.playbackclient.ads.BaseAdLifecycleListener;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.VideoClientPresentation;
import com.amazon.avod.playbackclient.utils.LoopRunner;
import com.amazon.avod.threading.ThreadUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class initializes and updates the ad remaining time countdown TextView.  The TextView is updated only after an
 * Ad Break or an Ad Clip begins or ends, and during playback of an Ad Clip, at an interval defined in the
 * {@link PlaybackConfig#getTimeDataPollMillis()}.
 */
@NotThreadSafe
public class AdRemainingTimeController {

    /** The {@link TextView} where the ad remaining time countdown will be updated on the UI. */
    private final TextView mTextView;
    
    /**
     * Source of the poll interval for the per-clip countdown loop.
     */
    private final PlaybackConfig mConfig;
    
    /** The format for the displayed ad remaining text. */
    private final String mTimeFormat;

    /**
     * Builds one loop per ad clip; injected through the test constructor so the loop can be
     * replaced.
     */
    private final LoopRunner.Factory mLoopRunnerFactory;
    
    /** The presentation for the video. */
    private VideoClientPresentation mPresentation;

    // Non-null only between onBeginAdClip and onEndAdClip of the same clip.
    private LoopRunner mLoopRunner = null;

    /** The Ad Lifecycle Listener used to control the behavior of the countdown. */
    private final AdLifecycleListener mAdLifecycleListener = new BaseAdLifecycleListener() {
        // Time left in the ad break at the start of the current clip. It is reduced by each full
        // clip duration, not by playback position.
        private long mAdsRemainingTimeMillis = 0L;

        /**
         * Initializes the ad remaining time countdown with the full duration of the Ad Break.
         * 
         * @param adBreak The Ad Break which has begun
         */
        @Override
        public void onBeginAdBreak(final AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();
            // mTextFormatter is set in initialize before this listener is registered, so it is
            // never null here.
            mAdsRemainingTimeMillis = adBreak.getDuration().getTotalMilliseconds();

            /*
             * Set the remaining time text prior to the start of playback such that the time will be displayed correctly
             * when the accessibility feature is enabled
             */
            mTextView.setText(mTextFormatter.apply(mAdsRemainingTimeMillis));
        }

        /**
         * Ends the ad countdown.  The TextView is cleared.
         * 
         * @param adBreak The ending Ad Break
         */
        @Override
        public void onEndAdBreak(final AdBreak adBreak) {
            ThreadUtils.throwIfNotOnUIThread();
            mAdsRemainingTimeMillis = 0L;

            /*
             * Clear the remaining time text such that it will not be displayed when the option for accessibility is
             * enabled
             */
            mTextView.setText("");
        }

        /**
         * Updates the ad remaining time countdown at an interval defined in {@link PlaybackConfig#getTimeDataPollMillis()}.
         * 
         * @param adClip Ad Clip that has begun
         * @param adController Ad Controller of the current Ad Clip which has begun
         */
        @Override
        public void onBeginAdClip(final AdClip adClip, final PlaybackController adController) {
            ThreadUtils.throwIfNotOnUIThread();
            // The remaining time is passed by value. The updater measures from this snapshot and
            // does not see later changes to the field.
            final Runnable runnable = new AdClipTimeUpdater(mTextView, mTextFormatter, adClip, adController,
                    mAdsRemainingTimeMillis);
            // A new loop is created for every clip, and onEndAdClip stops it.
            mLoopRunner = mLoopRunnerFactory.newLoopRunner(mConfig.getTimeDataPollMillis(), runnable);
            mLoopRunner.start();
        }

        /**
         * Updates the remaining ad time countdown on the UI.
         * 
         * @param adClip Ad Clip that has ended
         * @param adController Ad Controller of the Ad Clip that has ended
         */
        @Override
        public void onEndAdClip(final AdClip adClip, final PlaybackController adController) {
            ThreadUtils.throwIfNotOnUIThread();
            // Relies on onBeginAdClip having run for this clip. mLoopRunner is null otherwise.
            mLoopRunner.stop();
            mLoopRunner = null;
            // Subtracting the whole clip duration puts the text exactly on the clip boundary,
            // whatever the last poll showed. For example, a 30000 ms break with a 10000 ms clip
            // leaves 20000 and displays 20.
            mAdsRemainingTimeMillis -= adClip.getDuration().getTotalMilliseconds();
            mTextView.setText(mTextFormatter.apply(mAdsRemainingTimeMillis));
        }
    };

    /**
     * Function that takes a time remaining and outputs the desired text to display.
     */
    private Function<Long, String> mTextFormatter;
    

    public AdRemainingTimeController(@Nonnull final TextView textView,
                                    @Nonnull final String timeFormat) {
        // Production defaults: the shared PlaybackConfig and a real LoopRunner factory.
        this(PlaybackConfig.getInstance(), textView, timeFormat, new LoopRunner.Factory());
    }

    @VisibleForTesting
    AdRemainingTimeController(@Nonnull final PlaybackConfig config,
                              @Nonnull final TextView textView,
                              @Nonnull final String timeFormat,
                              @Nonnull final LoopRunner.Factory loopRunnerfactory) {
        mConfig = Preconditions.checkNotNull(config, "PlaybackConfig cannot be null");
        mTextView = Preconditions.checkNotNull(textView, "TextView cannot be null");
        mTimeFormat = Preconditions.checkNotNull(timeFormat, "String cannot be null");
        mLoopRunnerFactory = Preconditions.checkNotNull(loopRunnerfactory, "LoopRunnerFactory cannot be null");
    }

    /**
     * Initializes the controller for the given presentation and registers the AdRemainingTimeController's
     * AdLifecycleListener.
     *
     * @param presentation non-null {@link VideoClientPresentation} to listen to for ad playback events
     */
    public void initialize(@Nonnull final VideoClientPresentation presentation) {
        ThreadUtils.throwIfNotOnUIThread();
        Preconditions.checkNotNull(presentation);
        // The formatter must exist before the listener is registered, because every callback
        // formats text through it.
        mTextFormatter = createTextFormatter(presentation);
        mPresentation = presentation;
        mPresentation.addAdLifecycleListener(mAdLifecycleListener);
    }

    /**
     * Creates and returns a {@link Function<Long, String>} used to construct the desired {@link String} to be displayed
     * on the video playback UI.  The configured time format is filled with the title of the video and the number of
     * seconds until the video resumes playback.
     *
     * @param presentation The {@link VideoClientPresentation} to obtain information about the video for.
     *
     * @return The {@link Function} used to create the time remaining text displayed on the screen.
     */
    @Nonnull
    private Function<Long, String> createTextFormatter(@Nonnull final VideoClientPresentation presentation) {
        // The title is read once here. A later title change is not reflected until initialize runs
        // again.
        final String title = presentation.getMediaPlayerContext().getTitle();
        return new Function<Long, String>() {
            @Override
            public String apply(final Long adRemainingTimeMillis) {
                // toSeconds truncates, so 9999 ms displays as 9 and anything under 1000 ms
                // displays as 0.
                long adRemainingTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(adRemainingTimeMillis);
                // The format receives the title first and the seconds second, as a long. A
                // specifier that does not fit those types throws when the text is formatted.
                return String.format(mTimeFormat, title, adRemainingTimeSeconds);
            }
        };
    }

    /**
     * Requires a prior initialize, since mPresentation is null before it and after this call.
     */
    public void destroy() {
        ThreadUtils.throwIfNotOnUIThread();
        // The listener is removed before the formatter is cleared, so no callback can reach a null
        // formatter.
        mPresentation.removeAdLifecycleListener(mAdLifecycleListener);
        if (mLoopRunner != null) {
            mLoopRunner.stop();
            mLoopRunner = null;
        }
        mPresentation = null;
        mTextFormatter = null;
    }

    /**
     * This class is called repeatedly to update the ad remaining time countdown displayed on the user interface.
     */
    @VisibleForTesting
    static class AdClipTimeUpdater implements Runnable {

        /** The TextView that will be updated with the ad remaining time countdown. */
        private final TextView mTextView;

        /** The text formatter which produces the text to be output to the mTextView. */
        private final Function<Long, String> mTextFormatter;

        /** The AdClip for which the remaining ad time should be updated. */
        private final AdClip mAdClip;
        
        /** The AdController for the playback of the AdClip for which the remaining ad time should be updated. */
        private final PlaybackController mAdController;

        /* The amount of time remaining in the ad break at the start of the current ad clip */
        private final long mRemainingAdClipsTimeMillis;

        /** The most recently displayed ad remaining time. */
        private long mCountdownMillis;

        /**
         * Creates an AdClipTimeUpdater for the given TextView, PlaybackController, and AdClip.
         * 
         * @param textView Non-null TextView to be updated with the ad remaining time
         * @param textFormatter Non-null formatter producing the displayed text
         * @param adClip Non-null AdClip for which the ad remaining time will be displayed
         * @param adController Non-null AdController for the playback of the AdClip
         * @param  remainingAdClipsTimeMillis remaining time of the ad break at the start of the current ad clip
         * @throws NullPointerException if any argument is null
         */
        public AdClipTimeUpdater(@Nonnull final TextView textView,
                                 @Nonnull final Function<Long, String> textFormatter,
                                 @Nonnull final AdClip adClip,
                                 @Nonnull final PlaybackController adController,
                                 final long remainingAdClipsTimeMillis) {
            mTextView = Preconditions.checkNotNull(textView);
            mTextFormatter = Preconditions.checkNotNull(textFormatter);
            mAdClip = Preconditions.checkNotNull(adClip);
            mAdController = Preconditions.checkNotNull(adController);
            mRemainingAdClipsTimeMillis = remainingAdClipsTimeMillis;

            // The countdown starts at the snapshot, so the first tick at position 0 passes the
            // "not increased" check.
            mCountdownMillis = mRemainingAdClipsTimeMillis;
        }

        /**
         * Updates the ad remaining time that will be displayed to the user.
         */
        @Override
        public void run() {
            ThreadUtils.throwIfNotOnUIThread();
            // Holds the played position within the clip, capped at the clip duration, rather than
            // the time left in the clip.
            long remainingAdClipMillis;

            /* If the video position of the ad controller is beyond the duration, cap it at the clip duration */
            remainingAdClipMillis = Math.min(
                mAdController.getVideoPosition(),
                mAdClip.getDuration().getTotalMilliseconds()
            );

            // For example, a snapshot of 20000 with position 4500 gives 15500, shown as 15. The
            // cap keeps this from dropping below the snapshot minus the clip duration.
            long adRemainingMillis = mRemainingAdClipsTimeMillis - remainingAdClipMillis;

            /*
             * Only update the TextView when the remaining time has not increased, so the countdown never goes back up.
             */
            if (adRemainingMillis <= mCountdownMillis) {
            	// A position reading that moves backward would raise the value, so it is ignored.
            	// The display only ever stays the same or counts down.
            	mCountdownMillis = adRemainingMillis;
            	mTextView.setText(mTextFormatter.apply(adRemainingMillis));
            }
        }
    }
}
