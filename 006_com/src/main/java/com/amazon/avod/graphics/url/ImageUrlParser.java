package com.amazon.avod.graphics.url;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Splits an image url into its {@link ImageUrl} parts.
 */
public class ImageUrlParser {
    private static final String TAGS_START = "._";
    private static final Splitter TAG_SPLITTER = Splitter.on('_').omitEmptyStrings();

    @Nullable
    private final String mUrl;
    private ImageUrl mParsed;

    /**
     * @param url the url to parse; may be null, which parses to nothing.
     */
    public ImageUrlParser(@Nullable final String url) {
        mUrl = url;
    }

    /**
     * @return the parts of the url.
     * @throws IllegalArgumentException if the url is not an image url: no path, no file name, or
     *         no extension.
     */
    public ImageUrl parse() {
        if (mParsed == null) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mUrl), "No image url to parse");
            final int lastSlash = mUrl.lastIndexOf('/');
            Preconditions.checkArgument(lastSlash >= 0, "Image url has no path: %s", mUrl);
            final String urlBase = mUrl.substring(0, lastSlash + 1);
            final String filename = mUrl.substring(lastSlash + 1);
            Preconditions.checkArgument(filename.indexOf('?') < 0 && filename.indexOf('#') < 0,
                    "Image url has a query: %s", mUrl);

            final int extensionStart = filename.lastIndexOf('.');
            Preconditions.checkArgument(extensionStart > 0 && extensionStart < filename.length() - 1,
                    "Image url has no extension: %s", mUrl);
            final String extension = filename.substring(extensionStart + 1);
            final String stem = filename.substring(0, extensionStart);

            final String physicalId;
            final List<String> tags;
            final int tagsStart = stem.indexOf(TAGS_START);
            if (tagsStart >= 0) {
                physicalId = stem.substring(0, tagsStart);
                tags = TAG_SPLITTER.splitToList(stem.substring(tagsStart + TAGS_START.length()));
            } else {
                physicalId = stem;
                tags = ImmutableList.of();
            }
            mParsed = new ImageUrl(urlBase, physicalId, tags, extension);
        }
        return mParsed;
    }

    /**
     * @return the parts of the url, or null if it is not an image url.
     */
    @Nullable
    public ImageUrl tryParse() {
        try {
            return parse();
        } catch (final IllegalArgumentException e) {
            return null;
        }
    }
}
