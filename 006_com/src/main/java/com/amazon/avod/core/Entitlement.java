/*
 * Answers whether the user may play a title by checking its TitleOffers, and carries those offers
 * across parcels. The public constructor rejects null offers. writeToParcel writes only the
 * offers, and CREATOR rebuilds the object through the private Parcel constructor.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Represents the entitlement of a user to an title.
 */
public class Entitlement implements Parcelable {
    private final TitleOffers mTitleOffers;

    public Entitlement(@Nonnull TitleOffers titleOffers) {
        mTitleOffers = Preconditions.checkNotNull(titleOffers, "TitleOffers cannot be null");
    }

    /**
     * True when any one of the four best owned offers (bought, via subs, via Avod or via Fvod)
     * exists, and false only when all four are null.
     */
    public boolean isEntitledToPlay() {
        return mTitleOffers.getBestOwnedBoughtOffer() != null
                || mTitleOffers.getBestOwnedViaSubsOffer() != null
                || mTitleOffers.getBestOwnedViaAvodOffer() != null
                || mTitleOffers.getBestOwnedViaFvodOffer() != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mTitleOffers, 0);
    }

    public static final Parcelable.Creator<Entitlement> CREATOR = new Parcelable.Creator<Entitlement>() {
        public Entitlement createFromParcel(Parcel in) {
            return new Entitlement(in);
        }

        public Entitlement[] newArray(int size) {
            return new Entitlement[size];
        }
    };

    /**
     * Reads the offers back without the null check that the public constructor applies.
     */
    private Entitlement(Parcel in) {
        mTitleOffers = in.readParcelable(TitleOffers.class.getClassLoader());
    }
}
