package com.amazon.avod.media.playback.util;

import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

import javax.annotation.concurrent.Immutable;

/**
 * The aspect ratio for a configuration.
 */
@Immutable
public class AspectRatio  implements Comparable<AspectRatio> {

    private final int mWidth;
    private final int mHeight;

    /**
     * Orders by height first and uses width only to break ties, so 1280x720 sorts before 640x1080.
     * Raw dimensions are compared, not their ratio, so 1280x720 and 1920x1080 are not equal. Nulls
     * are left to NullSafeComparator.
     */
    private static Comparator<AspectRatio> ASPECT_RATIO_COMPARATOR = new NullSafeComparator<AspectRatio>() {

        @Override
        protected int compareNonNull(final AspectRatio object1, final AspectRatio object2) {
            return ComparisonChain.start()
                                  .compare(object1.getHeight(), object2.getHeight())
                                  .compare(object1.getWidth(), object2.getWidth())
                                  .result();
        }
    };

    /**
     * Constructor.
     *
     * @param width The width of the aspect ratio.
     * @param height The height of the aspect ratio.
     */
    public AspectRatio(final int width, final int height) {
        // Neither dimension is validated, so zero or negative values are kept as given.
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the height of the aspect ratio.
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * @return the width of the aspect ratio.
     */
    public int getWidth() {
        return mWidth;
    }

    @Override
    public String toString() {
        // Formats as width then height, e.g. "1920x1080".
        return mWidth + "x" + mHeight;
    }

    @Override
    public int compareTo(final AspectRatio another) {
        return ASPECT_RATIO_COMPARATOR.compare(this, another);
    }
}
