package com.amazon.avod.content;

import javax.annotation.Nonnull;

/**
 * Keeps the content that sessions fetch, per session type and title.
 */
public interface ContentStore {
    /**
     * Deletes every title stored for the session type.
     */
    void deleteAllContent(@Nonnull ContentSessionType sessionType);

    /**
     * Deletes everything stored for the title under the session type.
     */
    void releaseContent(@Nonnull ContentSessionType sessionType, @Nonnull PlayableContent content);

    /**
     * Deletes a title whose stored content was found to be unusable.
     */
    void deleteErroredContent(@Nonnull ContentSessionType sessionType, @Nonnull PlayableContent content);
}
