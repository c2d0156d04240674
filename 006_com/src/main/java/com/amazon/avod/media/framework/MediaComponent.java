package com.amazon.avod.media.framework;

/**
 * A part of the media framework that {@link com.amazon.avod.media.MediaSystem} initializes once,
 * when the media system starts. Components are contributed to the set the media system injects.
 */
public interface MediaComponent {
    /**
     * Called once when the media system starts, after the object graph has been built.
     */
    void initialize();
}
