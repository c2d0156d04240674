package com.amazon.avod.media.playback.android;

import com.amazon.avod.media.playback.SinglePlayerVideoPresentation;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactoryBase;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.reporting.VideoPresentationEventReporter;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Presents plain video files (such as ad clips) with the platform media player.
 */
public class AndroidVideoPresentationFactory extends VideoPresentationFactoryBase {
    private final Provider<AndroidVideoPlayer> mPlayerProvider;
    private final Provider<AndroidVideoPlayerDiagnosticsController> mDiagnosticsProvider;
    private final Provider<VideoPresentationEventReporter> mReporterProvider;

    @Inject
    public AndroidVideoPresentationFactory(@Nonnull final Provider<AndroidVideoPlayer> playerProvider,
            @Nonnull final Provider<AndroidVideoPlayerDiagnosticsController> diagnosticsProvider,
            @Nonnull final Provider<VideoPresentationEventReporter> reporterProvider) {
        super(ImmutableList.of("video/mp4", "video/3gpp", "video/webm", "video/mpeg"));
        mPlayerProvider = Preconditions.checkNotNull(playerProvider, "playerProvider");
        mDiagnosticsProvider = Preconditions.checkNotNull(diagnosticsProvider, "diagnosticsProvider");
        mReporterProvider = Preconditions.checkNotNull(reporterProvider, "reporterProvider");
    }

    @Override
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification videoSpec,
            final String userWatchSessionId) {
        if (!supportsMimeType(videoSpec.getMimeType())) {
            return null;
        }
        return new SinglePlayerVideoPresentation(videoSpec, mPlayerProvider.get(), mReporterProvider.get(),
                mDiagnosticsProvider.get(), newLifecycleEventHandler(), userWatchSessionId);
    }
}
