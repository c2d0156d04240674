package com.amazon.avod.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/** The network type used to make IP connections. */
public enum NetworkType implements Parcelable
{
    /** Represents no connection type. */
    NONE,

    /** Represent a WIFI connection type */
    WIFI,

    /** Represents WAN type network. */
    WAN,

    /** Represents an Ethernet connection */
    ETHERNET,

    /** Represents a non-specific type. */
    OTHER;

    /**
     * Any ConnectivityManager type not listed here becomes OTHER. NONE is never produced by this
     * lookup; it comes only from having no active network.
     */
    private static final Map<Integer, NetworkType> NETWORK_TYPE_MAP = new HashMap<Integer, NetworkType>();
    static
    {
        NETWORK_TYPE_MAP.put(ConnectivityManager.TYPE_WIFI, WIFI);
        NETWORK_TYPE_MAP.put(ConnectivityManager.TYPE_MOBILE, WAN);
        NETWORK_TYPE_MAP.put(ConnectivityManager.TYPE_ETHERNET, ETHERNET);
    }

    /**
     * Translate the given {@link NetworkInfo} to this enums simpler state.
     * 
     * @param networkInfo
     *            The info to process.
     * @return The {@link NetworkType} enum that represents the process object.
     */
    @Nonnull
    public static NetworkType getTypeByNetworkInfo(@Nonnull final NetworkInfo networkInfo)
    {
        final NetworkType networkType;
        int networkInfoType = networkInfo.getType();
        if (!NETWORK_TYPE_MAP.containsKey(networkInfoType))
        {
            networkType = OTHER;
        }
        else
        {
            networkType = NETWORK_TYPE_MAP.get(networkInfoType);
        }

        return networkType;
    }

    /** Helper function to determine if there is no network connection. */
    public boolean isNoneType()
    {
        return this == NONE;
    }

    /** Helper function to determine if the network is of the WIFI type. */
    public boolean isWifiType()
    {
        return this == WIFI;
    }

    /** Helper function to determine if the network is of the WAN type. */
    public boolean isWanType()
    {
        return this == WAN;
    }

    /** Helper function to determine if the network is of the Ethernet type. */
    public boolean isEthernetType()
    {
        return this == ETHERNET;
    }

    /** Helper function to determine if the network is not a known type. */
    public boolean isOtherType()
    {
        return this == OTHER;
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
        // Written by constant name, so the parcel does not depend on declaration order. On
        // reading, an unknown name makes valueOf throw IllegalArgumentException, and a null string
        // makes it throw NullPointerException.
        dest.writeString(this.name());
    }

    public static final Parcelable.Creator<NetworkType> CREATOR = new Parcelable.Creator<NetworkType>()
    {
        @Override
        public NetworkType createFromParcel(final Parcel source)
        {
            final String instanceName = source.readString();
            return NetworkType.valueOf(instanceName);
        }

        @Override
        public NetworkType[] newArray(final int size)
        {
            return new NetworkType[size];
        }
    };
}
