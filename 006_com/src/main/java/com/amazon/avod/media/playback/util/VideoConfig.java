package com.amazon.avod.media.playback.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Configuration data specific to video.
 */
@Immutable
public class VideoConfig extends CodecConfig {

    private final AspectRatio mInitialAspectRatio;
    /**
     * Nothing checks how the initial and maximum ratios relate, so the initial one may exceed the
     * maximum.
     */
    private final AspectRatio mMaxAspectRatio;

    /**
     * Constructor.
     *
     * @param fourCC             The FourCC identifying the codec to decode the media.
     * @param initialAspectRatio The aspect ratio when there is aspect-ratio changing.
     * @param maxAspectRatio     The maximum aspect ratio during playback.
     */
    public VideoConfig(@Nonnull final String fourCC,
            @Nonnull final AspectRatio initialAspectRatio,
            @Nonnull final AspectRatio maxAspectRatio)
    {
        super(fourCC);

        // A null ratio throws NullPointerException with the parameter name as its message. FourCC
        // has already been validated by the superclass.
        mInitialAspectRatio = Preconditions.checkNotNull(initialAspectRatio, "initialAspectRatio");
        mMaxAspectRatio = Preconditions.checkNotNull(maxAspectRatio, "maxAspectRatio");
    }

    /**
     * @return The initially read aspect ratio
     */
    @Nonnull
    public AspectRatio getAspectRatio() {
        // This returns the initial ratio, not the maximum.
        return mInitialAspectRatio;
    }

    /**
     * @return the maximum allowable aspect ratio during playback.
     */
    @Nonnull
    public AspectRatio getMaxAspectRatio() {
        return mMaxAspectRatio;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this.getClass())
                .add("FourCC", getFourCC())
                .add("InitialAspectRatio", getAspectRatio())
                .add("MaxAspectRatio", getMaxAspectRatio())
                .toString();
    }
}
