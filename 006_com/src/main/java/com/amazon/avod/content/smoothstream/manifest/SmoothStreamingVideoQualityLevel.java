package com.amazon.avod.content.smoothstream.manifest;

/**
 * A quality level of a video stream.
 */
public interface SmoothStreamingVideoQualityLevel extends SmoothStreamingQualityLevel {
    /**
     * @return The width of the encoded picture, in pixels.
     */
    int getMaxWidth();

    /**
     * @return The height of the encoded picture, in pixels.
     */
    int getMaxHeight();
}
