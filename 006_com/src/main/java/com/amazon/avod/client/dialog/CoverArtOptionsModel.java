package com.amazon.avod.client.dialog;

import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.resume.WatchOptions;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A representation of the data necessary to populate cover art option menu items.  Only {@link #mTitleModel} is mandatory;
 * fields not present will be ignored when generating the options, so it is safe to use a model containing only the
 * title.
 */
@Immutable
public final class CoverArtOptionsModel {
    /**
     * The title model is not null-checked. getAsin, getContentType, getTitle and isAdultContent
     * throw NullPointerException if the model was built without one.
     */
    private final CoverArtTitleModel mTitleModel;
    private final String mBookmarkAsin;
    /**
     * Boxed types let null mean "unknown", kept apart from false or zero, so option generation can
     * skip the field.
     */
    private final Boolean mIsBought;
    private final Boolean mIsSubscribed;
    private final Boolean mIsDownloadable;
    private final Item.WatchlistState mWatchlistState;
    private final Long mWatchedPosition;
    private final Long mRuntime;
    private final WatchOptions mWatchOptions;

    /**
     * Create a builder to construct a {@link CoverArtOptionsModel}.
     * <p/>
     * Only the title model must be set, as all other fields can be checked for null to drop data.
     *
     * @return A new {@link Builder} instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    private CoverArtOptionsModel(final CoverArtTitleModel titleModel,
                                 final String bookmarkAsin,
                                 final Boolean isBought,
                                 final Boolean isSubscribed,
                                 final Boolean isDownloadable,
                                 final Item.WatchlistState watchlistState,
                                 final Long watchedPosition,
                                 final Long runtime,
                                 @Nonnull final WatchOptions watchOptions) {
        mTitleModel = titleModel;
        mBookmarkAsin = bookmarkAsin;
        mIsBought = isBought;
        mIsSubscribed = isSubscribed;
        mIsDownloadable = isDownloadable;
        mWatchlistState = watchlistState;
        mWatchedPosition = watchedPosition;
        mRuntime = runtime;
        // Never null. The builder defaults to NO_WATCH_OPTIONS when none is set.
        mWatchOptions = Preconditions.checkNotNull(watchOptions);
    }

    /**
     * @return The asin to be used to set bookmarks.
     */
    @Nullable
    public String getBookmarkAsin() {
        return mBookmarkAsin;
    }

    /**
     * @return The asin of the title.
     */
    @Nonnull
    public String getAsin() {
        return mTitleModel.getAsin();
    }

    /**
     * @return The type of the content.
     */
    @Nonnull
    public ContentType getContentType() {
        return mTitleModel.getContentType();
    }

    /**
     * @return The title of the content.
     */
    @Nonnull
    public String getTitle() {
        return mTitleModel.getTitle();
    }

    /**
     * @return Whether or not the title has been bought by the current user.
     */
    @Nullable
    public Boolean isBought() {
        return mIsBought;
    }

    /**
     * @return Whether or not the title has been subscribed to by the current user.
     */
    @Nullable
    public Boolean isSubscribed() {
        return mIsSubscribed;
    }

    /**
     * @return Whether or not the title is downloadable.
     */
    @Nullable
    public Boolean isDownloadable() {
        return mIsDownloadable;
    }

    /**
     * @return Whether or not the title has adult content.
     */
    @Nonnull
    public Boolean isAdultContent() {
        return mTitleModel.isAdultContent();
    }

    /**
     * @return The watchlist state indicating whether or not the title is currently added to the watchlist.
     */
    @Nullable
    public Item.WatchlistState getWatchlistState() {
        return mWatchlistState;
    }

    /**
     * @return The stored watched position.
     */
    @Nullable
    public Long getWatchedPosition() {
        return mWatchedPosition;
    }

    /**
     * @return The title runtime.
     */
    @Nullable
    public Long getRuntime() {
        return mRuntime;
    }

    /**
     * @return The watch options used to determine which play experiences are available for the title.
     */
    @Nonnull
    public WatchOptions getWatchOptions() {
        return mWatchOptions;
    }

    /**
     * A fluent builder for {@link CoverArtOptionsModel}s based on available data.
     */
    public static class Builder {
        private CoverArtTitleModel mTitleModel;
        private String mBookmarkAsin;
        private Boolean mIsBought;
        private Boolean mIsSubscribed;
        private Boolean mIsDownloadable;
        private Item.WatchlistState mWatchlistState;
        private Long mWatchedPosition;
        private Long mRuntime;
        /**
         * The default keeps build() from failing when no watch options are set.
         */
        private WatchOptions mWatchOptions = WatchOptions.NO_WATCH_OPTIONS;

        private Builder() {
        }

        public Builder setTitleModel(final CoverArtTitleModel titleModel) {
            this.mTitleModel = titleModel;
            return this;
        }

        public Builder setBookmarkAsin(final String asin) {
            this.mBookmarkAsin = asin;
            return this;
        }

        /**
         * Once called, the primitive setters leave their field non-null, and they give no way to
         * reset it to null.
         */
        public Builder setIsBought(final boolean isBought) {
            this.mIsBought = isBought;
            return this;
        }

        public Builder setIsSubscribed(final boolean isSubscribed) {
            this.mIsSubscribed = isSubscribed;
            return this;
        }

        public Builder setIsDownloadable(final boolean isDownloadable) {
            this.mIsDownloadable = isDownloadable;
            return this;
        }

        public Builder setWatchlistState(final Item.WatchlistState watchlistState) {
            this.mWatchlistState = watchlistState;
            return this;
        }

        public Builder setWatchedPosition(final long watchedPosition) {
            this.mWatchedPosition = watchedPosition;
            return this;
        }

        public Builder setRuntime(final long runtime) {
            this.mRuntime = runtime;
            return this;
        }

        public Builder setWatchOptions(@Nonnull final WatchOptions watchOptions) {
            mWatchOptions = Preconditions.checkNotNull(watchOptions);
            return this;
        }

        /**
         * Only the watch options are checked here. A missing title model surfaces only when a
         * getter dereferences it.
         */
        public CoverArtOptionsModel build() {
            return new CoverArtOptionsModel(mTitleModel, mBookmarkAsin, mIsBought, mIsSubscribed, mIsDownloadable,
                    mWatchlistState, mWatchedPosition, mRuntime, mWatchOptions);
        }

        /**
         * Build a model based on as much data as is available on an item.
         *
         * @param item The data to build from.
         * @param watchOptions The watch options for the title.
         * @return A built {@link CoverArtOptionsModel}.
         */
        public CoverArtOptionsModel buildFromItem(@Nonnull final Item item, @Nonnull final WatchOptions watchOptions) {
            // This fills in this builder's own fields, so reusing the builder afterwards carries
            // the item's values over.
            Preconditions.checkNotNull(item);
            Preconditions.checkNotNull(watchOptions);
            setTitleModel(CoverArtTitleModel.newBuilder().buildFromItem(item));
            setBookmarkAsin(item.getAsin());
            setIsBought(item.getIsBought());
            setIsSubscribed(item.getIsSubscribed());
            // True only when a content download ASIN exists, e.g. an item whose offers carry one
            // is downloadable.
            setIsDownloadable(item.getTitleOffers().getContentDownloadASIN() != null);
            // Null when the item has no watchlist data, so the watchlist option is skipped instead
            // of showing a default state.
            setWatchlistState(item.hasWatchlistData() ? item.getWatchlistState() : null);
            // Position and runtime are primitives here, so a model built from an item always has
            // both set.
            setWatchedPosition(item.getWatchedPosition());
            setRuntime(item.getRuntime());
            setWatchOptions(watchOptions);
            return build();
        }
    }

}
