package com.amazon.avod.playbackclient.updaters.impl;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playbackclient.presenters.impl.PlaybackQualityPresenter;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Updates when playback video or audio quality changes by updating the playback quality presenter.
 */
@NotThreadSafe
public class DefaultPlaybackQualityUpdater implements PlaybackQualityChangedEventListener {
    private final PlaybackQualityPresenter mPlaybackQualityPresenter;

    /**
     * Construct instance of {@link DefaultPlaybackQualityUpdater}.
     *
     * @param playbackQualityPresenter The presenter to update when quality changes during playback.
     */
    public DefaultPlaybackQualityUpdater(@Nonnull final PlaybackQualityPresenter playbackQualityPresenter) {
        mPlaybackQualityPresenter = Preconditions.checkNotNull(playbackQualityPresenter, "playback quality presenter");
    }

    @Override
    public void onVideoQualityChanged(final int bitrate, final VideoResolution videoResolution, final VideoResolution[] availableResolutions, final PlaybackEventContext playbackEventContext) {
        // Dimensions are logged with %s, so any numeric type prints.
        DLog.logf("Video quality change: bitrate = %d, videoRes = %sx%s", bitrate, videoResolution.getWidth(), videoResolution.getHeight());
        for (final VideoResolution res : availableResolutions) {
            DLog.logf("Content resolution option: %sx%s", res.getWidth(), res.getHeight());
        }

        // With no available resolutions, the presenter is not updated at all, not even with the
        // current quality.
        if (availableResolutions.length != 0) {
            // The last entry is taken as the highest resolution, so the list is expected to be
            // ordered from lowest to highest.
            final VideoResolution bestResolution = availableResolutions[availableResolutions.length - 1];
            final PlaybackQuality bestAvailableQuality = PlaybackQuality.fromResolution(bestResolution);
            final PlaybackQuality currentQuality = PlaybackQuality.fromResolution(videoResolution);
            mPlaybackQualityPresenter.updateVideoQuality(bestAvailableQuality, currentQuality);
        }
    }

    @Override
    public void onAudioQualityChanged(final int bitrate, final boolean isSurroundSound, final PlaybackEventContext playbackEventContext) {
        DLog.logf("Audio quality change: bitrate = %d, isSurroundSound = %b", bitrate, isSurroundSound);
        // Only the surround flag reaches the presenter. The bitrate is just logged.
        mPlaybackQualityPresenter.updateAudioQuality(isSurroundSound);
    }

    /**
     * Immutable encapsulation of all relevant playback quality attributes.
     */
    @Immutable
    public static class PlaybackQuality {
        /**
         * Translate the received {@link VideoResolution} attributes into a {@link
         * PlaybackQuality} object.
         *
         * @param videoResolution The input video resolution.
         * @return The derived PlaybackQuality object.
         */
        @Nonnull
        public static PlaybackQuality fromResolution(@Nonnull final VideoResolution videoResolution) {
            // The flags are cumulative. The first comes from isHDOrHigher, so a 1080p or Ultra-HD
            // stream also reports isHd720p as true.
            return new PlaybackQuality(videoResolution.isHDOrHigher(), videoResolution.isHD1080pOrHigher(), videoResolution.isUltraHD());
        }

        private final boolean mIs720p;
        private final boolean mIs1080p;
        private final boolean mIsUltraHd;

        /**
         * Private, so instances are only created through fromResolution.
         */
        private PlaybackQuality(final boolean is720p, final boolean is1080p, final boolean isUltraHd) {
            mIs720p = is720p;
            mIs1080p = is1080p;
            mIsUltraHd = isUltraHd;
        }

        /**
         * @return <code>true</code> if this playback represents an HD 720p video stream.
         */
        public boolean isHd720p() {
            return mIs720p;
        }

        /**
         * @return <code>true</code> if this playback represents an HD 1080p video stream.
         */
        public boolean isHd1080p() {
            return mIs1080p;
        }

        /**
         * @return <code>true</code> if this playback represents an Ultra-HD video stream.
         */
        public boolean isUltraHd() {
            return mIsUltraHd;
        }
    }
}
