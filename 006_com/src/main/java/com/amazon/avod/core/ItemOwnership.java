/*
 * Builds an ownership record for one title offer from a service JSON object and lets it cross
 * Android component boundaries as a Parcelable. The JSON constructor fills every field through
 * init, while the Parcel constructor restores the same fields in the order writeToParcel emits
 * them, so the two paths must stay in step. The download-right flags are not read from JSON
 * directly but derived from the counts, and the getters just return stored state.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.util.JSONUtils;

import org.json.JSONObject;

public class ItemOwnership implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild instances; createFromParcel hands off
     * to the private Parcel constructor, so it depends on the field order that writeToParcel uses.
     */
    public static final Parcelable.Creator<ItemOwnership> CREATOR = new Parcelable.Creator<ItemOwnership>() {
        @Override
        public ItemOwnership createFromParcel(final Parcel in) {
            return new ItemOwnership(in);
        }

        @Override
        public ItemOwnership[] newArray(final int size) {
            return new ItemOwnership[size];
        }
    };

    private String ownedOfferId;
    private long orderDate;
    private String asin;
    private boolean isPlayable;
    private String notPlayableMessage;
    private String offerType;
    private boolean ownedViaSubscription;
    private String rentalExpiryFromNowFormatted;
    private long rentalExpiryFromNowValue;
    private boolean rentalStarted;
    private String rentalMessage;
    /**
     * These keep false and 0 when the matching JSON sub-object is absent, because init assigns
     * them only inside its null checks.
     */
    private boolean hasOfferLevelDownloadRights = false;
    private boolean hasAvailableDownloadRights = false;
    private int availableDownloadRights = 0;
    private int availableOfferLevelDownloadRights = 0;

    public ItemOwnership(final JSONObject titleOfferOwnership) {
        init(titleOfferOwnership);
    }

    public String getAsin() {
        return asin;
    }

    public String getNotPlayableMessage() {
        return notPlayableMessage;
    }

    public String getOfferType() {
        return offerType;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public String getOwnedOfferId() {
        return ownedOfferId;
    }

    public String getRentalExpiryFromNowFormatted() {
        return rentalExpiryFromNowFormatted;
    }

    public long getRentalExpiryFromNowValue() {
        return rentalExpiryFromNowValue;
    }

    public String getRentalMessage() {
        return rentalMessage;
    }

    private void init(final JSONObject titleOfferOwnership) {
        // Runs before every opt read below, so anything it strips is treated as absent; absent
        // keys then yield the org.json defaults of empty string, 0 or false.
        JSONUtils.removeNullValuesFromJSONObject(titleOfferOwnership);
        ownedOfferId = titleOfferOwnership.optString("ownedOfferId");
        orderDate = titleOfferOwnership.optLong("orderDate");
        asin = titleOfferOwnership.optString("asin");
        isPlayable = titleOfferOwnership.optBoolean("isPlayable");
        notPlayableMessage = titleOfferOwnership.optString("notPlayableMessage");
        offerType = titleOfferOwnership.optString("offerType");
        ownedViaSubscription = titleOfferOwnership.optBoolean("ownedViaSubscription");

        // The rental expiry fields are set only when this nested object exists; otherwise the
        // formatted text stays null and the millis value stays 0, unlike the empty-string default
        // of the top-level strings.
        final JSONObject rentalExpiryTermFromNow = titleOfferOwnership.optJSONObject("rentalExpiryTermFromNow");
        if (rentalExpiryTermFromNow != null) {
            rentalExpiryFromNowFormatted = rentalExpiryTermFromNow.optString("valueFormatted");
            rentalExpiryFromNowValue = rentalExpiryTermFromNow.optLong("valueMillis");
        }

        rentalStarted = titleOfferOwnership.optBoolean("rentalStarted");
        rentalMessage = titleOfferOwnership.optString("rentalMessage");

        final JSONObject downloadRights = titleOfferOwnership.optJSONObject("downloadRights");
        if (downloadRights != null) {
            availableDownloadRights = downloadRights.optInt("availableCount");
            // Only a positive count sets the flag, so an availableCount of 3 gives true, while 0,
            // a negative number or a missing key gives false.
            hasAvailableDownloadRights = availableDownloadRights > 0 ? true : false;
        }

        // Offer-level rights come from a separate offerDownloadRights object and are counted
        // independently of downloadRights above.
        final JSONObject offerLevelDownloadRights = titleOfferOwnership.optJSONObject("offerDownloadRights");
        if (offerLevelDownloadRights != null) {
            availableOfferLevelDownloadRights = offerLevelDownloadRights.optInt("availableCount");
            hasOfferLevelDownloadRights = availableOfferLevelDownloadRights > 0 ? true : false;
        }
    }

    /**
     * @return true if this offer is owned via a subscription.
     */
    public boolean isOwnedViaSubscription() {
        return ownedViaSubscription;
    }

    public boolean isPlayable() {
        return isPlayable;
    }

    public boolean isRentalStarted() {
        return rentalStarted;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Strings first, then longs, then ints: the Parcel constructor reads in this exact
        // sequence, so adding or reordering a field needs the same change there.
        out.writeString(ownedOfferId);
        out.writeString(asin);
        out.writeString(notPlayableMessage);
        out.writeString(offerType);
        out.writeString(rentalExpiryFromNowFormatted);
        out.writeString(rentalMessage);
        out.writeLong(orderDate);
        out.writeLong(rentalExpiryFromNowValue);
        // Booleans are encoded as 1 or 0 ints and decoded by comparing with 1.
        out.writeInt(isPlayable ? 1 : 0);
        out.writeInt(ownedViaSubscription ? 1 : 0);
        out.writeInt(rentalStarted ? 1 : 0);
        out.writeInt(hasOfferLevelDownloadRights ? 1 : 0);
        out.writeInt(hasAvailableDownloadRights ? 1 : 0);
        out.writeInt(availableDownloadRights);
        out.writeInt(availableOfferLevelDownloadRights);
    }

    /**
     * Restores the state written by writeToParcel; reading out of order would shift values into
     * the wrong fields without any error.
     */
    private ItemOwnership(final Parcel in) {
        ownedOfferId = in.readString();
        asin = in.readString();
        notPlayableMessage = in.readString();
        offerType = in.readString();
        rentalExpiryFromNowFormatted = in.readString();
        rentalMessage = in.readString();
        orderDate = in.readLong();
        rentalExpiryFromNowValue = in.readLong();
        isPlayable = in.readInt() == 1;
        ownedViaSubscription = in.readInt() == 1;
        rentalStarted = in.readInt() == 1;
        hasOfferLevelDownloadRights = in.readInt() == 1;
        hasAvailableDownloadRights = in.readInt() == 1;
        availableDownloadRights = in.readInt();
        availableOfferLevelDownloadRights = in.readInt();
    }

     public int getAvailableDownloadRights() {
         return availableDownloadRights;
     }

     public boolean hasAvailableDownloadRights() {
         return hasAvailableDownloadRights;
     }

     public boolean hasOfferLevelDownloadRights() {
         return hasOfferLevelDownloadRights;
     }

     public int getAvailableOfferLevelDownloadRights() {
         return availableOfferLevelDownloadRights;
     }
}
