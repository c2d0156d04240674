/*
 * Tracks the playback UI's current clickstream page and reports a page hit whenever it changes.
 * onVideoContextChanged builds the base playback page from the loaded content's ASIN, URL type and
 * content type, then reports it with a play action. resetToMainPage returns to that base page and
 * transitionToPage moves to any given page, both with NAVIGATE. All three paths go through
 * transitionInner, which replaces the shared current page and reports only on change.
 * resetToMainPage needs onVideoContextChanged to have run first, since until then the base page is
 * null and the null check in transitionInner throws.
 */
package com.amazon.avod.playbackclient.clickstream;

import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.HitType;
import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.clickstream.page.SubPageTypePlayer;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that tracks the current {@link PageInfo} for the Playback UI.
 *
 * <p>It keeps track of the base playback {@link PageInfo} for the loaded video
 * and of all sub-pages within the Playback UI, reporting a page hit on each change.
 */
public class PlaybackPageInfoHolder implements ComponentPageInfoHolder {

    /**
     * Used for every transition except the one made when a video is loaded.
     */
    private static final PageAction DEFAULT_ACTION = PageAction.NAVIGATE;

    private final PageType mMainPageType;

    private PageInfo mCurrentPageInfo;
    private PageInfo mPlaybackPageInfo;

    public PlaybackPageInfoHolder(final @Nonnull PageType pageType) {
        mMainPageType = Preconditions.checkNotNull(pageType);
        // The starting page has only the main page type, and it is not reported as a hit.
        mCurrentPageInfo = PageInfoBuilder.newBuilder(mMainPageType).build();
    }

    /**
     * Method that is invoked when a new video has been loaded and we are now in a video context.
     *
     * @param refMarker ref marker to use for clickstream reporting.
     * @param mediaPlayerContext current piece of content that was loaded into the video context.
     */
    public void onVideoContextChanged(final @Nonnull String refMarker,
            final @Nonnull MediaPlayerContext mediaPlayerContext) {
        mPlaybackPageInfo = PageInfoBuilder
                .newBuilder(mMainPageType)
                .withSubPageType(getSubPageType(mediaPlayerContext.getContentUrlType(),
                        mediaPlayerContext.getContentType()))
                .withPageTypeIDSource(PageTypeIDSource.ASIN)
                .withPageTypeID(mediaPlayerContext.getAsin())
                .build();

        final PageAction successPageAction =
                getSuccessAction(mediaPlayerContext.getContentUrlType(), mediaPlayerContext.isDownload());

        transitionInner(refMarker, mPlaybackPageInfo, successPageAction);
    }

    @Override
    public PageInfo getPageInfo() {
        return mCurrentPageInfo;
    }

    @Override
    public void resetToMainPage(final String refMarker) {
        transitionInner(refMarker, mPlaybackPageInfo, DEFAULT_ACTION);
    }

    @Override
    public void transitionToPage(final String refMarker, final PageInfo pageInfo) {
        transitionInner(refMarker, pageInfo, DEFAULT_ACTION);
    }

    private void transitionInner(
            final @Nonnull String refMarker,
            final @Nonnull PageInfo pageInfo,
            final @Nullable PageAction action) {
        Preconditions.checkNotNull(refMarker);
        // This is a reference comparison, so an equal but distinct PageInfo instance still counts
        // as a change and is reported.
        final boolean hasChanged = mCurrentPageInfo != pageInfo;
        mCurrentPageInfo = Preconditions.checkNotNull(pageInfo);

        if (hasChanged) {
            Clickstream.newEvent()
                    .withRefMarker(refMarker)
                    .withPageInfo(pageInfo)
                    .withHitType(HitType.PAGE_HIT)
                    .withPageAction(action)
                    .report();
        }
    }

    /**
     * A trailer URL type wins regardless of content type. Content that is neither an episode nor a
     * movie, or a URL type that is neither trailer nor content, logs a warning and yields null,
     * which is then passed to withSubPageType.
     */
    private static SubPageTypePlayer getSubPageType(final @Nonnull UrlType urlType, final @Nullable ContentType contentType) {
        if (UrlType.isTrailer(urlType)) {
            return SubPageTypePlayer.TRAILER;
        } else if (UrlType.isContent(urlType)) {
            if (ContentType.isEpisode(contentType)) {
                return SubPageTypePlayer.EPISODE;
            } else if (ContentType.isMovie(contentType)) {
                return SubPageTypePlayer.MOVIE;
            }
        }
        DLog.warnf("No sub page type found for %s url type, %s content type.", urlType, contentType);
        return null;
    }

    private static PageAction getSuccessAction(final @Nonnull UrlType urlType, final boolean isDownload) {
        // The trailer check comes first, so a downloaded trailer still gives PLAY_TRAILER;
        // non-trailer content gives PLAY_DOWNLOADED only when isDownload is true, otherwise
        // PLAY_STREAM.
        return UrlType.isTrailer(urlType) ? PageAction.PLAY_TRAILER
                : isDownload ? PageAction.PLAY_DOWNLOADED : PageAction.PLAY_STREAM;
    }
}
