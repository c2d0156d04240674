package com.amazon.avod.media.playback.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.platform.Handlers;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayerBase;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Ticker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * "Plays" a still image (an image ad) for the duration of its specification: the image is shown in
 * the rendering view, and the position advances with real time while started, until the duration
 * is reached and the player completes.
 */
public class ImageVideoPlayer extends VideoPlayerBase {
    private final Context mContext;
    private final Handler mUiHandler;
    private final ScheduledExecutorService mExecutor;
    private final Ticker mTicker;

    private VideoSpecification mSpec;
    private Bitmap mBitmap;
    private ImageView mImageView;
    private ViewGroup mParent;
    private boolean mIsPlaying;
    private boolean mHasStarted;
    private long mPositionMillis;
    private long mPlayStartNanos;
    private ScheduledFuture<?> mCompletion;
    private PlaybackZoomLevel mZoomLevel = PlaybackZoomLevel.NATIVE;

    private final PlaybackExperienceController mExperienceController = new PlaybackExperienceController() {
        @Override
        public void changeMediaQuality(final MediaQuality mediaQuality) {
            DLog.warn("An image has no media quality to change");
        }

        @Override
        public void changeAudioTrackId(@Nonnull final Optional<String> audioTrackId) {
            DLog.warn("An image has no audio track to change");
        }

        @Override
        public void setRestrictPlaybackToBufferedContent(final boolean isPlaybackRestrictedToBufferedContent) {
            // An image is loaded whole before it is shown.
        }

        @Override
        public void setZoomLevel(final PlaybackZoomLevel zoom) {
            mZoomLevel = zoom;
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyZoom();
                }
            });
        }

        @Nonnull
        @Override
        public PlaybackZoomLevel getZoomLevel() {
            return mZoomLevel;
        }

        @Override
        public void scaleVolume(final float scale) {
            // An image is silent.
        }

        @Nonnull
        @Override
        public Optional<String> getAudioTrackId() {
            return Optional.absent();
        }

        @Nonnull
        @Override
        public Optional<String> getLanguage() {
            return Optional.absent();
        }
    };

    public ImageVideoPlayer(@Nonnull final Context context) {
        this(context, new PlaybackListenerProxy(), Handlers.getUIHandler(),
                NamedExecutors.newSingleThreadScheduledExecutor("ImageVideoPlayer-%d", false), Ticker.systemTicker());
    }

    ImageVideoPlayer(@Nonnull final Context context, @Nonnull final PlaybackListenerProxy proxy,
            @Nonnull final Handler uiHandler, @Nonnull final ScheduledExecutorService executor,
            @Nonnull final Ticker ticker) {
        super(proxy);
        mContext = Preconditions.checkNotNull(context, "context");
        mUiHandler = Preconditions.checkNotNull(uiHandler, "uiHandler");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mTicker = Preconditions.checkNotNull(ticker, "ticker");
    }

    @Override
    public void prepareAsync(@Nonnull final VideoSpecification videoSpec) {
        mSpec = Preconditions.checkNotNull(videoSpec, "videoSpec");
        getEventProxy().sendBufferStartEvent(PlaybackBufferEventType.INITIAL_LOADING, context());
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImage(videoSpec.getUrl());
                if (bitmap == null) {
                    notifyError(StandardErrorCode.NETWORK_ERROR);
                    return;
                }
                synchronized (ImageVideoPlayer.this) {
                    mBitmap = bitmap;
                }
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ImageView imageView;
                        synchronized (ImageVideoPlayer.this) {
                            imageView = mImageView;
                        }
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
                notifyPrepared(PlaybackDataSource.STREAMING);
            }
        });
    }

    private static Bitmap loadImage(final String url) {
        try (InputStream stream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(stream);
        } catch (final IOException | RuntimeException e) {
            DLog.warnf("Could not load image %s: %s", url, e.getMessage());
            return null;
        }
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        Preconditions.checkNotNull(settings, "settings");
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                final ImageView imageView = new ImageView(mContext);
                synchronized (ImageVideoPlayer.this) {
                    imageView.setImageBitmap(mBitmap);
                    mImageView = imageView;
                    mParent = settings.getParentViewGroup();
                }
                final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                settings.getParentViewGroup().addView(imageView, 0, layout);
                applyZoom();
            }
        });
    }

    private void applyZoom() {
        final ImageView imageView;
        synchronized (this) {
            imageView = mImageView;
        }
        if (imageView != null) {
            imageView.setVisibility(mZoomLevel == PlaybackZoomLevel.INVISIBLE ? ImageView.INVISIBLE : ImageView.VISIBLE);
            imageView.setScaleType(mZoomLevel == PlaybackZoomLevel.FULL_SCREEN
                    ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public synchronized void start() {
        if (mIsPlaying || mSpec == null) {
            return;
        }
        mIsPlaying = true;
        mPlayStartNanos = mTicker.read();
        if (mHasStarted) {
            getEventProxy().onResume(context());
        } else {
            mHasStarted = true;
            getEventProxy().onStart(context());
            getEventProxy().sendBufferEndEvent(PlaybackBufferEventType.INITIAL_LOADING, context());
        }
        scheduleCompletion();
    }

    @Override
    public synchronized void pause() {
        if (!mIsPlaying) {
            return;
        }
        mPositionMillis = currentPositionMillis();
        mIsPlaying = false;
        cancelCompletion();
        getEventProxy().onPause(context());
    }

    @Override
    public synchronized void seekTo(final int positionMillis) {
        getEventProxy().onSeekStart(TimeSpan.fromMilliseconds(positionMillis), context());
        mPositionMillis = Math.max(0, Math.min(positionMillis, getDuration()));
        mPlayStartNanos = mTicker.read();
        if (mIsPlaying) {
            cancelCompletion();
            scheduleCompletion();
        }
        getEventProxy().onSeekEnd(context());
    }

    @Override
    public synchronized int getCurrentPosition() {
        return (int) currentPositionMillis();
    }

    private long currentPositionMillis() {
        long position = mPositionMillis;
        if (mIsPlaying) {
            position += TimeUnit.NANOSECONDS.toMillis(mTicker.read() - mPlayStartNanos);
        }
        return Math.min(position, getDuration());
    }

    @Override
    public synchronized int getDuration() {
        final TimeSpan duration = mSpec == null ? null : mSpec.getDuration();
        return duration == null ? 0 : (int) duration.getTotalMilliseconds();
    }

    @Override
    public int getBufferPercentage() {
        return mBitmap == null ? 0 : 100;
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return mExperienceController;
    }

    private void scheduleCompletion() {
        final long remaining = getDuration() - currentPositionMillis();
        mCompletion = mExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ImageVideoPlayer.this) {
                    mPositionMillis = getDuration();
                    mIsPlaying = false;
                }
                notifyCompleted();
            }
        }, Math.max(0, remaining), TimeUnit.MILLISECONDS);
    }

    private void cancelCompletion() {
        if (mCompletion != null) {
            mCompletion.cancel(false);
            mCompletion = null;
        }
    }

    @Override
    protected synchronized void terminatePlayback() {
        cancelCompletion();
        mIsPlaying = false;
        getEventProxy().onStop(context());
        mExecutor.shutdown();
        final ImageView imageView = mImageView;
        final ViewGroup parent = mParent;
        mImageView = null;
        mParent = null;
        if (imageView != null && parent != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(imageView);
                }
            });
        }
    }

    private PlaybackEventContext context() {
        return new PlaybackEventContext(getCurrentPosition());
    }
}
