package com.amazon.avod.media.playback.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerState;
import com.amazon.avod.media.playback.internal.GenericVideoPlayerStateTracker;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The platform {@link MediaPlayer} with its state tracked as a {@link GenericVideoPlayerState}, so
 * that callers hear every change (prepared, playing, paused, buffering, seeking, completed, failed).
 */
public class StatefulAndroidMediaPlayer {
    private final Context mContext;
    private final MediaPlayer mMediaPlayer;
    private final GenericVideoPlayerStateTracker mStateTracker =
            new GenericVideoPlayerStateTracker(GenericVideoPlayerState.IDLE);

    private PlaybackDataSource mDataSource = PlaybackDataSource.STREAMING;
    private volatile int mBufferPercentage;
    /** The state a seek returns to. */
    private GenericVideoPlayerState mStateBeforeSeek = GenericVideoPlayerState.PAUSED;

    public StatefulAndroidMediaPlayer(@Nonnull final Context context) {
        this(context, new MediaPlayer());
    }

    @VisibleForTesting
    StatefulAndroidMediaPlayer(@Nonnull final Context context, @Nonnull final MediaPlayer mediaPlayer) {
        mContext = Preconditions.checkNotNull(context, "context");
        mMediaPlayer = Preconditions.checkNotNull(mediaPlayer, "mediaPlayer");
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mStateTracker.setState(GenericVideoPlayerState.PREPARED);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                mStateTracker.setState(GenericVideoPlayerState.COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                DLog.errorf("MediaPlayer error what=%d extra=%d", what, extra);
                mStateTracker.setState(GenericVideoPlayerState.ERRORED);
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
                onPlayerInfo(what);
                return false;
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(final MediaPlayer mp) {
                if (mStateTracker.getState() == GenericVideoPlayerState.SEEKING) {
                    mStateTracker.setState(mStateBeforeSeek);
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
                mBufferPercentage = percent;
            }
        });
    }

    private void onPlayerInfo(final int what) {
        final GenericVideoPlayerState state = mStateTracker.getState();
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (state == GenericVideoPlayerState.PLAYING) {
                mStateTracker.setState(GenericVideoPlayerState.BUFFERING);
            } else if (state == GenericVideoPlayerState.PAUSED) {
                mStateTracker.setState(GenericVideoPlayerState.PAUSED_DURING_BUFFERING);
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (state == GenericVideoPlayerState.BUFFERING) {
                mStateTracker.setState(GenericVideoPlayerState.PLAYING);
            } else if (state == GenericVideoPlayerState.PAUSED_DURING_BUFFERING) {
                mStateTracker.setState(GenericVideoPlayerState.PAUSED);
            }
        }
    }

    public void setStateChangeListener(@Nullable final GenericVideoPlayerStateTracker.StateChangeListener listener) {
        mStateTracker.setListener(listener);
    }

    public void setOnVideoSizeChangedListener(@Nullable final MediaPlayer.OnVideoSizeChangedListener listener) {
        mMediaPlayer.setOnVideoSizeChangedListener(listener);
    }

    /**
     * Starts preparing the content at the URI.
     *
     * @throws MediaException if the URI cannot be opened; as the platform's setDataSource, that failure reaches no
     *         error listener
     */
    public void prepareAsync(@Nonnull final Uri uri) throws MediaException {
        Preconditions.checkNotNull(uri, "uri");
        final String scheme = uri.getScheme();
        mDataSource = ("file".equals(scheme) || "content".equals(scheme))
                ? PlaybackDataSource.DOWNLOADED : PlaybackDataSource.STREAMING;
        try {
            mMediaPlayer.setDataSource(mContext, uri);
        } catch (final IOException | RuntimeException e) {
            throw new PlaybackException(PlaybackException.PlaybackError.PLAYBACK_ERROR,
                    "Cannot open " + uri, e);
        }
        mStateTracker.setState(GenericVideoPlayerState.PREPARING);
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        if (mStateTracker.getState().isPlayback()) {
            mMediaPlayer.start();
            mStateTracker.setState(mStateTracker.getState() == GenericVideoPlayerState.PAUSED_DURING_BUFFERING
                    ? GenericVideoPlayerState.BUFFERING : GenericVideoPlayerState.PLAYING);
        }
    }

    public void pause() {
        final GenericVideoPlayerState state = mStateTracker.getState();
        if (state == GenericVideoPlayerState.PLAYING || state == GenericVideoPlayerState.BUFFERING) {
            mMediaPlayer.pause();
            mStateTracker.setState(state == GenericVideoPlayerState.BUFFERING
                    ? GenericVideoPlayerState.PAUSED_DURING_BUFFERING : GenericVideoPlayerState.PAUSED);
        }
    }

    public void seekTo(final int positionMillis) {
        final GenericVideoPlayerState state = mStateTracker.getState();
        if (state.isPlayback()) {
            if (state != GenericVideoPlayerState.SEEKING) {
                mStateBeforeSeek = (state == GenericVideoPlayerState.PLAYING || state == GenericVideoPlayerState.BUFFERING)
                        ? GenericVideoPlayerState.PLAYING : GenericVideoPlayerState.PAUSED;
            }
            mStateTracker.setState(GenericVideoPlayerState.SEEKING);
            mMediaPlayer.seekTo(positionMillis);
        }
    }

    /**
     * Stops playback and releases the platform player.
     */
    public void stop() {
        if (mStateTracker.getState() != GenericVideoPlayerState.TERMINATED) {
            try {
                mMediaPlayer.stop();
            } catch (final IllegalStateException e) {
                DLog.warnf("MediaPlayer could not stop in state %s", mStateTracker.getState());
            }
            mMediaPlayer.release();
            mStateTracker.setState(GenericVideoPlayerState.TERMINATED);
        }
    }

    public int getCurrentPosition() {
        return mStateTracker.getState().isPlayback() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mStateTracker.getState().isPlayback() ? mMediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mStateTracker.getState().isPlayback() ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mStateTracker.getState().isPlayback() ? mMediaPlayer.getVideoHeight() : 0;
    }

    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    public void setDisplay(@Nullable final SurfaceHolder holder) {
        if (mStateTracker.getState() != GenericVideoPlayerState.TERMINATED) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    public void setVolume(final float leftVolume, final float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Nonnull
    public GenericVideoPlayerState getState() {
        return mStateTracker.getState();
    }

    @Nonnull
    public PlaybackDataSource getDataSource() {
        return mDataSource;
    }
}
