package com.amazon.avod.connectivity;

import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Simple data class that holds a set of detailed information about the network.  This includes
 * {@code NetworkType}, {@code NetworkState} and extra info.
 */
public class DetailedNetworkInfo implements Parcelable {

    /**
     * The network type.
     */
    @Nonnull
    private final NetworkType       mNetworkType;

    /**
     * The network state.
     */
    @Nonnull
    private final NetworkState      mNetworkState;

    /**
     * The default value for extra info.
     */
    private static final String     DEFAULT_EXTRA_INFO = "";

    /**
     * The extra info.
     */
    @Nonnull
    private final String            mExtraInfo;

    /**
     * Static factory method to create a {@code DetailedNetworkInfo} based on a {@code NetworkInfo}.
     *
     * @param networkInfo Represents the state of network connectivity for a device. This object is not thread-safe.
     * @return The instance of {@code DetailedNetworkInfo}.
     */
    @Nonnull
    public static DetailedNetworkInfo createFromNetworkInfo(@Nonnull final NetworkInfo networkInfo) {
        // The @Nonnull annotation is not enforced at runtime, so a null fails fast here rather
        // than inside the NetworkType or NetworkState lookup.
        if (networkInfo == null) {
            throw new NullPointerException("networkInfo == null");
        }

        final NetworkType networkType = NetworkType.getTypeByNetworkInfo(networkInfo);
        final NetworkState networkState = NetworkState.getStateByNetworkInfo(networkInfo);
        // This may be null; the constructor turns null into the empty default.
        final String extraInfo = networkInfo.getExtraInfo();

        return new DetailedNetworkInfo(networkType, networkState, extraInfo);
    }

    /**
     * Constructor of {@code DetailedNetworkInfo}.
     *
     * @param networkType The network type.
     * @param networkState The network state.
     */
    public DetailedNetworkInfo(@Nonnull final NetworkType networkType, @Nonnull final NetworkState networkState) {
        // A null extra info ends up as the empty default, so mExtraInfo is never null for
        // instances built by constructors.
        this(networkType, networkState, null);
    }

    /**
     * Constructor of {@code DetailedNetworkInfo}.
     *
     * @param networkType The network type.
     * @param networkState The network state.
     * @param extraInfo The extra info which will be transformed to empty string if is {@code null}.
     */
    public DetailedNetworkInfo(@Nonnull final NetworkType networkType, @Nonnull final NetworkState networkState,
            @Nullable final String extraInfo) {
        if (networkType == null) {
            throw new NullPointerException("networkType == null");
        }
        if (networkState == null) {
            throw new NullPointerException("networkState == null");
        }

        mNetworkState = networkState;
        // Invariant: a no-access state always carries type NONE and empty extra info, whatever was
        // passed in. Two no-access infos therefore compare equal, and equalsIgnoreState treats
        // every no-access network as the same one.
        if (mNetworkState.isNoAccessState()) {
            mNetworkType = NetworkType.NONE;
            mExtraInfo = DEFAULT_EXTRA_INFO;
        } else {
            mNetworkType = networkType;
            mExtraInfo = (extraInfo == null) ? DEFAULT_EXTRA_INFO : extraInfo;
        }
    }

    /**
     * A constructor that creates {@code DetailedNetworkInfo} from {@link Parcel}.
     *
     * @param in The parcel to be created from.
     */
    private DetailedNetworkInfo(@Nonnull final Parcel in) {
        // No null checks or no-access normalization happen here. The values come from
        // writeToParcel, which wrote an already normalized instance. The read order must match the
        // write order there.
        mNetworkType = in.readParcelable(NetworkType.class.getClassLoader());
        mNetworkState = in.readParcelable(NetworkState.class.getClassLoader());
        mExtraInfo = in.readString();
    }

    /**
     * Returns the network type.
     *
     * @return The network type.
     */
    @Nonnull
    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    /**
     * Returns the detailed network state if known.
     *
     * @return The network state.
     */
    @Nonnull
    public NetworkState getNetworkState() {
        return mNetworkState;
    }

    /**
     * Returns the extra information about the network state.
     * @return The extra info.
     */
    @Nonnull
    public String getExtraInfo() {
        return mExtraInfo;
    }

    /**
     * Indicates connected state of WiFi.
     *
     * @return {@code true} if a WiFi connection is established, otherwise {@code false}.
     */
    public boolean hasWifiConnection() {
        return mNetworkType == NetworkType.WIFI;
    }

    /**
     * Indicates connected state of WAN.
     *
     * @return {@code true} if a WAN (mobile data) connection is established, otherwise {@code false}.
     */
    public boolean hasWanConnection() {
        return mNetworkType == NetworkType.WAN;
    }

    /**
     * Indicates connected state of Ethernet.
     *
     * @return {@code true} if a Ethernet connection is established, otherwise {@code false}.
     */
    public boolean hasEthernetConnection() {
        return mNetworkType == NetworkType.ETHERNET;
    }

    /**
     * Indicates full access state of the network.
     *
     * @return {@code true} if the network has full access, otherwise {@code false}.
     */
    public boolean hasFullNetworkAccess() {
        return mNetworkState == NetworkState.FULL_ACCESS;
    }

    /**
     * Indicates limited access state of the network.
     *
     * @return {@code true} if the network has limited access, otherwise {@code false}.
     */
    public boolean hasLimitedNetworkAccess() {
        return mNetworkState == NetworkState.LIMITED_ACCESS;
    }

    /**
     * Indicates no access state of the network.
     *
     * @return {@code true} if the network has no access, otherwise {@code false}.
     */
    public boolean hasNoNetworkAccess() {
        return mNetworkState == NetworkState.NO_ACCESS;
    }

    @Override
    public String toString() {
        // Extra info is printed only as its hash code, so its text never reaches log output, while
        // differing values still stand out.
        return String.format("DetailedNetworkInfo[type=%s, state=%s, extra=%s]",
                mNetworkType, mNetworkState, mExtraInfo.hashCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof  DetailedNetworkInfo)) {
            return false;
        }

        DetailedNetworkInfo networkInfo = (DetailedNetworkInfo) o;

        // All three fields are non-null by construction, so calling equals on them directly cannot
        // throw.
        return mNetworkType.equals(networkInfo.mNetworkType)
                && mNetworkState.equals(networkInfo.mNetworkState)
                && mExtraInfo.equals(networkInfo.mExtraInfo);
    }

    /**
     * Compares this {@code DetailedNetworkInfo} instance to {@code o} ignoring
     * {@code mNetworkState}.
     */
    public boolean equalsIgnoreState(final Object o) {
        // A null argument falls through the instanceof check and returns false. The detector
        // relies on this when it has no previous failed network yet.
        if (this == o) {
            return true;
        }
        if (!(o instanceof  DetailedNetworkInfo)) {
            return false;
        }

        DetailedNetworkInfo networkInfo = (DetailedNetworkInfo) o;

        return mNetworkType.equals(networkInfo.mNetworkType)
                && mExtraInfo.equals(networkInfo.mExtraInfo);
    }

    @Override
    public int hashCode() {
        // This is consistent with equals over all three fields. equalsIgnoreState has no matching
        // hash, so do not key collections on it.
        return Arrays.hashCode(new Object[] { mNetworkType, mNetworkState, mExtraInfo });
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns zero.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is type, state, extra info, and it must stay in step with the Parcel
        // constructor.
        dest.writeParcelable(mNetworkType, flags);
        dest.writeParcelable(mNetworkState, flags);
        dest.writeString(mExtraInfo);
    }

    public static final Parcelable.Creator<DetailedNetworkInfo> CREATOR =
            new Parcelable.Creator<DetailedNetworkInfo>() {

        @Override
        public DetailedNetworkInfo createFromParcel(Parcel source) {
            return new DetailedNetworkInfo(source);
        }

        @Override
        public DetailedNetworkInfo[] newArray(int size) {
            return new DetailedNetworkInfo[size];
        }
    };
}
