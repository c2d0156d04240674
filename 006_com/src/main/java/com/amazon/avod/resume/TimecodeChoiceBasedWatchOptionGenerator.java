package com.amazon.avod.resume;

import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * This generator provides a {@link WatchOptions} based on a {@link TimecodeResolver.TimecodeChoice} input,
 * without doing resume service calls. It relies on a {@link WatchOptionFactory} that provides a mapping
 * from data to a watch option.
 */
public class TimecodeChoiceBasedWatchOptionGenerator<T> {

    private final WatchOptionFactory<T> mWatchOptionFactory;

    public TimecodeChoiceBasedWatchOptionGenerator(@Nonnull final WatchOptionFactory<T> watchOptionFactory) {
        this.mWatchOptionFactory = Preconditions.checkNotNull(watchOptionFactory);
    }

    /**
     * Creates a WatchOptions object based on the input data and previously resolved timecode.
     *
     * @param sourceData object on which to create the watch options
     * @param timecodeChoice resolved timecode to use with the data
     * @return fully populated WatchOptions object
     */
    public WatchOptions getWatchOptions(@Nonnull final T sourceData,
                                        @Nonnull final TimecodeResolver.TimecodeChoice timecodeChoice) {
        Preconditions.checkNotNull(sourceData, "data must not be null.");
        Preconditions.checkNotNull(timecodeChoice, "timecodeChoice must not be null");

        final WatchOptions.Builder watchOptionsBuilder = WatchOptions.builder();

        // Create and return watch now option
        if (0 == timecodeChoice.getTimecode()) {
            final IWatchOption watchNow = mWatchOptionFactory.getWatchOption(sourceData, WatchOptionType.WATCH_NOW, 0L);
            watchOptionsBuilder.addWatchOption(watchNow);
            return watchOptionsBuilder.build();
        }

        IWatchOption resumeOption;

        // -1 marks cloud and device timecodes that disagree. Both are offered through one
        // disambiguating option rather than picking one.
        if (-1 == timecodeChoice.getTimecode()) {
            // Disambiguate
            final IWatchOption cloudResumeOption = mWatchOptionFactory.getWatchOption(
                    sourceData, WatchOptionType.RESUME, timecodeChoice.getCloudTimecode());
            final IWatchOption deviceResumeOption = mWatchOptionFactory.getWatchOption(
                    sourceData, WatchOptionType.RESUME, timecodeChoice.getDeviceTimecode());

            resumeOption = new DisambiguatingResumeWatchOption(cloudResumeOption, deviceResumeOption);
        } else {
            // Confident timecode
            resumeOption = mWatchOptionFactory.getWatchOption(sourceData, WatchOptionType.RESUME, timecodeChoice.getTimecode());
        }

        // Start over is always second, so resume stays the primary option. For example, timecode
        // 120000 gives [RESUME@120000, START_OVER@0].
        final IWatchOption startOverOption = mWatchOptionFactory.getWatchOption(sourceData, WatchOptionType.START_OVER, 0L);

        watchOptionsBuilder.addWatchOption(resumeOption);
        watchOptionsBuilder.addWatchOption(startOverOption);
        return watchOptionsBuilder.build();
    }

    /**
     * Factory that constructs {@link IWatchOption}s based on a data model object and a {@link WatchOptionType}
     * @param <T> data model object
     */
    public static interface WatchOptionFactory<T> {
        /**
         * timecodeMillis is in milliseconds; 0 is used for WATCH_NOW and START_OVER.
         */
        IWatchOption getWatchOption(T data, WatchOptionType watchOptionType, long timecodeMillis);
    }
}
