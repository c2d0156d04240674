package com.amazon.avod.media.playback;

import com.amazon.avod.media.MediaApi;

/**
 * Creates the presentation of a video.
 */
@MediaApi
public interface VideoPresentationFactory {
    /**
     * @param videoSpec what to present
     * @param userWatchSessionId the viewing session the presentation belongs to, null if none
     * @return the presentation, null if this factory cannot present the video
     */
    VideoPresentation newVideoPresentation(VideoSpecification videoSpec, String userWatchSessionId);
}
