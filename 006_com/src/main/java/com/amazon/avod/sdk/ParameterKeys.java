package com.amazon.avod.sdk;

/**
 * Keys of the parameters and extras exchanged with AIV.
 */
public class ParameterKeys {

    /**
     * Holds constants only, so instances are never created.
     */
    private ParameterKeys() {
    }

    /**
     * Keys for the playback options exchanged with AIV. The key string is what matters, so
     * renaming a constant is safe but changing its value is not.
     */
    public static class PlaybackKeys {
        public static final String RESUME = "resumePlayback";
        public static final String RESUME_TIMECODE = "playbackTimecode";
        public static final String PLAY_TRAILER = "playTrailer";
        public static final String AUDIO_LANGUAGE = "audioLanguage";
        public static final String SUBTITLE_LANGUAGE = "subtitleLanguage";
        public static final String PLAYBACK_PROFILE = "playbackProfile";
        public static final String CLIENT_SESSION_ID = "clientSessionId";

        /**
         * Holds constants only, so instances are never created.
         */
        private PlaybackKeys() {
        }
    }

    /**
     * Feature keys specify different feature of AIV backend, whether it can handle search requests, download
     * requests, etc.
     */
    public static class FeatureKeys {
        /**
         * FeatureSupport.Factory.fromBundle reads these keys with a default of false. If a value
         * here stops matching the key the other side writes, that feature quietly reads as
         * unsupported and nothing fails.
         */
        public static final String PURCHASE_SUPPORTED_KEY = "isPurchaseSupported";
        public static final String DOWNLOADING_SUPPORTED_KEY = "isDownloadingSupported";
        public static final String WATCHLIST_SUPPORTED_KEY = "isWatchlistSupported";
        public static final String SEARCH_SUPPORTED_KEY = "isSearchSupported";
        public static final String STOREFRONT_SUPPORTED_KEY = "isStorefrontSupported";

        /**
         * Holds constants only, so instances are never created.
         */
        private FeatureKeys() {
        }
    }

    /**
     * The key used to signal that an {@code Intent} has content associated with it.
     */
    public static final String AIV_SDK_DATA_EXTRA = "com.amazon.avod.SDK_DATA";

    /**
     * The key used to store the URL type in a {@code Bundle}.
     */
    public static final String AIV_BUNDLE_URL_TYPE = "urlType";

    /**
     * The key used to store the content ASIN in a {@code Bundle}.
     */
    public static final String AIV_BUNDLE_ASIN = "asin";

    /**
     * The key used to store the refmarker ID in a {@code Bundle}.
     */
    public static final String AIV_REF_MARKER = "refMarker";

    /**
     * The key used to indicate whether the playback can be sustained or not.
     */
    public static final String AIV_BUNDLE_IS_PLAYBACK_SUSTAINABLE = "isPlaybackSustainable";

    /**
     * The key used to indicate whether the playback is supported.
     */
    public static final String AIV_BUNDLE_IS_PLAYBACK_SUPPORTED = "isPlaybackSupported";

    /**
     * The key used to indicate whether UHD playback is supported.
     */
    public static final String AIV_BUNDLE_IS_UHD_SUPPORTED = "isUhdSupported";

    /**
     * The key used to indicate whether Dolby Digital Plus audio is supported.
     */
    public static final String AIV_BUNDLE_IS_DDP_SUPPORTED = "isDolbyDigitalPlusSupported";

    /**
     * Used to keep track of the current SDK call response type.
     */
    public static final String EXTRA_CALL_RESPONSE_TYPE =
            "callResponseType";

    /**
     * Used to keep track of the error message the SDK returned, if any.
     */
    public static final String EXTRA_CALL_RESPONSE_MESSAGE =
            "callResponseMessage";

    /**
     * Used to keep track of the error code the SDK returned, if any.
     */
    public static final String EXTRA_CALL_ERROR_CODE = "callErrorCode";

    /**
     * Used to specify the main page section the user navigated to in the home activity.
     */
    public static final String BROWSE_SELECTED_SECTION = "selectedSection";

    /**
     * Used to specify the main page section's child section the user navigated to in the home activity.
     */
    public static final String BROWSE_SELECTED_CHILD_SECTION = "selectedChildSection";

    /**
     * Used to specify whether a user should be shown prime-only content
     */
    public static final String BROWSE_PRIME_ONLY = "primeOnly";

    /**
     * Only this string is shared with the other side, so both must use the same value.
     */
    public static final String EXTRA_ENTRY_POINT = "entryPoint";

    /**
     * Used to retrieve the list of ASINs to be cached.
     */
    public static final String EXTRA_ASIN_LIST = "asinList";

    /**
     * Used to retrieve the WhisperCache cache level.
     */
    public static final String EXTRA_WHISPER_CACHE_LEVEL = "whisperCacheLevel";

    /**
     * Used to encode URI parameters that should be interpreted as a {@code true} boolean value.
     */
    public static final String URI_PARAMETER_TRUE = "T";

    /**
     * Used to encode URI parameters that should be interpreted as a {@code false} boolean value.
     */
    public static final String URI_PARAMETER_FALSE = "F";
}
