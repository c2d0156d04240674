package com.amazon.avod.search;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates information about a search launch, namely the search query to execute and the refmarker indicating how the user arrived at
 * this search.
 *
 */
public class SearchLaunchData {

    private final Optional<String> mRefmarker;
    private final Optional<String> mSearchQueryPrefix;
    private final Optional<String> mSearchQuery;

    /**
     * Gets a new instance of the builder typed for this class.
     * @return The builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fields the builder never set, or set to null, become absent. The getters therefore never
     * return null.
     */
    private SearchLaunchData(final Builder builder) {
        mRefmarker = Optional.fromNullable(builder.mRefmarker);
        mSearchQueryPrefix = Optional.fromNullable(builder.mSearchQueryPrefix);
        mSearchQuery = Optional.fromNullable(builder.mSearchQuery);
    }

    /**
     * The refmarker to use for this search request, if any. Absent if the user did not arrive at this search launch through a refmarkable entrypoint.
     * @return The refmarker, if present.
     */
    @Nonnull
    public Optional<String> getRefmarker() {
        return mRefmarker;
    }

    /**
     * The search query prefix to use for this search request, if any.
     *
     * Search query prefix is only provided when there have been manual input
     * before selecting the actual query
     *
     * @return The search query prefix, if present.
     */
    @Nonnull
    public Optional<String> getSearchQueryPrefix() {
        return mSearchQueryPrefix;
    }

    /**
     * The query to run. It is absent when none was set, in which case the launcher starts the list
     * without a query.
     */
    @Nonnull
    public Optional<String> getSearchQuery() {
        return mSearchQuery;
    }

    /**
     * Builder to construct a {@link SearchLaunchData} object.
     */
    public static class Builder {

        /**
         * All fields start null. Each setter overwrites its field, so the last call wins. build()
         * copies the current values, so later setter calls do not affect objects already built.
         */
        private String mRefmarker;
        private String mSearchQuery;

        private String mSearchQueryPrefix;

        /**
         * Sets the refmarker that the {@link SearchLaunchData} object built from this builder will hold.
         * @param refmarker The refmarker to set.
         * @return The builder instance with the refmarker set.
         */
        public Builder withRefmarker(@Nullable final String refmarker) {
            mRefmarker = refmarker;
            return this;
        }

        /**
         * Sets the search query prefix that the {@link SearchLaunchData} object built from this builder will hold.
         * @param searchQueryPrefix The search query prefix to set.
         * @return The builder instance with the search query prefix set.
         */
        public Builder withSearchQueryPrefix(@Nullable final String searchQueryPrefix) {
            mSearchQueryPrefix = searchQueryPrefix;
            return this;
        }

        /**
         * Sets the search query that the {@link SearchLaunchData} object built from this builder will hold.
         * @param searchQuery The search query to set.
         * @return The builder instance with the search query set.
         */
        public Builder withSearchQuery(@Nullable final String searchQuery) {
            mSearchQuery = searchQuery;
            return this;
        }

        /**
         * Builds a {@link SearchLaunchData} object from the fields set on this builder.
         * @return The {@link SearchLaunchData}.
         */
        public SearchLaunchData build() {
            // The builder can be reused. Each call produces an independent SearchLaunchData from
            // the current fields.
            return new SearchLaunchData(this);
        }
    }
}
