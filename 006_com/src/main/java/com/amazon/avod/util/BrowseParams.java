/*
 * Immutable browse request made of a map of query parameters plus an optional extra query string,
 * with value-based equals and hashCode. Builder collects paging and filter settings, and its
 * createMap turns them into a fixed parameter set. FilmographyBuilder adds cast or director
 * identity, sort order and content type on top of that set. The constructor is package-private, so
 * code outside the package gets instances only through build.
 */
package com.amazon.avod.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class BrowseParams {
    public static final String VERSION = "2";
    public static final String SUPPRESS_BLACKEDOUT_TITLES = "T";
    
    /**
     * Never null, because the constructor checks it; ImmutableMap also rules out null keys and
     * values.
     */
    private final ImmutableMap<String, String> mParameterMap;
    /**
     * May be null; two null queries compare equal in equals.
     */
    private final String mAdditionalQueryParams;

    @VisibleForTesting
    BrowseParams(final ImmutableMap<String, String> params, final String query){
        mParameterMap = Preconditions.checkNotNull(params);
        mAdditionalQueryParams = query;
    }
    
    @Nonnull
    public ImmutableMap<String, String> getParameterMap() {
        return mParameterMap;
    }

    @Nullable
    public String getAdditionalQueryParams() {
        return mAdditionalQueryParams;
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof BrowseParams)) {
            return false;
        }
        
        BrowseParams otherParams = (BrowseParams) other;
        // Map equality goes by entries, not insertion order, so maps holding the same entries in a
        // different order are still equal.
        return Objects.equal(otherParams.getParameterMap(), getParameterMap())
            && Objects.equal(otherParams.getAdditionalQueryParams(), getAdditionalQueryParams());
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(getParameterMap(), getAdditionalQueryParams());
    }
    
    @Override
    public String toString() {
        // Only the paging keys and the extra query appear, so instances that differ in filters or
        // filmography keys print alike; a missing key prints as null.
        return String.format(
                "BrowseParamBuilder [startIndex=%s, numberOfResults=%s, query=%s]",
                mParameterMap.get("StartIndex"),
                mParameterMap.get("NumberOfResults"),
                mAdditionalQueryParams);
    }

    /**
     * Unset fields keep their Java defaults: start index 0, zero results, no filters and a null
     * query.
     */
    public static class Builder {
        private int mStartIndex;
        private int mNumberOfResults;
        private String mAdditionalQueryParams;
        private boolean mFilterByCC;
        private boolean mFilterByAVOD;
        private boolean mFilterByXray;

        private Builder() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setStartIndex(final int startIndex) {
            mStartIndex = startIndex;
            return this;
        }
        
        public Builder setNumberOfResults(final int numberOfResults) {
            mNumberOfResults = numberOfResults;
            return this;
        }
        
        public Builder setFilterByClosedCaptions(final boolean filterByCC) {
            mFilterByCC = filterByCC;
            return this;
        }

        public Builder setFilterByAVOD(final boolean filterByAVOD) {
            mFilterByAVOD = filterByAVOD;
            return this;
        }
        
        public Builder setFilterByXray(final boolean filterByXray) {
            mFilterByXray = filterByXray;
            return this;
        }

        public Builder setAdditionalQueryParams(@Nullable final String queryParams) {
            mAdditionalQueryParams = queryParams;
            return this;
        }

        public BrowseParams build() {
            ImmutableMap<String, String> parameterMap = createMap();
            return new BrowseParams(parameterMap, mAdditionalQueryParams);
        }

        /**
         * Always emits the five fixed keys and adds each filter key only when its flag is set. For
         * example, start 20, count 10 and closed captions gives StartIndex=20, NumberOfResults=10,
         * version=2, SuppressBlackedoutEST=T, playbackInformationRequired=false and
         * TimedTextLanguages=en-US.
         */
        protected ImmutableMap<String, String> createMap() {
            ImmutableMap.Builder<String, String> mapBuilder = new ImmutableMap.Builder<String, String>();
            mapBuilder.put("StartIndex", String.valueOf(mStartIndex));
            mapBuilder.put("NumberOfResults", String.valueOf(mNumberOfResults));
            mapBuilder.put("version", VERSION);
            mapBuilder.put("SuppressBlackedoutEST", SUPPRESS_BLACKEDOUT_TITLES);
            mapBuilder.put("playbackInformationRequired", String.valueOf(false));
            if (mFilterByCC) {
                mapBuilder.put("TimedTextLanguages", "en-US");
            }
            if (mFilterByAVOD) {
                mapBuilder.put("OfferGroups", "AVOD");
            }
            if (mFilterByXray) {
                mapBuilder.put("HasXray", "T");
            }
            return mapBuilder.build();
        }
    }

    public static class FilmographyBuilder extends Builder {
        private static final String CAST_MEMBER_NAME = "CastMemberName";
        private static final String CAST_MEMBER_ID = "CastMember";
        private static final String DIRECTOR_NAME = "DirectorName";
        private static final String DIRECTOR_ID = "Director";
        private static final String ORDER_BY = "OrderBy";
        private static final String SALES_RANK = "SalesRank";
        /**
         * Holds the cast or director entries put in by the factory methods; createMap later adds
         * the base and sort entries to this same builder.
         */
        private final ImmutableMap.Builder<String, String> mMapBuilder;

        private FilmographyBuilder() {
            mMapBuilder = new ImmutableMap.Builder<String, String>();
        }

        public static FilmographyBuilder newCastFilmographyBuilder(final String castIdentfier, final String castName) {
            // Puts the identifier under CastMember and the name under CastMemberName; a null for
            // either makes ImmutableMap.Builder.put throw NullPointerException.
            return new FilmographyBuilder().setCastMemberNameConstant(castIdentfier).setCastMemberName(castName);
        }

        public static FilmographyBuilder newDirectorFilmographyBuilder(final String castIdentfier, final String castName) {
            return new FilmographyBuilder().setDirectorNameConstant(castIdentfier).setDirectorName(castName);
        }

        private FilmographyBuilder setCastMemberNameConstant(final String castMemberNameConstant) {
            mMapBuilder.put(CAST_MEMBER_ID, castMemberNameConstant);
            return this;
        }

        private FilmographyBuilder setCastMemberName(final String castMemberName) {
            mMapBuilder.put(CAST_MEMBER_NAME, castMemberName);
            return this;
        }

        private FilmographyBuilder setDirectorNameConstant(final String directorNameConstant) {
            mMapBuilder.put(DIRECTOR_ID, directorNameConstant);
            return this;
        }

        private FilmographyBuilder setDirectorName(final String directorName) {
            mMapBuilder.put(DIRECTOR_NAME, directorName);
            return this;
        }

        @Override
        protected ImmutableMap<String, String> createMap() {
            // Entries accumulate in mMapBuilder, so a second build on the same FilmographyBuilder
            // would add the base keys again, and ImmutableMap.Builder.build rejects duplicate keys
            // with IllegalArgumentException; each instance therefore builds once.
            mMapBuilder.putAll(super.createMap());
            mMapBuilder.put(ORDER_BY, SALES_RANK);
            // Sends contentType as the literal TVSeason,Movie, next to OrderBy=SalesRank.
            mMapBuilder.put("contentType", String.format("%s,%s", "TVSeason", "Movie"));
            return mMapBuilder.build();
        }
    }
}
