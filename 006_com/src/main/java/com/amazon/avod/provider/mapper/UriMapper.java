package com.amazon.avod.provider.mapper;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * A mapping of {@link Module}s to {@code URI}s.
 * Intended to be used to delegate operations to {@code Module}s based on the {@code URI}.
 */
public class UriMapper<T> {
    /**
     * The position of each entry is the code registered for its URI in the matcher, so get() can
     * index straight into this list.
     */
    private final ArrayList<T> mResults;
    private final UriMatcher mUriMatcher;
    private final T mDefaultResult;

    private UriMapper(UriMatcher matcher, 
            T defaultResult,
            Collection<T> results) {
        // Copied into an ArrayList for constant-time lookup by index. The matcher is shared with
        // the builder, so a URI added to the builder after build() gets an id this copy lacks, and
        // get() returns null for it.
        mResults = new ArrayList<T>(results);
        mUriMatcher = matcher;
        mDefaultResult = defaultResult;
    }

    /**
     * Look up the {@link T} associated with the given {@link Uri}.
     * @param uri The {@code Uri} to match.
     * @return the {@code T} associated with the given {@code Uri}.  If no {@code Module} is
     *         found, the default {@code T} will be returned.  If there is no default {@code
     *         T}, null will be returned.
     */
    public T get(final Uri uri) {
        int id = mUriMatcher.match(uri);

        T result;
        // The builder creates the matcher with NO_MATCH as its root code, so unregistered URIs end
        // up here. The default may itself be null.
        if (id == UriMatcher.NO_MATCH) {
            result = mDefaultResult;
        } else if (id >= 0 && id < mResults.size()) {
            result = mResults.get(id);
        } else {
            // This should never happen.
            result = null;
        }

        return result;
    }

    /**
     * Construct a builder for a {@link UriMapper} that, when use on an unknown {@link Uri}, will return null.
     * @return a new {@code UriMapper} that does not have a default result.
     */
    public static<T> UriMapperBuilder<T> make() {
        return new UriMapperBuilder<T>();
    }

    /**
     * Construct a builder for a {@link UriMapper} that, when use on an unknown {@link Uri}, will return the given default {@link Module}.
     * @return a new {@code UriMapper} that has the given {@code T} as a default.
     */
    public static<T> UriMapperBuilder<T> makeWithDefault(final T defaultResult) {
        return new UriMapperBuilder<T>(defaultResult);
    }

    /**
     * Construct a new builder.
     * @param moduleClazz The module class that this UriMapper stores.
     * @return a new builder for this module.
     */
    public static<T> UriMapperBuilder<T> make(final Class<T> moduleClazz) {
        // The class argument is not used. It only lets callers fix T without an explicit type
        // argument.
        return new UriMapperBuilder<T>();
    }

    /**
     * Builder for {@link UriMapper}.
     */
    public static class UriMapperBuilder<T> {
        private final List<T> mResults;
        private final UriMatcher mUriMatcher;
        private final T mDefaultResult;

        /**
         * Construct a builder that yields a {@link UriMapper} that, when use on an unknown {@link Uri}, will return null.
         */
        public UriMapperBuilder() {
            this(null);
        }

        /**
         * Constructs a builder that yields a {@link UriMapper} that, when use on an unknown {@link Uri}, will return the given default {@link T}.
         * @param defaultMapping the default mapping.
         */
        public UriMapperBuilder(final T defaultMapping) {
            mResults = new LinkedList<T>();
            mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            mDefaultResult = defaultMapping;
        }

        /**
         * Add a mapping from the given URI to the given data.
         * @param authority the authority to match.
         * @param path The path to match.
         * @param results The associated data to be given to the mapper.
         * @return This builder.
         */
        public UriMapperBuilder<T> add(final String authority, final String path, final T results) {
            // The next id is the current size, so ids run 0, 1, 2, ... in the order of add() calls
            // and match list positions. For example, the third add() gets id 2.
            final int id = mResults.size();
            mUriMatcher.addURI(authority, path, id);
            mResults.add(results);
            return this;
        }

        /**
         * Build a {@link UriMapper} from this builder.
         * @return a newly constructed {@code UriMapper}.
         */
        public UriMapper<T> build() {
            return new UriMapper<T>(mUriMatcher, mDefaultResult, mResults);
        }
    }
}
