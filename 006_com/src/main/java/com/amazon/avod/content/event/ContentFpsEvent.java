package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;

import javax.annotation.Nonnull;

/**
 * Posted when the frame rate of the video being read changes.
 */
public class ContentFpsEvent extends ContentEventBase {
    private final double mFramesPerSecond;

    public ContentFpsEvent(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            final double framesPerSecond) {
        super(content, sessionType);
        mFramesPerSecond = framesPerSecond;
    }

    public double getFramesPerSecond() {
        return mFramesPerSecond;
    }
}
