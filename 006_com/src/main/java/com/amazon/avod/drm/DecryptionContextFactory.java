package com.amazon.avod.drm;

import com.amazon.avod.media.playback.VideoSpecification;

import javax.annotation.Nonnull;

/**
 * Creates the {@link DecryptionContext} of a title about to be played.
 */
public interface DecryptionContextFactory {
    /**
     * @param videoSpecification The title to be played.
     * @param encodedEncryptionHeader The title's encryption header, Base64-encoded.
     * @return A new, uninitialized decryption context.
     */
    @Nonnull
    DecryptionContext newDecryptionContext(@Nonnull VideoSpecification videoSpecification,
                                           @Nonnull String encodedEncryptionHeader);
}
