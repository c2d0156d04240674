package com.amazon.avod.clickstream.page;

import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.util.ClickstreamDataUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * Builds instances of {@link PageInfo}.
 * <p>
 * This is not thread safe. 
 */
public class PageInfoBuilder {

    /** The PageType the page transitions to. */
    private PageType mPageType;
    /** The page type ID the page transitions to. */
    private String mPageTypeID;
    /** The source the page type ID the page transitions to. */
    private PageTypeIDSource mPageTypeIDSource;
    /** The subpage the page transitions to. */
    private SubPageType mSubPageType;

    /**
     * Returns a builder with field values set as they were in the provided page info.
     */
    public static PageInfoBuilder newBuilder(@Nonnull final PageInfo pageInfo) {
        // Starts from an empty builder, so the result holds exactly the four values of pageInfo
        // until further setters are called.
        return newBuilder().copyFrom(pageInfo);
    }

    /**
     * Returns a builder with the provided page type.
     */
    public static PageInfoBuilder newBuilder(@Nullable final PageType pageType) {
        return newBuilder().withPageType(pageType);
    }

    /**
     * Returns a new builder with no fields set.
     */
    public static PageInfoBuilder newBuilder() {
        return new PageInfoBuilder();
    }

    private PageInfoBuilder() {}

    /**
     * Sets the PageType, SubPageType, PageTypeIDSource and PageTypeID to be what the page transition to.
     */
    public PageInfoBuilder copyFrom(@Nonnull final PageInfo pageInfo) {
        // Every field is copied, nulls included. A field set earlier on this builder is cleared
        // when the source page info has no value for it.
        return withPageType(pageInfo.getPageType()).withSubPageType(pageInfo.getSubPageType())
                .withPageTypeIDSource(pageInfo.getPageTypeIDSource()).withPageTypeID(pageInfo.getPageTypeID());
    }

    /**
     * Sets the PageType.
     */
    public PageInfoBuilder withPageType(@Nullable final PageType pageType) {
        mPageType = pageType;
        return this;
    }

    /**
     * Sets the SubPageType, that the page transition to.
     */
    public PageInfoBuilder withSubPageType(@Nullable final SubPageType subPageType) {
        mSubPageType = subPageType;
        return this;
    }

    /**
     * Sets the PageTypeIDSource, that the page transition to.
     */
    public PageInfoBuilder withPageTypeIDSource(@Nullable final PageTypeIDSource pageTypeIDSource) {
        mPageTypeIDSource = pageTypeIDSource;
        return this;
    }

    /**
     * Sets the PageTypeID, that the page transition to.
     * <p>
     * {@link #withPageTypeIDSource(PageTypeIDSource)} must be set in conjunction with this value.
     */
    public PageInfoBuilder withPageTypeID(@Nullable final String pageTypeID) {
        mPageTypeID = pageTypeID;
        return this;
    }

    /**
     * Builds a new PageInfo using the value set on this builder.
     * 
     * @throws IllegalStateException If {@link #withPageType(PageType)} was not called, or if a PageTypeID was supplied
     *             through {@link #withPageTypeID(String)} without a source from {@link #withPageTypeIDSource(PageTypeIDSource)}.
     */
    public PageInfo build() {
        // Only the page type is required. Any of the other three fields may be null.
        Preconditions.checkState(mPageType != null, "PageType is required");
        // An ID without a source is rejected, but a source without an ID passes.
        Preconditions.checkState(mPageTypeID == null || mPageTypeIDSource != null,
                "PageTypeID %s was given, but PageTypeIDSource was not defined", mPageTypeID);
        
        // Only the lengths are checked here, against 40 and 20 characters. The values go into the
        // page info unchanged.
        ClickstreamDataUtils.warnLength(mSubPageType, "SubPageType", 40);
        ClickstreamDataUtils.warnLength(mPageTypeID, "PageTypeID", 20);
        
        // This is the package-private constructor. Its order is (type, subPageType, source, id),
        // which differs from the deprecated public four-argument one.
        return new UnmodifiablePageInfo(mPageType, mSubPageType, mPageTypeIDSource, mPageTypeID);
    }
}
