package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.licensing.LicenseClockType;
import com.amazon.avod.playbackclient.licensing.LicensingUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class contains all the data needed to start a video. In general, you probably don't need to construct your own instance,
 * but rather you should use either the InternalFactory or ExternalFactory (depending on whether you're originating playback from within
 * the app itself, or from outside the app with intents).
 */
public class VideoDispatchData
{
    private final VideoDispatchIntent mDispatchIntent;
    
    /**
     * Optional, may be absent.
     */
    private final Item mItem;
    private final String mAsin;
    private final String mTitle;
    private final String mSecondaryTitle;
    private final String mSecondaryTitleFormat;
    private final ContentType mContentType;
    private final long mTimecode;
    private final LicenseClockType mLicenseClockType;
    /**
     * Not final because getUserWatchSessionId fills it lazily on first access.
     */
    private String mUserWatchSessionId = null;
    private final String mRefMarker;
    
    private VideoDispatchData( final @Nonnull VideoDispatchIntent dispatchIntent,
                               final @Nullable Item item,
                               final @Nullable String asin,
                               final @Nullable String title,
                               final @Nullable String secondaryTitle,
                               final @Nonnull String secondaryTitleFormat,
                               final @Nullable ContentType contentType,
                               final long timecode,
                               final @Nonnull LicenseClockType licenseClockType,
                               final @Nonnull String refMarker )
    {
        mDispatchIntent = Preconditions.checkNotNull(dispatchIntent, "Must have a dispatch intent in order to launch playback");
        mItem = item;
        mAsin = asin;
        mTitle = title;
        mSecondaryTitle = secondaryTitle;
        mSecondaryTitleFormat = Preconditions.checkNotNull( secondaryTitleFormat );
        mContentType = contentType;
        mTimecode = timecode;
        mLicenseClockType = Preconditions.checkNotNull(licenseClockType, "LicenseClockType cannot be null");
        mRefMarker = Preconditions.checkNotNull(refMarker, "RefMarker cannot be null");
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

    /**
     * @return possible nullable object
     */
    @Nullable
    public String getTitle()
    {
        return mTitle;
    }
    
    /**
     * @return possible nullable object
     */
    @Nullable
    public String getSecondaryTitle()
    {
        return mSecondaryTitle;
    }

    /**
     * @return not nullable object
     */
    @Nonnull
    public String getSecondaryTitleFormat()
    {
        return mSecondaryTitleFormat;
    }
    
    @Nonnull
    public UrlType getUrlType()
    {
        // Converts the intent's legacy URL type value into UrlType.
        return UrlType.forLegacyValue(mDispatchIntent.getUrlType());
    }
    /**
     * @return possible nullable object
     */
    @Nullable
    public ContentType getContentType()
    {
        return mContentType;
    }

    public long getTimecode()
    {
        return mTimecode;
    }
    
    @Nonnull
    public String getRefMarker() {
        return mRefMarker;
    }
    
    public boolean isContinuousPlay()
    {
        return mDispatchIntent.isContinuousPlay();
    }

    public boolean isFling()
    {
        return mDispatchIntent.isFling();
    }

    @Nonnull
    public String getUserWatchSessionId()
    {
        if ( null == mUserWatchSessionId ) {
            // Computed on first call and cached, so every later call returns the same id. When the
            // intent carries no id, a random UUID is generated once and kept for the life of this
            // object.
            mUserWatchSessionId = Optional.fromNullable( mDispatchIntent.getUserWatchSessionId() ).or( UUID.randomUUID().toString() );
        }
        return mUserWatchSessionId;
    }

    @Nonnull
    public PlaybackFeatureProfile getPlaybackProfile()
    {
        return mDispatchIntent.getPlaybackProfile();
    }

    // only visible to factories; do not expose outside this class
    @Nonnull
    private VideoDispatchIntent getDispatchIntent() {
        return mDispatchIntent;
    }
    
    @Nonnull
	public LicenseClockType getLicenseClockType()
	{
		return mLicenseClockType;
	}
    
    @Nullable
    public String getClientSessionId() 
    {
        return mDispatchIntent.getClientSessionId();
    }

    /**
     * @return whether this is a local playback
     */
    public boolean isLocalPlayback()
    {
        return mDispatchIntent.isLocalPlayback();
    }
    
    /**
     * @return the desired audio language code
     */
    public Optional<String> getAudioLanguageCode()
    {
        return mDispatchIntent.getAudioLanguageCode();
    }

    /**
     * @return the desired subtitle language code
     */
    public Optional<String> getSubtitleLanguageCode()
    {
        return mDispatchIntent.getSubtitleLanguageCode();
    }
    
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                      .add("asin", mAsin)
                      .add("item", mItem)
                      .add("timecode(ms)", mTimecode)
                      .add("refMarker", mRefMarker)
                      .add("intent", mDispatchIntent)
                      .toString();
    }

    
    // =========================Internal classes=====================================
    
    private static class Builder
    {

        private Item mItem;
        private String mAsin;
        private String mTitle;
        private String mSecondaryTitle;
        private ContentType mContentType;
        /**
         * Stays UNKNOWN on paths that process no item or library item, such as
         * setFromIntentIgnoringItem and setFromIntent without an item.
         */
        private LicenseClockType mLicenseClockType = LicenseClockType.UNKNOWN;
        /**
         * Every factory path overwrites this from the intent or copied data before create().
         */
        private long mTimecodeMillis = -1;
        private String mFallbackRefMarker;
        private String mRefMarker;
        private final AsinResolver mAsinResolver;
        private final String mEpisodeTitleFormat;
        private VideoDispatchIntent mDispatchIntent;
        
        private Builder( final AsinResolver asinResolver, final String episodeTitleFormat )
        {
            mAsinResolver = asinResolver;
            mEpisodeTitleFormat = episodeTitleFormat;
        }
        
        private VideoDispatchData create()
        {
            // The intent's ref marker always wins; the fallback is used only when the intent
            // carried none. If both are null, the constructor's checkNotNull throws
            // NullPointerException. InternalFactory copies rely on the ref marker already present,
            // either copied directly or set as the fallback.
            final String refMarker = MoreObjects.firstNonNull(mRefMarker, mFallbackRefMarker);
            return new VideoDispatchData(mDispatchIntent, 
                                         mItem, 
                                         mAsin, 
                                         mTitle, 
                                         mSecondaryTitle, 
                                         mEpisodeTitleFormat, 
                                         mContentType, 
                                         mTimecodeMillis, 
                                         mLicenseClockType, 
                                         refMarker);
        }
        
        /**
         * loadDataFromIntent runs first so timecode and ref marker always come from the intent.
         * Then either the intent's item supplies ASIN, title, content type and clock type, or,
         * with no item, only the raw ASIN is copied and those fields stay null or UNKNOWN.
         */
        private Builder setFromIntent(@Nonnull final Intent intent)
        {
            mDispatchIntent = VideoDispatchIntent.Builder.newBuilderForIntent(intent).create();
            loadDataFromIntent(mDispatchIntent);
            mItem = mDispatchIntent.getItem();
            if (mItem != null) {
                processItem(mItem);
            } else {
                processIntentWithNoItem(mDispatchIntent);
            }
            return this;
        }
        
        /**
         * Keeps the whole intent but fills no item, title, secondary title or content type, and
         * leaves the clock type at UNKNOWN. The ASIN is taken from the item as-is, without going
         * through the AsinResolver.
         */
        private Builder setFromIntentIgnoringItem(@Nonnull final VideoDispatchIntent intent)
        {
            Preconditions.checkNotNull(intent, "VideoDispatchIntent cannot be null");
            mDispatchIntent = intent;
            loadDataFromIntent(intent);
            // ignore item (if any), and rebuild asin
            mAsin = intent.getItem() == null ? intent.getAsin() : intent.getItem().getAsin();
            return this;
        }

        private void loadDataFromIntent(@Nonnull final VideoDispatchIntent intent) {
            mTimecodeMillis = intent.getTimecodeMillis();
            mRefMarker = intent.getRefMarker();
        }
        
        private Builder setFallbackRefMarker(@Nonnull final String fallbackRefMarker)
        {
            mFallbackRefMarker = Preconditions.checkNotNull(fallbackRefMarker, "FallbackRefMarker cannot be null");
            return this;
        }
        
        /**
         * Copies every field, including the item and the already-resolved ref marker. The episode
         * title format is not copied; it comes from this builder's factory. A following setItem or
         * setFromLibraryItem overwrites the item-derived fields.
         */
        private Builder copyData(VideoDispatchData data)
        {
            mDispatchIntent = data.getDispatchIntent();
            mItem = data.getItem();
            mAsin = data.getAsin();
            mTitle = data.getTitle();
            mSecondaryTitle = data.getSecondaryTitle();
            mContentType = data.getContentType();
            mTimecodeMillis = data.getTimecode();
            mLicenseClockType = data.getLicenseClockType();
            mRefMarker = data.getRefMarker();
            return this;
        }
        
        private Builder setItem(@Nonnull final Item item)
        {
            Preconditions.checkNotNull(item, "Item cannot be null");
            mItem = item;
            processItem(mItem);
            return this;
        }

        
        /**
         * Unlike processItem, the ASIN is read directly from the library item without the
         * resolver. The clock type is derived from the library item itself, and mItem keeps
         * whatever value was copied in.
         */
        private Builder setFromLibraryItem(@Nonnull final LibraryItem libraryItem)
        {
            Preconditions.checkNotNull(libraryItem, "Item cannot be null");
            
            mAsin = libraryItem.getAsin();
            
            mTitle = libraryItem.getTitle();
            mContentType = libraryItem.getContentType();
            if( ContentType.isEpisode( mContentType )) {
                // Arguments are passed in the order series title, season number, episode number,
                // so the resource format must consume them in that order.
                mSecondaryTitle = String.format( mEpisodeTitleFormat, 
                        libraryItem.getSeriesTitle(), 
                        libraryItem.getSeasonNumber(), 
                        libraryItem.getEpisodeNumber());
            }
            
            mLicenseClockType = LicensingUtils.getLicenseClockType(libraryItem);
            
            return this;
        }
        
        private void processItem(@Nonnull final Item item)
        {
            Preconditions.checkNotNull(item, "Item cannot be null");
            // The playback ASIN comes from the resolver rather than straight from item.getAsin().
            // It must be assigned before the license clock type is computed below, which reads
            // mAsin.
            mAsin = mAsinResolver.getPlaybackAsinToUse(item);
            
            mTitle = item.getTitle();
            mContentType = item.getContentType();
            // The secondary title is only assigned for episodes. For other content types, whatever
            // value the builder already held is left as it was.
            if( ContentType.isEpisode( mContentType )) {
                mSecondaryTitle = String.format( mEpisodeTitleFormat, 
                        item.getSeriesTitle(), 
                        item.getSeasonNumber(), 
                        item.getEpisodeNumber());
            }
            
            // Uses the resolved mAsin from above, so moving this line earlier would compute the
            // clock type against a stale or null ASIN.
            mLicenseClockType = LicensingUtils.getLicenseClockType(item, mAsin);
        }
        
        private void processIntentWithNoItem(@Nonnull final VideoDispatchIntent intent) {
            // without a loadable item, just transfer the asin
            mAsin = intent.getAsin();
        }
    }
    
    private static abstract class Factory
    {
        protected final String mEpisodeTitleFormat;
        protected final AsinResolver mAsinResolver;
        
        protected Factory( final @Nonnull Context context, final @Nonnull AsinResolver asinResolver )
        {
            // Read once per factory from resources and shared by every builder the factory
            // creates.
            mEpisodeTitleFormat = context.getString( R.string.video_loading_tv_episode_title );
            mAsinResolver = Preconditions.checkNotNull(asinResolver, "AsinResolver cannot be null");
        }
        
        protected final Builder newBuilder()
        {
            return new Builder(mAsinResolver, mEpisodeTitleFormat);
        }
    }
    
    /**
     * Instantiates a video dispatch data object from an application private context (user is inside the app)
     */
    public static class InternalFactory extends Factory
    {
        public InternalFactory( final @Nonnull Context context )
        {
            this(context, new AsinResolver());
        }
        
        @VisibleForTesting
        InternalFactory( final @Nonnull Context context, final @Nonnull AsinResolver asinResolver )
        {
            super(context, asinResolver);
        }
        
        /**
         * Creates a copy of input without the item. The new object just has the asin of the input object.
         * 
         * @return not nullable object
         */
        @Nonnull
        public VideoDispatchData copyIgnoringItem(@Nonnull final VideoDispatchData data)
        {
            // The result keeps the original intent, timecode and ref marker but drops title,
            // content type and clock type. When the intent carries no ref marker, the existing
            // ref marker of the data is kept as the fallback.
            return newBuilder().setFromIntentIgnoringItem(data.getDispatchIntent())
                    .setFallbackRefMarker(data.getRefMarker())
                    .create();
        }
        
        @Nonnull
        public VideoDispatchData copyWithItem( @Nonnull final VideoDispatchData initialData, @Nonnull final Item item )
        {
            // Checked before building so a null item fails with this message instead of inside
            // setItem after copyData.
            Preconditions.checkNotNull(item, "Item cannot be null");
            return newBuilder()
                    .copyData(initialData)
                    .setItem(item)
                    .create();
        }
        
        @Nonnull
        public VideoDispatchData copyWithLibraryItem( @Nonnull final VideoDispatchData initialData, @Nonnull final LibraryItem libraryItem )
        {
            return newBuilder()
                    .copyData(initialData)
                    .setFromLibraryItem(libraryItem)
                    .create();
        }
    }
    
    /**
     * Instantiates a video dispatch data object from an external context (user is using outside integrated system)
     */
    public static class ExternalFactory extends Factory
    {
        private final String mFallbackRefMarker;

        public ExternalFactory( final @Nonnull Context context, final @Nonnull String fallbackRefMarker )
        {
            this(context, fallbackRefMarker, new AsinResolver());
        }
        
        @VisibleForTesting
        ExternalFactory( final @Nonnull Context context, final @Nonnull String fallbackRefMarker, final @Nonnull AsinResolver asinResolver )
        {
            super( context, asinResolver );
            this.mFallbackRefMarker = Preconditions.checkNotNull(fallbackRefMarker, "FallbackRefMarker cannot be null");
        }
        
        /**
         * Creates a video dispatch data object from an intent from an external source
         * 
         * @return not nullable object
         */
        @Nonnull
        public VideoDispatchData createForIntent(@Nonnull final Intent intent)
        {
            // The order of these two calls does not affect the result; the fallback is consulted
            // only in create().
            return newBuilder()
                        .setFromIntent(intent)
                        .setFallbackRefMarker(mFallbackRefMarker)
                        .create();
        }
        
        /**
         * Creates a video dispatch data object from an intent from an external source, and an item.
         * 
         * The Item is presumed to be the same as the one from the Intent, so you should be careful
         * that the Item matches the ASIN.
         * 
         * @return not nullable object
         */
        @Nonnull
        public VideoDispatchData createForIntentAndItem(@Nonnull final Intent intent, @Nonnull final Item item)
        {
            // setItem runs after setFromIntent, so the passed item replaces the ASIN, title,
            // content type and clock type derived from the intent's item. The stored intent still
            // holds its own item.
            return newBuilder()
                               .setFromIntent(intent)
                               .setFallbackRefMarker(mFallbackRefMarker)
                               .setItem(item)
                               .create();
        }
    }
    
    /**
     * The properties of supported actions for {@link VideoDispatchIntent.IntentConstants#EXTRA_PLAYBACK_PROFILE}
     */
    public static enum PlaybackFeatureProfile
    {
        FULL("full"),
        LIMITED("limited");

        /**
         * Filled in the static block below. The enum constants are declared first, so they already
         * exist when values() runs there.
         */
        private static final ImmutableMap<String, PlaybackFeatureProfile> LOOKUP;

        static
        {
            final ImmutableMap.Builder<String, PlaybackFeatureProfile> builder = ImmutableMap.builder();

            for (final PlaybackFeatureProfile profile : values())
            {
                // ImmutableMap.Builder rejects duplicate keys when built, so every profile must
                // have a distinct string value.
                builder.put(profile.getValue(), profile);
            }

            LOOKUP = builder.build();
        }

        private final String mValue;

        PlaybackFeatureProfile(final String value)
        {
            this.mValue = value;
        }

        public String getValue()
        {
            return mValue;
        }

        public static @Nullable PlaybackFeatureProfile fromString(@Nullable final String profileStringValue)
        {
            // Returns null for a null or unrecognised string; callers choose their own default.
            return LOOKUP.get(profileStringValue);
        }
    }
}
