package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

/**
 * Posted when a session starts downloading its content.
 */
public class ContentEventStartDownloading extends ContentEventBase {
    private final TimeSpan mEpochTime = TimeSpan.now();

    public ContentEventStartDownloading(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType) {
        super(content, sessionType);
    }

    /**
     * @return When the download started, as time since the epoch.
     */
    @Nonnull
    public TimeSpan getEpochTime() {
        return mEpochTime;
    }
}
