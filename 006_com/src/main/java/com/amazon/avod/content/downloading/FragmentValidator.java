package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.FragmentValidationMode;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;

/**
 * Performs the validation of the fragment contents if a validation
 * mode other than NONE is configured
 */
public class FragmentValidator {

    /**
     * Both fields are set once in the constructor. The mode is read from config at construction,
     * so later config changes are not picked up by this instance.
     */
    private FragmentValidationMode mFragmentValidationMode;
    private FragmentParser mFragmentParser;

    /**
     * @param fragmentParser A configured {@link FragmentParser}
     * @param smoothStreamingPlaybackConfig A {@link SmoothStreamingPlaybackConfig} object which holds all config
     */
    public FragmentValidator(@Nonnull final FragmentParser fragmentParser,
            @Nonnull final SmoothStreamingPlaybackConfig smoothStreamingPlaybackConfig) {
        mFragmentValidationMode = smoothStreamingPlaybackConfig.getDownloadValidationMode();
        mFragmentParser = fragmentParser;
    }

    /**
     * Validates that the downloaded fragment doesn't have any sign of corruption.
     * <p>
     * If the validation fails a {@link ContentException} with {@link ContentException.ContentError#CDN_ERROR} is
     * thrown to indicate the fragment is not in a valid format or the samples cannot be iterated.
     *
     * @param data a byte array which contains the fragment to be validated
     * @param bytesReceived number of bytes that were downloaded from the source
     * @throws ContentException if the fragment is found to be invalid
     */
    public void validate(@Nonnull final byte[] data, final int bytesReceived) throws ContentException {
        // Logged before the mode check, so NONE is logged too.
        DLog.devf("validating fragment with mode %s", mFragmentValidationMode.name());

        if (mFragmentValidationMode != FragmentValidationMode.NONE) {
            try {
                // Only the first bytesReceived bytes are checked, since data may be a larger
                // buffer. Only ITERATE_SAMPLES passes true; any other mode that is not NONE passes
                // false.
                final boolean isFragmentValid = mFragmentParser.validate(data, 0, bytesReceived,
                        (mFragmentValidationMode == FragmentValidationMode.ITERATE_SAMPLES));
                if (!isFragmentValid) {
                    throw new ContentException(ContentException.ContentError.CDN_ERROR, "fragment failed validation!");
                }
            } catch (final Exception ex) {
                // Every failure, including an exception from the parser, surfaces as CDN_ERROR,
                // with the original exception as the cause.
                throw new ContentException(ContentException.ContentError.CDN_ERROR,
                        "fragment validation threw unexpected exception!", ex);
            }
        }
    }
}
