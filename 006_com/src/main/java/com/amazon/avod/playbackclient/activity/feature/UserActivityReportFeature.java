/*
 * Records what the user watched into user activity history, once shortly after playback starts and
 * once when the feature is reset. prepareForPlayback stores the player context and registers a
 * start listener on the event dispatch. Both that listener and reset call report, which checks the
 * enable flag and that the URL is content, picks a delay, and passes either the Item or the ASIN
 * to a scheduleReport overload. Each overload wraps a history call in a Runnable and runs it later
 * on a fresh single-thread executor. mIsPrepared keeps reset from acting before prepareForPlayback
 * or twice in a row.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.app.Activity;

import com.amazon.avod.cms.LauncherItem;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.history.UserActivityHistory;
import com.amazon.avod.lastplayedframe.LastPlayedFrameImageResolver;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.control.PlaybackEventDispatch;
import com.amazon.avod.playbackclient.listeners.BasePlaybackStateEventListener;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.Config;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Uses {@link UserActivityHistory} to report the Last Played position for the content being
 * watched.
 */
@ThreadSafe
public class UserActivityReportFeature implements PlaybackFeature {

    /**
     * Delay in milliseconds for the exit report; zero asks the executor to run the task as soon as
     * it can.
     */
    private static final long REPORT_IMMEDIATELY = 0;

    /** True if prepareForPlayback is already done. False still. */
    private boolean mIsPrepared = false;

    /** To control the enabled/disabled state of the feature. */
    private boolean mReportUserActivityEnabled;

    /**
     * Receives every report; each scheduled task calls one of its add methods.
     */
    private final UserActivityHistory mUserActivityHistory;
    private final Config mConfig;
    private final LastPlayedFrameImageResolver mLastPlayedFrameImageResolver;

    /**
     * Set in prepareForPlayback and read by report, which is only reached after that point,
     * through the start listener or a prepared reset.
     */
    private MediaPlayerContext mMediaPlayerContext;
    private PlaybackEventDispatch mPlaybackEventDispatch;

    /**
     * Added to the dispatch in prepareForPlayback and removed in reset, so a start report can only
     * be triggered while prepared.
     */
    private final PlaybackStateEventListener mReportOnPlaybackStartListener =
            new BasePlaybackStateEventListener() {
                @Override
                public void onStart(final PlaybackEventContext eventContext) {
                    report(ReportContext.ON_PLAYBACK_START);
                }
            };

    /**
     * Takes every collaborator so tests can supply their own; a null argument fails at once with a
     * NullPointerException carrying the given message.
     */
    @VisibleForTesting
    UserActivityReportFeature(@Nonnull final UserActivityHistory userActivityHistory,
                              @Nonnull final Config config,
                              @Nonnull final LastPlayedFrameImageResolver lastPlayedFrameImageResolver) {
        mUserActivityHistory = Preconditions.checkNotNull(userActivityHistory, "UserActivityHistory cannot be null");
        mConfig = Preconditions.checkNotNull(config, "Config cannot be null");
        mLastPlayedFrameImageResolver = Preconditions.checkNotNull(lastPlayedFrameImageResolver, "LastPlayedFrameImageResolver cannot be null");
    }

    /**
     * Constructor.
     *
     * @param userActivityHistory For which operations of user activity to the library is accomplished
     */
    public UserActivityReportFeature(@Nonnull final UserActivityHistory userActivityHistory) {
        this(userActivityHistory, Config.getInstance(), new LastPlayedFrameImageResolver());
    }

    /**
     * Enables / disables the reporting of User Activity to the Library.
     */
    public void enableUserActivityReporting(final boolean enabled) {
        // Read on every report call, so changing it during playback also affects the later exit
        // report.
        mReportUserActivityEnabled = enabled;
    }

    @Override
    public void initialize(@Nonnull final Activity activity) {
    }

    @Override
    public void prepareForPlayback(@Nonnull final PlaybackContext context) {
        mMediaPlayerContext = context.getMediaPlayerContext();
        mPlaybackEventDispatch = context.getPlaybackController().getEventDispatch();
        mPlaybackEventDispatch.addPlaybackStateEventListener(mReportOnPlaybackStartListener);
        mIsPrepared = true;
    }

    @Override
    public void reset() {
        // Skips the work when prepareForPlayback has not run, because the dispatch and player
        // context would still be null, and when reset has already run.
        if (mIsPrepared) {
            mPlaybackEventDispatch.removePlaybackStateEventListener(mReportOnPlaybackStartListener);
            // The exit report uses no delay and comes after the listener is removed, so no further
            // start report can be scheduled by this registration.
            report(ReportContext.ON_EXIT);
            mIsPrepared = false;
        }
    }

    @Override
    public void destroy() {
    }

    private enum ReportContext {
        ON_PLAYBACK_START,
        ON_EXIT,
    }

    private void report(@Nonnull final ReportContext reportContext) {
        // Reports only content URL types; others are skipped. Example: a start event with the
        // configured delay set to D ms schedules the task D ms later, while ON_EXIT schedules it
        // with 0.
        if (mReportUserActivityEnabled && UrlType.isContent(mMediaPlayerContext.getContentUrlType())) {
            final long reportDelayMillis;
            if (reportContext == ReportContext.ON_PLAYBACK_START) {
                reportDelayMillis = mConfig.getReportUserActivityDelayMillis();
            } else {
                reportDelayMillis = REPORT_IMMEDIATELY;
            }

            // MediaPlayerContext can have an Item or just an ASIN.  When an Item is available,
            // Last Played Frame information can be reported.
            if (mMediaPlayerContext.getItem() != null) {
                scheduleReport(mMediaPlayerContext.getItem(), reportDelayMillis);
            } else {
                scheduleReport(mMediaPlayerContext.getAsin(), reportDelayMillis);
            }
        }
    }

    private void scheduleReport(@Nonnull final Item item, final long reportDelayMillis) {
        Preconditions.checkNotNull(item, "Item cannot be null");
        // The frame image URL is resolved now, on the calling thread, and captured by the task, so
        // the report carries the value from the moment of this call.
        final String lastPlayedFrameImageFilePath = mLastPlayedFrameImageResolver.getLastPlayedFrameImageUrl(item);

        final Runnable reportUserActivity = new Runnable() {
            @Override
            public void run() {
                mUserActivityHistory.addItemWithOptionalLastPlayedFrameImageUrl(LauncherItem.UpdateReason.USER_CONSUMPTION, item, lastPlayedFrameImageFilePath);
            }
        };

        scheduleReport(reportUserActivity, reportDelayMillis);
    }

    private void scheduleReport(final String asin, final long reportDelayMillis) {
        final Runnable reportUserActivity = new Runnable() {
            @Override
            public void run() {
                // With only an ASIN there is no Item to resolve a frame image from, so just the
                // ASIN is added to the history.
                mUserActivityHistory.addUsingLocalDb(LauncherItem.UpdateReason.USER_CONSUMPTION, asin);
            }
        };

        scheduleReport(reportUserActivity, reportDelayMillis);
    }

    private void scheduleReport(@Nonnull final Runnable reportTask, final long reportDelayMillis) {
        // A new single-thread executor is made for each report and shut down right after
        // scheduling, so it accepts no further tasks.
        final ScheduledExecutorService executor = NamedExecutors.newSingleThreadScheduledExecutor("UserActivityHistory:Reporter", Profiler.TRACE_LV_3);
        executor.schedule(reportTask, reportDelayMillis, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }
}
