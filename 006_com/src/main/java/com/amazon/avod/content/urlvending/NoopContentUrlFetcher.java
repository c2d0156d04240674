package com.amazon.avod.content.urlvending;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * A {@link ContentUrlFetcher} that knows no content URLs. It is bound when no URL service is;
 * sessions then work only with the URLs their callers give them.
 */
public class NoopContentUrlFetcher implements ContentUrlFetcher {
    @Inject
    public NoopContentUrlFetcher() {
    }

    @Override
    @Nonnull
    public List<ContentUrl> getContentUrl(@Nonnull final VideoSpecification videoSpec, @Nonnull final ContentSessionType sessionType,
            @Nullable final String userWatchSessionId) {
        DLog.warnf("No content URL service is bound; no URLs for %s (%s)", videoSpec.getTitleId(), sessionType);
        return ImmutableList.of();
    }
}
