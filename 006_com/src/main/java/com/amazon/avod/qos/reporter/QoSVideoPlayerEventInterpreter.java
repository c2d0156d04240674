package com.amazon.avod.qos.reporter;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.qos.QoSConfig;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

import javax.annotation.Nonnull;

/**
 * Turns the state events of a video player (start, pause, resume, seek, stop) into the playback
 * QoS events of a {@link PlaybackEventReporter}; for players that post no playback events of their
 * own. The reporter is called on the executor, never on the player's thread.
 */
public class QoSVideoPlayerEventInterpreter implements PlaybackStateEventListener {
    private final PlaybackEventReporter mReporter;
    private final ExecutorService mExecutor;

    public QoSVideoPlayerEventInterpreter(@Nonnull final PlaybackEventReporter reporter,
                                          @Nonnull final ExecutorService executor) {
        mReporter = Preconditions.checkNotNull(reporter, "reporter");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
    }

    /**
     * Binds the reporter to a new session for the presentation and starts listening to its player.
     */
    public void initialize(@Nonnull final VideoPresentation videoPresentation, @Nonnull final QosClientContext clientContext) {
        Preconditions.checkNotNull(videoPresentation, "videoPresentation");
        Preconditions.checkNotNull(clientContext, "clientContext");
        mReporter.initialize(new ReporterContext(QoSConfig.INSTANCE, mExecutor, clientContext));

        final VideoPlayer player = videoPresentation.getPlayer();
        if (player != null) {
            player.addListener(this);
        } else {
            DLog.warnf("No player to report QoS events of for %s", clientContext.getVideoSpec());
        }
    }

    @Override
    public void onStart(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan position = getPosition(playbackEventContext);
        final TimeSpan now = TimeSpan.now();
        execute(new Runnable() {
            @Override
            public void run() {
                mReporter.onMediaPlayerStart(position, now);
                mReporter.onInitialPlaybackIndex(position.getTotalSeconds());
                mReporter.onPlaybackStart(position, now, null, null);
            }
        });
    }

    @Override
    public void onStop(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan position = getPosition(playbackEventContext);
        final TimeSpan now = TimeSpan.now();
        execute(new Runnable() {
            @Override
            public void run() {
                mReporter.onPlaybackIndex(position.getTotalSeconds());
                mReporter.onPlaybackStop(now);
                mReporter.reportSession(now);
            }
        });
    }

    @Override
    public void onPause(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan position = getPosition(playbackEventContext);
        final TimeSpan now = TimeSpan.now();
        execute(new Runnable() {
            @Override
            public void run() {
                mReporter.onPause(position, now);
            }
        });
    }

    @Override
    public void onResume(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan position = getPosition(playbackEventContext);
        final TimeSpan now = TimeSpan.now();
        execute(new Runnable() {
            @Override
            public void run() {
                mReporter.onPlay(position, now);
            }
        });
    }

    @Override
    public void onSeekStart(@Nonnull final TimeSpan targetSeekTime, @Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan position = getPosition(playbackEventContext);
        final TimeSpan now = TimeSpan.now();
        execute(new Runnable() {
            @Override
            public void run() {
                mReporter.reportSeekStart(position, now);
            }
        });
    }

    @Override
    public void onSeekEnd(@Nonnull final PlaybackEventContext playbackEventContext) {
        final TimeSpan position = getPosition(playbackEventContext);
        final TimeSpan now = TimeSpan.now();
        execute(new Runnable() {
            @Override
            public void run() {
                mReporter.reportSeekEnd(position, now);
            }
        });
    }

    private static TimeSpan getPosition(@Nonnull final PlaybackEventContext playbackEventContext) {
        return TimeSpan.fromMilliseconds(Math.max(0, playbackEventContext.getPlayHeadPositionInMillis()));
    }

    private void execute(@Nonnull final Runnable task) {
        try {
            mExecutor.execute(task);
        } catch (final RejectedExecutionException e) {
            DLog.warnf("Dropping a QoS playback event: %s", e.getMessage());
        }
    }
}
