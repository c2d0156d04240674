package com.amazon.avod.media.playback.image;

import android.content.Context;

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
 * Presents still images (image ads) for the duration their specification gives.
 */
public class ImageVideoPresentationFactory extends VideoPresentationFactoryBase {
    private final Context mContext;
    private final Provider<VideoPresentationEventReporter> mReporterProvider;

    @Inject
    public ImageVideoPresentationFactory(@Nonnull final Context context,
            @Nonnull final Provider<VideoPresentationEventReporter> reporterProvider) {
        super(ImmutableList.of("image/jpeg", "image/jpg", "image/png", "image/gif", "image/bmp", "image/webp"));
        mContext = Preconditions.checkNotNull(context, "context");
        mReporterProvider = Preconditions.checkNotNull(reporterProvider, "reporterProvider");
    }

    @Override
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification videoSpec,
            final String userWatchSessionId) {
        if (!supportsMimeType(videoSpec.getMimeType())) {
            return null;
        }
        return new SinglePlayerVideoPresentation(videoSpec, new ImageVideoPlayer(mContext), mReporterProvider.get(),
                new ImageVideoPlayerDiagnosticsController(mContext), newLifecycleEventHandler(), userWatchSessionId);
    }
}
