package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.playback.VideoSpecification;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Obtains the URLs a title's content can be fetched from.
 */
public interface ContentUrlFetcher {
    /**
     * @param videoSpec The title and the form it is wanted in.
     * @param sessionType What the content is fetched for.
     * @param userWatchSessionId The id of the user's watch session, or null.
     * @return The content URLs, in the order they should be tried.
     * @throws ContentException if the URLs cannot be obtained.
     */
    @Nonnull
    List<ContentUrl> getContentUrl(@Nonnull VideoSpecification videoSpec, @Nonnull ContentSessionType sessionType,
            @Nullable String userWatchSessionId) throws ContentException;
}
