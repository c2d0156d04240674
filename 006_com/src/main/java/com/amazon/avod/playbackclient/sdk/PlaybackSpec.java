/*
 * Immutable set of playback options parsed from the bundle an SDK client sends with startPlayback.
 * fromBundle reads each value by string key, fills in defaults for absent ones and validates the
 * timecode and language tags. The constructor then rejects null for the three required values.
 * Invalid optional input is logged and replaced rather than rejected, so a bad timecode or
 * language tag does not stop playback.
 */
package com.amazon.avod.playbackclient.sdk;

import android.annotation.TargetApi;
import android.os.Bundle;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IETFUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Playback details passed from the client application
 */
class PlaybackSpec {
    private final UrlType mUrlType;
    private final String mRefMarker;
    private final VideoDispatchData.PlaybackFeatureProfile mPlaybackProfile; 
    private final String mUserWatchSessionId;
    private final long mTimecode;
    private final String mAudioLanguage;
    private final String mSubtitleLanguage;

    /**
     * A null URL type, ref marker or profile throws NullPointerException, which the service turns
     * into RemoteException.
     */
    private PlaybackSpec(@Nonnull final UrlType urlType, @Nonnull final String refMarker,
            @Nonnull final VideoDispatchData.PlaybackFeatureProfile playbackProfile,
            @Nullable final String userWatchSessionId, final long timecode,
            @Nullable final String audioLanguage, @Nullable final String subtitleLanguage) {
        mUrlType = Preconditions.checkNotNull(urlType, "urlType");
        mRefMarker = Preconditions.checkNotNull(refMarker, "refmarker");
        mPlaybackProfile = Preconditions.checkNotNull(playbackProfile, "playbackProfile");
        mUserWatchSessionId = userWatchSessionId;
        mTimecode = timecode;
        mAudioLanguage = audioLanguage;
        mSubtitleLanguage = subtitleLanguage;
    }

    /**
     * Constructs an instance from the values within the passed bundle, assigning defaults to any
     * values not required to be passed by the library application.
     * 
     * @param playbackParams Bundle containing values provided by the library application
     * @return a new PlaybackSpec representing the bundle
     */
    @TargetApi(12)
    static PlaybackSpec fromBundle(final Bundle playbackParams) {
        final String userWatchSessionId = playbackParams.getString("clientSessionId");
        final String playTrailer = playbackParams.getString("playTrailer");
        // Only the exact string "T" selects a trailer; null, "t" or any other value plays the main
        // content.
        final UrlType type = "T".equals(playTrailer) ? UrlType.TRAILER : UrlType.CONTENT;
        // Bundle.getString with a default needs API 12; the default applies when the key is absent
        // or maps to null, so a client without a ref marker gets "sdk".
        final String refMarker = playbackParams.getString("refMarker", "sdk");
        // The profile name defaults to the value of PlaybackIntentBuilder.DEFAULT_PROFILE before
        // conversion by fromString.
        final VideoDispatchData.PlaybackFeatureProfile playbackProfile = VideoDispatchData.PlaybackFeatureProfile.fromString(playbackParams.getString(
                "playbackProfile", PlaybackIntentBuilder.DEFAULT_PROFILE.getValue()));
        final long timecode = parseAndValidateTimecode(playbackParams.getString("playbackTimecode"));
        final String audioLanguage = validateAudioLanguageTag(playbackParams.getString("audioLanguage"));
        final String subtitleLanguage = validateSubtitleLanguageTag(playbackParams.getString("subtitleLanguage"));

        return new PlaybackSpec(type, refMarker, playbackProfile, userWatchSessionId, timecode, audioLanguage, subtitleLanguage);
    }

    /**
     * Returns -1 for null, empty or non-numeric input and the parsed value otherwise: "120000"
     * gives 120000, "abc" gives -1, and a negative string such as "-5" passes through as -5.
     */
    private static long parseAndValidateTimecode(@Nullable final String timecode) {
        long validTimecode = -1;

        if (!Strings.isNullOrEmpty(timecode)) {
            try {
                validTimecode = Long.parseLong(timecode);
            } catch (final NumberFormatException nfe) {
                DLog.errorf("Invalid timecode %s. Playback will use the default bookmark timecode", timecode);
            }
        }

        return validTimecode;
    }

    @Nullable
    private static String validateAudioLanguageTag(@Nullable String languageTag) {
        if (!Strings.isNullOrEmpty(languageTag) && !IETFUtils.isLanguageTagValid(languageTag)) {
            DLog.errorf("Invalid language tag '%s'. Playback will use a fallback audio language", languageTag);
            languageTag = null;
        }

        return languageTag;
    }

    @Nullable
    private static String validateSubtitleLanguageTag(@Nullable String languageTag) {
        if (!Strings.isNullOrEmpty(languageTag) && !IETFUtils.isLanguageTagValid(languageTag)) {
            DLog.errorf("Invalid language tag '%s'. Playback will use a default subtitle language", languageTag);
            languageTag = null;
        }

        return languageTag;
    }
    
    @Nullable
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }

    @Nonnull
    public UrlType getUrlType() {
        return mUrlType;
    }

    /**
     * -1 when the client supplied no usable timecode.
     */
    public long getTimecode() {
        return mTimecode;
    }

    @Nonnull
    public String getRefMarker() {
        return mRefMarker;
    }

    @Nonnull
    public VideoDispatchData.PlaybackFeatureProfile getPlaybackProfile() {
        return mPlaybackProfile;
    }

    @Nullable
    public String getAudioLanguage() {
        return mAudioLanguage;
    }

    @Nullable
    public String getSubtitleLanguage() {
    	return mSubtitleLanguage;
    }
}
