package com.amazon.avod.drm;

import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * A decryption session for one title: initialized before its playback starts and shut down when
 * it ends.
 */
public interface DecryptionContext {
    /**
     * Prepares the title's license for playback.
     *
     * @throws MediaException if the title cannot be decrypted.
     */
    void initialize() throws MediaException;

    /**
     * Ends the decryption session.
     */
    void shutdown();

    /**
     * Tries to repair a failed {@link #initialize()}.
     *
     * @param cause The failure of {@link #initialize()}.
     * @throws MediaException the cause, if it can't be repaired, or the failure of the repair.
     */
    void repairDecryptionInitializationFailure(@Nonnull MediaException cause) throws MediaException;
}
