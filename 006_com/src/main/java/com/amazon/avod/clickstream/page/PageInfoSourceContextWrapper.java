package com.amazon.avod.clickstream.page;

import android.content.Context;
import android.content.ContextWrapper;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageInfoSource;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A context that carries a fixed {@link PageInfo}, so that views inflated with it (for example in a
 * dialog) report clickstream events for that page rather than for the activity below.
 */
public class PageInfoSourceContextWrapper extends ContextWrapper implements PageInfoSource {
    private final PageInfo mPageInfo;

    /**
     * @param base the context to wrap.
     * @param pageInfo the page info that this context reports; null (a dialog builder given none) reports the
     *            wrapped context's own, when it has one.
     */
    public PageInfoSourceContextWrapper(@Nonnull final Context base, @Nullable final PageInfo pageInfo) {
        super(Preconditions.checkNotNull(base, "base"));
        mPageInfo = pageInfo;
    }

    @Override
    public PageInfo getPageInfo() {
        return mPageInfo == null && getBaseContext() instanceof PageInfoSource
                ? ((PageInfoSource) getBaseContext()).getPageInfo() : mPageInfo;
    }
}
