package com.amazon.avod.qos.model;

import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Context for a QOS client for a single playback/download session.  This class is used to
 * group information about the QOS session in one place instead of passing these objects individually.
 */
public class QosClientContext {

    private final String mUserWatchSessionId;
    private final VideoSpecification mVideoSpec;
    private final boolean mIsTitleOwned;
    private final boolean mIsPlayback;

    /**
     * The session ID and video spec are required, and a null for either throws
     * NullPointerException. The two flags are stored as given.
     */
    private QosClientContext(final String userWatchSessionId,
                             final VideoSpecification videoSpec,
                             final boolean isTitleOwned,
                             final boolean isPlayback) {
        mUserWatchSessionId = Preconditions.checkNotNull(userWatchSessionId);
        mVideoSpec = Preconditions.checkNotNull(videoSpec);
        mIsTitleOwned = isTitleOwned;
        mIsPlayback = isPlayback;
    }

    /**
     * @return the user watch session ID, which is used to group multiple primitive sessions
     */
    @Nonnull
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }

    @Nonnull
    public VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

    /**
     * @return the unique identifier of the video being watched. This is not available if mimeType is not "video/aiv-asin".
     */
    @Nonnull
    public String getUniqueVideoName() {
        final String videoMimeType = "video/aiv-asin";

        // Only "video/aiv-asin" specs yield a name; any other MIME type returns null.
        if (!mVideoSpec.getMimeType().equals(videoMimeType)) {
            return null;
        }

        // For example, title ID "abc" gives "abc" for the feature and "abc-T" for its trailer.
        return String.format("%s%s", mVideoSpec.getTitleId(), mVideoSpec.isTrailer() ? "-T" : "");
    }

    /**
     * @return whether the title is owned by the user
     */
    public boolean isTitleOwned() {
        return mIsTitleOwned;
    }

    /**
     * @return true if the session was for playback; false, for download
     */
    public boolean isPlayback() {
        return mIsPlayback;
    }

    /**
     * Factory method for playback usage
     */
    public static QosClientContext forPlayback(final String userWatchSessionId,
                                               final VideoSpecification videoSpec) {
        // Ownership is taken from the trailer flag: a trailer counts as not owned, and any other
        // title counts as owned. videoSpec is dereferenced here, before the constructor's null
        // check runs.
        return new QosClientContext(userWatchSessionId, videoSpec, !videoSpec.isTrailer(), true);
    }

    /**
     * Factory method for content download usage
     */
    public static QosClientContext forContentDownload(final VideoSpecification videoSpec) {
        // Each download gets a new random session ID, so separate downloads are not grouped under
        // one user watch session.
        return new QosClientContext(UUID.randomUUID().toString(), videoSpec, !videoSpec.isTrailer(), false);
    }
}
