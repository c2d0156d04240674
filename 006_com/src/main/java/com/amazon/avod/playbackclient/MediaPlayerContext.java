package com.amazon.avod.playbackclient;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.Subtitles;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.util.Constants;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Built only through MediaPlayerContextBuilder, which requires a video spec with a non-empty title
 * id.
 */
@Immutable
public class MediaPlayerContext {
    /**
     * Shared fallback so getSubtitles never returns null.
     */
    private static final Subtitles EMPTY_SUBTITLES = new Subtitles(null);

    private final String mTitle;
    private final String mSecondaryTitle;
    private final ContentType mContentType;
    private final boolean mIsDownload;
    private final boolean mIsAdSupported;
    private final boolean mIsContinuousPlay;
    private final Item mItem;
    private final boolean mIsFling;
    private final VideoSpecification mVideoSpec;

    private MediaPlayerContext(@Nonnull final VideoSpecification videoSpec,
                               @Nullable final String title,
            @Nullable final String secondaryTitle,
            @Nullable final ContentType contentType,
            final boolean isDownload,
            final boolean isAdSupported,
            final boolean isContinuousPlay,
            @Nullable final Item item,
            final boolean isFling) {
        mVideoSpec = videoSpec;
        mTitle = title;
        mSecondaryTitle = secondaryTitle;
        mContentType = contentType;
        mIsDownload = isDownload;
        mIsAdSupported = isAdSupported;
        mIsContinuousPlay = isContinuousPlay;
        mItem = item;
        mIsFling = isFling;
    }

    @Nullable
    public String getTitle() {
        return mTitle;
    }

    @Nullable
    public String getSecondaryTitle() {
        return mSecondaryTitle;
    }

    @Nullable
    public String getXrayUrl() {
        // Null when no Item was supplied.
        return mItem != null ? mItem.getXRayUrl() : null;
    }

    /**
     * Gets the URL type
     * @deprecated Use the VideoSpec instead.
     */
    @Deprecated
    @Nonnull
    public Constants.URLType getUrlType() {
        // Trailers map to the preview type. Everything else maps to content.
        return mVideoSpec.isTrailer() ? Constants.URLType.TYPE_PREVIEW : Constants.URLType.TYPE_CONTENT;
    }
    
    @Nonnull
    public UrlType getContentUrlType() {
        return mVideoSpec.isTrailer() ? UrlType.TRAILER : UrlType.CONTENT;
    }

    /**
     * Gets the ASIN
     * @deprecated Use VideoSpec to get ASIN instead.
     */
    @Deprecated
    @Nonnull
    public String getAsin() {
        // Never null or empty, because build rejects a spec whose title id is null or empty.
        return mVideoSpec.getTitleId();
    }
    
    @Nonnull
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

    @Nullable
    public ContentType getContentType() {
        return mContentType;
    }

    @Nonnull
    public Subtitles getSubtitles() {
        final Subtitles subtitles = (mItem != null) ? mItem.getSubtitles() : null;
        // Falls back to the empty subtitles when there is no item or the item has no subtitles.
        return subtitles != null ? subtitles : EMPTY_SUBTITLES;
    }

    public boolean isDownload() {
        return mIsDownload;
    }

    public boolean isAdSupported() {
        return mIsAdSupported;
    }

    public boolean isContinuousPlay() {
        return mIsContinuousPlay;
    }

    @Nullable
    public Item getItem() {
        return mItem;
    }

    public boolean isFling() {
        return mIsFling;
    }

    /**
     * Every field is optional and booleans default to false. Each build call reads the builder's
     * current values, so one builder can produce several contexts.
     */
    public static class MediaPlayerContextBuilder {
        /**
         * Titles default to empty strings, but setTitle(null) or setSecondaryTitle(null) stores
         * null, so the getters can still return null.
         */
        private String mTitle = "";
        private String mSecondaryTitle = "";
        private ContentType mContentType = null;
        private boolean mIsDownload;
        private boolean mIsAdSupported;
        private boolean mIsContinuousPlay;
        private Item mItem;
        private boolean mIsFling;

        /**
         * Sets the title for the video.
         * @param title to be set.
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setTitle(@Nullable final String title) {
            mTitle = title;
            return this;
        }

        /**
         * Sets the secondary title for the video
         * @param secondaryTitle to be set
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setSecondaryTitle(@Nullable final String secondaryTitle) {
            mSecondaryTitle = secondaryTitle;
            return this;
        }

        /**
         * Sets the Content Type
         * @param contentType to be set
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setContentType(@Nullable final ContentType contentType) {
            mContentType = contentType;
            return this;
        }

        /**
         * @param isDownload true if this is a download
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setIsDownload(final boolean isDownload) {
            mIsDownload = isDownload;
            return this;
        }

        /**
         * @param isAdSupported true if this is Ad Supported
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setIsAdSupported(final boolean isAdSupported) {
            mIsAdSupported = isAdSupported;
            return this;
        }
        
        /**
         * @param isContinuousPlay true if this is continuous Play for Ad Supported videos
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setIsContinuousPlay(final boolean isContinuousPlay) {
            mIsContinuousPlay = isContinuousPlay;
            return this;
        }
        
        /**
         * @param item provides access to rich metadata about the video
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setItem(@Nullable final Item item) {
            mItem = item;
            return this;
        }
        
        /**
         * @param isFling true if this playback was flung from a remote device
         * @return the builder for chaining
         */
        public MediaPlayerContextBuilder setIsFling(final boolean isFling) {
            mIsFling = isFling;
            return this;
        }

        /**
         * @param videoSpec the video specification
         * @return a new immutable instance of MediaPlayerContext
         */
        public MediaPlayerContext build(@Nonnull final VideoSpecification videoSpec) {
            Preconditions.checkNotNull(videoSpec, "Video specification is required");
            // An empty or null title id fails here with IllegalArgumentException, before any
            // context exists.
            Preconditions.checkArgument(!Strings.isNullOrEmpty(videoSpec.getTitleId()), "Must declare an asin in videoSpec in order to launch playback");
            return new MediaPlayerContext(videoSpec,
                    mTitle,
                    mSecondaryTitle,
                    mContentType,
                    mIsDownload,
                    mIsAdSupported,
                    mIsContinuousPlay,
                    mItem,
                    mIsFling);
        }
    }
}
