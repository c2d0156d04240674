package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when the amount of content buffered ahead of the play position changes for a stream.
 */
public class ContentEventBufferFullnessChanged extends ContentEventBase {
    private final TimeSpan mBufferFullness;
    private final SmoothStreamingStreamIndex mStream;

    public ContentEventBufferFullnessChanged(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final TimeSpan bufferFullness, @Nonnull final SmoothStreamingStreamIndex stream) {
        super(content, sessionType);
        mBufferFullness = Preconditions.checkNotNull(bufferFullness, "bufferFullness");
        mStream = Preconditions.checkNotNull(stream, "stream");
    }

    /**
     * @return The content time buffered ahead of the play position.
     */
    @Nonnull
    public TimeSpan getBufferFullnessTimeSpan() {
        return mBufferFullness;
    }

    @Nonnull
    public SmoothStreamingStreamIndex getStream() {
        return mStream;
    }
}
