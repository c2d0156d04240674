package com.amazon.avod.connectivity;

import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/** How far the current network lets the device reach. */
public enum NetworkState implements Parcelable
{
    /** Connected with full access to the internet. */
    FULL_ACCESS,

    /** Connected, but the internet cannot be reached (for example behind a captive portal). */
    LIMITED_ACCESS,

    /** Not connected. */
    NO_ACCESS;

    /**
     * Translate the given {@link NetworkInfo} to this enum's simpler state. A connected network
     * counts as full access until the limited connectivity detection says otherwise.
     *
     * @param networkInfo
     *            The info to process.
     * @return The {@link NetworkState} that represents the processed object.
     */
    @Nonnull
    public static NetworkState getStateByNetworkInfo(@Nonnull final NetworkInfo networkInfo)
    {
        return networkInfo.isConnected() ? FULL_ACCESS : NO_ACCESS;
    }

    /** Helper function to determine if there is full network access. */
    public boolean isFullNetworkAccessState()
    {
        return this == FULL_ACCESS;
    }

    /** Helper function to determine if the network access is limited. */
    public boolean isLimitedAccessState()
    {
        return this == LIMITED_ACCESS;
    }

    /** Helper function to determine if there is no network access. */
    public boolean isNoAccessState()
    {
        return this == NO_ACCESS;
    }

    // -----------------------------------------------------
    // Parcelable Implementation
    // -----------------------------------------------------
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(this.name());
    }

    public static final Parcelable.Creator<NetworkState> CREATOR = new Parcelable.Creator<NetworkState>()
    {
        @Override
        public NetworkState createFromParcel(final Parcel source)
        {
            return NetworkState.valueOf(source.readString());
        }

        @Override
        public NetworkState[] newArray(final int size)
        {
            return new NetworkState[size];
        }
    };
}
