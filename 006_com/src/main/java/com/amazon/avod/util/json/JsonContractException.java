package com.amazon.avod.util.json;

import com.amazon.org.codehaus.jackson.JsonLocation;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is an exception that should be raised by JacksonJsonParser implementations whenever an
 * invariant is violated by the source payload.
 *
 * For when we limit ourselves to certain error-handling behavior as a convention.
 */
public class JsonContractException extends Exception {
    private static final long serialVersionUID = 7751790092113425060L;

    /**
     * Absent unless a location-taking constructor got a non-null location; a null location is
     * accepted and just left out of toString().
     */
    private final Optional<JsonLocation> mJsonLocation;

    public JsonContractException(@Nonnull final String message) {
        super(message);
        mJsonLocation = Optional.absent();
    }

    public JsonContractException(@Nonnull final Throwable cause) {
        super(cause);
        mJsonLocation = Optional.absent();
    }

    public JsonContractException(@Nonnull final String message, @Nonnull final Throwable cause) {
        super(message, cause);
        mJsonLocation = Optional.absent();
    }

    public JsonContractException(@Nonnull final String message, @Nullable final JsonLocation location) {
        super(message);
        mJsonLocation = Optional.fromNullable(location);
    }

    public JsonContractException(@Nonnull final String message, @Nonnull final Throwable cause,
                                 @Nullable final JsonLocation location) {
        super(message, cause);
        mJsonLocation = Optional.fromNullable(location);
    }

    @Override
    public String toString() {
        // Only toString() shows the location; getMessage() stays the bare message, e.g. "title
        // wasn't found ..." with no position.
        return mJsonLocation.isPresent() ? super.toString() + " jsonLocation: " + mJsonLocation.get()
                : super.toString();
    }
}
