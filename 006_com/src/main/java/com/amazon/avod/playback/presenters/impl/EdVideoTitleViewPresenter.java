package com.amazon.avod.playback.presenters.impl;

import android.widget.TextView;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.presenters.impl.VideoTitleViewPresenter;
import com.google.common.base.Preconditions;

/**
 * {@link VideoTitleViewPresenter} that, unlike its parent, shows the
 * secondary title as the main title of the player for content that
 * is not a movie.
 */
public class EdVideoTitleViewPresenter extends VideoTitleViewPresenter {

    public EdVideoTitleViewPresenter(final TextView titleView, final TextView secondaryTitleView) {
        super(titleView, secondaryTitleView);
    }

    /**
     * Only the content type decides the layout. A movie gets the parent's handling, and all other
     * content has its two titles swapped.
     */
    @Override
    public void setMediaPlayerContext(final MediaPlayerContext mediaPlayerContext) {
        /*
         * Movies use the parent's behaviour; for other content:
         * - main title => secondary title
         * - subtitle => title
         */
        if (ContentType.isMovie(mediaPlayerContext.getContentType())) {
            super.setMediaPlayerContext(mediaPlayerContext);
        } else {
            Preconditions.checkNotNull(mediaPlayerContext);
            // The secondary title fills the main title view, and the title fills the secondary
            // view.
            final String primaryText = mediaPlayerContext.getSecondaryTitle();
            final String secondaryText = mediaPlayerContext.getTitle();
            setText(primaryText, secondaryText);
        }
    }

}
