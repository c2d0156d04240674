/*
 * Describes one choice in a download quality dialog: int values for its name, restart and continue
 * texts, description and ref marker, plus the matching playback quality and config setting.
 * Builder collects these through chained setters. build() returns an anonymous implementation that
 * copies the builder's current values into final fields. So one builder can be reused, and later
 * setter calls leave options already built unchanged. No setter checks its input: unset ints stay
 * 0 and unset qualities stay null, except the description.
 */
package com.amazon.avod.download.internal;

import com.amazon.avod.clickstream.PageAction;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.settings.DownloadQuality;

public interface DownloadQualityDialogOption {
    /**
     * Sentinel value -1 that marks an option with no description.
     */
    int NO_DESCRIPTION_ID = -1;

    /**
     * The download quality text.
     */
    int getName();

    /**
     * The text that is shown when we restart a download.
     */
    int getRestartName();

    /**
     * The text that is shown when it is a continuing download.
     */
    int getContinueName();

    /**
     * The description of the download quality.
     */
    int getDescription();

    /**
     * The reference marker to identify a certain type of quality.
     */
    int getRefMarker();

    /**
     * @return The type of page action that is associated to this quality option.
     */
    PageAction getPageAction();

    /**
     * Get the corresponding playback quality.
     */
    MediaQuality getPlaybackQuality();

    /**
     * Get the corresponding config setting value.
     */
    DownloadQuality getConfigQuality();

    /**
     * Member types of an interface are implicitly static and public. So this builder can be
     * created without an existing option.
     */
    static class Builder {
        private int mName;
        private int mRestartName;
        private int mContinueName;
        /**
         * Starts at NO_DESCRIPTION_ID rather than 0. If setDescription is never called,
         * getDescription() on the built option returns -1.
         */
        private int mDescription = NO_DESCRIPTION_ID;
        private int mRefMarker;
        private MediaQuality mPlaybackQuality;
        private DownloadQuality mConfigQuality;

        public Builder setName(final int name) {
            mName = name;
            return this;
        }

        public Builder setRestartName(final int restartName) {
            mRestartName = restartName;
            return this;
        }

        public Builder setContinueName(final int continueName) {
            mContinueName = continueName;
            return this;
        }

        public Builder setDescription(final int description) {
            mDescription = description;
            return this;
        }

        public Builder setRefMarker(final int refMarker) {
            mRefMarker = refMarker;
            return this;
        }

        public Builder setPlaybackQuality(final MediaQuality playbackQuality) {
            mPlaybackQuality = playbackQuality;
            return this;
        }

        public Builder setConfigQuality(final DownloadQuality configQuality) {
            mConfigQuality = configQuality;
            return this;
        }

        /**
         * Each call makes a new, independent option from the builder's values at that moment.
         * Calling it twice without changes gives two equal but distinct objects.
         */
        public DownloadQualityDialogOption build() {
            return new DownloadQualityDialogOption() {
                // Field initialisers read the builder once, at construction. If the getters read
                // the builder's fields directly, a later setter call would change an option
                // already returned.
                private final int name = mName;
                private final int restartName = mRestartName;
                private final int continueName = mContinueName;
                private final int description = mDescription;
                private final int refMarker = mRefMarker;
                private final MediaQuality playbackQuality = mPlaybackQuality;
                private final DownloadQuality configQuality = mConfigQuality;

                @Override
                public int getName() {
                    return name;
                }

                @Override
                public int getRestartName() {
                    return restartName;
                }

                @Override
                public int getContinueName() {
                    return continueName;
                }

                @Override
                public int getDescription() {
                    return description;
                }

                @Override
                public int getRefMarker() {
                    return refMarker;
                }

                // Always CLICK for every built option, since the builder has no setter for the
                // page action.
                @Override
                public PageAction getPageAction() {
                    return PageAction.CLICK;
                }

                @Override
                public MediaQuality getPlaybackQuality() {
                    return playbackQuality;
                }

                @Override
                public DownloadQuality getConfigQuality() {
                    return configQuality;
                }
            };
        }
    }
}
