package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

/**
 * Represents a distinct subtitle option.
 */
public class Subtitle implements Parcelable {

    private final String mDisplayName;
    private final String mLanguageCode;
    private final String mURL;

    /**
     * @param displayName human readable name for selection by a user.
     * @param languageCode Language Code for the represented subtitle.
     * @param URL where the subtitle file can be retrieved.
     */
    public Subtitle(final String displayName, final String languageCode, final String URL) {
        // Values are stored unchecked and may be null.
        mDisplayName = displayName;
        mLanguageCode = languageCode;
        mURL = URL;
    }

    /**
     * @return human readable name for selection by a user.
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @return Language Code for the represented subtitle.
     */
    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * @return URL where the subtitle file can be retrieved.
     */
    public String getURL() {
        return mURL;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("displayName", mDisplayName).add("languageCode", mLanguageCode).add("URL", mURL).toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Subtitle)) {
            return false;
        }

        final Subtitle subtitle = (Subtitle) o;
        // Any field may be null, and Objects.equal treats two nulls as equal.
        return Objects.equal(mDisplayName, subtitle.getDisplayName()) && Objects.equal(mLanguageCode, subtitle.getLanguageCode())
                && Objects.equal(mURL, subtitle.getURL());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mDisplayName, mLanguageCode, mURL);
    }

    @Override
    public int describeContents() {
        // Returns 0 because writeToParcel writes only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor, so adding or
        // reordering a field means changing both.
        out.writeString(mDisplayName);
        out.writeString(mLanguageCode);
        out.writeString(mURL);
    }

    public static final Parcelable.Creator<Subtitle> CREATOR = new Parcelable.Creator<Subtitle>() {
        @Override
        public Subtitle createFromParcel(Parcel in) {
            return new Subtitle(in);
        }

        @Override
        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };

    /**
     * Fields are read in the order that writeToParcel wrote them.
     */
    private Subtitle(Parcel in) {
        mDisplayName = in.readString();
        mLanguageCode = in.readString();
        mURL = in.readString();
    }
}
