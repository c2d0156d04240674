package com.amazon.avod.sections;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * The context of which the GetSections request will be taken for.
 *
 */
@Immutable
public class PageContext {

    /**
     * Page types a GetSections request can be made for.
     */
    public enum Type {
        /**
         * First argument is the pageType query value; second is whether a pageId must go with it.
         * For example, LIBRARY is sent as "yvl", and only BROWSE, DETAIL, SEARCH and ENTITY
         * require an id.
         */
        LANDING ("home", false),
        BROWSE ("browse", true),
        DETAIL ("detail", true),
        WATCHLIST ("watchlist", false),
        LIBRARY ("yvl", false),
        SEARCH ("search", true),
        ENTITY ("entity", true);

        private final String mValue;
        private final boolean mRequiresPageId;

        private Type(final String value, final boolean requiresPageId) {
            this.mValue = value;
            this.mRequiresPageId = requiresPageId;
        }

        /**
         * @return the query representation of this entity.
         */
        @Nonnull
        public String getValue() {
            return mValue;
        }

        /**
         * Whether or not this page type represents a page that needs the page Id. E.g. detail page
         * types. The DetailPage type needs to know which detail page to match to.
         */
        public boolean requiresPageId() {
            return mRequiresPageId;
        }
    }

    private final Type mPageType;
    private final Optional<String> mPageId;

    /**
     * Create a new PageContext with the given {@code pageType} and {@code pageId}. If the
     * {@code pageType} requires a pageId then pass in pageId, otherwise pass in Optional.absent().
     */
    public PageContext(@Nonnull final Type pageType, @Nonnull final Optional<String> pageId) {
        // The type/id pairing is not checked here. Any combination is accepted, and a missing
        // required id only produces a warning from GetSectionsRequestFactory.
        mPageType = Preconditions.checkNotNull(pageType, "pageType");
        mPageId = Preconditions.checkNotNull(pageId, "pageId");
    }

    @Nonnull
    public Type getPageType() {
        return mPageType;
    }

    @Nonnull
    public Optional<String> getPageId() {
        return mPageId;
    }

    @Override
    public boolean equals(final Object obj) {
        // Two contexts are equal when page type and pageId match. Optional equality compares the
        // contained ids, so separate instances holding the same string are equal.
        boolean result = true;
        if (obj == this) {
            result = true;
        } else if (!(obj instanceof PageContext)) {
            result = false;
        } else {
            final PageContext that = (PageContext)(obj);
            if (!Objects.equal(that.getPageType(), getPageType())
                    || !Objects.equal(that.getPageId(), getPageId())) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal contexts hash alike and can serve as map
        // keys.
        return Objects.hashCode(getPageType(), getPageId());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(mPageType)
                .addValue(mPageId)
                .toString();
    }
}
