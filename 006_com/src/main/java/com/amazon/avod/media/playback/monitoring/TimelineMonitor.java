/*
 * Runs caller-supplied Runnables when a registered player's playback position passes a given time.
 * A single background poll, scheduled every 200 ms, reads each registered player's position
 * through its MonitoringContext. It then runs every task whose time lies in the half-open window
 * from the previous poll's position up to the current one. scheduleTask succeeds only after
 * startMonitoring for that player, and stopMonitoring or garbage collection of the player drops it
 * with its tasks. Tasks run on the poll's thread while it holds the map lock and that player's
 * task-list lock.
 */
package com.amazon.avod.media.playback.monitoring;

import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Singleton;

/**
 * A class which will schedule {@link Runnable}s to be run when the player's timeline reaches a certain moment.
 */
@Singleton
@ThreadSafe
public class TimelineMonitor {
    /**
     * Weak keys let a player that is no longer referenced elsewhere drop out with its tasks;
     * iterating a synchronized map needs a lock on the map itself, which the poll takes.
     */
    private final Map<VideoPlayer, MonitoringContext> mMonitoredPlayers = Collections.synchronizedMap(TimelineMonitor.newMonitorContextMap());
    /**
     * Fixed-rate executions of one scheduled task never overlap, so the scratch list below is
     * never used by two runs at once.
     */
    @VisibleForTesting protected final Runnable mMonitoringTask = new Runnable() {
        private final List<TimelineMonitoringTask> mScheduledTasks = Lists.newLinkedList();

        @Override
        public void run() {
            synchronized (mMonitoredPlayers) {
                for (Map.Entry<VideoPlayer, MonitoringContext> entry : mMonitoredPlayers.entrySet()) {
                    MonitoringContext context = entry.getValue();
                    // update() stores the new position and returns the previous one. Example:
                    // previous 1000 ms and current 1200 ms fire tasks at 1000 through 1199, while
                    // a task at 1200 waits for the next window. After a backward seek the window
                    // is empty; after a forward seek every skipped task fires.
                    int lastUpdateTimeMilliseconds = context.update();
                    synchronized (context.getTasks()) {
                        for (TimelineMonitoringTask task : context.getTasks()) {
                            int taskTimeMilliseconds = (int) task.getScheduledTime().getTotalMilliseconds();
                            // Tasks stay in the list after firing, so a task fires again whenever
                            // a later window covers its time, such as after seeking back.
                            if (taskTimeMilliseconds >= lastUpdateTimeMilliseconds
                                    && taskTimeMilliseconds < context.getCurrentPlayerTimeMilliseconds()) {
                                // Collecting first and running afterwards lets a task add to or
                                // remove from this player's task list without disturbing the loop
                                // above; the list's lock is reentrant on this thread.
                                mScheduledTasks.add(task);
                            }
                        }
                        for (TimelineMonitoringTask task : mScheduledTasks) {
                            try {
                                task.getTask().run();
                            } catch (final RuntimeException e) {
                                // One failing task must not end the periodic run for every player.
                                DLog.exception(e, "Timeline task failed");
                            }
                        }
                        mScheduledTasks.clear();
                    }
                }
            }
        }
    };
    private final ScheduledExecutorService mScheduledExecutor;
    private final ScheduledFuture<?> mMonitoringFuture;

    @Nonnull
    public static TimelineMonitor getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Creates an instance that executes {@link Runnable}s scheduled under the provided {@link ScheduledExecutorService}.
     */
    @VisibleForTesting TimelineMonitor(final ScheduledExecutorService executor) {
        mScheduledExecutor = Preconditions.checkNotNull(executor);
        // The first poll runs immediately and then every 200 ms, so a task fires up to about one
        // period after playback reaches its time.
        mMonitoringFuture = mScheduledExecutor.scheduleAtFixedRate(mMonitoringTask, 0, 200, TimeUnit.MILLISECONDS);
    }

    private TimelineMonitor() {
        this(NamedExecutors.newScheduledThreadPool(1, "AIV.Player.TimelineMonitor", Profiler.TRACE_LV_3));
    }

    /**
     * Schedules a new task against a player to be run at {@link TimelineMonitoringTask#getScheduledTime()}.
     *
     * @return true if successfully scheduled. False if the player is no longer registered.
     */
    public boolean scheduleTask(final VideoPlayer player, final TimelineMonitoringTask task) {
        Preconditions.checkNotNull(player);
        Preconditions.checkNotNull(task);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");
        MonitoringContext context = mMonitoredPlayers.get(player);
        if (context != null) {
            // Duplicates are allowed, so adding the same task twice makes it run twice in each
            // matching window.
            context.getTasks().add(task);
            return true;
        }
        return false;
    }

    public void removeTask(final VideoPlayer player, final TimelineMonitoringTask task) {
        Preconditions.checkNotNull(player);
        Preconditions.checkNotNull(task);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");
        final MonitoringContext context = mMonitoredPlayers.get(player);
        if (null != context) {
            context.getTasks().remove(task);
        }
    }

    public void startMonitoring(final VideoPlayer player) {
        Preconditions.checkNotNull(player);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");

        // Re-registering a player replaces its context, discarding its earlier tasks and
        // restarting the window at the current position.
        mMonitoredPlayers.put(player, new MonitoringContext(player));
    }

    public void stopMonitoring(final VideoPlayer player) {
        Preconditions.checkNotNull(player);
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot call after shutdown()");

        mMonitoredPlayers.remove(player);
    }

    /**
     * Shut down the monitor and all future scheduled tasks.
     */
    public void shutdown() {
        Preconditions.checkState(!mScheduledExecutor.isShutdown(), "Cannot repeatedly call shutdown()");

        mMonitoredPlayers.clear();
        // cancel(false) lets a poll already in progress finish but stops further runs; afterwards
        // every other public method fails its shutdown check.
        mMonitoringFuture.cancel(false);
        mScheduledExecutor.shutdown();
    }

    private static Map<VideoPlayer, MonitoringContext> newMonitorContextMap() {
        return new WeakHashMap<VideoPlayer, MonitoringContext>();
    }

    private static List<TimelineMonitoringTask> newTaskList() {
        return Lists.<TimelineMonitoringTask>newLinkedList();
    }

    private static class MonitoringContext {
        private int mCurrentPlayerTimeMilliseconds;
        private final List<TimelineMonitoringTask> mTasks = Collections.synchronizedList(TimelineMonitor.newTaskList());
        /**
         * Weak so this value does not keep its own WeakHashMap key reachable, which would stop the
         * entry from ever being cleared.
         */
        private final WeakReference<VideoPlayer> mPlayer;

        public MonitoringContext(final VideoPlayer player) {
            mPlayer = new WeakReference<VideoPlayer>(player);

            // Seeds the window start with the position at registration, so tasks at earlier times
            // fire only if playback later passes them.
            update();
        }

        public int getCurrentPlayerTimeMilliseconds() {
            return mCurrentPlayerTimeMilliseconds;
        }

        public int update() {
            final int previousValue = mCurrentPlayerTimeMilliseconds;
            final VideoPlayer player = mPlayer.get();
            // Once the player is collected, the stored time stays put and each poll sees an empty
            // window.
            if (player != null) {
                final int currentPlayerTimeMilliseconds = player.getCurrentPosition();
                mCurrentPlayerTimeMilliseconds = currentPlayerTimeMilliseconds;
            }
            return previousValue;
        }

        public List<TimelineMonitoringTask> getTasks() {
            return mTasks;
        }
    }

    private static class Holder {
        /**
         * Created on the first getInstance call, through the holder-class idiom.
         */
        private static TimelineMonitor INSTANCE = new TimelineMonitor();
    }
}
