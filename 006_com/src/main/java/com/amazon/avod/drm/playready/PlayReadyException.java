package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.DrmLicensingException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A failure of the PlayReady DRM system itself, such as provisioning the software DRM system.
 */
public class PlayReadyException extends DrmLicensingException {
    private static final long serialVersionUID = -3021564328853417761L;

    /**
     * @param message What went wrong.
     * @param error The PlayReady error it maps to.
     */
    public PlayReadyException(@Nullable final String message, @Nonnull final PlayReadyError error) {
        super(error, message);
    }
}
