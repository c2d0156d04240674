/*
 * Models one offer for a title, with a type such as purchase, rental, subscription, ad-supported
 * or free, parsed from a JSON offer object or restored from a Parcel. The JSON constructor reads
 * prices, rental expiry terms, ownership and consumption types. It also applies a restriction flag
 * that clears buyability and ownership, then derives implied ownership from ownership and fills in
 * a default ad treatment for some offer types. Most query methods classify the offer by comparing
 * mOfferType and mAsin with fixed strings, and the download-rights helpers delegate to
 * ItemOwnership or fall back to zero or false. writeToParcel and the parcel constructor must keep
 * the same field order.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.ads.AdsConfig;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Corresponds to the JSON offer object element.
 */
public class TitleOffer implements Parcelable {
    /**
     * Set in the instance initializer, so both constructors have it, but only the JSON constructor
     * uses it, to decide the ad treatment default.
     */
    private final AdsConfig mAdsConfig;

    private String mOfferType;
    private String mAsin;
    private boolean mBuyable;
    private int mPrice;
    private String mPurchaseText;
    private int mLowestChildPrice;
    private int mHighestChildPrice;
    private long mExpiryFromPurchase;
    private long mExpiryFromStart;
    private boolean mIsImpliedOwned;
    private boolean mHasConsumptionTypes;
    private boolean mIsRestricted;
    private final Map<ConsumptionType, ConsumptionTypeTerms> mConsumptionTypeTerms;
    private long mOfferEnd;
    private Optional<String> mAdTreatment;
    private TitleFormat mTitleFormat;
    private ItemOwnership mItemOwnership;

    // Initialize all optional objects
    {
        mAdsConfig = AdsConfig.getInstance();
        mOfferType = null;
        mAsin = null;
        mBuyable = false;
        // -1 marks an absent price, child price, expiry or offer end, and isBuyable relies on this
        // for mPrice.
        mPrice = -1;
        mPurchaseText = null;
        mLowestChildPrice = -1;
        mHighestChildPrice = -1;
        mExpiryFromPurchase = -1;
        mExpiryFromStart = -1;

        mIsImpliedOwned = false;
        mHasConsumptionTypes = false;
        mIsRestricted = false;
        // EnumMap keeps at most one terms entry per consumption type and iterates in enum
        // declaration order, which fixes the order in which entries are parcelled.
        mConsumptionTypeTerms = new EnumMap<>(ConsumptionType.class);
        mOfferEnd = -1;
        mTitleFormat = null;
        mItemOwnership = null;
    }

    private TitleOffer(@Nonnull final Parcel in) {
        // Restores fields in the order writeToParcel writes them, and booleans are ints where 1
        // means true.
        mIsRestricted = (in.readInt() == 1) ? true : false;
        mOfferType = in.readString();
        mAsin = in.readString();
        mBuyable = in.readInt() == 1;
        mPrice = in.readInt();
        mPurchaseText = in.readString();
        mLowestChildPrice = in.readInt();
        mHighestChildPrice = in.readInt();
        mExpiryFromPurchase = in.readLong();
        mExpiryFromStart = in.readLong();

        mIsImpliedOwned = in.readInt() == 1;
        mHasConsumptionTypes = in.readInt() == 1;

        final int consumptionTypeCount = in.readInt();

        // Each entry is the enum name followed by its terms, and valueOf turns the name back into
        // the constant that writeToParcel wrote.
        for (int i = 0; i < consumptionTypeCount; i++) {
            final String consumptionType = in.readString();
            final ConsumptionTypeTerms consumptionTypeTerms =
                        in.readParcelable(ConsumptionTypeTerms.class.getClassLoader());
            mConsumptionTypeTerms.put(ConsumptionType.valueOf(consumptionType), consumptionTypeTerms);
        }

        mOfferEnd = in.readLong();
        // A null string written for an absent ad treatment comes back as an absent Optional.
        mAdTreatment = Optional.fromNullable(in.readString());
        mTitleFormat = in.readParcelable(TitleFormat.class.getClassLoader());
        mItemOwnership = in.readParcelable(ItemOwnership.class.getClassLoader());
    }

    public TitleOffer(@Nonnull final TitleFormat titleFormat,
            @Nonnull final JSONObject offerObject, final boolean shouldApplyRestrictions) {
        // shouldApplyRestrictions makes the offer unbuyable and drops any ownership. Through
        // isImpliedOwned, it also hides implied ownership.
        mIsRestricted = shouldApplyRestrictions;
        mTitleFormat = titleFormat;
        mOfferType = offerObject.optString("offerType", null);

        // An AD_SUPPORTED offer flagged isFVOD is treated as FREE, so isAvod is false for it and
        // the AD_SUPPORTED ad treatment default below does not apply.
        if ("AD_SUPPORTED".equals(mOfferType)) {
            final boolean isFVOD = offerObject.optBoolean("isFVOD", false);
            if(isFVOD) {
                mOfferType = "FREE";
            }
        }

        mAsin = offerObject.optString("asin", null);
        mBuyable = shouldApplyRestrictions ? false : offerObject.optBoolean("buyable", false);
        JSONObject priceObject = offerObject.optJSONObject("price");
        // The price is only read for buyable offers. A buyable offer without a price object keeps
        // -1, so isBuyable returns false for it.
        if (mBuyable && priceObject != null) {
            mPrice = priceObject.optInt("valueLong", -1);
        }
        mPurchaseText = offerObject.optString("purchaseButtonText", null);
        priceObject = offerObject.optJSONObject("lowestChildPrice");
        if (priceObject != null) {
            mLowestChildPrice = priceObject.optInt("valueLong", -1);
        }
        priceObject = offerObject.optJSONObject("highestChildPrice");
        if (priceObject != null) {
            mHighestChildPrice = priceObject.optInt("valueLong", -1);
        }

        final JSONObject expiryFromPurchaseObject = offerObject.optJSONObject("rentalExpiryTermFromPurchase");
        if (expiryFromPurchaseObject != null) {
            mExpiryFromPurchase = expiryFromPurchaseObject.optLong("valueMillis", -1);
        }
        final JSONObject expiryFromStartObject = offerObject.optJSONObject("rentalExpiryTermFromStart");
        if (expiryFromStartObject != null) {
            mExpiryFromStart = expiryFromStartObject.optLong("valueMillis", -1);
        }

        final JSONObject ownershipObject = offerObject.optJSONObject("ownership");
        if (ownershipObject != null) {
            // Under restrictions the ownership is discarded, leaving isOwned false and the
            // download-rights getters at zero or false.
            mItemOwnership = shouldApplyRestrictions ? null : new ItemOwnership(ownershipObject);
        }

        // Must run after the ownership is parsed, because implied ownership starts as true exactly
        // when an ItemOwnership was built.
        mIsImpliedOwned = isOwned();
        final JSONArray consumptionTypes = offerObject.optJSONArray("consumptionTypes");

        // mHasConsumptionTypes records that the array was present, even if none of its entries
        // make it into the terms map.
        if (consumptionTypes != null) {
            mHasConsumptionTypes = true;
            parseConsumptionTypes(consumptionTypes);
        }

        mOfferEnd = offerObject.optLong("offerEnd", -1);

        // An empty adTreatment string becomes an absent Optional. A missing key yields
        // CoreConstants.AD_TREATMENT_NONE, which passes through the same emptyToNull.
        mAdTreatment = Optional.fromNullable(Strings.emptyToNull(
                offerObject.optString("adTreatment", CoreConstants.AD_TREATMENT_NONE)));

        // Defaults apply only when no treatment is present. An offer for which isPrimeSubscription
        // holds gets PrimePreRoll only when AdsConfig enables it. This reads mOfferType and mAsin,
        // so it must stay after both are set and after the FREE rewrite.
        if(Objects.equal("AD_SUPPORTED", mOfferType) && !mAdTreatment.isPresent()) {
            // AVOD titles missing an adTreatment default to first episode free.
            mAdTreatment = Optional.of("FirstEpisodeFree");
        } else if (isPrimeSubscription() && !mAdTreatment.isPresent()
                && mAdsConfig.shouldIncludePrimePrerollAdsOnAllPrimeOffers()) {
            mAdTreatment = Optional.of("PrimePreRoll");
        }
    }

    /**
     * Builds an offer with no restrictions applied.
     */
    public TitleOffer(@Nonnull final TitleFormat titleFormat, @Nonnull final JSONObject offerObject) {
        this(titleFormat, offerObject, false);
    }

    /**
     * @param consumptionType the {@link ConsumptionType} to get ConsumptionTypeTerm for
     * @return the terms for the given {@link ConsumptionType}, or null if there are none
     */
    @VisibleForTesting ConsumptionTypeTerms getComsumptionTypeTerm(@Nonnull final ConsumptionType consumptionType) {
        return mConsumptionTypeTerms.get(consumptionType);
    }

    /**
     * Entries that are not JSON objects are skipped, and an unknown type is logged and skipped. A
     * missing type key raises a JSONException that is logged for that entry alone, so one bad
     * entry does not stop the rest. A repeated type replaces the terms stored for it earlier.
     */
    private void parseConsumptionTypes(@Nonnull final JSONArray consumptionTypes) {
        for (int i = 0; i < consumptionTypes.length(); i++) {
            final JSONObject consumptionTypeJson = consumptionTypes.optJSONObject(i);
            if (consumptionTypeJson != null) {
                try {
                    final ConsumptionType consumptionType = parseConsumptionType(consumptionTypeJson);
                    if (consumptionType == null) {
                        DLog.error("JSON parsing error: can't parse [" + consumptionTypeJson + "], absorbing");
                    } else {
                        final ConsumptionTypeTerms terms = parseConsumptionTermsTerms(consumptionTypeJson);
                        mConsumptionTypeTerms.put(consumptionType, terms);
                    }
                } catch (final JSONException e) {
                    DLog.exception(e, "JSON parsing error when reading consumptionTypes, absorbing");
                }
            }
        }
    }

    public String getOfferType() {
        return mOfferType;
    }

    public String getAsin() {
        return mAsin;
    }

    /**
     * @return true if offer is "buyable", else false
     */
    public boolean isBuyable() {
        // Needs both the flag and a parsed price; for example, buyable true with a price of -1
        // gives false.
        return mBuyable && mPrice != -1;
    }

    public int getPrice() {
        return mPrice;
    }

    public String getPurchaseButtonText() {
        return mPurchaseText;
    }

    public int getLowestChildPrice() {
        return mLowestChildPrice;
    }

    public int getHighestChildPrice() {
        return mHighestChildPrice;
    }

    public long getExpiryFromPurchase() {
        return mExpiryFromPurchase;
    }

    public long getExpiryFromStart() {
        return mExpiryFromStart;
    }

    public TitleFormat getTitleFormat() {
        return mTitleFormat;
    }

    public ItemOwnership getItemOwnership() {
        return mItemOwnership;
    }

    public long getOfferEnd() {
        return mOfferEnd;
    }

    /**
     * Returns the adTreatment value of the offer, if present.
     */
    public @Nonnull Optional<String> getAdTreatment() {
        return mAdTreatment;
    }

    public String getFormatType() {
        // Null when the offer has no title format, in which case isHD and isSD are both false.
        return null == mTitleFormat ? null : mTitleFormat.getFormatType();
    }

    public boolean isHD() {
        return "HD".equals(getFormatType());
    }

    public boolean isSD() {
        return "SD".equals(getFormatType());
    }

    public boolean isPurchase() {
        return "PURCHASE".equals(mOfferType) || "SEASON_PURCHASE".equals(mOfferType);
    }

    public boolean isRental() {
        return "RENTAL".equals(mOfferType) || "SEASON_RENTAL".equals(mOfferType);
    }

    public boolean isSubscription() {
        return "SUBSCRIPTION".equals(mOfferType);
    }

    public boolean isTVPass() {
        return "TV_PASS".equals(mOfferType);
    }
    
    public boolean isPrimeSubscription() {
        // Matches only a SUBSCRIPTION offer whose ASIN equals one fixed value, and
        // isTahoeSubscription does the same with a different ASIN.
        return "SUBSCRIPTION".equals(mOfferType) && "B0043YVHMY".equals(mAsin);
    }

    public boolean isTahoeSubscription() {
        return "SUBSCRIPTION".equals(mOfferType) && "B009XF0J9A".equals(mAsin);
    }

    public boolean isAvod() {
        return "AD_SUPPORTED".equals(mOfferType);
    }

    public boolean isFvod() {
        return "FREE".equals(mOfferType);
    }


    public boolean isOwned() {
        return null != mItemOwnership;
    }

    public boolean isImpliedOwned() {
        // A restricted offer never reports implied ownership, even after setIsImpliedOwned(true).
        return !mIsRestricted && mIsImpliedOwned;
    }

    /**
     * Overrides the value derived from ownership at construction, but the restriction check in
     * isImpliedOwned still applies.
     */
    public void setIsImpliedOwned(final boolean isImpliedOwned) {
        mIsImpliedOwned = isImpliedOwned;
    }

    public static final Parcelable.Creator<TitleOffer> CREATOR = new Parcelable.Creator<TitleOffer>() {
        @Override
        public TitleOffer createFromParcel(final Parcel in) {
            return new TitleOffer(in);
        }

        @Override
        public TitleOffer[] newArray(final int size) {
            return new TitleOffer[size];
        }
    };

    @Override
    @Nonnegative
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@Nonnull final Parcel out, @Nonnegative final int flags) {
        // Field order here must match the parcel constructor exactly.
        out.writeInt(mIsRestricted ? 1 : 0);
        out.writeString(mOfferType);
        out.writeString(mAsin);
        out.writeInt(mBuyable ? 1 : 0);
        out.writeInt(mPrice);
        out.writeString(mPurchaseText);
        out.writeInt(mLowestChildPrice);
        out.writeInt(mHighestChildPrice);
        out.writeLong(mExpiryFromPurchase);
        out.writeLong(mExpiryFromStart);

        out.writeInt(mIsImpliedOwned ? 1 : 0);
        out.writeInt(mHasConsumptionTypes ? 1 : 0);

        // The count comes before the entries so the reader knows how many name and terms pairs
        // follow.
        out.writeInt(mConsumptionTypeTerms.size());

        for (final Map.Entry<ConsumptionType, ConsumptionTypeTerms> entry : mConsumptionTypeTerms.entrySet()) {
            out.writeString(entry.getKey().name());
            out.writeParcelable(entry.getValue(), 0);
        }

        out.writeLong(mOfferEnd);
        // An absent treatment is written as a null string.
        out.writeString(mAdTreatment.isPresent() ? mAdTreatment.get() : null);
        out.writeParcelable(mTitleFormat, 0);
        out.writeParcelable(mItemOwnership, 0);
    }

    private ConsumptionType parseConsumptionType(@Nonnull final JSONObject consumptionTypeJson)
            throws JSONException {
        // getString throws JSONException when type is missing, and parseConsumptionTypes catches
        // it.
        final String typeString = consumptionTypeJson.getString("type");

        return ConsumptionType.parseNonCaseSensitive(typeString);
    }

    private ConsumptionTypeTerms parseConsumptionTermsTerms(@Nonnull final JSONObject consumptionType)
            throws JSONException {
        final JSONObject jsonTerms = consumptionType.optJSONObject("terms");
        // Without a terms object, the type is stored with ConsumptionTypeTerms.ANY rather than
        // null.
        final ConsumptionTypeTerms terms = (jsonTerms == null)
                ? ConsumptionTypeTerms.ANY : new ConsumptionTypeTerms(jsonTerms);
        return terms;
    }

    public int getAvailableDownloadRights() {
        // Offers without ownership, which includes restricted offers built from JSON, report zero
        // rights.
        return null != mItemOwnership ? mItemOwnership.getAvailableDownloadRights() : 0;
    }

    public int getAvailableOfferLevelDownloadRights() {
        return null != mItemOwnership ? mItemOwnership.getAvailableOfferLevelDownloadRights() : 0;
    }

    public boolean hasOfferLevelDownloadRights() {
        return null != mItemOwnership ? mItemOwnership.hasOfferLevelDownloadRights() : false;
    }

    public boolean hasAvailableDownloadRights() {
        return null != mItemOwnership ? mItemOwnership.hasAvailableDownloadRights() : false;
    }

    public boolean hasConsumptionTypes() {
        return mHasConsumptionTypes;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Reports isImpliedOwned, so a restricted offer shows false here even when the stored flag
        // is true.
        stringBuilder.append("Asin: ").append(getAsin());
        stringBuilder.append(", AvailableDownloadRights: ").append(getAvailableDownloadRights());
        stringBuilder.append(", AvailableOfferLevelDownloadRights: ").append(getAvailableOfferLevelDownloadRights());
        stringBuilder.append(", ExpiryFromPurchase: ").append(getExpiryFromPurchase());
        stringBuilder.append(", ExpiryFromStart: ").append(getExpiryFromStart());
        stringBuilder.append(", FormatType: ").append(getFormatType());
        stringBuilder.append(", isOwned: ").append(isOwned());
        stringBuilder.append(", isImpliedOwned: ").append(isImpliedOwned());
        return stringBuilder.toString();
    }

    public boolean canConsumeDownloads() {
        // Only checks that a Download entry exists, whatever its terms.
        return mConsumptionTypeTerms.containsKey(ConsumptionType.Download);
    }

    /**
     * Whether the title format of this offer reports a content encode; false when there is no title format.
     */
    public boolean hasEncodes() {
        return null == mTitleFormat ? false : mTitleFormat.getContentHasEncode();
    }

    /**
     * Ways in which an offer can be consumed.
     */
    @VisibleForTesting enum ConsumptionType {
        Download,
        Streaming;

        /**
         * Compares ignoring case, so download and DOWNLOAD both give Download, while any other
         * name, including null, gives null.
         */
        public static ConsumptionType parseNonCaseSensitive(@Nonnull final String name) {
            for (final ConsumptionType t : ConsumptionType.values()) {
                if (t.name().equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return null;
        }
    }
}
