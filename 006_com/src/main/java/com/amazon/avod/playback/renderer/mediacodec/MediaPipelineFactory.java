/*
 * Builds a MediaPipeline from an executor, a media source and a media clock through one shared
 * instance. Each call returns a new pipeline, and the renderer calls it once per track with the
 * same executor and clock.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.pipeline.MediaPipeline;
import com.amazon.avod.media.playback.source.MediaSource;

import java.util.concurrent.ScheduledExecutorService;

import javax.annotation.Nonnull;

/**
 * Creates a {@link MediaPipeline} for the configuration passed into this class.
 */
class MediaPipelineFactory {
    private static final MediaPipelineFactory INSTANCE = new MediaPipelineFactory();

    /**
     * @return the instance of this class.
     */
    @Nonnull
    public static MediaPipelineFactory getInstance() {
        return INSTANCE;
    }

    private MediaPipelineFactory() {
        // Singleton.
    }

    @Nonnull
    public MediaPipeline newMediaPipeline(
            @Nonnull final ScheduledExecutorService executorService,
            @Nonnull final MediaSource mediaSource,
            @Nonnull final MediaClock mediaClock) {
        // The three arguments are passed through in order.
        return new MediaPipeline(executorService, mediaSource, mediaClock);
    }
}
