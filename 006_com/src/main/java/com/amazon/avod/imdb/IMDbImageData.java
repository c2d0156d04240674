package com.amazon.avod.imdb;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.concurrent.Immutable;

/**
 * Represents an image that has been retrieved from IMDb.
 */
@Immutable
public class IMDbImageData implements Parcelable {

    private final String mUrl;
    private final int mWidth;
    private final int mHeight;

    /**
     * Creates a new {@link IMDbImageData} object.
     *
     * @param url a url to an image.
     * @param width the image's width in pixels.
     * @param height the image's height in pixels.
     */

    public IMDbImageData(final String url, final int width, final int height) {
        // Each check throws IllegalArgumentException, so every instance built here has a URL and
        // positive dimensions.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(url), "Image url must be set.");
        Preconditions.checkArgument(width > 0, "Image width must be greater than zero.");
        Preconditions.checkArgument(height > 0, "Image height must be greater than zero.");

        mUrl = url;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Gets the base image URL.
     * @return The base image URL for this {@link IMDbImageData}.
     */
    public String getImageUrl() {
        return mUrl;
    }

    /**
     * Accessor for the image url width.
     * @return The width of the base image URL in pixels.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Accessor for the image url height.
     * @return The height of the base image URL in pixels.
     */
    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        // A URL "u", 300 wide and 450 high, gives "[300x450 image: u]".
        return String.format("[%dx%d image: %s]", mWidth, mHeight, mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Field order must match the Parcel constructor's read order.
        parcel.writeString(mUrl);
        parcel.writeInt(mWidth);
        parcel.writeInt(mHeight);
    }

    /**
     * Assigns the parceled values directly, without the public constructor's checks. They hold
     * only because writeToParcel copied them from a checked instance.
     */
    private IMDbImageData(final Parcel parcel) {
        mUrl = parcel.readString();
        mWidth = parcel.readInt();
        mHeight = parcel.readInt();
    }

    public static final Creator<IMDbImageData> CREATOR = new Creator<IMDbImageData>() {
        public IMDbImageData createFromParcel(final Parcel in) {
            return new IMDbImageData(in);
        }

        public IMDbImageData[] newArray(final int size) {
            return new IMDbImageData[size];
        }
    };
}
