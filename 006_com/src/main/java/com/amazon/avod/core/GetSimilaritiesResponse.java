package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;

/**
 * A wrapper class for Sims API Service response.
 */
public class GetSimilaritiesResponse implements Parcelable {

    private final String mQuery;
    private final String mSimsGalleryLabel;
    /**
     * May be null when built directly. After a parcel round trip it is never null, since copyOf is
     * always applied.
     */
    private final ImmutableList<CoverArtTitleModel> mItemList;

    /**
     * Constructor to build the response object.
     * @param itemList list of items returned by Sims
     * @param query the query used
     * @param simsGalleryLabel label of the sims gallery
     */
    public GetSimilaritiesResponse(final ImmutableList<CoverArtTitleModel> itemList,
                                   final String query,
                                   final String simsGalleryLabel) {
        mItemList = itemList;
        mQuery = query;
        mSimsGalleryLabel = simsGalleryLabel;
    }


    /**
     * Returns the label of the sims gallery
     * @return label
     */
    public String getSimsGalleryLabel() {
        return mSimsGalleryLabel;
    }
    /**
     * Returns the list of similar items for the query
     * @return items
     */
    public ImmutableList<CoverArtTitleModel> getSimsItemList() {
        return mItemList;
    }

    @Override
    public String toString() {
        // A null list prints "empty"; two items print "2 items: " followed by both joined with ",
        // ".
        return mItemList == null ? "empty" : String.format("%d items: %s", mItemList.size(), TextUtils.join(", ", mItemList));
    }

    public static final Parcelable.Creator<GetSimilaritiesResponse> CREATOR = new Parcelable.Creator<GetSimilaritiesResponse>() {

        @Override
        public GetSimilaritiesResponse createFromParcel(final Parcel in) {
            return new GetSimilaritiesResponse(in);
        }

        @Override
        public GetSimilaritiesResponse[] newArray(final int size) {
            return new GetSimilaritiesResponse[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Write order (query, label, items) must match the reads in the private Parcel
        // constructor.
        out.writeString(mQuery);
        out.writeString(mSimsGalleryLabel);
        out.writeTypedList(mItemList);
    }



    private GetSimilaritiesResponse(final Parcel in) {
        mQuery = in.readString();
        mSimsGalleryLabel = in.readString();
        final ArrayList<CoverArtTitleModel> itemsList = new ArrayList<CoverArtTitleModel>();
        // Elements are rebuilt with CoverArtTitleModel.CREATOR, so they must have been written by
        // that class's writeToParcel.
        in.readTypedList(itemsList, CoverArtTitleModel.CREATOR);
        mItemList = ImmutableList.copyOf(itemsList);

    }

}
