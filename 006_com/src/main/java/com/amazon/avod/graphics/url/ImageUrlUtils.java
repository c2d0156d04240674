package com.amazon.avod.graphics.url;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Static helpers that build resized image urls from an existing url. Most of them return null when
 * the url cannot be built.
 */
public class ImageUrlUtils {

    private static final Pattern ASPECT_RATIO_FREE_RESIZE_TAG_PATTERN =
            Pattern.compile("UR[0-9]+,[0-9]+");

    public static String getScaledToWidthImageUrl(final String sourceUrl, final int width) {
        final ImageUrl imageUrl = new ImageUrlBuilder()
            .setUrlSource(sourceUrl)
            .addScaleToWidthTag(width)
            .addCompressedTextureTagIfSupported()
            .tryCreate();
        return imageUrl == null ? null : imageUrl.getUrl();
    }

    public static String getScaledToHeightImageUrl(final String sourceUrl, final int height) {
        final ImageUrl imageUrl = new ImageUrlBuilder()
            .setUrlSource(sourceUrl)
            .addScaleToHeightTag(height)
            .addCompressedTextureTagIfSupported()
            .tryCreate();
        return imageUrl == null ? null : imageUrl.getUrl();
    }

    /**
     * Generates an image url which is scaled and centered optimally for fill.
     * @param originalUrl The url of the image before processing.
     * @param width The desired width of the image in pixels.
     * @param height The desired height of the image in pixels.
     * @param actualWidth The actual width of the image in pixels.
     * @param actualHeight The actual height of the image in pixels.
     * @return The url of an image which is scaled and centered optimally for fill.
     */
    public static String getScaledAndCenteredImageUrl(final String originalUrl,
            final int width, final int height, final int actualWidth, final int actualHeight) {
        final ImageUrlBuilder imageBuilder = new ImageUrlBuilder().setUrlSource(originalUrl);
        float offsetX = 0;
        float offsetY = 0;
        // Float division: a zero height or actualHeight yields Infinity or NaN rather than an
        // exception.
        final float desiredAspectRatio = (float)(width) / height;
        final float actualAspectRatio = (float)(actualWidth) / actualHeight;

        // When the source is wider than the target, it is scaled to the target height and the
        // extra width is cropped evenly from both sides. For example, a 200x100 target with a
        // 400x100 source gives widthToUse 400, offsetX 100 and CR100,0,200,100.
        if (desiredAspectRatio < actualAspectRatio) {
            final int widthToUse = Math.round(height * actualAspectRatio);
            if (widthToUse > width) {
                offsetX = (widthToUse - width) / 2.0f;
            }
            // When the source is shorter than the target, it is enlarged with UR, keeping the
            // width proportional to the height.
            if (actualHeight < height) {
                imageBuilder.addAspectRatioFreeResizeTag(widthToUse, height);
            } else {
                imageBuilder.addScaleToHeightTag(height);
            }
        } else {
            final int heightToUse = Math.round(width / actualAspectRatio);
            if (heightToUse > height) {
                offsetY = (heightToUse - height) / 2.0f;
            }

            if (actualWidth < width) {
                imageBuilder.addAspectRatioFreeResizeTag(width, heightToUse);
            } else {
                imageBuilder.addScaleToWidthTag(width);
            }
        }

        // A crop is added only when one side overflows. The cast truncates, so an offset of 50.5
        // becomes 50.
        if (offsetX > 0 || offsetY > 0) {
            imageBuilder.addCropTag(
                    (int)offsetX,
                    (int)offsetY,
                    width,
                    height);
        }
        imageBuilder.addCompressedTextureTagIfSupported();

        // Unlike the other helpers, this calls create(), so a url that cannot be built throws
        // instead of returning null.
        return imageBuilder.create().getUrl();
    }

    public static String getFixedSizeHeroImageUrl(final String imageUrl, final int width,
            final int height, final String gradientTag, final int imageQualityLevel) {
        String result = null;
        if (!Strings.isNullOrEmpty(imageUrl)) {
            // Any existing UR tag is removed before the source tags are inherited, so
            // "_UR640,360_" becomes "_".
            final String baseUrl = imageUrl.replaceAll("_UR\\d*,\\d*_", "_");
            final ImageUrlBuilder builder = new ImageUrlBuilder();

            builder.setUrlSource(baseUrl);
            builder.addImageQualityTag(imageQualityLevel);
            // A null or empty gradientTag is skipped by addTag.
            builder.addTag(gradientTag);
            builder.addCropTag(0, 0, width, height);

            final ImageUrl fixedUrl = builder.tryCreate();

            if (fixedUrl != null) {
                result = fixedUrl.getUrl();
            }
        }

        return result;
    }

    public static String getFixedSizeImageUrl(@Nullable final String imageUrl, final int width,
            final int height) {
        String result = null;
        if (!Strings.isNullOrEmpty(imageUrl)) {
            final ImageUrlBuilder builder = new ImageUrlBuilder();

            builder.setUrlSource(imageUrl);
            builder.addAspectRatioFreeResizeTag(width, height);
            builder.addCompressedTextureTagIfSupported();

            final ImageUrl fixedUrl = builder.tryCreate();

            if (fixedUrl != null) {
                result = fixedUrl.getUrl();
            }
        }

        return result;
    }

    /**
     * Will resize the image, scaling the target size down by the given ratio when it lies
     * between 0 and 1. If the url cannot be built, null is returned.
     *
     * @param imageUrl The image URL to be resized
     * @param width The desired width of the image
     * @param height The desired height of the image
     * @param ratio The ratio of the image to be resized
     * @return The resized image url.
     */
    public static String getFixedSizeImageUrl(@Nullable final String imageUrl, final int width,
            final int height, final float ratio) {
        String result;
        // Ratios outside the open range (0, 1), including exactly 1 and negatives, leave the size
        // unchanged.
        if (ratio >= 1.0f || ratio <= 0.0f) {
            result = getFixedSizeImageUrl(imageUrl, width, height);
        } else {
            // For example, ratio 0.5 with 300x200 gives 150x100, with each side rounded.
            final int lowerWidth = Math.round(ratio * width);
            final int lowerHeight = Math.round(ratio * height);
            result = getFixedSizeImageUrl(imageUrl, lowerWidth, lowerHeight);
        }

        return result;
    }

    /**
     * Generate image url, scaled to the requested width and height.
     *
     * If the input url is not parseable, null is returned.
     */
    public static String getSanitizedScaledImageUrl(
            @Nullable final String imageUrl,
            final int width,
            final int height) {
        String result = null;
        // A url that tryParse cannot parse leaves the result null.
        final ImageUrlParser imageUrlParser = new ImageUrlParser(imageUrl);
        final ImageUrl image = imageUrlParser.tryParse();
        if (image != null) {
            final ImmutableList<String> tags = image.getTags();

            final int lastIndex = tags.size() - 1;
            // With no tags, "" never matches the pattern, so nothing is stripped.
            final String lastTag = tags.isEmpty() ? "" : tags.get(lastIndex);
            // Strip a trailing aspect ratio-free resize tag
            final ImmutableList<String> processedTags;
            // Only the last tag is checked, so a UR tag anywhere else stays in the url.
            if (ASPECT_RATIO_FREE_RESIZE_TAG_PATTERN.matcher(lastTag).matches()) {
                processedTags = tags.subList(0, lastIndex);
            } else {
                processedTags = tags;
            }

            // Source tags are dropped and re-added as processedTags, so the remaining tags keep
            // their order and the new UR tag comes after them.
            final ImageUrlBuilder builder = new ImageUrlBuilder()
                .setUrlSource(imageUrl)
                // Drop all source tags
                .setUrlSourceTagFilter(Predicates.<String>alwaysFalse())
                .addTags(processedTags)
                .addAspectRatioFreeResizeTag(width, height)
                .addCompressedTextureTagIfSupported();

            final ImageUrl imageUrlResult = builder.tryCreate();

            result = imageUrlResult == null
                ? null
                : imageUrlResult.getUrl();
        }
        return result;
    }
}
