package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Posted when a session stops downloading its content.
 */
public class ContentEventStopDownloading extends ContentEventBase {
    private final TimeSpan mEpochTime = TimeSpan.now();

    public ContentEventStopDownloading(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType) {
        super(content, sessionType);
    }

    /**
     * @return When the download stopped, as time since the epoch.
     */
    @Nonnull
    public TimeSpan getEpochTime() {
        return mEpochTime;
    }
}
