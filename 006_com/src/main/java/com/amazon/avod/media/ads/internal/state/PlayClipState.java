/*
 * Plays the current ad clip of the shared context while the machine is in the PLAYING_AD state.
 * enter requires that clip to be present and prepared. It sends the clip's start beacon, hooks up
 * timeline, volume, pause/resume and buffer tracking, then starts the clip's player and adjusts
 * zoom and volume. exit stops volume listening, ends buffer tracking and stops timeline
 * monitoring. Both listeners look up the context's current clip on every callback rather than
 * holding one, so events go to whichever clip is current at that moment.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.volume.VolumeChangeListener;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

class PlayClipState extends AdEnabledPlaybackState {
    private final TimelineMonitor mTimelineMonitor;
    private final VolumeManager mVolumeManager;
    private final AdBreakBufferEventListener mBufferEventListener;
    private final AdsConfig mAdsConfig;
    
    @VisibleForTesting
    final VolumeChangeListener mVolumeChangeListener = new VolumeChangeListener() {
        @Override
        public void onVolumeChange(final int lastVolume, final int volume) {
            AdClip clip = getContext().getCurrentAdClip();
            if (clip != null) {
                if ((lastVolume == mVolumeManager.getMinimumVolume())
                        && (volume != mVolumeManager.getMinimumVolume())) {
                    clip.sendUnmuteEvent();
                }
                if ((lastVolume != mVolumeManager.getMinimumVolume())
                        && (volume == mVolumeManager.getMinimumVolume())) {
                    clip.sendMuteEvent();
                }
            }
        }
    };
    
    @VisibleForTesting
    final PlaybackStateEventListener mStateEventListener = new PlaybackStateEventListener() {
        @Override
        public void onStart(@Nonnull final PlaybackEventContext playbackEventContext) {
            // do nothing
        }
        
        @Override
        public void onStop(@Nonnull final PlaybackEventContext playbackEventContext) {
            // do nothing
        }
        
        @Override
        public void onResume(@Nonnull final PlaybackEventContext playbackEventContext) {
            AdClip clip = getContext().getCurrentAdClip();
            if (clip != null) {
                clip.sendResumeEvent();
            }
        }
        
        @Override
        public void onPause(@Nonnull final PlaybackEventContext playbackEventContext) {
            AdClip clip = getContext().getCurrentAdClip();
            if (clip != null) {
                clip.sendPauseEvent();
            }
        }
        
        @Override
        public void onSeekStart(@Nonnull final TimeSpan targetSeekTime, @Nonnull final PlaybackEventContext playbackEventContext) {
            // do nothing
        }
        
        @Override
        public void onSeekEnd(@Nonnull final PlaybackEventContext playbackEventContext) {
            // do nothing
        }
    };
    
    @VisibleForTesting
    PlayClipState(final AdEnabledPlaybackSharedContext context,
                  final AdsConfig adsConfig,
                  final TimelineMonitor timelineMonitor,
                  final VolumeManager volumeManager,
                  final AdBreakBufferEventListener bufferEventListener) {
        super(AdEnabledPlayerStateType.PLAYING_AD, context);
        mTimelineMonitor = timelineMonitor;
        mVolumeManager = volumeManager;
        mBufferEventListener = bufferEventListener;
        mAdsConfig = adsConfig;
    }
    
    public PlayClipState(final AdEnabledPlaybackSharedContext context,
            final AdsConfig adsConfig,
            final TimelineMonitor timelineMonitor,
            final VolumeManager volumeManager) {
        // Builds its own buffer listener from the context, its state machine and
        // AdsConfig.getInstance(), not from the adsConfig argument.
        this(context, adsConfig, timelineMonitor, volumeManager, new AdBreakBufferEventListener(context, AdsConfig.getInstance(), context.getStateMachine()));
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        AdManagerBasedAdClip clip = getContext().getCurrentAdClip();
        // A missing or unprepared clip fails fast here with an exception, before any beacon is
        // sent or any listener is registered.
        Preconditions.checkNotNull(clip);
        Preconditions.checkState(clip.isPrepared(), "Clip is not yet prepared!");

        clip.sendStartEvent();
        // The clip's time-based beacons (quartiles) fire only on a monitored player.
        mTimelineMonitor.startMonitoring(clip.getPresentation().getPlayer());
        clip.scheduleTimelineEvents(mTimelineMonitor);
        
        // The listener registered below reports only later changes, so a clip that starts at
        // volume 0 gets its mute beacon here, once.
        if (mVolumeManager.getCurrentVolume() == 0) {
            clip.sendMuteEvent();
        }
        mVolumeManager.startListening(mVolumeChangeListener);
        
        // Runs before the buffer listener is attached to the player and before the player is
        // started.
        mBufferEventListener.onStartingClip();
        final VideoPlayer clipPlayer = clip.getPresentation().getPlayer();
        clipPlayer.addListener(mStateEventListener);
        clipPlayer.addListener(mBufferEventListener);
        clipPlayer.start();
        if (clipPlayer.getPlaybackExperienceController() != null) {
            // Zooms to native in every case except one: the config honors the scalable flag and
            // the media file is explicitly not scalable. For example, isScalable false with
            // honoring on skips the zoom, and isScalable false with honoring off still zooms. The
            // null check comes first, so the later unboxing of isScalable never sees null.
            if (clip.getSelectedMediaFile().isScalable() == null || !mAdsConfig.getHonorAdScalableProperty() || (mAdsConfig.getHonorAdScalableProperty() && clip.getSelectedMediaFile().isScalable())) {
                clipPlayer.getPlaybackExperienceController().setZoomLevel(PlaybackZoomLevel.NATIVE);
            }
            // Volume is scaled whenever the player has an experience controller, whatever the zoom
            // decision was.
            clipPlayer.getPlaybackExperienceController().scaleVolume(mAdsConfig.getAdVolumeScaleFactor());
        }
        
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // Volume and buffer tracking are torn down without looking at the clip, so this also runs
        // when no clip is current any more.
        mVolumeManager.stopListening();
        mBufferEventListener.onEndingClip();
        final AdManagerBasedAdClip clip = getContext().getCurrentAdClip();
        // The clip or its presentation may already be gone on exit, so timeline monitoring is
        // stopped only when both are still there.
        if (clip != null && clip.getPresentation() != null) {
            mTimelineMonitor.stopMonitoring(clip.getPresentation().getPlayer());
        }
    }
}
