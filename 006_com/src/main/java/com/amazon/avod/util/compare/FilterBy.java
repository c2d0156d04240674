package com.amazon.avod.util.compare;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.base.Objects;

/**
 * This class represents an Amazon VOD ComponentsService Library Filter By string.
 */
public class FilterBy {

    /**
     * Immutable value: every field is set once in the constructor, which keeps equals and hashCode
     * stable.
     */
    final private ContentType mContentType;
    final private boolean mIsPrime;
    final private boolean mIsAVOD;
    final private boolean mIsCC;

    /**
     * Initialize the FilterBy object. If a property is not used as a filter the value should be
     * initialized with false. If contentType is null, no content type filter is added to the
     * filter string.
     *
     * @param isPrime
     *            Should only Prime items be returned.
     * @param isAVOD
     *            Should only ad-supported items be returned.
     * @param isCC
     *            Should only items with closed captions be returned.
     * @param contentType
     *            If non-null, only content with specified ContentType will be returned.
     */
    public FilterBy(final boolean isPrime, final boolean isAVOD, final boolean isCC,
            final ContentType contentType) {
        mIsPrime = isPrime;
        mIsAVOD = isAVOD;
        mIsCC = isCC;
        mContentType = contentType;
    }

    @Override
    public String toString() {
        // Example: MOVIE with Prime and CC set gives
        // "CONTENT_TYPE|Movie,PRIME|true,CLOSED_CAPTIONS|true".
        final StringBuilder out = new StringBuilder();
        if (null != mContentType) {
            String contentType;
            if (ContentType.MOVIE.equals(mContentType)) {
                contentType = "Movie";
            } else {
                // Every content type other than MOVIE is written as "Season".
                contentType = "Season";
            }
            out.append("CONTENT_TYPE|").append(contentType);
        }
        // Each flag starts with a comma. With a null content type the string begins with a comma,
        // e.g. ",PRIME|true". All flags false with a null type gives "".
        if (mIsPrime) {
            out.append(",PRIME|true");
        }
        if (mIsAVOD) {
            out.append(",AVOD|true");
        }
        if (mIsCC) {
            out.append(",CLOSED_CAPTIONS|true");
        }
        return out.toString();
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public boolean isPrime() {
        return mIsPrime;
    }

    public boolean isAVOD() {
        return mIsAVOD;
    }

    public boolean isCC() {
        return mIsCC;
    }

    @Override
    public boolean equals(final Object object) {
        boolean isEqual = false;
        if (object instanceof FilterBy) {
            final FilterBy other = (FilterBy)object;
            isEqual = Objects.equal(mContentType, other.getContentType())
                    && mIsPrime == other.isPrime()
                    && mIsAVOD == other.isAVOD()
                    && mIsCC == other.isCC();
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Hashes the enum name rather than the enum itself, so the value does not depend on
        // identity hash codes. Equal objects still hash equally.
        return Objects.hashCode(mContentType == null ? null : mContentType.name(), mIsPrime, mIsAVOD, mIsCC);
    }
}
