package com.amazon.avod.media.playback;

import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This class represents the video load specification to be used by {@link VideoPlayer}.
 */
@Immutable 
public final class VideoSpecification {

    private final String mUrl;
    private final String mTitleId;
    private final String mMimeType;
    private final TimeSpan mStartTime;
    private final AudioFormat mAudioFormat;
    @Nonnull private final ImmutableList<String> mAudioTrackIds;
    private final MediaQuality mMediaQuality;
    private final boolean mIsTrailer;
    private final String mReportingTag;
    private final VideoAttributes mAttributes;
    private final TimeSpan mDuration;

    private VideoSpecification(final String url, final String titleId, final String mimeType,
        final boolean isTrailer, final String reportingTag, final TimeSpan startTime,
        @Nullable final AudioFormat audioFormat, @Nonnull final ImmutableList<String> audioTrackIds,
        final MediaQuality quality, final VideoAttributes attributes, @Nullable final TimeSpan duration) {
        // Builder.build() replaces whichever of url or titleId was left unset with an empty
        // string, so only a spec that had neither set can fail here, and that case is rejected
        // earlier in build().
        mUrl = checkNotNull(url, "%s must not be null", "url");
        mTitleId = checkNotNull(titleId, "%s must not be null", "titleId");
        mMimeType = checkNotNull(mimeType, "%s must not be null", "mimeType");
        mStartTime = checkNotNull(startTime, "%s must not be null", "startTime");
        mAudioFormat = checkNotNull(audioFormat, "%s must not be null", "audioFormat");
        mMediaQuality = checkNotNull(quality, "%s must not be null", "quality");
        mAudioTrackIds = checkNotNull(audioTrackIds, "%s must not be null", "audioTrackIds");
        mIsTrailer = isTrailer;
        mReportingTag = reportingTag;

        // Unset attributes become an empty built instance, so getAttributes() never returns null
        // and equality never has to handle a null here.
        mAttributes = attributes == null ? VideoAttributes.newBuilder().build() : attributes;

        // Duration stays null when it was never set.
        mDuration = duration;
    }

    /**
     * Returns the URL for this video.
     *
     * @return {@link String} where the video can be found.
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * Returns the Title Id for this video.
     *
     * @return {@link String} Title Id of the video
     */
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * Returns the mime type for this video.
     *
     * @return {@link String} indicating the mime type of the video which will be played
     */
    public String getMimeType() {
        return mMimeType;
    }

    /**
     * Returns the format used by the audio in this video.
     *
     * @return the {@link AudioFormat} used by the audio tracks in the video
     */
    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    /**
     * Returns the audio tracks to select from the url (or titleId)
     */
    @Nonnull
    public ImmutableList<String> getAudioTrackIds() {
        return mAudioTrackIds;
    }

    /**
     * Returns the playback start time for this video.
     *
     * @return the {@link TimeSpan} of the playback start time
     */
    public TimeSpan getStartTime() {
        return mStartTime;
    }

    /**
     * Returns expected playback quality of the described stream.
     *
     * @return the expected playback {@link MediaQuality} for the stream
     */
    public MediaQuality getMediaQuality() {
        return mMediaQuality;
    }

    /**
     * Returns any {@link VideoAttributes} associated with the stream.
     */
    @Nonnull
    public VideoAttributes getAttributes() {
        return mAttributes;
    }

    /**
     * Returns whether this video is trailer or not.
     *
     * @return boolean {@code true} if video is trailer. {@code false} otherwise
     */
    public boolean isTrailer() { return mIsTrailer; }

    /**
     * Returns the reporting tag for this video.
     *
     * @return the reporting message associated with this video.
     */
    @Nullable
    public String getReportingTag() { return mReportingTag; }

    /**
     * Returns the {@link TimeSpan} of duration requested for this VideoSpecification.
     *
     * @return the {@link TimeSpan} for the Duration.
     */
    @Nullable
    public TimeSpan getDuration() {
        return mDuration;
    }

    /**
     * Creates a set of {@link VideoSpecification} objects, each one of which played the video of this VideoSpecification, but with a different
     * audio from the mAudioTrackIds of this object.
     *
     * @return a set of VideoSpecifications, each with a different audio track.
     */
    public ImmutableList<VideoSpecification> unrollByAudioTrack() {
        final ImmutableList<VideoSpecification> result;

        // A spec with no audio tracks unrolls to a one-element list holding this instance, so the
        // result is never empty.
        if (getAudioTrackIds().size() == 0) {
            result = ImmutableList.of(this);
        } else {
            //create a set of VideoSpecifications, one for each audioTrack
            final ImmutableList.Builder<VideoSpecification> builder = new ImmutableList.Builder<>();
            // One builder is reused for every track. Each build() captures the track list set just
            // before it, so earlier results are unaffected. For example, tracks [a, b] give two
            // specs with [a] and [b], identical in every other field.
            final VideoSpecification.Builder specBuilder = newBuilder(this);
            for (final String audioTrackId : getAudioTrackIds()) {
                specBuilder.setAudioTrackIds(ImmutableList.of(audioTrackId));
                builder.add(specBuilder.build());
            }
            result = builder.build();
        }

        return result;
    }

    /**
     * This returns a {@link VideoSpecification} that is equivalent to this instance,
     * but with only the first audio track.
     *
     * @return VideoSpecification with same parameters except at most one audio track.
     */
    public VideoSpecification trimToFirstAudioTrack() {
        // An empty track list stays empty, and otherwise only element 0 is kept. For example, [a,
        // b, c] becomes [a].
        return newBuilder(this).setAudioTrackIds(getAudioTrackIds().size() == 0
                ? ImmutableList.<String>of() : ImmutableList.of(getAudioTrackIds().get(0))).build();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("titleId", getTitleId())
                .add("mimeType", getMimeType())
                .add("isTrailer", isTrailer())
                .add("reportingMessage", getReportingTag())
                .add("audio", getAudioFormat())
                .add("audioTrackIds", getAudioTrackIds())
                .add("quality", getMediaQuality())
                .add("startTime", getStartTime())
                .add("url", getUrl())
                .add("duration", getDuration())
                .add("attributes", mAttributes)
                .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object other) {
        final boolean result;
        if (other == this) {
            result = true;
        } else if (!(other instanceof VideoSpecification)) {
            result = false;
        } else {
            final VideoSpecification otherSpec = (VideoSpecification)other;

            // Start time is compared separately because equalsIgnoringStartTime deliberately skips
            // it.
            result = equalsIgnoringStartTime(otherSpec)
                    && otherSpec.equalsIgnoringStartTime(this)
                    && Objects.equal(getStartTime(), otherSpec.getStartTime());
        }

        return result;
    }
    @Override
    public int hashCode() {
        // Audio track ids are left out because equality only checks that each track list contains
        // the other. Hashing the lists would give different hashes to specs that equals() treats
        // as equal.
        return Objects.hashCode(
                this.getTitleId(),
                this.getMimeType(),
                this.isTrailer(),
                this.getReportingTag(),
                this.getAudioFormat(),
                this.getMediaQuality(),
                this.getStartTime(),
                this.getUrl(),
                this.getDuration(),
                this.getAttributes());
    }

    /**
     * @return true if this VideoSpecification only differs from the passed in VideoSpecification by its startTime
     * (and this one holds all of its audio tracks). This method can be used to
     * determine if a startTime-delta can be accomplished by a simple seek.
     */
    public boolean equalsIgnoringStartTime(@Nonnull final VideoSpecification otherSpec) {
        // Only the audio tracks are compared by containment: this spec must hold every track id of
        // otherSpec, and order or extra ids on this side do not matter. For example, [a, b]
        // against [b] is true, while [b] against [a, b] is false.
        return Objects.equal(this.getTitleId(), otherSpec.getTitleId())
                && Objects.equal(this.getMimeType(), otherSpec.getMimeType())
                && Objects.equal(this.isTrailer(), otherSpec.isTrailer())
                && Objects.equal(this.getReportingTag(), otherSpec.getReportingTag())
                && Objects.equal(this.getAudioFormat(), otherSpec.getAudioFormat())
                && this.getAudioTrackIds().containsAll(otherSpec.getAudioTrackIds())
                && Objects.equal(this.getMediaQuality(), otherSpec.getMediaQuality())
                && Objects.equal(this.getUrl(), otherSpec.getUrl())
                && Objects.equal(this.getDuration(), otherSpec.getDuration())
                && Objects.equal(this.getAttributes(), otherSpec.getAttributes());
    }

    /**
     * Returns a new builder for constructing VideoSpecifications
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns a new builder for creating modified copies of existing {@link VideoSpecification}s
     */
    public static Builder newBuilder(@Nonnull final VideoSpecification specification) {
        return new Builder(specification);
    }

    /**
     * Builder to create a {@link VideoSpecification}. Provides default values specific for playback of a video. <br>
     * Sample usage:
     * <pre>
     * VideoSpecification.newBuilder()
     *      .setUrl("Video Url")
     *      .setStartTime(TimeSpan.ZERO)
     *      .build();
     * </pre>
     */
    public static final class Builder {
        private String mUrl = null;
        private String mTitleId = null;
        /**
         * This is the default when no mime type is set.
         */
        private String mMimeType = "video/aiv-asin";
        private boolean mIsTrailer = false;
        private String mReportingTag;
        /**
         * Playback starts from zero unless a start time is set.
         */
        private TimeSpan mStartTime = TimeSpan.ZERO;
        /**
         * There is no default here: build() throws NullPointerException unless an audio format is
         * set.
         */
        private AudioFormat mAudioFormat;
        /**
         * The list is empty rather than null, so build() passes the track null check when no
         * tracks are set.
         */
        @Nonnull private ImmutableList<String> mAudioTrackIds = ImmutableList.of();
        /**
         * There is no default here either: build() throws NullPointerException unless a media
         * quality is set.
         */
        private MediaQuality mMediaQuality;
        private VideoAttributes mAttributes;
        private TimeSpan mDuration;

        private Builder() {
            super();
        }

        /**
         * The copy takes getAttributes(), which is never null, so copies always carry attributes
         * even if the source was built without them.
         */
        public Builder(@Nonnull final VideoSpecification spec) {
            setUrl(spec.getUrl());
            setTitleId(spec.getTitleId());
            setMimeType(spec.getMimeType());
            setIsTrailer(spec.isTrailer());
            setReportingTag(spec.getReportingTag());
            setStartTime(spec.getStartTime());
            setAudioFormat(spec.getAudioFormat());
            setAudioTrackIds(spec.getAudioTrackIds());
            setMediaQuality(spec.getMediaQuality());
            setAttributes(spec.getAttributes());
            setDuration(spec.getDuration());
        }

        public Builder setUrl(final String url) {
            mUrl = url;
            return this;
        }

        public Builder setTitleId(final String titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setMimeType(final String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        public Builder setIsTrailer(final boolean isTrailer) {
            mIsTrailer = isTrailer;
            return this;
        }

        public Builder setReportingTag(final String reportingTag) {
            mReportingTag = reportingTag;
            return this;
        }

        public Builder setStartTime(final TimeSpan startTime) {
            mStartTime = startTime;
            return this;
        }

        public Builder setAudioFormat(final AudioFormat audioFormat) {
            mAudioFormat = audioFormat;
            return this;
        }

        @Nonnull
        public Builder setAudioTrackIds(@Nonnull final ImmutableList<String> audioTrackIds) {
            // A null list is rejected at this call rather than deferred to build().
            mAudioTrackIds = checkNotNull(audioTrackIds);
            return this;
        }

        public Builder setMediaQuality(final MediaQuality mediaQuality) {
            mMediaQuality = mediaQuality;
            return this;
        }

        public Builder setAttributes(final VideoAttributes attributes) {
            mAttributes = attributes;
            return this;
        }

        /**
         * Sets the duration for the VideoSpecification.  This value is optional.
         * @param duration Determines the length of the stream to play.
         * @return builder
         */
        public Builder setDuration(final TimeSpan duration) {
            mDuration = duration;
            return this;
        }

        public VideoSpecification build() {
            // Throws IllegalArgumentException when neither url nor titleId was set.
            checkArgument(mUrl != null || mTitleId != null);
            if (mUrl == null) {
                // This writes back into the builder, so any later build() from the same builder
                // sees an empty string here instead of null.
                mUrl = ""; //only a Title Id was set
            } else if (mTitleId == null) {
                mTitleId = ""; //can't be null, but an empty String is okay if you are actually using mUrl
            }

            return new VideoSpecification(mUrl, mTitleId, mMimeType, mIsTrailer, mReportingTag,
                    mStartTime, mAudioFormat, mAudioTrackIds, mMediaQuality, mAttributes, mDuration);
        }
    }
}
