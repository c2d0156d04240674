/*
 * Holds two expiration values in milliseconds, which are read from JSON or from a Parcel and
 * written back to a Parcel. The shared ANY instance sets both values to -1. Parcel writing and
 * reading use the same order, expiration first and expiration-from-start second.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.concurrent.Immutable;

import org.json.JSONException;
import org.json.JSONObject;

@Immutable
public class ConsumptionTypeTerms implements Parcelable {
    /**
     * Built by the private constructor, with -1 for both values.
     */
    public static final ConsumptionTypeTerms ANY = new ConsumptionTypeTerms();

    private final long mExpirationFromStartMillis;
    private final long mExpirationMillis;

    private ConsumptionTypeTerms() {
        mExpirationFromStartMillis = -1;
        mExpirationMillis = -1;
    }

    public ConsumptionTypeTerms(final Parcel in) {
        mExpirationMillis = in.readLong();
        mExpirationFromStartMillis = in.readLong();
    }

    /**
     * Throws JSONException if either "expiration" or "expirationFromStart" is missing or cannot be
     * converted to a long.
     */
    public ConsumptionTypeTerms(final JSONObject termsObject) throws JSONException {
        mExpirationMillis = termsObject.getLong("expiration");
        mExpirationFromStartMillis = termsObject.getLong("expirationFromStart");
    }

    public static void main(String[] args) {
        ConsumptionTypeTerms consumptionTypeTerms = new ConsumptionTypeTerms();
        long x = consumptionTypeTerms.mExpirationMillis + consumptionTypeTerms.mExpirationFromStartMillis;
        System.out.println("x = " + x);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // This order must match the Parcel constructor, which reads expiration first and
        // expiration-from-start second.
        dest.writeLong(mExpirationMillis);
        dest.writeLong(mExpirationFromStartMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConsumptionTypeTerms> CREATOR = new Creator<ConsumptionTypeTerms>() {
        @Override
        public ConsumptionTypeTerms createFromParcel(final Parcel in) {
            return new ConsumptionTypeTerms(in);
        }

        @Override
        public ConsumptionTypeTerms[] newArray(final int size) {
            return new ConsumptionTypeTerms[size];
        }
    };
}
