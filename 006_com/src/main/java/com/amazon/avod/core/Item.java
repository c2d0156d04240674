/*
 * Holds one video title's metadata together with its purchase and playback offers, built from one
 * of five sources: a JSON response, a Parcel, a Bundle, a Cursor or a download library entry. The
 * JSON path parses formats, offers, restrictions, ancestor titles and list membership. The Parcel
 * path restores saved offers and formats. The Bundle, Cursor and library paths fill plain metadata
 * only, leave the offer collections empty and mark ownership info invalid. Each JSON offer is kept
 * twice: an unfiltered copy in the collection the entitlement is built from, and a copy filtered
 * by PIN restrictions and the ads setting that ownership, audio and related-ASIN queries read.
 * After JSON parsing or unparceling, offers may be rewritten to mock ad-supported ownership when
 * the ads config lists this ASIN.
 */
package com.amazon.avod.core;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.ads.MockOwnedAVODTitleOffer;
import com.amazon.avod.ads.MockUnownedTitleOffer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.constants.ImageTypePreference;
import com.amazon.avod.core.constants.RestrictionType;
import com.amazon.avod.core.parser.AudioTrackJSONParser;
import com.amazon.avod.core.parser.PreferredImageJsonParser;
import com.amazon.avod.core.parser.TitleFormatJsonParser;
import com.amazon.avod.core.util.TitleFormatBetterImageComparator;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.util.CursorUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.JSONUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class encapsulates the data associated with a single Item. It uses the {@link TitleOffers} class to represent
 * the ability to purchase/rent on which content from a set of {@link TitleFormat} objects, which encapsulate
 * information about the video versions of the content.
 *
 * <p>
 * Information about audio and subtitle assets are encapsulated in the
 * {@link TitleOffer} objects encoded in the {@link TitleOffers} object.
 */
public class Item implements Parcelable {
    /**
     * The amazon rating count returned when it isn't specified.
     */
    private static final int AMAZON_RATING_COUNT_DEFAULT = 0;
    /**
     * The amazon rating returned when it isn't specified.
     */
    private static final int AMAZON_RATING_DEFAULT = 0;
    /**
     * The release date returned when it isn't specified.
     */
    private static final int RELEASE_DATE_DEFAULT = 0;
    /**
     * The runtime returned when it isn't specified.
     */
    private static final int RUNTIME_DEFAULT = 0;

    /**
     * Delimiters to split directors.
     */
    private static final Pattern DIRECTOR_DELIMITER_PATTERN = Pattern.compile(
            "[;,]");
    
    /**
     * Android uses this to rebuild Items from a Parcel; it delegates to the private Parcel
     * constructor, which must read values in exactly the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(final Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(final int size) {
            return new Item[size];
        }
    };

    /**
     * Ads configuration read by processTitleFormatObject to drop ad-supported offers when that
     * mode is off, and by mockAVODOwnershipIfApplicable to decide whether to rewrite ownership for
     * this ASIN.
     */
    private final AdsConfig mAdsConfig = AdsConfig.getInstance();

    private ContentType mContentType;
    private String mTitle = "";
    private String mSeasonTitle = "";
    private String mSeriesTitle = "";
    private String mAsin;
    private String mSeasonAsin;
    private String mSeriesAsin;
    /**
     * Set either from a season item's own "number" field or from a season entry among the ancestor
     * titles, whichever init reaches last.
     */
    private int mSeasonNumber;
    private String mSynopsis;
    private String mMpaaRating;
    private int mEpisodeNumber;
    private long mReleaseDate;
    private long mRuntime;
    private boolean mWatched;
    private boolean mWatchedComplete;
    /**
     * The Cursor and library constructors set -1, while the JSON path never leaves it below 0, so
     * a negative value can only come from the Bundle, Cursor or library constructors.
     */
    private long mWatchedPosition;
    /**
     * Holds the rating multiplied by ten and truncated, for example 4.37 becomes 43.
     */
    private int mAmazonRatings;
    private int mAmazonRatingsCount;
    private String mImageUrl;
    private int mImageWidth;
    private int mImageHeight;
    private String mHeroImageUrl;
    private String mIMDbDataUrl;
    private String mXRayUrl;
    private boolean mIsAdultContent;

    private boolean mShowHdEmblem;
    private boolean mShowPrimeEmblem;

    /**
     * Offers kept after the ads filter and, when restrictions apply, only rentals and purchases;
     * every ownership, audio and related-ASIN query reads this collection, and the mock step may
     * replace the whole object.
     */
    private TitleOffers mRestrictedTitleOffers;
    /**
     * Every parsed offer that passes the ads filter, with restrictions not applied; the
     * entitlement is constructed from this collection.
     */
    private TitleOffers mUnfilteredTitleOffers;
    /**
     * Keyed by format type; if two formats share a type, the later one replaces the earlier while
     * the offers of both stay in the offer collections.
     */
    private TitleFormats mTitleFormats;
    /**
     * Parsed from the JSON "restrictions" array before any offer is read, because offer filtering
     * asks it whether restrictions apply; the other constructors use a default instance.
     */
    private Restrictions mRestrictions;
    private String mStudio;
    private String mStarringCast;
    /**
     * Left null by the Bundle, Cursor and library constructors; only the JSON and Parcel paths
     * fill it.
     */
    private List<String> mDirectors;
    private List<String> mGenres;
    private boolean mTrailerAvailable;
    private int mOrderPurchased;
    private Subtitles mSubtitles;
    private String mContractID;
    private Entitlement mEntitlement;

    /**
     * Defaults to NotIn; the JSON path sets In when list info has an object first entry, the
     * Parcel path sets In for non-dummy list metadata, and Adding or Removing are only reachable
     * through the setter.
     */
    private WatchlistState mWatchlistState = WatchlistState.NotIn;
    /**
     * Whether or not this item has valid ownership info.
     */
    private boolean mIsOwnershipInfoValid = true;

    /**
     * Use this to check whether a response actually had information about an item's watchlist status.
     */
    private boolean mHasWatchlistData;
    private UserListMetadata mUserListMetadata;

    /**
     * Creates a new Item object from the given Bundle.
     */
    @Deprecated
    public Item(final Bundle bundle) {
        // The unfiltered offers must exist before the entitlement, which is constructed from them.
        mRestrictedTitleOffers = new TitleOffers();
        mUnfilteredTitleOffers = new TitleOffers();
        mTitleFormats = new TitleFormats();
        mRestrictions = new Restrictions();
        mEntitlement = new Entitlement(mUnfilteredTitleOffers);
        mContentType = ContentType.lookup(bundle.getString("contenttype"));
        mAsin = bundle.getString("asin");
        mSeasonAsin = bundle.getString("season_asin");
        mSeriesAsin = bundle.getString("series_asin");
        mTitle = bundle.getString("title");
        mSeriesTitle = bundle.getString("title");
        mSeasonNumber = bundle.getInt("season_number");
        mImageUrl = bundle.getString("image_url");
        mImageWidth = bundle.getInt("image_width");
        mImageHeight = bundle.getInt("image_height");
        mHeroImageUrl = bundle.getString("hero_image_url");
        mIMDbDataUrl = bundle.getString("imdb_data_url");
        mXRayUrl = bundle.getString("xray_data_url");
        mRuntime = bundle.getLong("runtime");
        mWatchedPosition = bundle.getLong("watched_position");
        mEpisodeNumber = bundle.getInt("episode_number");
        mIsAdultContent = bundle.getBoolean("is_adult_content");
        mShowHdEmblem = bundle.getBoolean("has_hd_offer");
        mShowPrimeEmblem = bundle.getBoolean("has_prime_offer");
        // A Bundle carries no offers, so ownership derived from the empty offer collections is
        // marked as not to be relied on.
        mIsOwnershipInfoValid = false;
        buildMultiTrackAudioMaps();
    }

    private Item(final Parcel in) {
        // Every read below mirrors one write in writeToParcel, in the same order; inserting or
        // reordering a field on one side alone corrupts every value after it.
        mRestrictedTitleOffers = in.readParcelable(
                TitleOffers.class.getClassLoader());
        // Each unparceled offer collection is normalized right after it is read, before any query
        // uses it.
        mRestrictedTitleOffers.normalize();
        // Restrictions are not parceled, so the restored item gets a default instance; the
        // restricted offers were already filtered before they were written.
        mTitleFormats = new TitleFormats();
        mRestrictions = new Restrictions();
        mUnfilteredTitleOffers = in.readParcelable(
                TitleOffers.class.getClassLoader());
        mUnfilteredTitleOffers.normalize();
        mEntitlement = in.readParcelable(
                Entitlement.class.getClassLoader());

        // Format keys and values arrive as two parallel lists and are paired by index, e.g. keys
        // ["HD","SD"] with values [hdFormat, sdFormat] rebuild the two map entries.
        final List<String> titleFormatsKeys = new ArrayList<>();
        in.readStringList(titleFormatsKeys);
        final List<TitleFormat> titleFormatsValues = new ArrayList<>();
        in.readTypedList(titleFormatsValues, TitleFormat.CREATOR);

        for (int i = 0; i < titleFormatsKeys.size(); i++) {
            mTitleFormats.put(titleFormatsKeys.get(i), titleFormatsValues.get(i));
        }

        mContentType = ContentType.lookup(in.readString());
        mTitle = in.readString();
        mSeasonTitle = in.readString();
        mSeriesTitle = in.readString();
        mAsin = in.readString();
        mSynopsis = in.readString();
        mMpaaRating = in.readString();
        mSeasonAsin = in.readString();
        mSeriesAsin = in.readString();
        mStudio = in.readString();
        mStarringCast = in.readString();
        mDirectors = Lists.newArrayList();
        in.readStringList(mDirectors);
        mGenres = Lists.newArrayList();
        in.readStringList(mGenres);
        // Booleans travel as ints, with 1 meaning true.
        mTrailerAvailable = (in.readInt() == 1);
        mReleaseDate = in.readLong();
        mRuntime = in.readLong();
        mSeasonNumber = in.readInt();
        mAmazonRatings = in.readInt();
        mAmazonRatingsCount = in.readInt();
        mEpisodeNumber = in.readInt();
        mOrderPurchased = in.readInt();
        mImageUrl = in.readString();
        mImageWidth = in.readInt();
        mImageHeight = in.readInt();
        mIMDbDataUrl = in.readString();
        mHeroImageUrl = in.readString();
        mXRayUrl = in.readString();
        mSubtitles = in.readParcelable(Subtitles.class.getClassLoader());
        mIsAdultContent = (in.readInt() == 1);
        mContractID = in.readString();
        mShowHdEmblem = (in.readInt() == 1);
        mShowPrimeEmblem = (in.readInt() == 1);
        mWatched = in.readInt() == 1;
        mWatchedComplete = in.readInt() == 1;
        mWatchedPosition = in.readLong();
        // Compared with != 0 rather than == 1; since writeToParcel writes only 1 or 0 the result
        // is the same.
        mIsOwnershipInfoValid = in.readInt() != 0;
        mHasWatchlistData = (in.readInt() == 1);
        mUserListMetadata = in.readParcelable(UserListMetadata.class.getClassLoader());
        // The watchlist state itself is not parceled; it is derived from the restored list
        // metadata, so Adding and Removing are lost and become NotIn.
        if (mUserListMetadata != null && !mUserListMetadata.isDummyList()) {
            mWatchlistState = WatchlistState.In;
        }

        // The mock ownership rewrite runs on the restored offers, then the audio track maps are
        // built from whatever offers result.
        mockAVODOwnershipIfApplicable();
        buildMultiTrackAudioMaps();
    }

    /**
     * Create an Item from a LibraryItem.
     *
     * @param libraryItem A LibraryItem possessed by way of an offline download.
     */
    public Item(@Nonnull final LibraryItem libraryItem) {
        // Fails fast with a NullPointerException naming the argument instead of failing on the
        // first getter call.
        Preconditions.checkNotNull(libraryItem, "libraryItem");
        mRestrictedTitleOffers = new TitleOffers();
        mUnfilteredTitleOffers = new TitleOffers();
        mTitleFormats = new TitleFormats();
        mRestrictions = new Restrictions();
        mEntitlement = new Entitlement(mUnfilteredTitleOffers);
        mContentType = libraryItem.getContentType();
        mTitle = libraryItem.getTitle();
        mAsin = libraryItem.getAsin();
        mImageUrl = libraryItem.getImageUrl();
        mSeriesTitle = libraryItem.getSeriesTitle();
        mSeriesAsin = libraryItem.getSeriesAsin();
        mEpisodeNumber = libraryItem.getEpisodeNumber();
        mSeasonNumber = libraryItem.getSeasonNumber();
        mSeasonAsin = libraryItem.getSeasonAsin();
        mSynopsis = libraryItem.getSynopsis();
        mRuntime = libraryItem.getRuntime();
        mReleaseDate = libraryItem.getReleaseDate();
        mAmazonRatings = libraryItem.getAmazonRating();
        mAmazonRatingsCount = libraryItem.getAmazonRatingCount();
        // Library entries carry no viewing state, so the item starts unwatched with position -1
        // and, lacking offers, with ownership marked invalid.
        mWatched = false;
        mWatchedComplete = false;
        mWatchedPosition = -1;
        mIsAdultContent = libraryItem.isAdultContent();
        mShowHdEmblem = libraryItem.showHdEmblem();
        mShowPrimeEmblem = libraryItem.showPrimeEmblem();
        mIsOwnershipInfoValid = false;
        buildMultiTrackAudioMaps();
    }

    /**
     * Creates a new Item object from the given Cursor.
     */
    @SuppressWarnings({"deprecation", "squid:CallToDeprecatedMethod"})
    @Deprecated
    public Item(final Cursor cursor) {
        mRestrictedTitleOffers = new TitleOffers();
        mUnfilteredTitleOffers = new TitleOffers();
        mTitleFormats = new TitleFormats();
        mRestrictions = new Restrictions();
        mEntitlement = new Entitlement(mUnfilteredTitleOffers);
        mContentType = GeneralUtils.getContentType(cursor);
        mTitle = cursor.getString(cursor.getColumnIndex("title"));
        mAsin = cursor.getString(cursor.getColumnIndex("asin"));
        mImageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        mSeriesTitle = cursor.getString(cursor.getColumnIndex("seriestitle"));
        // Optional columns go through CursorUtils with explicit defaults; the rest are read by
        // column index directly.
        mSeriesAsin = CursorUtils.getStringFromCursor(cursor, "series_asin");
        mEpisodeNumber = cursor.getInt(cursor.getColumnIndex("episode_number"));
        mSeasonNumber = cursor.getInt(cursor.getColumnIndex("season_number"));
        mSeasonAsin = cursor.getString(cursor.getColumnIndex("season_asin"));
        mSynopsis = CursorUtils.getStringFromCursor(cursor, "synopsis");
        mRuntime = CursorUtils.getLongFromCursor(cursor, "runtime", RUNTIME_DEFAULT);
        mReleaseDate = CursorUtils.getLongFromCursor(cursor, "release_date", RELEASE_DATE_DEFAULT);
        mAmazonRatings = CursorUtils.getIntFromCursor(cursor, "amazon_rating", AMAZON_RATING_DEFAULT);
        mAmazonRatingsCount =
                CursorUtils.getIntFromCursor(cursor, "amazon_rating_count", AMAZON_RATING_COUNT_DEFAULT);
        mWatched = false;
        mWatchedComplete = false;
        mWatchedPosition = -1;
        // Flags are stored as integer columns, and only the value 1 counts as true.
        mIsAdultContent = CursorUtils.getIntFromCursor(cursor, "is_adult_content") == 1;
        mShowHdEmblem = CursorUtils.getIntFromCursor(cursor, "has_hd_offer") == 1;
        mShowPrimeEmblem = CursorUtils.getIntFromCursor(cursor, "has_prime_offer") == 1;
        mIsOwnershipInfoValid = false;
        buildMultiTrackAudioMaps();
    }

    /**
     * init fills every field from the JSON; the mock ownership rewrite runs only afterwards,
     * because it needs the parsed offers and ASIN.
     */
    public Item(final JSONObject jsonObj) {
        init(jsonObj);

        mockAVODOwnershipIfApplicable();
    }

    /**
     * Returns rating in int format (actual rating * 10). May return 0 if the item is unrated
     */
    public int getAmazonRatings() {
        return mAmazonRatings;
    }

    /**
     * Returns number of reviews in int format.
     */
    public int getAmazonRatingsCount() {
        return mAmazonRatingsCount;
    }

    public String getAsin() {
        return mAsin;
    }

    public List<String> getDirectors() {
        return mDirectors;
    }

    /**
     * Return the episode number for this item. Will be 0 for a feature.
     */
    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }

    public List<String> getGenres() {
        return mGenres;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    /**
     * Sets the URL of the image for the preferred {@link ImageLink image size} according to the
     * given list of {@link TitleFormat title formats}.
     */
    private void parseImageUrls() {
        // Image fields are changed only when a preferred image with a URL exists; otherwise
        // earlier values are kept, which on the JSON path means the URL stays null.
        final ImageLink preferredImage = getPreferredImage();

        if ((preferredImage != null) && (preferredImage.mImageUrl != null)) {
            mImageUrl = preferredImage.mImageUrl;
            mImageHeight = preferredImage.mImageHeightPx;
            mImageWidth = preferredImage.mImageWidthPx;
        }
    }

    /**
     * The preferred image is taken from the format with the best image.
     *
     * @return The link to the preferred image. If no image links exist, null is returned.
     */
    private ImageLink getPreferredImage() {
        ImageLink preferredImage = null;

        final List<TitleFormat> availableFormats = Lists.newArrayList(mTitleFormats.values());

        // With no formats there is no image to choose and null is returned.
        if (!availableFormats.isEmpty()) {
            // Find the format containing the best image
            final TitleFormat bestFormat = Collections.min(availableFormats, new TitleFormatBetterImageComparator());

            // Extract the preferred image from this format
            if (bestFormat != null) {
                preferredImage = bestFormat.getPreferredImage();
            }
        }

        return preferredImage;
    }

    private List<String> parseDirectors(final String rawDirectorString) {
        // A null input yields an immutable empty list; otherwise the text is split on semicolons
        // and commas, trimmed and stripped of empty parts, e.g. "A; B,,C " gives [A, B, C] and ""
        // gives an empty list.
        if (rawDirectorString == null) {
            return Collections.emptyList();
        } else {
            return Lists.newArrayList(Splitter.on(DIRECTOR_DELIMITER_PATTERN).trimResults().omitEmptyStrings()
                    .split(rawDirectorString));
        }
    }

    public boolean getIsBought() {
        // This and the three ownership checks below read only the restricted offers, so an owned
        // offer removed by restriction filtering does not count.
        return mRestrictedTitleOffers.getBestOwnedBoughtOffer() != null;
    }

    public boolean getIsSubscribed() {
        return mRestrictedTitleOffers.getBestOwnedViaSubsOffer() != null;
    }

    public boolean getIsOwnedViaAVOD() {
        return mRestrictedTitleOffers.getBestOwnedViaAvodOffer() != null;
    }

    public boolean getIsOwnedViaFVOD() {
        return mRestrictedTitleOffers.getBestOwnedViaFvodOffer() != null;
    }

    /**
     * Get MPAA rating.
     */
    public String getMPAARating() {
        return mMpaaRating;
    }

    public int getOrderPurchased() {
        return mOrderPurchased;
    }

    /**
     * Returns the date when the item was released or first aired.
     */
    public long getReleaseDate() {
        return mReleaseDate;
    }

    /**
     * Returns the runtime of the item in ms
     */
    public long getRuntime() {
        return mRuntime;
    }

    public String getSeasonAsin() {
        return mSeasonAsin;
    }

    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    @Nonnull
    public String getSeasonTitle() {
        return mSeasonTitle;
    }

    public String getSeriesAsin() {
        return mSeriesAsin;
    }

    @Nonnull
    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    public String getStarringCast() {
        return mStarringCast;
    }

    public String getStudio() {
        return mStudio;
    }

    public String getSynopsis() {
        return mSynopsis;
    }

    @Nonnull
    public String getTitle() {
        return mTitle;
    }

    public String getContractId() {
        return mContractID;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * Returns the string representation of the content type of the title
     */
    @Deprecated
    @SuppressWarnings({"deprecation", "squid:CallToDeprecatedMethod"})
    public String getTitleContentType() {
        return mContentType == null ? null : mContentType.name();
    }

    public TitleOffers getTitleOffers() {
        return mRestrictedTitleOffers;
    }

    public TitleFormats getTitleFormats() {
        return mTitleFormats;
    }

    public Entitlement getEntitlement() {
        return mEntitlement;
    }

    public boolean getIsContentAvailable() {
        // True if any format has a content encode; items with no formats, as built from a Bundle,
        // Cursor or library entry, report false.
        for (final TitleFormat titleFormat : mTitleFormats.values()) {
            if (titleFormat.getContentHasEncode()) {
                return true;
            }
        }

        return false;
    }

    public boolean getIsTrailerAvailable() {
        // Both the item-level trailer flag and a format with a trailer encode are required; the
        // flag alone is not enough.
        if (mTrailerAvailable) {
            // if trailerAvailable, check TitleFormats
            for (final TitleFormat titleFormat : mTitleFormats.values()) {
                if (titleFormat.getTrailerHasEncode()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getWatched() {
        return mWatched;
    }

    /**
     * @return true if the title is marked as watched to completion, false otherwise.
     */
    public boolean getWatchedComplete() {
        return mWatchedComplete;
    }

    /**
     * This methods returns the position watched
     *
     * @return value representing the position the customer has watched for a particular titleItem.
     * Use this method if you need to know where the customer left off watching.
     */
    public long getWatchedPosition() {
        return mWatchedPosition;
    }

    @Nonnull
    public RestrictionType getPurchaseRestriction() {
        // Items not built from JSON return whatever a default Restrictions reports.
        return mRestrictions.getPurchaseRestriction();
    }

    @Nonnull
    public RestrictionType getPlaybackRestriction() {
        return mRestrictions.getPlaybackRestriction();
    }

    public int getPurchasePinLength() {
        return mRestrictions.getPurchasePinLength();
    }

    @Nonnull
    public int getPlaybackPinLength() {
        return mRestrictions.getPlaybackPinLength();
    }

    private void init(final JSONObject jsonObj) {
        // Null values are removed before any opt read so that later reads see the JSON without
        // them.
        JSONUtils.removeNullValuesFromJSONObject(jsonObj);

        mContentType = ContentType.lookup(jsonObj.optString("contentType"));
        mRestrictedTitleOffers = new TitleOffers();
        mUnfilteredTitleOffers = new TitleOffers();
        mEntitlement = new Entitlement(mUnfilteredTitleOffers);
        mTitleFormats = new TitleFormats();
        // optString returns "" for a missing key, so title and the other strings read this way are
        // never null on this path.
        mTitle = jsonObj.optString("title", "");
        mAsin = jsonObj.optString("titleId");
        mMpaaRating = jsonObj.optString("regulatoryRating");
        mOrderPurchased = jsonObj.optInt("orderPurchased");
        mWatched = jsonObj.optBoolean("watched");
        mWatchedComplete = jsonObj.optBoolean("watchCompleted");
        mStudio = jsonObj.optString("studioOrNetwork");
        mStarringCast = jsonObj.optString("starringCast");
        // A missing director key yields "" and therefore an empty list.
        mDirectors = parseDirectors(jsonObj.optString("director"));
        mSynopsis = jsonObj.optString("synopsis");
        mTrailerAvailable = jsonObj.optBoolean("trailerAvailable", false);
        // A Subtitles object is built even when the key is absent and optJSONObject returns null.
        mSubtitles = new Subtitles(jsonObj.optJSONObject("subtitles"));
        mIsAdultContent = jsonObj.optBoolean("adult", false);
        mContractID = jsonObj.optString("contractID");
        // The same "number" key means season number for a season and episode number for an
        // episode, and is ignored for other types.
        if (ContentType.isSeason(mContentType)) {
            mSeasonNumber = jsonObj.optInt("number");
        } else if (ContentType.isEpisode(mContentType)) {
            mEpisodeNumber = jsonObj.optInt("number");
        }

        JSONObject myJsonObj;

        myJsonObj = jsonObj.optJSONObject("runtime");
        if (myJsonObj != null) {
            mRuntime = myJsonObj.optLong("valueMillis");
        }

        final JSONArray restrictionList = jsonObj.optJSONArray("restrictions");
        mRestrictions = new Restrictions(restrictionList);

        // Position is read from a nested object; a missing object leaves the field at 0.
        myJsonObj = jsonObj.optJSONObject("watchedPositionMillis");
        if (myJsonObj != null) {
            mWatchedPosition = myJsonObj.optLong("valueMillis");
        }
        // Negative positions are clamped to 0, e.g. -5000 becomes 0.
        if (mWatchedPosition < 0) {
            mWatchedPosition = 0;
        }

        myJsonObj = jsonObj.optJSONObject("releaseOrFirstAiringDate");
        if (myJsonObj != null) {
            mReleaseDate = myJsonObj.optLong("valueDate");
        }

        myJsonObj = jsonObj.optJSONObject("amazonRating");
        if (myJsonObj != null) {
            // The rating is scaled by ten and truncated, e.g. 3.99 gives 39; a missing rating
            // reads as NaN, which casts to 0.
            mAmazonRatings = (int) (10.0 * myJsonObj.optDouble("rating"));
            mAmazonRatingsCount = myJsonObj.optInt("count");
        }

        mIMDbDataUrl = jsonObj.optString("imdbUrl");
        mHeroImageUrl = jsonObj.optString("heroUrl");
        mXRayUrl = jsonObj.optString("drakeUrl");

        // Each ancestor entry fills either the season or the series fields by its own content
        // type; a later entry of the same type overwrites an earlier one, and a season ancestor
        // also overwrites any season number read above.
        final JSONArray ancestorAsinList = jsonObj.optJSONArray("ancestorTitles");
        if (ancestorAsinList != null) {
            for (int i = 0; i < ancestorAsinList.length(); ++i) {
                myJsonObj = ancestorAsinList.optJSONObject(i);
                if (myJsonObj != null) {
                    final ContentType ancestorType = ContentType.lookup(myJsonObj.optString("contentType"));
                    if (ContentType.isSeason(ancestorType)) {
                        mSeasonAsin = myJsonObj.optString("titleId");
                        mSeasonNumber = myJsonObj.optInt("number");
                        mSeasonTitle = myJsonObj.optString("title", "");
                    } else if (ContentType.isSeries(ancestorType)) {
                        mSeriesAsin = myJsonObj.optString("titleId");
                        mSeriesTitle = myJsonObj.optString("title", "");
                    }
                }
            }
        }

        // Formats and their offers are parsed in array order; the preferred image is chosen only
        // after all formats are in the map, and only when the formats array exists.
        final JSONArray formatList = jsonObj.optJSONArray("formats");
        if (formatList != null) {
            for (int i = 0; i < formatList.length(); ++i) {
                myJsonObj = formatList.optJSONObject(i);
                processTitleFormatObject(myJsonObj);
            }

            parseImageUrls();
        }

        final JSONArray listInfo = jsonObj.optJSONArray("listInfo");
        // True whenever the array is present, even if it is empty or its first entry is not an
        // object.
        mHasWatchlistData = listInfo != null;
        if (listInfo != null) {
            // Only the first entry is examined; an empty array gives optJSONObject(0) null, so the
            // empty list is used and the state stays NotIn.
            myJsonObj = listInfo.optJSONObject(0);
            if (myJsonObj != null) {
                mUserListMetadata = UserListMetadata.fromJSON(myJsonObj);
                mWatchlistState = WatchlistState.In;
            } else {
                mUserListMetadata = UserListMetadata.getUserEmptyList();
            }
        } else {
            mUserListMetadata = UserListMetadata.getUserEmptyList();
        }

        // Both collections are normalized only after every format's offers have been added, and
        // before the prime-offer check and audio map building that read them.
        mRestrictedTitleOffers.normalize();
        mUnfilteredTitleOffers.normalize();
        final JSONArray genreList = jsonObj.optJSONArray("genres");
        // Genres stay null when the key is absent; otherwise missing entries become "" through
        // optString.
        if (genreList != null) {
            mGenres = new ArrayList<>(genreList.length());
            for (int i = 0; i < genreList.length(); ++i) {
                mGenres.add(i, genreList.optString(i));
            }
        }

        // The HD emblem depends only on a format keyed "HD" being present, not on any offer for
        // it.
        mShowHdEmblem = (mTitleFormats.get("HD") != null) ? true : false;
        // Read after normalization, and from the restricted offers only.
        mShowPrimeEmblem = mRestrictedTitleOffers.hasValidPrimeSubscriptionOffer();
        buildMultiTrackAudioMaps();
    }

    private static class TitleFormatJsonParserProvider {
        /**
         * Builds a fresh parser per call, with the image type preference order chosen from the
         * item's content type.
         */
        public static TitleFormatJsonParser forContentType(final ContentType type) {
            final PreferredImageJsonParser preferredImageParser = new PreferredImageJsonParser();
            preferredImageParser.setImageTypePreferenceOrder(ImageTypePreference.getPreferenceOrder(type));
            return new TitleFormatJsonParser(preferredImageParser);
        }
    }

    private void processTitleFormatObject(final JSONObject myJsonObj) {
        // Array entries that are not objects arrive as null and are skipped.
        if (myJsonObj == null) {
            return;
        }

        final TitleFormatJsonParser titleFormatParser =
                TitleFormatJsonParserProvider.forContentType(mContentType);
        final TitleFormat titleFormat;
        try {
            // A parse failure drops this format and all of its offers, but the formats already
            // processed are kept.
            titleFormat = titleFormatParser.parseJsonObject(myJsonObj);
        } catch (final JSONException e) {
            DLog.warn("Could not parse title format");
            return;
        }
        mTitleFormats.put(titleFormat.getFormatType(), titleFormat);

        final JSONArray offerList = myJsonObj.optJSONArray("offers");
        if (offerList != null) {
            for (int i = 0; i < offerList.length(); ++i) {
                final JSONObject offerJsonObj = offerList.optJSONObject(i);
                if (offerJsonObj != null) {
                    // Check for Restrictions against PURCHASE or RENTAL of content without entering in a PIN
                    final boolean needsRestrictionsApplied = mRestrictions.needsRestrictionsAppliedToOffers();
                    // Each offer JSON yields two objects: one built with restriction handling, one
                    // built without it for the unfiltered collection.
                    final TitleOffer filteredTitleOffer = new TitleOffer(titleFormat, offerJsonObj,
                            needsRestrictionsApplied);

                    final TitleOffer unfilteredTitleOffer = new TitleOffer(titleFormat, offerJsonObj, false);

                    final boolean isAVODEnabled = mAdsConfig.isAVODEnabled();

                    // When ad-supported mode is off, ad-supported offers are dropped from both
                    // collections.
                    if (isAVODEnabled || !unfilteredTitleOffer.isAvod()) {
                        mUnfilteredTitleOffers.add(unfilteredTitleOffer);
                    }

                    // Example: when restrictions apply, a subscription offer is kept in the
                    // unfiltered collection but left out of the restricted one, while a rental is
                    // kept in both.
                    if ((isAVODEnabled || !filteredTitleOffer.isAvod())
                            // With restrictions applied, only rentals and purchases are kept
                            && (!needsRestrictionsApplied
                                    || filteredTitleOffer.isRental()
                                    || filteredTitleOffer.isPurchase())) {
                        mRestrictedTitleOffers.add(filteredTitleOffer);
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The write order below is the contract the Parcel constructor reads back; both must
        // change together.
        out.writeParcelable(mRestrictedTitleOffers, 0);
        out.writeParcelable(mUnfilteredTitleOffers, 0);
        out.writeParcelable(mEntitlement, 0);

        // The format map is written as two parallel lists built in one pass over the keys, so
        // index i in both lists belongs to the same entry.
        final List<String> titleFormatsKeys = new ArrayList<>(mTitleFormats.size());
        final List<TitleFormat> titleFormatsValues = new ArrayList<>(mTitleFormats.size());
        final Set<String> keys = mTitleFormats.keySet();
        for (final Iterator<String> itr = keys.iterator(); itr.hasNext();) {
            final String key = itr.next();

            titleFormatsKeys.add(key);
            titleFormatsValues.add(mTitleFormats.get(key));
        }

        out.writeStringList(titleFormatsKeys);
        out.writeTypedList(titleFormatsValues);

        // Content type travels by enum name and is turned back into a value with
        // ContentType.lookup.
        out.writeString((mContentType == null) ? null : mContentType.name());
        out.writeString(mTitle);
        out.writeString(mSeasonTitle);
        out.writeString(mSeriesTitle);
        out.writeString(mAsin);
        out.writeString(mSynopsis);
        out.writeString(mMpaaRating);
        out.writeString(mSeasonAsin);
        out.writeString(mSeriesAsin);
        out.writeString(mStudio);
        out.writeString(mStarringCast);
        out.writeStringList(mDirectors);
        out.writeStringList(mGenres);
        out.writeInt(mTrailerAvailable ? 1 : 0);
        out.writeLong(mReleaseDate);
        out.writeLong(mRuntime);
        out.writeInt(mSeasonNumber);
        out.writeInt(mAmazonRatings);
        out.writeInt(mAmazonRatingsCount);
        out.writeInt(mEpisodeNumber);
        out.writeInt(mOrderPurchased);
        out.writeString(mImageUrl);
        out.writeInt(mImageWidth);
        out.writeInt(mImageHeight);
        out.writeString(mIMDbDataUrl);
        out.writeString(mHeroImageUrl);
        out.writeString(mXRayUrl);
        out.writeParcelable(mSubtitles, 0);
        out.writeInt(mIsAdultContent ? 1 : 0);
        out.writeString(mContractID);
        out.writeInt(mShowHdEmblem ? 1 : 0);
        out.writeInt(mShowPrimeEmblem ? 1 : 0);
        out.writeInt(mWatched ? 1 : 0);
        out.writeInt(mWatchedComplete ? 1 : 0);
        out.writeLong(mWatchedPosition);
        out.writeInt(mIsOwnershipInfoValid ? 1 : 0);
        out.writeInt(mHasWatchlistData ? 1 : 0);
        out.writeParcelable(mUserListMetadata, 0);
    }

    private void mockAVODOwnershipIfApplicable() {
        // Mocking applies only when ad-supported mode is enabled and this ASIN is in the
        // configured mock list.
        final boolean mockAVODOwnership = mAdsConfig.isAVODEnabled()
                ? mAdsConfig.getMockAVODASINs().contains(mAsin)
                : false;
        if (mockAVODOwnership) {
            final Set<TitleOffer> mockAVODOffers = new HashSet<>();
            // Add mock offers
            for (final TitleOffer titleOffer : mRestrictedTitleOffers) {
                // Each owned purchase offer yields one mock owned ad-supported offer.
                if ("PURCHASE".equals(titleOffer.getOfferType())
                        && titleOffer.isOwned()) {
                    final TitleOffer mockAVODOffer = MockOwnedAVODTitleOffer.fromTitleOffer(titleOffer);
                    mockAVODOffers.add(mockAVODOffer);
                }
            }
            // Only when at least one mock offer exists are all other offers rebuilt; offers of
            // type AD_SUPPORTED stay unchanged and all others are replaced by unowned copies.
            if (mockAVODOffers.size() > 0) {
                final TitleOffers oldTitleOffers = mRestrictedTitleOffers;
                mRestrictedTitleOffers = new TitleOffers();
                // Keep ad-supported offers as they are, mark all other existing offers unowned
                for (final TitleOffer oldTitleOffer : oldTitleOffers) {
                    if ("AD_SUPPORTED".equals(oldTitleOffer.getOfferType())) {
                        mRestrictedTitleOffers.add(oldTitleOffer);
                    } else {
                        mRestrictedTitleOffers.add(MockUnownedTitleOffer.fromTitleOffer(oldTitleOffer));
                    }
                }
            }
            // Add mock AVOD offers
            for (final TitleOffer mockAVODOffer : mockAVODOffers) {
                // The mock owned offers are added after the rebuild so they sit beside the unowned
                // copies; with none, this loop does nothing but normalization still runs.
                mRestrictedTitleOffers.add(mockAVODOffer);
            }
            mRestrictedTitleOffers.normalize();
        }
    }

    public void setOwnershipInfoValid(final boolean isOwnershipInfoValid) {
        mIsOwnershipInfoValid = isOwnershipInfoValid;
    }

    /**
     * @return true, if this item has valid ownership info.
     */
    public boolean isOwnershipInfoValid() {
        return mIsOwnershipInfoValid;
    }

    public WatchlistState getWatchlistState() {
        return mWatchlistState;
    }

    public boolean hasWatchlistData() {
        return mHasWatchlistData;
    }

    public void setHasWatchlistData(final boolean hasWatchListData) {
        mHasWatchlistData = hasWatchListData;
    }

    public void setWatchlistState(final WatchlistState watchlistState) {
        mWatchlistState = watchlistState;
    }

    /**
     * It returns the Asin needed by Watchlist to manage list
     * @return the season asin for episodes, the item's asin otherwise
     */
    public String getWatchlistAsin() {
        return ContentType.isEpisode(mContentType) ? getSeasonAsin() : getAsin();
    }

    /**
     * Get URL of imdb data json.
     */
    public String getIMDbDataUrl() {
        return mIMDbDataUrl;
    }

    /**
     * Get URL of hero image url.
     */
    public String getHeroImageUrl() {
        return mHeroImageUrl;
    }

    /**
     * Get URL of drake json.
     */
    public String getXRayUrl() {
        return mXRayUrl;
    }

    /**
     * Does this Item have XRay supported data?
     * @return true if has Drake XRay data to display, false otherwise
     */
    public boolean hasXRay() {
        // Returns false for both a null and an empty URL.
        return !Strings.isNullOrEmpty(mXRayUrl);
    }

    /**
     * Get subtitles object containing subtitle locales
     */
    public Subtitles getSubtitles() {
        return mSubtitles;
    }

    /**
     * Get Original Audio Language Code
     *
     * @param asin the asin to look up
     * @return String Original Language Code
     */
    @Nullable
    public String getAudioLanguageOriginal(final String asin) {
        return mRestrictedTitleOffers.getAudioLanguageOriginal(asin);
    }

    /**
     * Get Original Audio Language Code
     *
     * @return String Original Language Code
     * @deprecated use {@link #getAudioLanguageOriginal(String)}
     */
    @Deprecated
    @Nullable
    public String getAudioLanguageOriginal() {
        return null;
    }

    /**
     * Get Audio LanguageAsset Map
     *
     * @param asin the asin to look up
     * @return Immutable Map of Audio Language
     */
    @Nonnull
    public ImmutableListMultimap<String, AudioLanguageAsset> getAudioLanguageAssetMap(final String asin) {
        return mRestrictedTitleOffers.getAudioLanguageAssetMap(asin);
    }

    /**
     * Get Audio LanguageAsset Map
     *
     * @return Immutable Map of Audio Language
     * @deprecated use {@link #getAudioLanguageAssetMap(String)}
     */
    @Deprecated
    @Nonnull
    public ImmutableListMultimap<String, AudioLanguageAsset> getAudioLanguageAssetMap() {
        return AudioTrackJSONParser.EMPTY_MAP;
    }

    /**
     * Get All Available Audio Language Codes
     *
     * @param optional the track type; not used
     * @return ImmutableSet of audio language codes
     */
    @Nonnull
    public ImmutableSet<String> getAudioAvailableLanguageCodes(final Optional<AudioLanguageAsset.TrackType> optional) {
        return mRestrictedTitleOffers.getAudioAvailableLanguageCodes();
    }

    /**
     * @return true if this content is for adults, false otherwise
     */
    public boolean isAdultContent() {
        return mIsAdultContent;
    }
    
    /**
     * @return true if this is a featurette, false if it is something else.
     */
    public boolean isFeaturette() {
        // Any item whose episode number is 0, such as a feature or an item built without an
        // episode number, reports true.
        return (mEpisodeNumber == 0);
    }

    /**
     * @return true if the item has HD emblem, false otherwise
     */
    public boolean showHdEmblem() {
        return mShowHdEmblem;
    }
    
    /**
     * @return true if the item has PRIME emblem, false otherwise
     */
    public boolean showPrimeEmblem() {
        return mShowPrimeEmblem;
    }

    /**
     * @return all asins that this item is considered to represent
     */
    @Nonnull
    public ImmutableSet<String> getRelatedAsins() {
        // The set removes duplicates, so an offer ASIN equal to the item's own ASIN appears once.
        final ImmutableSet.Builder<String> builder = ImmutableSet.builder();

        if (!Strings.isNullOrEmpty(mAsin)) { 
            builder.add(mAsin);
        }
        // Example: item "A" with an owned offer for "B" and an unowned subscription offer gives
        // {A, B}.
        for (final TitleOffer offer : mRestrictedTitleOffers) {
           final String contentAsin = findAssociatedAsinInOffer(offer);
           if (!Strings.isNullOrEmpty(contentAsin)) {
               builder.add(contentAsin);
           }
        }

        return builder.build();
    }
    
    private void buildMultiTrackAudioMaps() {
        mRestrictedTitleOffers.buildMultiTrackAudioMaps();
    }
    
    @Nullable
    private String findAssociatedAsinInOffer(@Nonnull final TitleOffer offer) {
        // Uses the ownership ASIN when ownership data exists, otherwise the offer's own ASIN,
        // except for subscription offers without ownership, which give null.
        return (offer.getItemOwnership() != null) 
                ? offer.getItemOwnership().getAsin() 
                : !offer.isSubscription() ? offer.getAsin() : null;
    }
    
    /**
     * Compares asin to the asins associated to this item, returns true if it matches any.
     * @param asin Asin to compare against
     * @return true if asin is either item's asin or an offer content asin that applies to this item, false otherwise.
     */
    public boolean equalsAsin(final String asin) {
        // A null ASIN never matches; otherwise the related ASIN set is rebuilt on each call.
        return asin == null ? false : getRelatedAsins().contains(asin);
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        
        // Produces the ASIN and content type separated by a space; null fields print as "null".
        sb.append(mAsin)
          .append(" ")
          .append(mContentType);
        
        return sb.toString();
    }

    /**
     * Parceled by ordinal, so the writer and reader must share the same constant order.
     */
    public static enum WatchlistState implements Parcelable {
        In,
        // Not in watchlist normally
        NotIn,
        // Item is being added/removed from the watchlist.
        Adding,
        Removing;

        public static final Parcelable.Creator<WatchlistState> CREATOR =
            new Parcelable.Creator<WatchlistState>() {
                @Override
                public WatchlistState createFromParcel(final Parcel in) {
                    // An ordinal outside the constant range throws ArrayIndexOutOfBoundsException.
                    return WatchlistState.values()[in.readInt()];
                }

                @Override
                public WatchlistState[] newArray(final int size) {
                    return new WatchlistState[size];
                }
            };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(ordinal());
        }
    }
}
