/*
 * Holds the launch parameters for starting a video, read from an Android Intent's extras or set by
 * hand, and can write them back out as a Bundle. A Builder starts from defaults, and
 * newBuilderForIntent overwrites each of them from the intent's extras. Its optional setters then
 * adjust single values, and create() passes everything to the private constructor. The constructor
 * rejects a null URL type, playback profile or language Optional, and accepts only the content or
 * preview URL type. getIntentBundle writes the values back under the extra keys that setFromIntent
 * reads, except that the asin is written under a literal "asin" key.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.core.Item;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData.PlaybackFeatureProfile;
import com.amazon.avod.util.Constants;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class contains all the data needed to start a video as passed down by an activity.
 * Refer to VideoDispatchData for general understanding of concepts.
 */
public class VideoDispatchIntent
{
    /**
     * May be null; when present, VideoDispatchData takes the asin, title and content type from
     * this item rather than from mAsin.
     */
    private final Item mItem;
    private final String mAsin;
    /**
     * Only TYPE_CONTENT or TYPE_PREVIEW can reach this field, because the constructor throws
     * IllegalArgumentException for any other value.
     */
    private final Constants.URLType mUrlType;
    /**
     * Start position in milliseconds; the builder default is
     * IntentConstants.USE_BOOKMARK_PROXY_TIMECODE (-1).
     */
    private final long mTimecode;
    private final boolean mIsContinuousPlay;
    private final boolean mIsFling;
    /**
     * Nullable; VideoDispatchData.getUserWatchSessionId substitutes a random UUID the first time
     * it finds this null.
     */
    private final String mUserWatchSessionId;
    /**
     * Never null after construction; the builder defaults it to FULL and keeps that default when
     * the intent's profile string is missing or unrecognised.
     */
    @Nonnull
    private PlaybackFeatureProfile mPlaybackProfile;
    /**
     * Nullable; VideoDispatchData uses its own fallback ref marker only when this is null.
     */
    private final String mRefMarker;
    private final String mClientSessionId;
    private final boolean mIsLocalPlayback;
    private final boolean mEnableUserActivityReporting;
    /**
     * Absent rather than null when no language was requested; create() converts a null builder
     * value with Optional.fromNullable.
     */
    private final Optional<String> mAudioLanguageCode;
    private final Optional<String> mSubtitleLanguageCode;

    private VideoDispatchIntent(
            @Nullable final Item item,
            @Nullable final String asin,
            @Nonnull final Constants.URLType urlType,
            final long timecodeMillis,
            final boolean isContinuousPlay,
            final boolean isFling,
            @Nullable final String userWatchSessionId,
            @Nonnull final PlaybackFeatureProfile playbackProfile,
            @Nullable final String refMarker,
            @Nullable final String clientSessionId,
            final boolean isLocalPlayback,
            final boolean enableUserActivityReporting,
            @Nonnull final Optional<String> audioLanguageCode,
            @Nonnull final Optional<String> subtitleLanguageCode )
    {
        mItem = item;
        mAsin = asin;
        mUrlType = Preconditions.checkNotNull( urlType, "urlType" );
        mTimecode = timecodeMillis;
        mIsContinuousPlay = isContinuousPlay;
        mIsFling = isFling;
        mUserWatchSessionId = userWatchSessionId;
        mPlaybackProfile = Preconditions.checkNotNull( playbackProfile, "playbackProfile" );
        mRefMarker = refMarker;
        mClientSessionId = clientSessionId;
        mIsLocalPlayback = isLocalPlayback;
        mEnableUserActivityReporting = enableUserActivityReporting;
        mAudioLanguageCode = Preconditions.checkNotNull( audioLanguageCode, "audioLanguageCode" );
        // The URL type check comes after the assignments, but a failed check still throws out of
        // the constructor, so no half-valid instance is ever returned.
        mSubtitleLanguageCode = Preconditions.checkNotNull( subtitleLanguageCode, "subtitleLanguageCode" );

        // only content and trailer url types can launch playback
        Preconditions.checkArgument( urlType == Constants.URLType.TYPE_CONTENT
                          || urlType == Constants.URLType.TYPE_PREVIEW,
                "Must declare a valid - content or trailer - url type in order to launch playback" );
    }

    /**
     * @return possible nullable object
     */
    @Nullable
    public Item getItem()
    {
        return mItem;
    }
    /**
     * @return possible nullable object
     */
    @Nullable
    public String getAsin()
    {
        return mAsin;
    }

    @Nonnull
    public Constants.URLType getUrlType()
    {
        return mUrlType;
    }

    public long getTimecodeMillis()
    {
        return mTimecode;
    }
    
    public boolean isContinuousPlay()
    {
        return mIsContinuousPlay;
    }

    public boolean isFling()
    {
        return mIsFling;
    }

    @Nullable
    public String getUserWatchSessionId()
    {
        return mUserWatchSessionId;
    }

    @Nonnull
    public PlaybackFeatureProfile getPlaybackProfile()
    {
        return mPlaybackProfile;
    }

    @Nullable
    public String getRefMarker()
    {
        return mRefMarker;
    }

    @Nullable
    public String getClientSessionId() 
    {
        return mClientSessionId;
    }

    /**
     * @return whether this is a local playback
     */
    public boolean isLocalPlayback()
    {
        return mIsLocalPlayback;
    }

    public boolean getEnableUserActivityReporting()
    {
        return mEnableUserActivityReporting;
    }
    
    /**
     * @return the desired audio language code
     */
    @Nonnull
    public Optional<String> getAudioLanguageCode()
    {
        return mAudioLanguageCode;
    }

    /**
     * @return the desired subtitle language code
     */
    @Nonnull
    public Optional<String> getSubtitleLanguageCode()
    {
        return mSubtitleLanguageCode;
    }

    @Nonnull
    public Bundle getIntentBundle() {
        // Builds a new Bundle on each call, so callers may modify the result without affecting
        // this object.
        final Bundle bundle = new Bundle();

        // A null item is stored as a null parcelable under EXTRA_ITEM, so reading the bundle back
        // also yields null.
        bundle.putParcelable(IntentConstants.EXTRA_ITEM, getItem());
        bundle.putString("asin", getAsin());
        // Stores the enum's int value, not its name, so the reader must convert the int back into
        // a URLType.
        bundle.putInt(IntentConstants.EXTRA_URL_TYPE, getUrlType().getValue());
        bundle.putLong(IntentConstants.EXTRA_TIMECODE, getTimecodeMillis());
        bundle.putBoolean(IntentConstants.EXTRA_IS_CONTINUOUS_PLAY, isContinuousPlay());
        bundle.putBoolean(IntentConstants.EXTRA_IS_FLING, isFling());
        bundle.putString(IntentConstants.EXTRA_USER_WATCH_SESSION_ID, getUserWatchSessionId());
        // The string value round-trips through PlaybackFeatureProfile.fromString, for example
        // LIMITED is written as "limited" and read back as LIMITED.
        bundle.putString(IntentConstants.EXTRA_PLAYBACK_PROFILE, getPlaybackProfile().getValue());
        bundle.putString("refMarker", getRefMarker());
        bundle.putBoolean(IntentConstants.EXTRA_IS_LOCAL_PLAYBACK, isLocalPlayback());
        bundle.putBoolean("enableUserActivityReporting", getEnableUserActivityReporting());
        // orNull turns an absent Optional into a null string extra; getStringExtra then returns
        // null, and create() wraps it back into an absent Optional.
        bundle.putString(IntentConstants.EXTRA_AUDIO_LANGUAGE, getAudioLanguageCode().orNull());
        bundle.putString(IntentConstants.EXTRA_SUBTITLE_LANGUAGE, getSubtitleLanguageCode().orNull());

        return bundle;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("asin", mAsin)
                .add("item", mItem)
                .add("timecode(ms)", mTimecode)
                .add("urlType", mUrlType)
                .add("profile", mPlaybackProfile)
                .add("isContinuousPlay", mIsContinuousPlay) 
                .add("isFling", mIsFling)
                .add("userWatchSessionId", mUserWatchSessionId)
                .add("refMarker", mRefMarker)
                .add("isLocalPlayback", mIsLocalPlayback)
                .add("enableUserActivityReporting", mEnableUserActivityReporting)
                .add("audioLanguageCode", mAudioLanguageCode)
                .add("subtitleLanguageCode", mSubtitleLanguageCode)
                .toString();
    }

    /**
     * Properties of the extras passed through dispatch intents.
     */
    public static class IntentConstants {

        /**
         * Default timecode used when neither the intent nor setTimecodeMillis supplies one.
         */
        public static final int USE_BOOKMARK_PROXY_TIMECODE = -1;

        /* Intent to pass in all the data needed to start a video */
        public static final String EXTRA_ITEM = "Item";
        public static final String EXTRA_URL_TYPE = "url_type";
        public static final String EXTRA_TIMECODE = "Timecode";
        public static final String EXTRA_IS_CONTINUOUS_PLAY = "isContinuousPlay";
        public static final String EXTRA_IS_FLING = "isFling";
        public static final String EXTRA_USER_WATCH_SESSION_ID = "userWatchSessionId";
        public static final String CLIENT_SESSION_ID = "clientSessionId";

        /*
         * @See {@link PlaybackFeatureProfile}
         */
        public static final String EXTRA_PLAYBACK_PROFILE = "playbackProfile";

        public static final String EXTRA_IS_LOCAL_PLAYBACK = "isLocalPlayback";

        public static final String EXTRA_SUBTITLE_LANGUAGE = "subtitleLanguage";

        public static final String EXTRA_AUDIO_LANGUAGE = "audioLanguage";
    }

    /**
     * Builder class for {@link VideoDispatchIntent}.
     */
    public static class Builder {
        /**
         * Defaults used for anything not set: content URL type, -1 timecode, FULL profile, local
         * playback on, activity reporting on, and null everywhere else.
         */
        private Item mItem = null;
        private String mAsin = null;
        private Constants.URLType mUrlType = Constants.URLType.TYPE_CONTENT;
        private long mTimecodeMillis = IntentConstants.USE_BOOKMARK_PROXY_TIMECODE;
        private boolean mIsContinuousPlay = DEFAULT_IS_CONTINUOUS_PLAY;
        private boolean mIsFling = DEFAULT_IS_FLING;
        private String mUserWatchSessionId = null;
        private PlaybackFeatureProfile mPlaybackProfile = PlaybackFeatureProfile.FULL;
        private String mRefMarker = null;
        private String mClientSessionId = null;
        private boolean mIsLocalPlayback = DEFAULT_IS_LOCAL_PLAYBACK;
        private boolean mEnableUserActivityReporting = DEFAULT_ENABLE_USER_ACTIVITY_REPORTING;
        private String mAudioLanguageCode = null;
        private String mSubtitleLanguageCode = null;

        /**
         * These are compile-time constants, so the instance field initializers above can refer to
         * them even though they are declared later.
         */
        private static final boolean DEFAULT_ENABLE_USER_ACTIVITY_REPORTING = true;
        private static final boolean DEFAULT_IS_CONTINUOUS_PLAY = false;
        private static final boolean DEFAULT_IS_FLING = false;
        private static final boolean DEFAULT_IS_LOCAL_PLAYBACK = true;

        private Builder() {}

        /**
         * The only way to get a Builder, since the constructor is private; every builder therefore
         * starts from an intent's extras.
         */
        public static Builder newBuilderForIntent(@Nonnull final Intent intent) {
            return new Builder() .setFromIntent(intent);
        }

        private Builder setFromIntent(@Nonnull final Intent intent) {
            // The URL type and asin come from VideoDispatchIntentHelper; every other value is read
            // directly from the extras below.
            mUrlType = VideoDispatchIntentHelper.extractURLTypeFromIntent(intent);
            mItem = intent.getParcelableExtra(IntentConstants.EXTRA_ITEM);
            mAsin = VideoDispatchIntentHelper.extractAsinFromIntent(intent);
            // A missing EXTRA_TIMECODE extra gives -1, the same value as the field default.
            mTimecodeMillis = intent.getLongExtra(IntentConstants.EXTRA_TIMECODE, IntentConstants.USE_BOOKMARK_PROXY_TIMECODE);
            // The literal false defaults here equal DEFAULT_IS_CONTINUOUS_PLAY and
            // DEFAULT_IS_FLING.
            mIsContinuousPlay = intent.getBooleanExtra(IntentConstants.EXTRA_IS_CONTINUOUS_PLAY, false);
            mIsFling = intent.getBooleanExtra(IntentConstants.EXTRA_IS_FLING, false);
            mUserWatchSessionId = intent.getStringExtra(IntentConstants.EXTRA_USER_WATCH_SESSION_ID);
            mClientSessionId = intent.getStringExtra(IntentConstants.CLIENT_SESSION_ID);

            // fromString is an exact map lookup, so "limited" gives LIMITED, while a missing extra
            // or a string such as "Limited" gives null and keeps the earlier profile.
            final String playbackProfileString = intent.getStringExtra(IntentConstants.EXTRA_PLAYBACK_PROFILE);
            final PlaybackFeatureProfile playbackProfile = PlaybackFeatureProfile.fromString(playbackProfileString);
            if (playbackProfile != null) {
                mPlaybackProfile = playbackProfile;
            }
            // Read under the literal key "refMarker", the same key getIntentBundle writes.
            mRefMarker = intent.getStringExtra("refMarker");
            mIsLocalPlayback = intent.getBooleanExtra(IntentConstants.EXTRA_IS_LOCAL_PLAYBACK, DEFAULT_IS_LOCAL_PLAYBACK);
            mEnableUserActivityReporting = intent.getBooleanExtra("enableUserActivityReporting", DEFAULT_ENABLE_USER_ACTIVITY_REPORTING);
            mAudioLanguageCode = intent.getStringExtra(IntentConstants.EXTRA_AUDIO_LANGUAGE);
            mSubtitleLanguageCode = intent.getStringExtra(IntentConstants.EXTRA_SUBTITLE_LANGUAGE);

            return this;
        }

        /**
         * The setters for item, URL type, asin, session id and profile reject null with
         * NullPointerException, so they cannot be used to clear a value taken from the intent.
         */
        public Builder setItem(@Nonnull final Item item) {
            this.mItem = Preconditions.checkNotNull(item);
            return this;
        }

        /**
         * Any URLType is accepted here; a type other than content or preview only fails later,
         * when create() calls the constructor.
         */
        public Builder setUrlType(@Nonnull final Constants.URLType urlType) {
            mUrlType = Preconditions.checkNotNull(urlType);
            return this;
        }

        public Builder setAsin(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin);
            return this;
        }

        public Builder setTimecodeMillis(final long timecodeMillis) {
            mTimecodeMillis = timecodeMillis;
            return this;
        }

        public Builder setUserWatchSessionId(@Nonnull final String sessionId) {
            mUserWatchSessionId = Preconditions.checkNotNull(sessionId);
            return this;
        }

        public Builder setPlaybackProfile(@Nonnull final PlaybackFeatureProfile playbackProfile) {
            mPlaybackProfile = Preconditions.checkNotNull(playbackProfile);
            return this;
        }

        /**
         * Unlike the setters above, this one accepts null and so can clear a ref marker read from
         * the intent.
         */
        public Builder setRefMarker(@Nullable final String refMarker) {
            mRefMarker = refMarker;
            return this;
        }

        public Builder setUserActivityReportingEnabled( final boolean enableUserActivityReporting )
        {
            mEnableUserActivityReporting = enableUserActivityReporting;
            return this;
        }

        /**
         * A null language code clears the value and becomes an absent Optional in create(); the
         * same holds for setSubtitleLanguage.
         */
        public Builder setAudioLanguage( @Nullable final String languageCode )
        {
            mAudioLanguageCode = languageCode;
            return this;
        }

        public Builder setSubtitleLanguage( @Nullable final String languageCode )
        {
            mSubtitleLanguageCode = languageCode;
            return this;
        }

        /**
         * Each call builds a new instance from the builder's current values, so one builder can
         * produce several intents. It throws if the URL type is not content or preview.
         */
        @Nonnull
        public VideoDispatchIntent create() {
            return new VideoDispatchIntent( mItem,
                    mAsin,
                    mUrlType,
                    mTimecodeMillis,
                    mIsContinuousPlay,
                    mIsFling,
                    mUserWatchSessionId,
                    mPlaybackProfile,
                    mRefMarker,
                    mClientSessionId,
                    mIsLocalPlayback,
                    mEnableUserActivityReporting,
                    Optional.fromNullable( mAudioLanguageCode ),
                    Optional.fromNullable( mSubtitleLanguageCode )
                    );
        }
    }

}
