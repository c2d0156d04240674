package com.amazon.avod.util.config.categories;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.constants.ContentType;

/**
 * Implementation of {@link BrowseCategory}.
 */
public class BrowseCategoryImpl implements BrowseCategory {
    /**
     * Android Parcelable helpers.
     */
    public static final Parcelable.Creator<BrowseCategoryImpl> CREATOR = new Parcelable.Creator<BrowseCategoryImpl>() {

        @Override
        public BrowseCategoryImpl createFromParcel(final Parcel in) {
            return new BrowseCategoryImpl(in);
        }

        @Override
        public BrowseCategoryImpl[] newArray(final int size) {
            return new BrowseCategoryImpl[size];
        }
    };

    /**
     * The no-argument constructor leaves every field null. They are filled through setters or from
     * a parcel.
     */
    private String mId;
    private String mTitle;
    private ContentType mContentType;
    private BrowseCategoryToggle mCustomToggle;
    private BrowseCategoryToggle mAllToggle;

    /**
     * Constructor for the {@link BrowseCategoryImpl}.
     */
    public BrowseCategoryImpl() {
    }

    /**
     * Sets the id of the browse item.
     */
    public void setId(final String id) {
        mId = id;
    }

    @Override
    public String getId() {
        return mId;
    }

    /**
     * Sets the title of the browse item.
     * @param title The title to be set
     */
    public void setTitle(final String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the content type.
     * @param contentType The {@link ContentType} to be set
     */
    public void setContentType(final ContentType contentType) {
        mContentType = contentType;
    }

    @Override
    public ContentType getContentType() {
        return mContentType;
    }

    @Override
    public int getSectionType() {
        // Movies map to section type 1, everything else to 2.
        return ContentType.MOVIE == mContentType ? 1 : 2;
    }

    /**
     * Sets the custom browse toggle.
     * @param toggle the section list
     */
    public void setCustomToggleFilter(final BrowseCategoryToggle toggle) {
        mCustomToggle = toggle;
    }

    @Override
    public BrowseCategoryToggle getCustomToggleFilter() {
        return mCustomToggle;
    }

    /**
     * Sets the browse all toggle.
     * @param toggle the section list.
     */
    public void setAllToggleFilter(final BrowseCategoryToggle toggle) {
        mAllToggle = toggle;
    }

    @Override
    public BrowseCategoryToggle getAllToggleFilter() {
        return mAllToggle;
    }

    @Override
    public BrowseCategoryToggle getContentToggle(final boolean customToggleSelected) {
        // Either toggle may be null if its setter was never called.
        return customToggleSelected ?
            getCustomToggleFilter() : getAllToggleFilter();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mId);
        out.writeString(mTitle);
        out.writeParcelable(mCustomToggle, 0);
        out.writeParcelable(mAllToggle, 0);
        // Write order is id, title, custom toggle, all toggle, content type. The parcel
        // constructor must read in the same order. mContentType must be non-null here, or name()
        // throws NullPointerException.
        out.writeString(mContentType.name());
    }

    private BrowseCategoryImpl(final Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        // Uses the toggle implementation's class loader so the parcel can resolve
        // BrowseCategoryToggleImpl. A null toggle written by writeParcelable reads back as null.
        mCustomToggle = in.readParcelable(BrowseCategoryToggleImpl.class.getClassLoader());
        mAllToggle = in.readParcelable(BrowseCategoryToggleImpl.class.getClassLoader());
        // Restores the type from the enum name written last by writeToParcel.
        mContentType = ContentType.lookup(in.readString());
    }
}
