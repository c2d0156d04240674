package com.amazon.avod.core;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * A value object representing server and server configuration information.
 *
 */
@Immutable
public class GetServerConfigResponse {
    private final String mServerUrl;
    private final boolean mPlaybackAllowed;
    private final String mInitialWarningMessage;
    private final String mPrePurchaseWarningMessage;
    /**
     * Immutability of this class rests on all fields being final and this map being an
     * ImmutableMap.
     */
    private final ImmutableMap<String, String> mAdditionalConfig;

    /**
     * Plain data structure to hold response fields.
     */
    public GetServerConfigResponse(final String serverUrl,
                                   final boolean playbackAllowed,
                                   final String initialWarningMessage,
                                   final String prePurchaseWarningMessage,
                                   final ImmutableMap<String, String> additionalConfig) {
        mServerUrl = serverUrl;
        mPlaybackAllowed = playbackAllowed;
        mInitialWarningMessage = initialWarningMessage;
        mPrePurchaseWarningMessage = prePurchaseWarningMessage;
        // No argument is checked, so any reference, including the config map, may be null and is
        // returned unchanged.
        mAdditionalConfig = additionalConfig;
    }

    /**
     * Returns the additional config for the request.
     * @return The additional config.
     */
    public Map<String, String> getAdditionalConfig() {
        // Typed as Map, but put or remove on it throws UnsupportedOperationException because the
        // object is the ImmutableMap.
        return mAdditionalConfig;
    }

    /**
     * Returns the server Url for the request.
     * @return The server Url.
     */
    public String getServerUrl() {
        return mServerUrl;
    }

    /**
     * Returns whether playback is allowed based on the request.
     * @return Whether playback is allowed.
     */
    public boolean isPlaybackAllowed() {
        return mPlaybackAllowed;
    }

}
