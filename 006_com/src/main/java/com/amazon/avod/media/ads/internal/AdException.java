package com.amazon.avod.media.ads.internal;

/**
 * An ad clip could not be made ready for playback, for instance because no media file suits the
 * device or no presentation could be created for it.
 */
public class AdException extends com.amazon.avod.ads.api.AdException {
    private static final long serialVersionUID = 7416287290873571935L;

    /**
     * @param message What went wrong.
     */
    public AdException(final String message) {
        super(message);
    }
}
