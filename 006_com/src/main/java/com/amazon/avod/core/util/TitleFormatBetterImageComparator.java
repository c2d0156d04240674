package com.amazon.avod.core.util;

import com.amazon.avod.core.ImageLink;
import com.amazon.avod.core.TitleFormat;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders title formats by their preferred image, best first: a format with an image comes before
 * one without, and a larger image before a smaller one.
 */
public class TitleFormatBetterImageComparator implements Comparator<TitleFormat>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(final TitleFormat lhs, final TitleFormat rhs) {
        final ImageLink lhsImage = lhs.getPreferredImage();
        final ImageLink rhsImage = rhs.getPreferredImage();
        final boolean lhsHasImage = lhsImage != null && lhsImage.mImageUrl != null;
        final boolean rhsHasImage = rhsImage != null && rhsImage.mImageUrl != null;
        if (lhsHasImage != rhsHasImage) {
            return lhsHasImage ? -1 : 1;
        }
        if (!lhsHasImage) {
            return 0;
        }
        // Larger area sorts first.
        return Long.compare(rhsImage.getArea(), lhsImage.getArea());
    }
}
