package com.amazon.avod.content;

import com.amazon.avod.content.smoothstream.StreamSelections;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.playback.VideoSpecification;

import java.util.List;

/**
 * What a content session works on: the title and its specification, the parsed manifest, the
 * streams chosen from it, the URLs it is fetched from, and the session's changing state.
 */
public interface ContentSessionContext {
    PlayableContent getContent();

    SmoothStreamingManifest getManifest();

    /**
     * @return Every URL the content can be fetched from, in the order they are tried.
     */
    List<ContentUrl> getContentUrls();

    /**
     * @return The first of {@link #getContentUrls()}.
     */
    ContentUrl getContentUrl();

    AudioFormat getAudioFormat();

    ContentSessionType getSessionType();

    /**
     * @return true if the session's content is kept on the device as a download.
     */
    boolean isDownload();

    StreamSelections getStreamSelections();

    MediaQuality getMediaQuality();

    ContentSessionState getState();

    VideoSpecification getSpecification();

    /**
     * @return The duration of the content the session covers.
     */
    TimeSpan getDuration();

    VideoResolution[] getAvailableResolutions();
}
