/*
 * Holds one title and year that a cast member is known for, and can cross process or component
 * boundaries as a Parcelable. The Parcel constructor must read fields in the order writeToParcel
 * writes them: the title string, then the year int.
 */
package com.amazon.avod.imdb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * External data model of IMDb Known for
 */
public class IMDbKnownFor implements Parcelable {
    private final String mTitle;
    private final int mYear;

    /**
     * Constructs a {@literal IMDbKnownFor} instance with a given Title and Year
     */
    public IMDbKnownFor(final String title, final int year) {
        mTitle = title;
        mYear = year;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getYear() {
        return mYear;
    }

    @Override public String toString() {
        // Renders as the title followed by the year in parentheses, for example a title with year
        // 1995 gives "Title (1995)".
        return String.format("%s (%d)", mTitle, mYear);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read order must match writeToParcel, or the year and title would be read from the wrong
     * positions.
     */
    private IMDbKnownFor(final Parcel parcel) {
        mTitle = parcel.readString();
        mYear = parcel.readInt();
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(mTitle);
        parcel.writeInt(mYear);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances and arrays of them.
     */
    public static final Parcelable.Creator<IMDbKnownFor> CREATOR
            = new Parcelable.Creator<IMDbKnownFor>() {
        @Override
        public IMDbKnownFor createFromParcel(final Parcel in) {
            return new IMDbKnownFor(in);
        }

        @Override
        public IMDbKnownFor[] newArray(final int size) {
            return new IMDbKnownFor[size];
        }
    };
}
