package com.amazon.avod.playback.rights;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.framework.error.MediaException;

import javax.annotation.Nonnull;

/**
 * Checks, once playback has started, that the viewer still has the right to play what the content
 * session plays.
 */
public interface PlaybackRightsValidator {
    /**
     * @param contentSession the session that plays
     * @param userWatchSessionId the viewing session
     * @throws MediaException if the rights cannot be confirmed; playback must stop
     */
    void validate(@Nonnull ContentSession contentSession, String userWatchSessionId) throws MediaException;
}
