package com.amazon.avod.sdk;

/**
 * Values exchanged with clients of the AIV SDK.
 */
public final class Constants {
    /**
     * Outcome of a call made through the SDK, reported in the {@code callResponseType} extra.
     */
    public enum CallResponseType {
        SUCCESS(0),
        FAILURE(1);

        private final int mResponseCode;

        private CallResponseType(final int responseCode) {
            mResponseCode = responseCode;
        }

        /**
         * @return the code stored in the {@code callResponseType} extra.
         */
        public int getResponseCode() {
            return mResponseCode;
        }
    }

    /**
     * What to play for a title: the title itself or its trailer.
     */
    public enum UrlType {
        CONTENT,
        TRAILER
    }

    private Constants() {
    }
}
