/*
 * Assembles an image URL from four parts: URL base, physical id, an ordered tag list and an
 * extension. Setters and tag adders record values and return the builder for chaining; create()
 * then fills any part left unset by parsing the source URL. Tags parsed from the source,
 * optionally filtered, are placed ahead of the tags added here. tryCreate() wraps create() and
 * returns null when a null-pointer or illegal-argument error is thrown.
 */
package com.amazon.avod.graphics.url;

import com.amazon.avod.graphics.util.CompressedTextureSupport;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Builds url for images.
 */
public class ImageUrlBuilder {
    /**
     * Optional; when set, it supplies the base, id and extension that were left null, plus the
     * leading tags.
     */
    private String mUrlSource;
    /**
     * A null filter keeps every source tag; a filter that is always false drops them all.
     */
    private Predicate<String> mUrlSourceTagFilter;
    private String mUrlBase;
    private String mPhysicalId;
    /**
     * Tags added through this builder, in insertion order, which create() puts after the source
     * tags.
     */
    private final List<String> mTags = new LinkedList<String>();
    private String mExtension;
    private CompressedTextureSupport mCompressedTextureSupport;

    /**
     * Constructor for injection purposes.
     */
    @VisibleForTesting
    ImageUrlBuilder(@Nonnull final CompressedTextureSupport compressedTextureSupport) {
        this.mCompressedTextureSupport = Preconditions.checkNotNull(compressedTextureSupport);
    }

    /**
     * This builder uses imageURLs to create it's ImageUrl.
     */
    public ImageUrlBuilder() {
        this(CompressedTextureSupport.getInstance());
    }

    public ImageUrlBuilder setUrlSource(final String UrlSource) {
        this.mUrlSource = UrlSource;
        return this;
    }

    public ImageUrlBuilder setUrlSourceTagFilter(final Predicate<String> tagFilter) {
        this.mUrlSourceTagFilter = tagFilter;
        return this;
    }

    public ImageUrlBuilder setUrlBase(final String urlBase) {
        this.mUrlBase = urlBase;
        return this;
    }

    public ImageUrlBuilder setPhysicalId(final String physicalId) {
        this.mPhysicalId = physicalId;
        return this;
    }

    public ImageUrlBuilder addTag(final String tag) {
        // Null or empty tags are ignored, so optional tags can be passed without a check.
        if (!Strings.isNullOrEmpty(tag)) {
            mTags.add(tag);
        }
        return this;
    }

    public ImageUrlBuilder addTags(final List<String> tags) {
        // A null list throws a NullPointerException here, because the for-each loop dereferences
        // it.
        for (final String tag : tags) {
            addTag(tag);
        }
        return this;
    }

    public ImageUrlBuilder addScaleToWidthTag(final int width) {
        return addTag("SX" + String.valueOf(width));
    }

    public ImageUrlBuilder addScaleToHeightTag(final int height) {
        return addTag("SY" + String.valueOf(height));
    }

    public ImageUrlBuilder addAspectRatioFreeResizeTag(final int width, final int height) {
        // For example, width 300 and height 200 produce the tag "UR300,200".
        return addTag(String.format("UR%d,%d", width, height));
    }

    public ImageUrlBuilder addImageQualityTag(final int quality) {
        return addTag(String.format("QL%d", quality));
    }

    public ImageUrlBuilder addCropTag(final int x, final int y, final int width, final int height) {
        // For example, (10, 0, 300, 200) produces the tag "CR10,0,300,200".
        return addTag(String.format("CR%d,%d,%d,%d", x, y, width, height));
    }

    public ImageUrlBuilder setExtension(final String extension) {
        this.mExtension = extension;
        return this;
    }

    private static List<String> getSourceTags(final ImageUrlParser source,
            final Predicate<String> filter) {
        if(source == null) {
            return Collections.emptyList();
        }

        // Any filtered result is copied into a new list; with no filter the parser's own tag list
        // is returned.
        return (filter == null)
                ? source.parse().getTags()
                : Lists.newLinkedList(Iterables.filter(source.parse().getTags(), filter));
    }

    private static List<String> mergeLists(List<String> firstList, List<String> secondList) {
        final List<String> resultList = new LinkedList<String>();
        resultList.addAll(firstList);
        resultList.addAll(secondList);
        return resultList;
    }

    /**
     * Append tag for compressed texture if supported.
     */
    public ImageUrlBuilder addCompressedTextureTagIfSupported() {
        if (mCompressedTextureSupport.isCompressedTextureSupported()) {
            // This bypasses addTag, and each call appends the tag again, so calling it twice
            // yields a duplicate.
            mTags.add("FMpkmz");
        }

        return this;
    }

    public ImageUrl create() {
        // No source means no parser, so every part must then be set explicitly.
        final ImageUrlParser source = (mUrlSource == null)
                ? null
                : new ImageUrlParser(mUrlSource);

        // With no base and no source, source is null here and a NullPointerException is thrown;
        // tryCreate turns it into null.
        final String urlBase = (mUrlBase == null)
                ? source.parse().getUrlBase()
                : mUrlBase;

        final String physicalId = (mPhysicalId == null)
                ? source.parse().getPhysicalId()
                : mPhysicalId;

        // For example, source tags [A, B] and added tags [SX300] give [A, B, SX300].
        final List<String> tags = mergeLists(getSourceTags(source, mUrlSourceTagFilter), mTags);

        final String ext = (mExtension == null)
                ? source.parse().getExtension()
                : mExtension;

        return new ImageUrl(urlBase, physicalId, tags, ext);
    }

    /**
     * Same as create() but returns null if there is an error.
     * @return The ImageUrl if it is created successfully null otherwise.
     */
    public ImageUrl tryCreate() {
        try {
            // Only NullPointerException and IllegalArgumentException are caught; any other
            // exception still propagates to the caller.
            return create();
        } catch (final NullPointerException ex) {
            DLog.exception(ex, this);
        } catch (final IllegalArgumentException ex) {
            DLog.exception(ex, this);
        }
        return null;
    }

    @Override
    public String toString() {
        return String.format("[source=%s]; [base=%s]; [id=%s]; {%s}; [ext=%s]",
                mUrlSource, mUrlBase, mPhysicalId, Joiner.on(", ").join(mTags), mExtension);
    }
}
