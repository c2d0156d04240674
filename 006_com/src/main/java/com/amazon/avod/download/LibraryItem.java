/*
 * Holds the values of one row of the "asin_primary" table as final fields, filled either from a
 * catalog Item before it is saved or from a Cursor that already points at a stored row. The two
 * constructors and deepSave use the same column names, so an item saved by deepSave can be rebuilt
 * from a cursor over that row. deepSave writes the fields with an update keyed by asin and falls
 * back to an insert when no row matched. The isRented, isPurchased and isSubscription checks
 * classify the entitlement by comparing the stored offer type with fixed strings.
 */
package com.amazon.avod.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.TitleOwnershipModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.db.DBOpenHelper;
import com.amazon.avod.util.CursorUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * This class defines the model for library item information persisted
 * in the Primary Database
 */
public class LibraryItem {

    //The asin entity. This is the content's asin.
    private final String mAsin;

    private final String mSeasonAsin;
    private final String mSeasonTitle;
    private final int mSeasonNumber;
    private final String mSeriesAsin;
    private final String mSeriesTitle;
    private final int mEpisodeNumber;
    private final String mTitle;
    private final ContentType mContentType;
    private final String mImageUrl;
    //The order date. This is the most recent order date of the asin
    private final long mOrderDate;
    //Type of offer that led to the asin's entitlement. This can be one of the following:
    //SUBSCRIPTION, RENTAL, PURCHASE, SEASON_PURCHASE, SEASON_RENTAL
    private final String mOfferType;
    private final String mSynopsis;
    private final long mReleaseDate;
    //The overall rating value for an entity (movie, season or series).
    private final int mAmazonRating;
    //The overall rating count for a asin (movie, season or series).
    private final int mAmazonRatingCount;
    private final long mRuntime;
    private final boolean mIsAdultContent;
    //true if the asin was downloaded as part of Prime subscription, false otherwise.
    private final boolean mIsPrimeDownload;
    private final String mPrimeOfferAsin;
    private final long mPrimeOfferEnd;
    private final boolean mShowHdEmblem;
    private final boolean mShowPrimeEmblem;

    /**
     * Display fields are copied straight from the Item. The stored key comes from
     * TitleOwnershipModel.getDownloadAsinToUse rather than from item.getAsin(), and the warning
     * below logs item.getAsin(), so the two values are obtained separately.
     */
    LibraryItem(@Nonnull final Item item) {
        mTitle = item.getTitle();
        mSeriesTitle = item.getSeriesTitle();
        mSeasonTitle = item.getSeasonTitle();
        mEpisodeNumber = item.getEpisodeNumber();
        mSeasonNumber = item.getSeasonNumber();
        mContentType = item.getContentType();
        mSeasonAsin = item.getSeasonAsin();
        mSeriesAsin = item.getSeriesAsin();
        mImageUrl = item.getImageUrl();
        mRuntime = item.getRuntime();
        mReleaseDate = item.getReleaseDate();
        mAmazonRating = item.getAmazonRatings();
        mAmazonRatingCount = item.getAmazonRatingsCount();
        mIsAdultContent = item.isAdultContent();
        mShowHdEmblem = item.showHdEmblem();
        mShowPrimeEmblem = item.showPrimeEmblem();
        // An empty synopsis becomes null, so deepSave stores SQL NULL instead of an empty string.
        mSynopsis = Strings.emptyToNull(item.getSynopsis());

        // Use most recent order date, or the current time if there is none, for orderDate.
        long orderDate = item.getTitleOffers().getLatestOrderDate();
        // Only a negative value is treated as "no order date". For example, a latest order date of
        // -1 becomes the current epoch milliseconds, while 0 is kept as it is.
        if (orderDate < 0) {
            orderDate = System.currentTimeMillis();
        }
        mOrderDate = orderDate;
        mAsin = TitleOwnershipModel.getDownloadAsinToUse(item);

        TitleOffer downloadOffer = item.getTitleOffers().getContentDownloadOffer();
        // With no download offer, the offer type is null, so isRented, isPurchased and
        // isSubscription all return false, and the item is not counted as a Prime download.
        if (downloadOffer != null) {
            mOfferType = downloadOffer.getOfferType();
            mIsPrimeDownload = downloadOffer.isPrimeSubscription();
        } else {
            mOfferType = null;
            mIsPrimeDownload = false;
            DLog.warnf("Download offer is null, for asin=%s", item.getAsin());
        }
        // mIsPrimeDownload can be true only on the branch where downloadOffer was non-null, so
        // downloadOffer is dereferenced only when it exists. Otherwise the Prime asin is null and
        // the end is -1.
        mPrimeOfferAsin = mIsPrimeDownload ? downloadOffer.getItemOwnership().getAsin() : null;
        mPrimeOfferEnd = mIsPrimeDownload ? downloadOffer.getOfferEnd() : -1;
    }

    /**
     * Reads the row at the cursor's current position. The caller must have moved the cursor onto a
     * row, and this constructor neither advances nor closes it.
     */
    LibraryItem(@Nonnull final Cursor cursor) {
        mAsin = cursor.getString(cursor.getColumnIndex("asin"));
        mSeasonAsin = cursor.getString(cursor.getColumnIndex("season_asin"));
        mSeasonTitle = cursor.getString(cursor.getColumnIndex("seasontitle"));
        mSeasonNumber = cursor.getInt(cursor.getColumnIndex("season_number"));
        mSeriesAsin = cursor.getString(cursor.getColumnIndex("series_asin"));
        mSeriesTitle = cursor.getString(cursor.getColumnIndex("seriestitle"));
        mEpisodeNumber = cursor.getInt(cursor.getColumnIndex("episode_number"));
        mTitle = cursor.getString(cursor.getColumnIndex("title"));
        mContentType = GeneralUtils.getContentType(cursor);
        mImageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        mOrderDate = cursor.getLong(cursor.getColumnIndex("order_date"));
        mOfferType = cursor.getString(cursor.getColumnIndex("offertype"));
        mSynopsis = CursorUtils.getStringFromCursor(cursor, "synopsis");
        mReleaseDate = CursorUtils.getLongFromCursor(cursor, "release_date");
        mAmazonRating = CursorUtils.getIntFromCursor(cursor, "amazon_rating");
        mAmazonRatingCount = CursorUtils.getIntFromCursor(cursor, "amazon_rating_count");
        mRuntime = cursor.getLong(cursor.getColumnIndex("runtime"));
        // Flags are stored as integers and count as true only when the value is exactly 1.
        mIsAdultContent = cursor.getInt(cursor.getColumnIndex("is_adult_content")) == 1;
        mIsPrimeDownload = cursor.getInt(cursor.getColumnIndex("has_prime_ownership")) == 1;
        mPrimeOfferAsin = cursor.getString(cursor.getColumnIndex("prime_offer_asin"));
        mPrimeOfferEnd = cursor.getLong(cursor.getColumnIndex("prime_offer_end"));
        mShowHdEmblem = cursor.getInt(cursor.getColumnIndex("has_hd_offer")) == 1;
        mShowPrimeEmblem = cursor.getInt(cursor.getColumnIndex("has_prime_offer")) == 1;
    }

    /**
     * Opens a writable database from the helper and closes it in the finally block, even if the
     * update or insert throws. Callers should serialise saves, because the update and the insert
     * do not run in a transaction here.
     */
    void deepSave(final DBOpenHelper dbOpener) {
        final SQLiteDatabase database = dbOpener.getWritableDatabase();

        try {
            final ContentValues values = new ContentValues();
            values.put("asin", getAsin());
            values.put("season_asin", mSeasonAsin);
            values.put("seasontitle", mSeasonTitle);
            values.put("season_number", mSeasonNumber);
            values.put("series_asin", mSeriesAsin);
            values.put("seriestitle", mSeriesTitle);
            values.put("episode_number", mEpisodeNumber);
            values.put("title", mTitle);
            // Content type is stored as the enum constant's name, which LibraryItemUtils later
            // turns back into a value with ContentType.lookup.
            values.put("contenttype", mContentType.name());
            values.put("image_url", mImageUrl);
            values.put("order_date", mOrderDate);
            // Every save resets "watched" to 0, including when it overwrites an existing row. The
            // cursor constructor does not read this column back.
            values.put("watched", 0);
            values.put("offertype", mOfferType);
            values.put("runtime", mRuntime);
            values.put("release_date", mReleaseDate);
            values.put("synopsis", mSynopsis);
            values.put("amazon_rating", mAmazonRating);
            values.put("amazon_rating_count", mAmazonRatingCount);
            // The Boolean values are stored by SQLite as 1 or 0, which matches the == 1 checks
            // used when reading them.
            values.put("is_adult_content", mIsAdultContent);
            values.put("has_prime_ownership", mIsPrimeDownload);
            values.put("prime_offer_asin", mPrimeOfferAsin);
            values.put("prime_offer_end", mPrimeOfferEnd);
            values.put("has_hd_offer", mShowHdEmblem);
            values.put("has_prime_offer", mShowPrimeEmblem);

            final int updateCount = database.update("asin_primary",
                    values, "asin=?", new String[]{getAsin()});

            // update returns the number of rows it changed. A count of 0 means no row had this
            // asin yet, so a new row is inserted; otherwise the existing row was overwritten in
            // place.
            if (0 == updateCount) {
                database.insert("asin_primary", null, values);
            }
        } finally {
            database.close();
        }
    }

    /**
     * Both per-title and season rentals count as rented. A null offer type returns false because
     * equals is called on the constant string.
     */
    public boolean isRented() {
        return "RENTAL".equals(mOfferType)
                || "SEASON_RENTAL".equals(mOfferType);
    }

    public boolean isPurchased() {
        return "PURCHASE".equals(mOfferType)
                || "SEASON_PURCHASE".equals(mOfferType);
    }

    public boolean isSubscription() {
        return "SUBSCRIPTION".equals(mOfferType);
    }

    public String getSeasonAsin() {
        return mSeasonAsin;
    }


    public String getSeriesAsin() {
        return mSeriesAsin;
    }

    /**
     * Movies use only their title. Every other content type joins the season title and the title
     * with a space, for example "Season 1" and "Pilot" give "Season 1 Pilot".
     */
    public String getDescription() {
        if (ContentType.MOVIE.equals(mContentType)) {
            return this.mTitle;
        }

        return getSeasonTitle() + " " + getTitle();
    }


    public String getSeasonTitle() {
        return mSeasonTitle;
    }

    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getAsin() {
        return mAsin;
    }

    public long getOrderDate() {
        return mOrderDate;
    }

    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    public int getEpisodeNumber() {
        return mEpisodeNumber;
    }

    public long getReleaseDate() {
        return mReleaseDate;
    }

    public long getRuntime() {
        return mRuntime;
    }

    public String getSynopsis() {
        return mSynopsis;
    }

    public int getAmazonRating() {
        return mAmazonRating;
    }

    public int getAmazonRatingCount() {
        return mAmazonRatingCount;
    }

    public boolean isAdultContent() {
        return mIsAdultContent;
    }

    public boolean isPrimeDownload() {
        return mIsPrimeDownload;
    }

    public String getPrimeOfferAsin() {
        return mPrimeOfferAsin;
    }

    public long getPrimeOfferEnd() {
        return mPrimeOfferEnd;
    }

    public boolean showHdEmblem() {
        return mShowHdEmblem;
    }

    public boolean showPrimeEmblem() {
        return mShowPrimeEmblem;
    }

    public String getOfferType() {
        return mOfferType;
    }
}
