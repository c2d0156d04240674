package com.amazon.avod.playback.event.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.event.PlaybackEvent;
import com.amazon.avod.playback.renderer.RendererPerformanceData;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted periodically while playing, with the renderer's progress and performance.
 */
public class StatusEvent extends PlaybackEvent {
    private final TimeSpan mLastSubmittedVideoToNative;
    private final TimeSpan mLastSubmittedAudioToNative;
    private final RendererPerformanceData mRendererPerformanceData;

    /**
     * @param lastSubmittedVideoToNative the time of the last video sample given to the renderer
     * @param lastSubmittedAudioToNative the time of the last audio sample given to the renderer
     * @param rendererPerformanceData the renderer's performance data
     */
    public StatusEvent(@Nonnull final TimeSpan eventTimeStamp, @Nonnull final TimeSpan lastSubmittedVideoToNative,
            @Nonnull final TimeSpan lastSubmittedAudioToNative, @Nonnull final RendererPerformanceData rendererPerformanceData) {
        super(eventTimeStamp);
        mLastSubmittedVideoToNative = Preconditions.checkNotNull(lastSubmittedVideoToNative, "lastSubmittedVideoToNative");
        mLastSubmittedAudioToNative = Preconditions.checkNotNull(lastSubmittedAudioToNative, "lastSubmittedAudioToNative");
        mRendererPerformanceData = Preconditions.checkNotNull(rendererPerformanceData, "rendererPerformanceData");
    }

    @Nonnull
    public TimeSpan getLastSubmittedVideoToNative() {
        return mLastSubmittedVideoToNative;
    }

    @Nonnull
    public TimeSpan getLastSubmittedAudioToNative() {
        return mLastSubmittedAudioToNative;
    }

    @Nonnull
    public RendererPerformanceData getRendererPerformanceData() {
        return mRendererPerformanceData;
    }
}
