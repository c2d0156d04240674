package com.amazon.avod.playbackclient.perf;

import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.perf.Extra;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Additional information about playback to be attached to a perf metric.
 */
public class PlaybackExtras {

    /**
     * Builds the extra from a data source. The constructor is private, so this factory is the only
     * way to create one.
     */
    public static PlaybackPreparedExtra newPlaybackPreparedExtra(final PlaybackDataSource dataSource) {
        return new PlaybackPreparedExtra(dataSource);
    }

    /**
     * Extra information describing the {@link PlaybackDataSource} of prepared playback.
     */
    public static class PlaybackPreparedExtra extends Extra {

        private final PlaybackDataSource mDataSource;

        private PlaybackPreparedExtra(final PlaybackDataSource dataSource) {
            // The data source's name() is what Extra receives. The instance is also kept so
            // callers can read it back typed.
            super(dataSource.name());
            this.mDataSource = Preconditions.checkNotNull(dataSource);
        }

        /**
         * @return The {@link PlaybackDataSource} of the prepared playback.
         */
        @Nonnull
        public PlaybackDataSource getDataSource() {
            return this.mDataSource;
        }
    }
}
