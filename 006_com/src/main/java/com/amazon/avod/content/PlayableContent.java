package com.amazon.avod.content;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This class represents content that is able to be played back.
 */
public class PlayableContent {
    private final String mTitleId;
    private final boolean mIsTrailer;
    private final Optional<String> mAudioTrackId;

    /**
     * Construct {@link PlayableContent}.
     *
     * @param titleId The title Id. If the titleId is lowercase, it will be converted to uppercase.
     * @param isTrailer True if this content is a trailer, false if it's a movie/episode.
     */
    public PlayableContent(final String titleId, final boolean isTrailer) {
        this(titleId, isTrailer, Optional.<String>absent());
    }

    /**
     * Construct {@link PlayableContent}.
     *
     * @param titleId The title Id. If the titleId is lowercase, it will be converted to uppercase.
     * @param isTrailer True if this content is a trailer, false if it's a movie/episode.
     * @param audioTrackId Audio Track Id, may be absent.
     */
    public PlayableContent(final String titleId, final boolean isTrailer,
                           @Nonnull final Optional<String> audioTrackId) {
        // A null titleId throws here. Uppercasing makes ids that differ only in case compare
        // equal, so "abc" and "ABC" give the same content.
        mTitleId = titleId.toUpperCase();
        mIsTrailer = isTrailer;
        // Absent means no audio track. A null Optional throws NullPointerException here.
        mAudioTrackId = Preconditions.checkNotNull(audioTrackId);
    }

    /**
     * @return Get title identifier
     */
    public String getTitleId() {
        return mTitleId;
    }

    /**
     * @return True if this is a trailer.
     */
    public boolean isTrailer() {
        return mIsTrailer;
    }

    /**
     * @return Audio Track Id, may be absent.
     */
    @Nonnull
    public Optional<String> getAudioTrackId() {
        return mAudioTrackId;
    }

    /**
     * Construct {@link PlayableContent} from VideoSpecification.
     *
     * @param videoSpec {@link VideoSpecification}
     */
    public static PlayableContent newPlayableContent(@Nonnull final VideoSpecification videoSpec) {
        // A spec with two or more audio track ids is rejected with IllegalArgumentException rather
        // than losing all but one.
        Preconditions.checkArgument(videoSpec.getAudioTrackIds().size() <= 1,
                "PlayableContent can only represent one audio track id.");

        // An empty list gives absent. A single-element list gives that element.
        final Optional<String> audioTrackIdOpt = videoSpec.getAudioTrackIds().size() == 0 ?
                Optional.<String>absent() : Optional.of(videoSpec.getAudioTrackIds().get(0));

        return new PlayableContent(videoSpec.getTitleId(), videoSpec.isTrailer(), audioTrackIdOpt);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal instances hash alike.
        return Objects.hashCode(mIsTrailer, mTitleId, mAudioTrackId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PlayableContent) {
            final PlayableContent otherContent = (PlayableContent) obj;
            if (mIsTrailer != otherContent.mIsTrailer) {
                return false;
            }
            if (!mTitleId.equals(otherContent.mTitleId)) {
                return false;
            }
            // Optional equality: two absents are equal, and two present values are equal only if
            // their ids are equal.
            if (!mAudioTrackId.equals(otherContent.getAudioTrackId())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Gets a unique identifier.
     *
     * @return a unique String identifier
     */
    public String getUniqueIdentifier() {
        // The audio track is not part of this value. Two contents that differ only in audio track
        // are not equal but share this identifier. For example, trailer "ABC" gives "ABC-T" and
        // non-trailer "ABC" gives "ABC".
        return String.format("%s%s", getTitleId(), isTrailer() ? "-T" : "");
    }

    @Override
    public String toString() {
        return getUniqueIdentifier();
    }
}
