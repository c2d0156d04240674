package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.event.ContentFpsEvent;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.playback.sampling.mp4.Fragment;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Works out the frame rate of the video from the fragments read, and posts a
 * {@link ContentFpsEvent} whenever it changes.
 */
@ThreadSafe
class FpsReporter {
    private final ContentManagementEventBus mEventBus;
    private double mLastFramesPerSecond = -1;

    FpsReporter(@Nonnull final ContentManagementEventBus eventBus) {
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
    }

    /**
     * Reports the frame rate of a video fragment; fragments of other streams are ignored.
     */
    public void processFragment(@Nonnull final ContentSessionContext context, @Nonnull final SmoothStreamingStreamIndex stream,
            @Nonnull final Fragment fragment) {
        if (!stream.isVideo() || fragment.getSampleCount() == 0 || fragment.getDuration() <= 0) {
            return;
        }
        final double framesPerSecond = fragment.getSampleCount() * (double) stream.getTimeScale() / fragment.getDuration();
        final boolean changed;
        synchronized (this) {
            changed = Math.abs(framesPerSecond - mLastFramesPerSecond) >= 0.01;
            mLastFramesPerSecond = framesPerSecond;
        }
        if (changed) {
            mEventBus.postEvent(new ContentFpsEvent(context.getContent(), context.getSessionType(), framesPerSecond));
        }
    }
}
