package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.player.VideoPlaybackEngine;

/**
 * Necessary data to store state across triggers.
 *
 */
class PlayerLifecycleStateContext
{

    /* The video specification for this session. */
    private VideoSpecification mVideoSpec;

    /* The token of the downloads pause taken when the player activates. */
    private Object mDownloadsPausedToken;

    /* The playback session. */
    private ContentSession mSession;

    /* The player for this session. */
    private VideoPlaybackEngine mPlaybackEngine;

    /* The rendering settings for this session. */
    private VideoRenderingSettings mOutputSettings;

    /* The data source for this session. */
    private PlaybackDataSource mDataSource;


    /**
     * Resets the state to its initial values.
     */
    void reset() {
        // Every field goes back to null. IdleState calls this on entry, so data from one session
        // does not carry into the next PREPARE. The pause token is dropped here, not released.
        mVideoSpec = null;
        mDownloadsPausedToken = null;
        mSession = null;
        mPlaybackEngine = null;
        mOutputSettings = null;
        mDataSource = null;
    }

    VideoSpecification getVideoSpec() {
        return mVideoSpec;
    }

    void setVideoSpec(VideoSpecification videoSpec) {
        mVideoSpec = videoSpec;
    }

    /**
     * This is the token returned by DownloadManager.pauseDownloads() when ActiveState is entered.
     * It is null before activation and after reset.
     */
    Object getDownloadsPausedToken() {
        return mDownloadsPausedToken;
    }

    void setDownloadsPausedToken(Object downloadsPausedToken) {
        mDownloadsPausedToken = downloadsPausedToken;
    }

    /**
     * The session is null before one is set and after reset. ActiveState enforces a non-null
     * session with checkState.
     */
    ContentSession getSession() {
        return mSession;
    }

    void setSession(ContentSession session) {
        mSession = session;
    }

    VideoPlaybackEngine getPlaybackEngine() {
        return mPlaybackEngine;
    }

    void setPlaybackEngine(VideoPlaybackEngine playbackEngine) {
        mPlaybackEngine = playbackEngine;
    }

    /**
     * restartAsync reads these settings to activate again with the same output. They are null
     * until ActiveState has been entered.
     */
    VideoRenderingSettings getOutputSettings() {
        return mOutputSettings;
    }

    void setOutputSettings(VideoRenderingSettings outputSettings) {
        mOutputSettings = outputSettings;
    }

    PlaybackDataSource getDataSource() {
        return mDataSource;
    }

    void setDataSource(PlaybackDataSource dataSource) {
        mDataSource = dataSource;
    }

}
