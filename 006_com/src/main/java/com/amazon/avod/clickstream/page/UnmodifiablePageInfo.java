/*
 * Holds four parts of a page description, fixed at construction: page type, sub-page type, ID
 * source and ID string. It also precomputes a string map of these parts for reporting. The three
 * public constructors are deprecated and all lead to the package-private one. That constructor
 * rejects a null page type and fills the map under the four key constants. Equality and hashing
 * use the four fields, while toString reads back from the map.
 */
package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeID;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.util.ClickstreamDataUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable {@link PageInfo} implementation.
 */
public final class UnmodifiablePageInfo implements PageInfo {
    
    /**
     * These keys name the entries in the reportable map and are also what toString looks up.
     */
    private static final String PAGE_TYPE_KEY = "pageType";
    private static final String SUB_PAGE_TYPE_KEY = "subPageType";
    private static final String PAGE_TYPE_ID_SOURCE_KEY = "pageTypeIDSource";
    private static final String PAGE_TYPE_ID_KEY = "pageTypeID";

    private final PageType mPageType;
    private final SubPageType mSubPageType;
    private final PageTypeIDSource mPageTypeIDSource;
    private final String mPageTypeID;
    /**
     * Derived entirely from the four fields above and built once, so it takes no part in equals or
     * hashCode.
     */
    private final Map<String, String> mReportableData;
    
    /**
     * @deprecated Use builder instead
     */
    @Deprecated
    public UnmodifiablePageInfo(@Nonnull final PageType pageType) {
        this(pageType, null);
    }

    /**
     * @deprecated Use builder instead
     */
    @Deprecated
    public UnmodifiablePageInfo(@Nonnull final PageType pageType, @Nullable final SubPageType subPageType) {
        // The argument types only match the four-argument deprecated constructor, so the two nulls
        // fill its PageTypeID and source slots.
        this(pageType, null, null, subPageType);
    }
    
    /**
     * @deprecated Use builder instead
     */
    @Deprecated
    public UnmodifiablePageInfo(@Nonnull final PageType pageType, @Nullable final PageTypeID pageTypeID,
            @Nullable final PageTypeIDSource pageTypeIDSource, @Nullable final SubPageType subPageType) {
        // Unwraps the PageTypeID to its reportable string; a null ID stays null rather than
        // failing.
        this(pageType, subPageType, pageTypeIDSource, pageTypeID == null ? null : pageTypeID.getReportableString());
    }
    
    UnmodifiablePageInfo(@Nonnull final PageType pageType, @Nullable final SubPageType subPageType,
            @Nullable final PageTypeIDSource pageTypeIDSource, @Nullable final String pageTypeID) {
        // The page type is the one required part; null throws here, while the other three may be
        // null.
        mPageType = Preconditions.checkNotNull(pageType);
        mSubPageType = subPageType;
        mPageTypeIDSource = pageTypeIDSource;
        mPageTypeID = pageTypeID;

        // Each value goes through ClickstreamDataUtils.optAddValue under its key, so that method
        // decides how absent or non-string values are stored.
        final Map<String, String> reportableData = Maps.newHashMap();
        ClickstreamDataUtils.optAddValue(reportableData, PAGE_TYPE_KEY, pageType);
        ClickstreamDataUtils.optAddValue(reportableData, SUB_PAGE_TYPE_KEY, subPageType);
        ClickstreamDataUtils.optAddValue(reportableData, PAGE_TYPE_ID_SOURCE_KEY, pageTypeIDSource);
        ClickstreamDataUtils.optAddValue(reportableData, PAGE_TYPE_ID_KEY, pageTypeID);
        mReportableData = reportableData;
    }

    @Override
    public PageType getPageType() {
        return mPageType;
    }

    @Override
    public String getPageTypeID() {
        return mPageTypeID;
    }

    @Override
    public PageTypeIDSource getPageTypeIDSource() {
        return mPageTypeIDSource;
    }

    @Override
    public SubPageType getSubPageType() {
        return mSubPageType;
    }

    @Override
    public Map<String, String> getReportableData() {
        return mReportableData;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mPageType, mSubPageType, mPageTypeID, 
                mPageTypeIDSource);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof UnmodifiablePageInfo)) {
            return false;
        }

        final UnmodifiablePageInfo that = (UnmodifiablePageInfo) obj;

        return Objects.equal(this.mPageType, that.mPageType) 
                && Objects.equal(this.mSubPageType, that.mSubPageType)
                && Objects.equal(this.mPageTypeID, that.mPageTypeID) 
                && Objects.equal(this.mPageTypeIDSource, that.mPageTypeIDSource);
    }

    @Override
    public String toString() {
        // Formats as pageType/subPageType[source=id] from the map entries, so any key that was
        // never added prints as null.
        return String.format("%s/%s[%s=%s]",
                mReportableData.get(PAGE_TYPE_KEY),
                mReportableData.get(SUB_PAGE_TYPE_KEY),
                mReportableData.get(PAGE_TYPE_ID_SOURCE_KEY),
                mReportableData.get(PAGE_TYPE_ID_KEY));
    }
}
