/*
 * Presents several download tasks as one: lifecycle calls (start, cancel, context change, quality
 * restriction) go to every task, and per-fragment calls go to the first task whose
 * canServiceRequest accepts the URI. Progress queries are merged across tasks. Time queries take
 * the minimum, size queries add up, and bandwidth is averaged.
 */
package com.amazon.avod.content.smoothstream.downloading;

import com.amazon.avod.content.downloading.DownloadTask;
import com.amazon.avod.content.smoothstream.FragmentStreamRequestResult;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * {@link DownloadTask} implementation which groups multiple tasks into one
 */
class CompositeDownloadTask implements DownloadTask {
    /**
     * List order sets routing priority for requestFragment and notifyFragmentCorrupt.
     */
    private final ImmutableList<DownloadTask> mTasks;

    public CompositeDownloadTask(final ImmutableList<DownloadTask> tasks) {
        mTasks = tasks;
    }

    @Override
    public TimeSpan getDownloadedTimeAfterPosition(final TimeSpan position) {
        // The minimum means combined progress is held back by the least-advanced task; tasks
        // reporting 10s and 4s give 4s. With no tasks this returns TimeSpan.MAX_VALUE.
        TimeSpan minTime = TimeSpan.MAX_VALUE;
        for (DownloadTask task : mTasks) {
            final TimeSpan stateTime = task.getDownloadedTimeAfterPosition(position);
            if (minTime.compareTo(stateTime) > 0) {
                minTime = stateTime;
            }
        }

        return minTime;
    }

    @Override
    public boolean isFullyDownloadedFrom(final TimeSpan position) {
        // Starts true, so an empty task list counts as fully downloaded; the loop stops at the
        // first task that is not.
        boolean isFullyDownloaded = true;
        for (DownloadTask task : mTasks) {
            if (!task.isFullyDownloadedFrom(position)) {
                isFullyDownloaded = false;
                break;
            }
        }

        return isFullyDownloaded;
    }

    @Override
    public long getRemainingNeededSizeInBytes() {
        // Adds each task's remaining bytes, so an empty list gives 0.
        long sizeInBytes = 0;
        for (DownloadTask task : mTasks) {
            sizeInBytes += task.getRemainingNeededSizeInBytes();
        }

        return sizeInBytes;
    }

    @Override
    public long getTotalNeededSizeInBytes() {
        long sizeInBytes = 0;
        for (DownloadTask task : mTasks) {
            sizeInBytes += task.getTotalNeededSizeInBytes();
        }

        return sizeInBytes;
    }

    @Override
    public FragmentStreamRequestResult requestFragment(SmoothStreamingURI uri, GrowableBuffer buffer) {
        // The first matching task in list order serves the fragment, even if a later task could
        // also service it. When none match, an IllegalArgumentException is thrown rather than null
        // returned.
        for (DownloadTask task : mTasks) {
            if (task.canServiceRequest(uri)) {
                return task.requestFragment(uri, buffer);
            }
        }

        throw new IllegalArgumentException("Unable to find task that can download: " + uri);
    }

    @Override
    public void notifyFragmentCorrupt(SmoothStreamingURI uri) {
        // Uses the same first-match routing as requestFragment, so the corruption report reaches
        // the task that would serve that URI.
        for (DownloadTask task : mTasks) {
            if (task.canServiceRequest(uri)) {
                task.notifyFragmentCorrupt(uri);
                return;
            }
        }

        throw new IllegalArgumentException("Unable to find task that can download: " + uri);
    }

    @Override
    public boolean canServiceRequest(SmoothStreamingURI uri) {
        boolean canService = false;

        for (DownloadTask task : mTasks) {
            if (task.canServiceRequest(uri)) {
                canService = true;
                break;
            }
        }

        return canService;
    }

    @Override
    public void start() {
        for (DownloadTask task : mTasks) {
            task.start();
        }
    }

    @Override
    public void cancel() {
        for (DownloadTask task : mTasks) {
            task.cancel();
        }
    }

    @Override
    public void onContentContextChanged() {
        for (DownloadTask task : mTasks) {
            task.onContentContextChanged();
        }
    }

    @Override
    public TimeSpan getLastAvailableTime() {
        // The minimum across tasks, so tasks reporting 30s and 25s give 25s.
        TimeSpan minTime = TimeSpan.MAX_VALUE;
        for (DownloadTask task : mTasks) {
            TimeSpan taskTime = task.getLastAvailableTime();
            if (minTime.compareTo(taskTime) > 0) {
                minTime = taskTime;
            }
        }

        return minTime;
    }

    @Override
    public int getAverageVideoBandwidthBps() {
        // Sums in float and divides by the task count, so 3000000 and 1000000 give 2000000.
        float totalBandwidth = 0.0f;
        for (DownloadTask task  : mTasks) {
            totalBandwidth += (float)task.getAverageVideoBandwidthBps();
        }

        // Math.max keeps the divisor at least 1, so an empty list returns 0 instead of dividing by
        // zero.
        return (int)(totalBandwidth / (float)Math.max(mTasks.size(), 1));
    }

    @Override
    public void restrictToQuality(@Nonnull SmoothStreamingQualityLevel qualityLevel, @Nonnull TimeSpan position) {
        for (DownloadTask task : mTasks) {
            task.restrictToQuality(qualityLevel, position);
        }
    }
}
