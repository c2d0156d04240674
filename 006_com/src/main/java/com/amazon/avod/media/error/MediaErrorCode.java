package com.amazon.avod.media.error;

/**
 * An error code that the media layer reports to its clients (players, downloads, error dialogs).
 */
public interface MediaErrorCode {
    /**
     * @return the name of the code, used to look up how the error is shown and reported
     */
    String getName();
}
