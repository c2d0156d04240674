/*
 * Wraps another page-info holder and passes every page-info call straight to it. It adds two fixed
 * strings: a page ref prefix and a ref marker for touches outside. All three values are checked
 * for null at construction and never change, so each getter returns non-null.
 */
package com.amazon.avod.xray;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class XrayClickstreamContext implements ComponentPageInfoHolder {
    private final ComponentPageInfoHolder mDelegate;
    private final String mPageRefPrefix;
    private final String mOnTouchedOutsideRefMarker;

    public XrayClickstreamContext(@Nonnull final ComponentPageInfoHolder delegate,
                                  @Nonnull final String pageRefPrefix,
                                  @Nonnull final String onTouchOutsideRefMarker) {
        // checkNotNull throws NullPointerException here, so a missing argument fails at
        // construction instead of at the first delegated call.
        mDelegate = Preconditions.checkNotNull(delegate);
        mPageRefPrefix = Preconditions.checkNotNull(pageRefPrefix);
        mOnTouchedOutsideRefMarker = Preconditions.checkNotNull(onTouchOutsideRefMarker);
    }

    @Nonnull
    public String getPageRefPrefix() {
        return mPageRefPrefix;
    }

    @Nonnull
    public String getOnTouchedOutsideRefMarker() {
        return mOnTouchedOutsideRefMarker;
    }

    //
    // ComponentPageInfoHolder methods
    //
    @Override
    public PageInfo getPageInfo() {
        return mDelegate.getPageInfo();
    }

    /**
     * Page changes update the delegate's state, not this wrapper's; this class keeps no page state
     * of its own.
     */
    @Override
    public void resetToMainPage(final String refMarker) {
        mDelegate.resetToMainPage(refMarker);
    }

    @Override
    public void transitionToPage(final String refMarker, final PageInfo pageInfo) {
        mDelegate.transitionToPage(refMarker, pageInfo);
    }
}
