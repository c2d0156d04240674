package com.amazon.avod.core.parser;

import com.amazon.avod.core.ImageLink;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Picks the preferred image of a title format from its "images" array, whose entries look like
 * {@code {"type": "COVER_ART_MOVIE", "uri": "...", "width": 300, "height": 400}}. The image whose
 * type comes first in the preference order wins; among images of one type the largest wins. When
 * no image has a preferred type, the largest image of any type is taken.
 */
public class PreferredImageJsonParser {

    private List<String> mImageTypePreferenceOrder = ImmutableList.of();

    public void setImageTypePreferenceOrder(@Nonnull final List<String> imageTypePreferenceOrder) {
        mImageTypePreferenceOrder = ImmutableList.copyOf(Preconditions.checkNotNull(imageTypePreferenceOrder));
    }

    /**
     * @param images the "images" array of a title format; may be null.
     * @return the preferred image, or null if there is no image with a URL.
     */
    @Nullable
    public ImageLink parseImageUrl(@Nullable final JSONArray images) {
        if (images == null) {
            return null;
        }
        ImageLink best = null;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < images.length(); i++) {
            final JSONObject image = images.optJSONObject(i);
            if (image == null) {
                continue;
            }
            final String url = Strings.emptyToNull(image.optString("uri", null));
            if (url == null) {
                continue;
            }
            final String type = image.optString("type", null);
            final ImageLink candidate = new ImageLink(url.trim(), image.optInt("width"), image.optInt("height"), type);
            final int rank = getRank(type);
            if (best == null || rank < bestRank || (rank == bestRank && candidate.getArea() > best.getArea())) {
                best = candidate;
                bestRank = rank;
            }
        }
        return best;
    }

    /**
     * @return the position of the type in the preference order; types not in it rank last.
     */
    private int getRank(@Nullable final String type) {
        final int index = type == null ? -1 : mImageTypePreferenceOrder.indexOf(type);
        return index < 0 ? mImageTypePreferenceOrder.size() : index;
    }
}
