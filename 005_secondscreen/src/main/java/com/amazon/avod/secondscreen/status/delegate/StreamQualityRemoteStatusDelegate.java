/*
 * Callback interface reporting remote video and audio quality changes, each call also carrying the
 * playback event context.
 */
package com.amazon.avod.secondscreen.status.delegate;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.playback.PlaybackEventContext;

public interface StreamQualityRemoteStatusDelegate {

    void onRemoteVideoQualityChanged(int currentQualityIndex, VideoResolution currentResolution, VideoResolution[] supportedVideoResolutions, PlaybackEventContext playbackEventContext);

    void onRemoteAudioQualityChanged(int currentAudioQuality, boolean hasDolby, PlaybackEventContext playbackEventContext);

}
