package com.amazon.avod.media.ads;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoSpecification;

import javax.annotation.Nonnull;

/**
 * Constructs {@link AdEnabledVideoPresentation} for a given content.
 */
@MediaApi
public interface AdEnabledVideoPresentationFactory extends VideoPresentationFactory {
    /**
     * Construct ad enabled video.
     * @param videoSpecification  The specification of video to be played.
     * @param videoOptions All video options.
     */
    AdEnabledVideoPresentation newAdEnabledVideoPresentation(
            @Nonnull final VideoSpecification videoSpecification,
            @Nonnull final VideoOptions videoOptions);
}
