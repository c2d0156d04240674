package com.amazon.avod.imdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Represents an IMDb Cast member.
 */
public class IMDbCastMember implements Parcelable {
    
    /**
     * A birth date of exactly -1 epoch millis cannot be told apart from this marker.
     */
    public static final long BIRTH_DATE_MILLIS_UNSET = -1;
    
    private String mName;
    private IMDbImageData mImageData;
    private String mId;
    private String mBiography;
    private String mTrivia;
    private String mQuote;
    /**
     * Stays 0 unless set, which getHeightCentimeters reports as unavailable.
     */
    private float mHeightCentimeters;
    private String mBirthPlace;
    private long mBirthDateMillis = BIRTH_DATE_MILLIS_UNSET;
    /**
     * These lists are final, so the setters and the Parcel constructor fill them in place. The
     * getters return these same live lists.
     */
    private final List<IMDbKnownFor> mKnownFor = new ArrayList<>();
    private final List<String> mJobs = new ArrayList<>();

    /**
     * @param castId cast member's id
     */
    public IMDbCastMember(final String castId) {
        // Only the ID is set. The other strings and the image data stay null, and both lists start
        // empty.
        this.mId = castId;
    }

    /**
     * @param name The IMDb cast member's first and last name
     * @param imageData The IMDB cast member's image data
     * @param id The ID of the IMDb cast member.
     * @param biography Full biography
     * @param trivia Trivia about this cast member.
     * @param quote Quote by this cast member.
     * @param knownFor Things that this cast member is known for.
     */
    public IMDbCastMember(final String name,
                          final IMDbImageData imageData,
                          final String id,
                          final String biography,
                          final String trivia,
                          final String quote,
                          final List<IMDbKnownFor> knownFor) {

        this.mName = name;
        this.mImageData = imageData;
        this.mId = id;
        this.mBiography = biography;
        this.mTrivia = trivia;
        this.mQuote = quote;
        // Copies the elements, so later changes to the caller's list are not seen. A null knownFor
        // throws NullPointerException.
        this.mKnownFor.addAll(knownFor);
    }

    /**
     * @return first and last name
     */
    public String getName() {
        return mName;
    }

    /**
     * @return image data
     */
    @Nullable
    public IMDbImageData getImageData() {
        return mImageData;
    }

    /**
     * @return id
     */
    public String getId() {
        return mId;
    }

    /**
     * @return biography
     */
    public String getBiography() {
        return mBiography;
    }

    /**
     * @return trivia
     */
    public String getTrivia() {
        return mTrivia;
    }

    /**
     * @return quote by cast member
     */
    public String getQuote() {
        return mQuote;
    }

    /**
     * Result will be 0 if unavailable.
     * @return height in centimeters
     */
    public float getHeightCentimeters() {
        return mHeightCentimeters;
    }

    /**
     * @return place cast member was born
     */
    public String getBirthPlace() {
        return mBirthPlace;
    }
    
    /**
     * Result will be {@link #BIRTH_DATE_MILLIS_UNSET} if unavailable.
     * @return time in milliseconds cast member was born or -1, if unavailable
     */
    public long getBirthDateMillis() {
        return mBirthDateMillis;
    }

    /**
     * Jobs this cast member has held.
     * @return list of jobs.
     */
    public List<String> getJobs() {
        // Changes made to the returned list change this object directly.
        return mJobs;
    }

    /**
     * @return List of things this {@link IMDbCastMember} is known for.
     */
    public List<IMDbKnownFor> getKnownFor() {
        return mKnownFor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The write order must match the Parcel constructor's read order field by field. A new
        // field goes at the same position in both.
        parcel.writeString(mId);
        parcel.writeString(mName);
        // mImageData may be null. writeParcelable records that, and readParcelable returns null
        // for it.
        parcel.writeParcelable(mImageData, flags);
        parcel.writeString(mBiography);
        parcel.writeString(mTrivia);
        parcel.writeString(mQuote);
        parcel.writeFloat(mHeightCentimeters);
        parcel.writeString(mBirthPlace);
        parcel.writeLong(mBirthDateMillis);
        parcel.writeStringList(mJobs);
        parcel.writeTypedList(mKnownFor);
    }

    /**
     * Overwrites the current name.
     * @param name updated name.
     */
    public void setName(final String name) {
        this.mName = name;
    }

    /**
     * Overwrites the current image data.
     * @param imageData updated image data.
     */
    public void setImageData(final IMDbImageData imageData) {
        this.mImageData = imageData;
    }

    /**
     * Overwrites the current biography.
     * @param biography updated biography.
     */
    public void setBiography(final String biography) {
        this.mBiography = biography;
    }

    /**
     * Overwrites the current trivia.
     * @param trivia new trivia.
     */
    public void setTrivia(final String trivia) {
        this.mTrivia = trivia;
    }

    /**
     * Overwrites the current quote.
     * @param quote new quote.
     */
    public void setQuote(final String quote) {
        this.mQuote = quote;
    }

    /**
     * Overwrites the current height.
     * @param heightcentimeters new height.
     */
    public void setHeightCentimeters(final float heightcentimeters) {
        this.mHeightCentimeters = heightcentimeters;
    }

    /**
     * Overwrites the current birth place.
     * @param birthPlace new birth place.
     */
    public void setBirthPlace(final String birthPlace) {
        this.mBirthPlace = birthPlace;
    }

    /**
     * Overwrites the current birth date.
     * @param birthDateMillis epoch time in milliseconds.
     */
    public void setBirthDateMillis(final long birthDateMillis) {
        this.mBirthDateMillis = birthDateMillis;
    }
    
    /**
     * Overwrites all current job entries with the passed values.
     * @param jobs new jobs.
     */
    public void setJobs(final List<String> jobs) {
        // Clear runs before addAll, so passing the list returned by getJobs leaves the jobs empty.
        mJobs.clear();
        mJobs.addAll(jobs);
    }

    /**
     * Overwrite all {@link IMDbKnownFor} in this {@link IMDbCastMember} with the passed entries.
     */
    public void setKnownFor(final List<IMDbKnownFor> knownFor) {
        mKnownFor.clear();
        mKnownFor.addAll(knownFor);
    }

    /**
     * Whether some other {@link Object} is "equal to" this one.
     *
     * @param obj the reference {@link Object} with which to compare.
     * @return {@code true} if this {@link Object} is the same as the obj
     * argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof IMDbCastMember)) {
            return false;
        }

        final IMDbCastMember other = (IMDbCastMember) obj;
        // Equality and hashCode use only the ID. Members with the same ID but different names are
        // equal, and so are two members with null IDs.
        return Objects.equal(mId, other.getId());
    }

    /**
     * Returns a hash code value for the object. This method is
     * supported for the benefit of hash tables.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(mId);
    }

    private IMDbCastMember(final Parcel parcel) {
        mId = parcel.readString();
        mName = parcel.readString();
        // The IMDbImageData class loader lets the nested Parcelable be instantiated.
        mImageData = parcel.readParcelable(IMDbImageData.class.getClassLoader());
        mBiography = parcel.readString();
        mTrivia = parcel.readString();
        mQuote = parcel.readString();
        mHeightCentimeters = parcel.readFloat();
        mBirthPlace = parcel.readString();
        mBirthDateMillis = parcel.readLong();
        // Reads into the existing final lists, appending after their current contents, which are
        // empty here.
        parcel.readStringList(mJobs);
        parcel.readTypedList(mKnownFor, IMDbKnownFor.CREATOR);
    }

    public static final Creator<IMDbCastMember> CREATOR = new Creator<IMDbCastMember>() {
        public IMDbCastMember createFromParcel(final Parcel in) {
            return new IMDbCastMember(in);
        }

        public IMDbCastMember[] newArray(final int size) {
            return new IMDbCastMember[size];
        }
    };
}
