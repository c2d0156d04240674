package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Helpers for locating samples within a {@link Fragment}.
 */
public class FragmentUtils {
    /**
     * The time scale smooth streaming uses when a stream states none: ticks of 100 nanoseconds.
     */
    private static final long DEFAULT_TIME_SCALE = 10000000L;

    /**
     * Finds the sample from which playback of the fragment should start to reach the target time:
     * the last sync sample (key frame) presented at or before the target, or the first sample if
     * none is.
     *
     * @param fragment the fragment
     * @param fragmentStartTime the presentation time of the fragment's start
     * @param targetTime the time playback should reach
     * @return the index of the sample to start from
     */
    public int getSampleNear(@Nonnull final Fragment fragment, @Nonnull final TimeSpan fragmentStartTime,
            @Nonnull final TimeSpan targetTime) {
        Preconditions.checkNotNull(fragment, "fragment");
        Preconditions.checkNotNull(fragmentStartTime, "fragmentStartTime");
        Preconditions.checkNotNull(targetTime, "targetTime");
        if (fragment.getSampleCount() == 0 || !targetTime.greaterThan(fragmentStartTime)) {
            return 0;
        }
        final long timeScale = getTimeScale(fragment, fragmentStartTime);
        final long targetTicks = TimeSpan.difference(targetTime, fragmentStartTime).getTotalMicroseconds()
                * timeScale / 1000000L;

        int result = 0;
        for (int i = 0; i < fragment.getSampleCount(); i++) {
            if (fragment.getDecodeTime(i) > targetTicks) {
                break;
            }
            if (fragment.isSyncSample(i) && fragment.getPresentationTime(i) <= targetTicks) {
                result = i;
            }
        }
        return result;
    }

    /**
     * The fragment's ticks per second: from the start time the fragment states for itself when it
     * can be compared with the known start, otherwise the smooth streaming default.
     */
    private static long getTimeScale(@Nonnull final Fragment fragment, @Nonnull final TimeSpan fragmentStartTime) {
        final long startMicros = fragmentStartTime.getTotalMicroseconds();
        final long absoluteTicks = fragment.getAbsoluteTime();
        if (absoluteTicks > 0 && startMicros > 0) {
            final long derived = Math.round(absoluteTicks * 1000000.0 / startMicros);
            if (derived > 0) {
                return derived;
            }
        }
        return DEFAULT_TIME_SCALE;
    }
}
