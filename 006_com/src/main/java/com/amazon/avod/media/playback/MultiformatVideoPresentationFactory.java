package com.amazon.avod.media.playback;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Presents a video with the first of the registered factories that can present its format.
 */
public class MultiformatVideoPresentationFactory implements VideoPresentationFactory {
    private final ImmutableSet<VideoPresentationFactory> mFactories;

    @Inject
    public MultiformatVideoPresentationFactory(@Nonnull final Set<VideoPresentationFactory> factories) {
        mFactories = ImmutableSet.copyOf(Preconditions.checkNotNull(factories, "factories"));
    }

    @Override
    public VideoPresentation newVideoPresentation(@Nonnull final VideoSpecification videoSpec,
            final String userWatchSessionId) {
        Preconditions.checkNotNull(videoSpec, "videoSpec");
        for (final VideoPresentationFactory factory : mFactories) {
            final VideoPresentation presentation = factory.newVideoPresentation(videoSpec, userWatchSessionId);
            if (presentation != null) {
                return presentation;
            }
        }
        DLog.warnf("No presentation factory supports %s", videoSpec.getMimeType());
        return null;
    }
}
