package com.amazon.avod.cms;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.EnumMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * Represents all the data required by a Notifier to generate a CMSStoreItem.
 * </p>
 */
public class LauncherItem {

    /**
     * Enum for all the possible reasons for updating the Launcher Item
     */
    public enum UpdateReason {
        /**
         * This update was initiated due to a CMS Synchronization
         */
        CMS_SYNC,
        /**
         * This update was initiated from a user related action
         *
         * E.g. - Update cover art from User selected image or phone contact image.
         */
        USER_RELATED_ACTION,
        /**
         * Updating a launcher item due to user consumption
         */
        USER_CONSUMPTION,
        /**
         * This update was initiated from a related thumbnail update (Explore item Launcher item updated thanks to a related Explore item thumbnail update).
         */
        THUMBNAIL_UPDATE
    }

    /**
     * Enum for all the Image types supported by this launcher item. More info on each type in {@see ImageType} doc
     */
    public enum CMSImageType {
        /**
         * High resolution art work associated with the book cover.
         */
        COVER_ART_IMAGE,
        /**
         * The high resolution art-work from this launcher item's title.
         */
        HERO_IMAGE,
        /**
         * An image depicting the most recent frames watched for a playable title.
         */
        LAST_PLAYED_FRAME_IMAGE,
        /**
         * These are the images found when viewing Explore Home Screen rows.
         */
        EXPLORE_IMAGE
    }

    /**
     * <p>
     * A builder class for LauncherItem. It will allow the creation of an immutable instance of a LauncherItem.
     * </p>
     */
    public static class Builder {
        private final UpdateReason mUpdateReason;
        private final String mAsin;
        private final ContentType mContentType;
        private final String mTitle;
        private final EnumMap<CMSImageType, String> mImageTypeToUrlMap;
        private String mSeasonAsin = null;
        private String mSeriesTitle = null;
        /**
         * Zero means no season number was set, as getSeasonNumber documents.
         */
        private int mSeasonNumber = 0;
        /**
         * Both flags stay false unless their setters are called.
         */
        private boolean mSupportsExplore = false;
        private boolean mIsAdultContent = false;

        /**
         * Creates a new builder.
         *
         * @param updateReason the reason for this update
         * @param asin the asin of this item
         * @param contentType the type of this item
         * @param title the title
         */
        private Builder(@Nonnull final UpdateReason updateReason, @Nonnull final String asin, @Nonnull final ContentType contentType, @Nonnull final String title) {
            mUpdateReason = updateReason;
            mAsin = asin;
            mContentType = contentType;
            mTitle  = title;
            // The EnumMap holds at most one URL for each CMSImageType and rejects a null key with
            // a NullPointerException.
            mImageTypeToUrlMap = Maps.newEnumMap(CMSImageType.class);
        }

        /**
         * Sets the asin of the parent asin (season or show if this is a film or season, respectively).
         *
         * @param seasonAsin the season asin
         * @return the LauncherItem.Builder
         */
        public Builder setSeasonAsin(final String seasonAsin) {
            mSeasonAsin = seasonAsin;
            return this;
        }

        /**
         * Sets the series title.
         *
         * @param seriesTitle the series title
         * @return the LauncherItem.Builder
         */
        public Builder setSeriesTitle(final String seriesTitle) {
            mSeriesTitle = seriesTitle;
            return this;
        }

        /**
         * Sets a specific image's URL based on the CMSImageType for the image.
         *
         * @param imageType the image type
         * @param imageUrl the image URL
         * @return the LauncherItem.Builder
         */
        public Builder setImageUrl(final CMSImageType imageType, final String imageUrl) {
            // A second call with the same image type replaces the earlier URL. A null URL is
            // stored and reads back the same as a URL that was never set.
            mImageTypeToUrlMap.put(imageType, imageUrl);
            return this;
        }

        /**
         * Sets the season number.
         *
         * @param seasonNumber the season number
         * @return the LauncherItem.Builder
         */
        public Builder setSeasonNumber(final int seasonNumber) {
            mSeasonNumber = seasonNumber;
            return this;
        }

        /**
         * Sets whether or not this item supports explore.
         *
         * @param supportsExplore <true> if explore is supported, otherwise <false>
         * @return the LauncherItem.Builder
         */
        public Builder setSupportsExplore(final boolean supportsExplore) {
            mSupportsExplore = supportsExplore;
            return this;
        }

        /**
         * Sets whether or not this item is adult content.
         *
         * @param isAdultContent <true> if adult content, otherwise <false>
         * @return the LauncherItem.Builder
         */
        public Builder setIsAdultContent(final boolean isAdultContent) {
            mIsAdultContent = isAdultContent;
            return this;
        }

        /**
         * Builds an immutable instance of the LauncherItem based on the Builder's settings
         *
         * @return a LauncherItem that is immutable
         */
        public LauncherItem build() {
            // Unset optional fields keep their defaults: a null season asin and series title,
            // season number 0, and false for both flags.
            return new LauncherItem(mUpdateReason, mAsin, mSeasonAsin, mTitle, mSeriesTitle, mSeasonNumber, mContentType, mImageTypeToUrlMap, mSupportsExplore, mIsAdultContent);

        }
    }

    /**
     * Creates a new builder used to construct a LauncherItem.
     *
     * @param updateReason the reason for this update
     * @param asin the asin for this updated item
     * @param contentType the type of this item
     * @param title the title
     * @return the builder
     */
    public static Builder newBuilder(@Nonnull final UpdateReason updateReason, @Nonnull final String asin, @Nonnull final ContentType contentType, @Nonnull final String title) {
        // Only the asin must be non-empty; the title is checked for null alone, so an empty title
        // is accepted. No other field is checked here or later.
        Preconditions.checkNotNull(updateReason, "UpdateReason cannot be null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Asin cannot be null or empty");
        Preconditions.checkNotNull(contentType, "Content type cannot be null.");
        Preconditions.checkNotNull(title, "Title cannot be null or empty.");
        // The Builder constructor is private, so this method is the only way to get one and these
        // checks always run first.
        return new Builder(updateReason, asin, contentType, title);
    }

    private final UpdateReason mUpdateReason;
    private final String mAsin;
    private final String mSeasonAsin;
    private final String mTitle;
    private final String mSeriesTitle;
    private final int mSeasonNumber;
    private final ContentType mContentType;
    private final EnumMap<CMSImageType, String>  mImageTypeToUrlMap;
    private final boolean mSupportsExplore;
    private final boolean mIsAdultContent;

    /**
     * Privatly constructs an immutable instance of a LauncherItem. Must be build via {@link LauncherItem.Builder}
     *
     * @param updateReason the reason for this update
     * @param asin the asin of this item
     * @param seasonAsin the asin of the parent item, if it exists. Otherwise <null>
     * @param title the title
     * @param seriesTitle the series title, if it exists. Otherwise <null>
     * @param seasonNumber the season number, if applicable
     * @param contentType the type of this item
     * @param imageTypeToUrlMap a map of all the different types of URLs keyed by their CMSImageType
     * @param supportsExplore <true> if explore is supported, otherwise <false>
     * @param isAdultContent <true> if adult content, otherwise <false>
     */
    private LauncherItem(@Nonnull final UpdateReason updateReason, @Nonnull final String asin, @Nullable final String seasonAsin, @Nonnull final String title,
                         @Nonnull final String seriesTitle, final int seasonNumber, @Nonnull final ContentType contentType,
                         @Nonnull final EnumMap<CMSImageType, String> imageTypeToUrlMap, final boolean supportsExplore, final boolean isAdultContent) {
        mUpdateReason = updateReason;
        mAsin = asin;
        mSeasonAsin = seasonAsin;
        mTitle = title;
        mSeriesTitle = seriesTitle;
        mSeasonNumber = seasonNumber;
        mContentType = contentType;
        // The map is stored as given. The only caller is Builder.build.
        mImageTypeToUrlMap = imageTypeToUrlMap;
        mSupportsExplore = supportsExplore;
        mIsAdultContent = isAdultContent;
    }

    /**
     * Gets the update reason.
     *
     * @return the update reason
     */
    @Nonnull
    public UpdateReason getUpdateReason() {
        return mUpdateReason;
    }

    /**
     * Gets the asin.
     *
     * @return the asin
     */
    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    /**
     * Gets the season asin if applicable
     *
     * @return the season asin
     */
    @Nullable
    public String getSeasonAsin() {
        return mSeasonAsin;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    @Nullable
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets the series title.
     *
     * @return the series title
     */
    @Nullable
    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    /**
     * Gets the season number.
     *
     * @return a positive integer value for the season number. Zero if no season number is specified.
     */
    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    /**
     * Gets the content type.
     *
     * @return the content type
     */
    @Deprecated
    @Nonnull
    public String getContentType() {
        // Kept as an alias that gives the same value as getContentTypeString.
        return getContentTypeString();
    }

    /**
     * Gets the content type String.
     *
     * @return the content type in String form.
     */
    @Nonnull
    public String getContentTypeString() {
        // Returns the enum constant's name, so renaming a ContentType constant changes this value.
        return mContentType.name();
    }

    /**
     * Gets the URL for a specific image type.
     *
     * @param imageType the image type
     * @return the URL for the requested image. If the image exists for this content item, otherwise <null>.
     */
    @Nullable
    public String getImageUrl(final CMSImageType imageType) {
        // EnumMap.get returns null for a type with no URL and also for a null imageType; it does
        // not throw.
        return mImageTypeToUrlMap.get(imageType);
    }

    /**
     * Gets whether or not this item supports explore.
     *
     * @return <true> if this item supports explore, <false> otherwise.
     */
    public boolean supportsExplore() {
        return mSupportsExplore;
    }

    /**
     * Gets whether or not this item is tagged as adult content or not.
     *
     * @return <true> if this item is adult content, <false> otherwise.
     */
    public boolean isAdultContent() {
        return mIsAdultContent;
    }
}
