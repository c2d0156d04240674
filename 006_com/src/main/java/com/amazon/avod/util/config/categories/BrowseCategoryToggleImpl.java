/*
 * Holds the ordered list of browse section nodes for one toggle and carries it through Android
 * parcels. Sections are appended with addSection and exposed read-only. The list is written with
 * writeTypedList and rebuilt with the node creator, so its order survives a round trip.
 */
package com.amazon.avod.util.config.categories;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link BrowseCategoryToggle}.
 */
public class BrowseCategoryToggleImpl implements BrowseCategoryToggle {
    private final List<BrowseSectionNode> mSections = new ArrayList<BrowseSectionNode>();

    /**
     * Constructor for the {@link BrowseCategoryToggleImpl}
     */
    public BrowseCategoryToggleImpl() {
    }

    /** 
     * Adds a section.
     * @param section The section to be added.
     */
    public void addSection(final BrowseSectionNode section) {
        // Null sections are dropped silently, so getSections never returns a null entry.
        if (section != null) {
            mSections.add(section);
        }
    }

    @Override
    public List<BrowseSectionNode> getSections() {
        // The view shows later additions, but callers cannot change the list through it.
        return Collections.unmodifiableList(mSections);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeTypedList(mSections);
    }

    /**
     * Android Parcelable helpers.
     */
    public static final Parcelable.Creator<BrowseCategoryToggleImpl> CREATOR = new Parcelable.Creator<BrowseCategoryToggleImpl>() {

        @Override
        public BrowseCategoryToggleImpl createFromParcel(final Parcel in) {
            return new BrowseCategoryToggleImpl(in);
        }

        @Override
        public BrowseCategoryToggleImpl[] newArray(final int size) {
            return new BrowseCategoryToggleImpl[size];
        }
    };

    private BrowseCategoryToggleImpl(final Parcel in) {
        // Fills the empty field list from the parcel, using the node creator for each entry, and
        // must mirror the writeTypedList call in writeToParcel.
        in.readTypedList(mSections, BrowseSectionNodeImpl.CREATOR);
    }

}
