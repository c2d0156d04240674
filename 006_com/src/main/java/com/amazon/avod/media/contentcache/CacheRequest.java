/*
 * Holds an immutable request to cache one title: its video specification, where the request came
 * from, whether the viewer is entitled to watch it, and a priority. Requests are created only
 * through the nested Builder, whose build() passes itself to the private constructor, where the
 * required fields are checked. asBuilder() copies every field into a new builder, and
 * unrollByAudioTrack and trimToFirstAudioTrack use that copy to make new requests that differ only
 * in their video specification. equals and hashCode use the same four fields, so equal requests
 * collapse in sets and maps.
 */
package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Represents a request to cache a particular title.
 */
@Immutable
public class CacheRequest {
    private final VideoSpecification mVideoSpec;
    private final boolean mIsEntitledToWatch;
    private final String mSource;
    private final int mPriority;

    /**
     * Only build() calls this, so every instance has passed the null checks below.
     */
    private CacheRequest(Builder builder) {
        // The builder gives mVideoSpec no default, so build() without setVideoSpecification fails
        // here with a NullPointerException. mSource defaults to "unknown" and fails only after an
        // explicit setSource(null).
        mVideoSpec = Preconditions.checkNotNull(builder.mVideoSpec);
        mSource = Preconditions.checkNotNull(builder.mSource);
        mIsEntitledToWatch = builder.mIsEntitledToWatch;
        mPriority = builder.mPriority;
    }

    @Nonnull
    public VideoSpecification getVideoSpecification() {
        return mVideoSpec;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean isEntitledToWatch() {
        return mIsEntitledToWatch;
    }

    @Nonnull
    public String getSource() {
        return mSource;
    }

    /**
     * If the video specification contains multiple audio tracks, unrolls them into
     * separate cache requests, each one containing one audio track.
     */
    public ImmutableList<CacheRequest> unrollByAudioTrack() {
        // Each element gets this request's priority, entitlement flag and source. Only the
        // specification changes, so if the specification unrolls into three single-track specs,
        // the result is three requests that differ only in their audio track.
        final ImmutableList.Builder<CacheRequest> unrolledBuilder = new ImmutableList.Builder<>();
        for (final VideoSpecification singleSpec : getVideoSpecification().unrollByAudioTrack()) {
            unrolledBuilder.add(asBuilder().setVideoSpecification(singleSpec).build());
        }
        return unrolledBuilder.build();
    }

    /**
     * Removes any audio tracks from the request video specification after the first one.
     */
    public CacheRequest trimToFirstAudioTrack() {
        // Returns a new request and leaves this one unchanged, because instances are immutable.
        final VideoSpecification trimmed = mVideoSpec.trimToFirstAudioTrack();
        return asBuilder().setVideoSpecification(trimmed).build();
    }

    @Override
    public boolean equals(final Object other) {
        if (this != other) {
            if (!(other instanceof CacheRequest)) {
                return false;
            } else {
                final CacheRequest otherReq = (CacheRequest) other;
                // Objects.equal boxes the int and boolean values and compares them by value.
                // Equality needs the same specification, priority, entitlement flag and source.
                final boolean equals = Objects.equal(getVideoSpecification(), otherReq.getVideoSpecification())
                        && Objects.equal(getPriority(), otherReq.getPriority())
                        && Objects.equal(isEntitledToWatch(), otherReq.isEntitledToWatch())
                        && Objects.equal(getSource(), otherReq.getSource());

                return equals;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so requests that are equal always hash alike.
        return Objects.hashCode(getVideoSpecification(), getPriority(), isEntitledToWatch(), getSource());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mVideoSpec", getVideoSpecification())
                .add("mSource", mSource)
                .add("mIsEntitledToWatch", mIsEntitledToWatch)
                .add("mPriority", mPriority).toString();
    }

    /**
     * Creates a {@link Builder} instance with the intent of duplicating this instance.
     * @return A builder pre-populated with the contents of this instance.
     */
    public Builder asBuilder() {
        // Changes made to the returned builder never affect this instance, because the builder
        // holds its own copies of the field references.
        return newBuilder(this);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static Builder newBuilder(@Nonnull final CacheRequest request) {
        // Fails at once on a null request, rather than with a less clear error inside the Builder
        // constructor.
        Preconditions.checkNotNull(request, "request");
        return new Builder(request);
    }

    public static class Builder {
        private VideoSpecification mVideoSpec;
        private boolean mIsEntitledToWatch = false;
        /**
         * Requests whose caller never names a source still pass the constructor's null check, with
         * the value "unknown".
         */
        private String mSource = "unknown";
        private int mPriority = 0;

        private Builder() { }

        /**
         * Copies all four fields. A build() with no setter calls in between gives a request equal
         * to the original.
         */
        private Builder(@Nonnull final CacheRequest request) {
            mVideoSpec = request.getVideoSpecification();
            mIsEntitledToWatch = request.isEntitledToWatch();
            mSource = request.getSource();
            mPriority = request.getPriority();
        }

        public Builder setVideoSpecification(final VideoSpecification videoSpec) {
            mVideoSpec = videoSpec;
            return this;
        }

        public Builder setIsEntitledToWatch(final boolean isEntitledToWatch) {
            mIsEntitledToWatch = isEntitledToWatch;
            return this;
        }

        public Builder setSource(final String source) {
            mSource = source;
            return this;
        }

        @Deprecated
        public Builder setPriority(final int priority) {
            mPriority = priority;
            return this;
        }

        /**
         * The builder checks nothing itself. Validation happens only in the CacheRequest
         * constructor.
         */
        public CacheRequest build() {
            return new CacheRequest(this);
        }
    }
}
