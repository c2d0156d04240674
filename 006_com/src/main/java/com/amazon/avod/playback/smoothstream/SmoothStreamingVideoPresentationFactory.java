/*
 * Turns a video specification into a single-player presentation backed by a new smooth streaming
 * player. It does this only when the specification's MIME type is supported and otherwise returns
 * null.
 */
package com.amazon.avod.playback.smoothstream;

import com.amazon.avod.media.playback.SinglePlayerVideoPresentation;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactoryBase;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.collect.Lists;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Produces SinglePlayerVideoPresentation objects from a VideoSpecification, but only for
 * the MIME types this factory supports.
 */
public class SmoothStreamingVideoPresentationFactory extends VideoPresentationFactoryBase {
    private final Provider<SmoothStreamingVideoPlayer> mPlayerProvider;

    @Inject
    public SmoothStreamingVideoPresentationFactory(final SmoothStreamingVideoPlayerProvider playerProvider) {
        // The only MIME type handed to the base class as supported.
        super(Lists.newArrayList(new String[]{"video/aiv-asin"}));
        mPlayerProvider = playerProvider;
    }

    @Override
    public VideoPresentation newVideoPresentation(final VideoSpecification videoSpec, final String pvUserWatchSessionId) {
        final SmoothStreamingVideoPlayer player = newPlayer(videoSpec);
        // A null player means the MIME type was rejected, and the caller then gets null instead of
        // a presentation.
        return player == null ? null : new SinglePlayerVideoPresentation(videoSpec, player, player.getEventReporter(),
                player.getDiagnosticController(), newLifecycleEventHandler(), pvUserWatchSessionId);
    }

    private SmoothStreamingVideoPlayer newPlayer(final VideoSpecification videoSpec) {
        // The MIME check runs first, so no player, transport or wake lock is built for an
        // unsupported specification.
        return !supportsMimeType(videoSpec.getMimeType()) ? null : mPlayerProvider.get();
    }
}
