package com.amazon.avod.util.config.categories;

import com.amazon.avod.core.constants.ContentType;

import javax.annotation.Nullable;

/**
 * getType is always LAUNCH_WATCHLIST. A null content type means no movie or series filter was
 * chosen.
 */
public class LinkToWatchlistAction extends LinkActionBase
{
    /**
     * A user stated goal is to display either movies or series from the watchlist.
     */
    @Nullable
    private ContentType mContentType = null;

    @Override
    public LinkActionType getType()
    {
        return LinkActionType.LAUNCH_WATCHLIST;
    }

    public void setContentType(final ContentType contentType)
    {
        mContentType = contentType;
    }

    @Nullable
    public ContentType getContentType()
    {
        return mContentType;
    }
}
