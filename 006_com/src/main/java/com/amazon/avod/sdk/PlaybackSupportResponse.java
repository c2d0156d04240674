package com.amazon.avod.sdk;

/**
 * Implemented by clients of the AIV SDK to receive what playback this device supports, in answer
 * to {@link AmazonInstantVideo#queryPlaybackSupport(PlaybackSupportResponse)}.
 */
public interface PlaybackSupportResponse {
    /**
     * What playback the AIV backend supports on this device.
     */
    class PlaybackSupport {
        /** The answer when the AIV playback service cannot be reached. */
        public static final PlaybackSupport NO_SUPPORT = new PlaybackSupport(false, false);

        private final boolean mIsPlaybackSupported;
        private final boolean mIsUhdSupported;

        public PlaybackSupport(final boolean isPlaybackSupported, final boolean isUhdSupported) {
            mIsPlaybackSupported = isPlaybackSupported;
            mIsUhdSupported = isUhdSupported;
        }

        /**
         * Whether or not this device can play AIV content.
         */
        public boolean isPlaybackSupported() {
            return mIsPlaybackSupported;
        }

        /**
         * Whether or not this device can play UHD content.
         */
        public boolean isUhdSupported() {
            return mIsUhdSupported;
        }

        @Override
        public String toString() {
            return String.format("PlaybackSupport[playback=%s, uhd=%s]", mIsPlaybackSupported, mIsUhdSupported);
        }
    }

    /**
     * @param support what playback the AIV backend supports.
     */
    void onPlaybackSupport(PlaybackSupport support);
}
