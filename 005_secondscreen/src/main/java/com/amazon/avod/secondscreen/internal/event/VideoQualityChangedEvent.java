/*
 * Exposes a video stream's bitrate, its current resolution and the array of available resolutions.
 */
package com.amazon.avod.secondscreen.internal.event;

import com.amazon.avod.media.VideoResolution;

public interface VideoQualityChangedEvent {
    int getVideoBitrate();

    VideoResolution getCurrentResolution();

    VideoResolution[] getAvailableResolutions();
}
