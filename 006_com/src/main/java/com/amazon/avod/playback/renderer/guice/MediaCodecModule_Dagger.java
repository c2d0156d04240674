package com.amazon.avod.playback.renderer.guice;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.drm.MediaDrmSessionManager;
import com.amazon.avod.media.playback.support.MediaCodecPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.renderer.mediacodec.MediaCodecRenderer;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Dagger module binding the MediaCodec based renderer, playback support evaluator and DRM system.
 */
@dagger.Module(complete = false, library = true, overrides = true)
public class MediaCodecModule_Dagger {
    /**
     * Each provider hands back its argument unchanged, so requests for the interface resolve to
     * the concrete MediaCodec class.
     */
    @Provides
    VideoRenderer provideVideoRenderer(final MediaCodecRenderer renderer) {
        return renderer;
    }

    @Provides
    PlaybackSupportEvaluator providePlaybackSupportEvaluator(final MediaCodecPlaybackSupportEvaluator evaluator) {
        return evaluator;
    }

    @Provides
    @Singleton
    BaseDrmSystem provideDrmFramework(final MediaDrmSessionManager framework) {
        return framework;
    }
}
