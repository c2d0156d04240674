package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.MoreObjects;

import javax.annotation.Nullable;

/**
 * One image of a title format: its URL, its size in pixels (0 if unknown) and its image type.
 */
public class ImageLink implements Parcelable {

    public final String mImageUrl;
    public final int mImageWidthPx;
    public final int mImageHeightPx;
    public final String mImageType;

    public ImageLink(@Nullable final String imageUrl, final int imageWidthPx, final int imageHeightPx,
            @Nullable final String imageType) {
        mImageUrl = imageUrl;
        mImageWidthPx = imageWidthPx;
        mImageHeightPx = imageHeightPx;
        mImageType = imageType;
    }

    private ImageLink(final Parcel in) {
        // Same order as writeToParcel.
        mImageUrl = in.readString();
        mImageWidthPx = in.readInt();
        mImageHeightPx = in.readInt();
        mImageType = in.readString();
    }

    /**
     * @return the number of pixels of the image; 0 if its size is unknown.
     */
    public long getArea() {
        return (long) mImageWidthPx * mImageHeightPx;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("url", mImageUrl)
                .add("width", mImageWidthPx)
                .add("height", mImageHeightPx)
                .add("type", mImageType)
                .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(mImageUrl);
        out.writeInt(mImageWidthPx);
        out.writeInt(mImageHeightPx);
        out.writeString(mImageType);
    }

    public static final Parcelable.Creator<ImageLink> CREATOR = new Parcelable.Creator<ImageLink>() {
        @Override
        public ImageLink createFromParcel(final Parcel in) {
            return new ImageLink(in);
        }

        @Override
        public ImageLink[] newArray(final int size) {
            return new ImageLink[size];
        }
    };
}
