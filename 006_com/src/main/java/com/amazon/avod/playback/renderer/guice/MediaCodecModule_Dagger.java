package com.amazon.avod.playback.renderer.guice;

import com.amazon.avod.drm.SoftwareDrmModule_Dagger;
import com.amazon.avod.media.playback.support.MediaCodecPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.playback.renderer.VideoRenderer;

import dagger.Provides;

import stubs.renderer.StandInVideoRenderer;

/**
 * Dagger module binding the renderer, the playback support evaluator and, through
 * {@link SoftwareDrmModule_Dagger}, the software PlayReady DRM framework. The device's decoders and
 * display can't be had here, so the renderer is the stand-in that plays by advancing time.
 */
@dagger.Module(includes = SoftwareDrmModule_Dagger.class, complete = false, library = true, overrides = true)
public class MediaCodecModule_Dagger {
    /**
     * Each provider hands back its argument unchanged, so requests for the interface resolve to
     * the concrete classes.
     */
    @Provides
    VideoRenderer provideVideoRenderer(final StandInVideoRenderer renderer) {
        return renderer;
    }

    @Provides
    PlaybackSupportEvaluator providePlaybackSupportEvaluator(final MediaCodecPlaybackSupportEvaluator evaluator) {
        return evaluator;
    }
}
