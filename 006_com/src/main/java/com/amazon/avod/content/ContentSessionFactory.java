package com.amazon.avod.content;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.capability.DeviceCapability;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 *  Defines the public interface for creating a {@link ContentSession} which can be used by the
 *  framework to get content for playback/download
 */
public interface ContentSessionFactory
{
    /**
     * Returns a new instance of {@link ContentSession}.
     *
     * @param videoSpecification The specification of the video to download.
     * @param sessionType The session type for the new content session.
     */
    AsyncContentSession newContentSession(
            VideoSpecification videoSpecification,
            ContentSessionType sessionType);

    /**
     * Returns a new instance of {@link ContentSession}.
     *
     * @param videoSpecification The specification of the video to download.
     * @param sessionType The session type for the new content session.
     * @param uidToken The UID token of the content to stream, or null.
     */
    AsyncContentSession newContentSession(
            VideoSpecification videoSpecification,
            ContentSessionType sessionType,
            @Nullable String uidToken);

    /**
     * Returns a new instance of {@link ContentSession}.
     *
     * @param videoSpecification The specification of the video to download.
     * @param sessionType The session type for the new content session.
     * @param contentUrls The contentUrls
     */
    AsyncContentSession newContentSession(
        final VideoSpecification videoSpecification,
        final ContentSessionType sessionType,
        final List<ContentUrl> contentUrls);

    /**
     * Returns a new instance of {@link ContentSession}.
     *
     * @param videoSpecification The specification of the video to download.
     * @param sessionType The session type for the new content session.
     * @param contentUrls The content URLs.
     * @param deviceCapability The device capability
     * @param uidToken The UID token of the content to stream, or null.
     */
    AsyncContentSession newContentSession(
            VideoSpecification videoSpecification,
            ContentSessionType sessionType,
            final List<ContentUrl> contentUrls,
            final @Nonnull DeviceCapability deviceCapability,
            final @Nullable String uidToken);

}
