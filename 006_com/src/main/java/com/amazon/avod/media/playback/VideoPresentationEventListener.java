package com.amazon.avod.media.playback;

import com.amazon.avod.media.error.MediaErrorCode;

/**
 * Receives the life-cycle events of a {@link VideoPresentation}.
 */
public interface VideoPresentationEventListener {
    void onPrepared(VideoPresentation presentation, PlaybackDataSource dataSource);

    void onCompletion(VideoPresentation presentation);

    void onError(VideoPresentation presentation, MediaErrorCode errorCode);
}
