/*
 * Builds the presentation for one playback session. It first creates a fully featured playback
 * controller over the video presentation's player, tagged "Main" for logs. It then picks the
 * presentation type by whether the video presentation can be cast to the ad-enabled kind. The
 * ad-enabled kind also receives this factory's controller factory and listener-proxy factory,
 * while the standard kind receives only the context, the video presentation and the controller.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.media.ads.AdEnabledVideoPresentation;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.amazon.avod.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Constructs instances of VideoClientPresentation.
 */
public class VideoClientPresentationFactory {

    private final VideoPlayerPlaybackController.Factory mPlaybackControllerFactory;
    private final HandlerBasedListenerProxyFactory mListenerProxyFactory;

    @SuppressWarnings("WeakerAccess")
    public VideoClientPresentationFactory() {
        // Uses a new controller factory and the shared listener-proxy factory instance returned by
        // getInstance.
        this(new VideoPlayerPlaybackController.Factory(), HandlerBasedListenerProxyFactory.getInstance());
    }

    @VisibleForTesting
    VideoClientPresentationFactory(@Nonnull final VideoPlayerPlaybackController.Factory playbackControllerFactory,
                                   @Nonnull final HandlerBasedListenerProxyFactory listenerProxyFactory) {
        mPlaybackControllerFactory = Preconditions.checkNotNull(playbackControllerFactory);
        mListenerProxyFactory = Preconditions.checkNotNull(listenerProxyFactory);
    }

    /**
     * Constructs a new instance of {@link VideoClientPresentation}.
     *
     * @param context context underlying the returned presentation.
     * @param videoPresentation the video presentation to wrap in the returned presentation.
     * @return a VideoClientPresentation built according to the given parameters.
     */
    public VideoClientPresentation
    create(@Nonnull final MediaPlayerContext context, @Nonnull final VideoPresentation videoPresentation) {
        // The controller is built before the type check, so either branch receives the same
        // instance, with distinct scrubbing and speeding states from createFull.
        VideoPlayerPlaybackController videoPlayerPlaybackController = mPlaybackControllerFactory
                .createFull(videoPresentation.getPlayer(), "Main");
        AdEnabledVideoPresentation adEnabledVideoPresentation =
                CastUtils.castTo(videoPresentation, AdEnabledVideoPresentation.class);

        // A null cast result selects the standard presentation; any other result selects the
        // ad-enabled one, built from the cast reference.
        return (adEnabledVideoPresentation == null) ?
                new StandardVideoClientPresentation(context, videoPresentation, videoPlayerPlaybackController) :
                new AdEnabledVideoClientPresentation(mPlaybackControllerFactory, mListenerProxyFactory, context,
                        adEnabledVideoPresentation, videoPlayerPlaybackController);
    }
}
