package com.amazon.avod.media.playback.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * All configuration data that exists for every codec, though may have different meaning.
 */
@Immutable
public class CodecConfig {

    private final String mFourCC;

    /**
     * Constructor.
     *
     * @param fourCC the fourCC for the codec.
     */
    public CodecConfig(final String fourCC) {
        // The null check must come first so that length() is never called on null. Null throws
        // NullPointerException; a wrong length or a non-ASCII character throws
        // IllegalArgumentException. For example, "avc1" passes.
        Preconditions.checkNotNull(fourCC);
        Preconditions.checkArgument(fourCC.length() == 4, "fourCC is not 4 characters long.");
        Preconditions.checkArgument(CharMatcher.ascii().matchesAllOf(fourCC), "fourCC is not in the ASCII range.");
        mFourCC = fourCC;
    }

    /**
     * @return The FourCC identifying the codec.
     */
    @Nonnull
    public String getFourCC() {
        return mFourCC;
    }
}
