package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Base class of the events a content session posts on its {@link ContentManagementEventBus}.
 */
public abstract class ContentEventBase {
    private final PlayableContent mContent;
    private final ContentSessionType mSessionType;

    protected ContentEventBase(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType) {
        mContent = Preconditions.checkNotNull(content, "content");
        mSessionType = Preconditions.checkNotNull(sessionType, "sessionType");
    }

    @Nonnull
    public PlayableContent getContent() {
        return mContent;
    }

    /**
     * @return The title id of the session's content.
     */
    @Nonnull
    public String getTitleId() {
        return mContent.getTitleId();
    }

    @Nonnull
    public ContentSessionType getSessionType() {
        return mSessionType;
    }

    @Override
    public String toString() {
        return String.format("%s(%s, %s)", getClass().getSimpleName(), mContent, mSessionType);
    }
}
