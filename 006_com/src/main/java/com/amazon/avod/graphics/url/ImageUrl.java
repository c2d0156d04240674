package com.amazon.avod.graphics.url;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * An image url in the parts the image service understands:
 * {@code <url base><physical id>._<tag>_<tag>_.<extension>}, where the url base ends with a slash
 * and each tag (such as {@code SX300} or {@code UR640,360}) asks the service to process the image.
 * Without tags the file name is {@code <physical id>.<extension>}.
 */
@Immutable
public class ImageUrl {
    private static final String TAGS_START = "._";
    private static final String TAG_SEPARATOR = "_";
    private static final String EXTENSION_SEPARATOR = ".";

    private final String mUrlBase;
    private final String mPhysicalId;
    private final ImmutableList<String> mTags;
    private final String mExtension;

    /**
     * @param urlBase everything before the file name, ending with a slash.
     * @param physicalId the image's id in the service.
     * @param tags the processing tags, in order.
     * @param extension the file extension, without the dot.
     * @throws IllegalArgumentException if a part or a tag is empty.
     */
    public ImageUrl(@Nonnull final String urlBase, @Nonnull final String physicalId,
            @Nonnull final List<String> tags, @Nonnull final String extension) {
        mUrlBase = Preconditions.checkNotNull(urlBase, "urlBase");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(physicalId), "An image url needs a physical id");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(extension), "An image url needs an extension");
        Preconditions.checkNotNull(tags, "tags");
        for (final String tag : tags) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(tag), "Invalid image url tag: %s", tag);
        }
        mPhysicalId = physicalId;
        mTags = ImmutableList.copyOf(tags);
        mExtension = extension;
    }

    @Nonnull
    public String getUrlBase() {
        return mUrlBase;
    }

    @Nonnull
    public String getPhysicalId() {
        return mPhysicalId;
    }

    @Nonnull
    public ImmutableList<String> getTags() {
        return mTags;
    }

    @Nonnull
    public String getExtension() {
        return mExtension;
    }

    /**
     * @return the last path segment of the url, such as {@code 51abc._SX300_.jpg}.
     */
    @Nonnull
    public String getFilename() {
        final StringBuilder filename = new StringBuilder(mPhysicalId);
        if (!mTags.isEmpty()) {
            filename.append(TAGS_START);
            Joiner.on(TAG_SEPARATOR).appendTo(filename, mTags);
            filename.append(TAG_SEPARATOR);
        }
        return filename.append(EXTENSION_SEPARATOR).append(mExtension).toString();
    }

    /**
     * @return the whole url.
     */
    @Nonnull
    public String getUrl() {
        return mUrlBase + getFilename();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ImageUrl)) {
            return false;
        }
        final ImageUrl other = (ImageUrl) obj;
        return mUrlBase.equals(other.mUrlBase) && mPhysicalId.equals(other.mPhysicalId)
                && mTags.equals(other.mTags) && mExtension.equals(other.mExtension);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mUrlBase, mPhysicalId, mTags, mExtension);
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
