package com.amazon.avod.playbackclient;

import com.amazon.avod.playbackclient.errorhandlers.types.ErrorResourceProvider;

/**
 * Amazon resource provider, used in conjunction with the error handler.
 */
public class AmazonErrorResourceProvider implements ErrorResourceProvider {
    @Override
    public int getDrmSystemResetMessageId() {
        // Gives the platform's string resource for the message shown when the DRM system needs a
        // reset.
        return com.amazon.avod.R.string.drm_system_needs_reset_message_platform;
    }
}
