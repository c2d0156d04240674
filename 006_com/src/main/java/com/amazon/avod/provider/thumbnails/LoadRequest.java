package com.amazon.avod.provider.thumbnails;

import com.amazon.avod.core.constants.ContentType;

/** A request interface to the {@link ThumbnailLoader}. */
public interface LoadRequest {
    /**
     * For Item-based requests, episodes carry their season asin.
     */
    String getAsin();
    boolean isMovie();
    boolean isEpisode();
    ContentType getContentType();
    String getPlaceholderText();
    String getImageUrl();
    String getHeroImageUrl();
    /**
     * May be null when no image URL could be built.
     */
    String getFileName();

    // Methods delegated to {@link ThumbnailType}
    ThumbnailType getType();
    boolean shouldScaleBitmap();
    int getDesiredWidth();
}
