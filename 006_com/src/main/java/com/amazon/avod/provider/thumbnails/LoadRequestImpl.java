/*
 * Holds the immutable description of one thumbnail request: the item's ASIN, placeholder text,
 * content type and URLs, plus the ThumbnailType. It also holds a cache file name that the
 * constructor derives once from the image URL tagged with the type's format. The scaling flag and
 * the desired width are read straight from the ThumbnailType.
 */
package com.amazon.avod.provider.thumbnails;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.url.ImageUrl;
import com.amazon.avod.graphics.url.ImageUrlBuilder;
import com.amazon.avod.util.GeneralUtils;

/** The concrete implementation for {@link LoadRequest}. */
public class LoadRequestImpl implements LoadRequest {

    private final String mAsin;
    /**
     * Cache file name for this request; it is null when tryCreate could not build an ImageUrl.
     */
    private final String mUniqueName;
    private final String mPlaceholderText;
    private final ContentType mContentType;
    private final String mImageUrl;
    private final String mHeroImageUrl;
    private final ThumbnailType mType;

    /**
     * Episode requests are given their season's ASIN rather than the episode's own ASIN.
     */
    public LoadRequestImpl(final Item item, final ThumbnailType type) {
        this(getRequestAsin(item), GeneralUtils.getPlaceholderText(item), item.getContentType(),
                item.getImageUrl(), item.getHeroImageUrl(), type);
    }

    public LoadRequestImpl(final String asin, final String placeholderText,
            final ContentType contentType, final String imageUrl, final String heroImageUrl,
            final ThumbnailType type) {
        mAsin = asin;
        mPlaceholderText = placeholderText;
        mContentType = contentType;
        mImageUrl = imageUrl;
        mHeroImageUrl = heroImageUrl;
        mType = type;
        // This must run after mImageUrl and mType are set, because createUniqueName reads both of
        // them.
        mUniqueName = createUniqueName();
    }

    @Override
    public boolean shouldScaleBitmap() {
        return mType.shouldScale;
    }

    @Override
    public int getDesiredWidth() {
        return mType.desiredWidth;
    }

    private String createUniqueName() {
        // The name comes from the image URL with the type's uniqueFormat added as a tag. A null
        // result from tryCreate leaves the file name null.
        ImageUrl thumbnailUrl = new ImageUrlBuilder().setUrlSource(getImageUrl()).addTag(mType.uniqueFormat).tryCreate();
        return (thumbnailUrl == null) ? null : thumbnailUrl.getFilename();
    }

    @Override
    public String getFileName() {
        return mUniqueName;
    }

    @Override
    public String getAsin() {
        return mAsin;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public boolean isMovie() {
        return ContentType.isMovie(mContentType);
    }

    @Override
    public boolean isEpisode() {
        return ContentType.isEpisode(mContentType);
    }

    @Override
    public ContentType getContentType() {
        return mContentType;
    }

    @Override
    public ThumbnailType getType() {
        return mType;
    }

    @Override
    public String getPlaceholderText() {
        return mPlaceholderText;
    }

    private static String getRequestAsin(final Item item) {
        String asin;

        // Episodes resolve to the season ASIN; movies and all other content types use the item's
        // own ASIN.
        if (ContentType.isEpisode(item.getContentType())) {
            asin = item.getSeasonAsin();
        } else {
            asin = item.getAsin();
        }

        return asin;
    }

    @Override
    public String getHeroImageUrl() {
        return mHeroImageUrl;
    }
}
