/*
 * Builds a new VideoPlaybackEngine each time get() is called; PreparingState asks for one on every
 * entry. The constructor keeps the injected collaborators, reads the shared
 * PlaybackConfig.INSTANCE, and creates one DrmDecryptionContextFactory from the DRM system,
 * download manager and data connection. Every engine this provider creates shares that factory and
 * the other stored collaborators, while the renderer is drawn from the renderer provider for each
 * engine.
 */
package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.DrmDecryptionContextFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.renderer.VideoRenderer;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Use {@link VideoPlaybackEngineProvider#get()} to request a new instance of
 * a {@link VideoPlaybackEngine}.
 */
public class VideoPlaybackEngineProvider implements Provider<VideoPlaybackEngine> {

    @Nonnull private final DownloadQueueManager mDownloadManager;
    @Nonnull private final MediaProfiler mProfiler;
    @Nonnull private final BaseDrmSystem mDrmSystem;
    @Nonnull private final Provider<VideoRenderer> mRendererProvider;
    @Nonnull private final DataConnection mDataConnection;
    @Nonnull private final PlaybackConfig mPlaybackConfig;
    @Nonnull private final PlaybackSupportEvaluator mEvaluator;
    @Nonnull private final PlaybackEventTransport mEventTransport;
    @Nonnull private final DrmDecryptionContextFactory mDecryptContextFactory;

    @Inject
    public VideoPlaybackEngineProvider(@Nonnull final DownloadQueueManager downloadManager,
                                       @Nonnull final MediaProfiler profiler,
                                       @Nonnull final BaseDrmSystem drmSystem,
                                       @Nonnull final DataConnection dataConnection,
                                       @Nonnull final Provider<VideoRenderer> rendererProvider,
                                       @Nonnull final PlaybackSupportEvaluator evaluator,
                                       @Nonnull final PlaybackEventTransport eventTransport) {
        mDownloadManager = downloadManager;
        mProfiler = profiler;
        mDrmSystem = drmSystem;
        mRendererProvider = rendererProvider;
        mDataConnection = dataConnection;
        // The config is not injected; it is the shared INSTANCE, so every engine from this
        // provider gets the same config object.
        mPlaybackConfig = PlaybackConfig.INSTANCE;
        mEvaluator = evaluator;
        mEventTransport = eventTransport;

        // The factory is created once, per provider rather than per engine, and relies on the
        // three fields it uses having already been assigned above.
        mDecryptContextFactory = new DrmDecryptionContextFactory(mDrmSystem, mDownloadManager, mDataConnection);

    }

    @Nonnull
    @Override
    public VideoPlaybackEngine get() {
        // mRendererProvider.get() is called on every request, so each engine gets whatever
        // renderer that provider returns. The remaining arguments are the same stored objects for
        // every engine.
        return new VideoPlaybackEngine(mEventTransport,
                                       mDecryptContextFactory,
                                       mPlaybackConfig,
                                       mRendererProvider.get(),
                                       mProfiler,
                                       mDataConnection,
                                       mEvaluator);
    }

}
